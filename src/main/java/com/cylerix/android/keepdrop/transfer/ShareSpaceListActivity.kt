/*
 * Shows the user's share space as a list with one row per file type, built from the
 * PortalContentModel held in model. That model comes from the "single_value" intent extra or, when
 * that extra is absent, from the FileGroupModel list cached as JSON under "trnasfer_share_file",
 * passed through PortalTransUtil.getPortalModel. updatePortalModel turns model.fileList into
 * ShareSpaceModel rows in list and hands them to the adapter. Tapping a row opens
 * ShareSpaceFileListActivity and the add button opens FileChooseActivity; on RESULT_OK from
 * either, the cache is read again and the rows rebuilt, or the screen closes if the cache is
 * empty. Analytics events depend on intentFrom, and portal ones carry reportSuffix.
 */
package com.cylerix.android.keepdrop.transfer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.file.FileChooseActivity
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.FileImageModel
import com.cylerix.android.keepdrop.model.PortalConstant
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.model.ShareSpaceModel
import com.cylerix.android.keepdrop.transfer.adapter.ShareSpaceListAdapter
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_share_space_list.*

class ShareSpaceListActivity : BaseActivity() {
    companion object {
        /**
         * Request code for ShareSpaceFileListActivity; onActivityResult handles its OK result the
         * same way as REQUEST_CHOOSE_FILE, by reloading the cache.
         */
        const val REQUEST_ADD_FILE = 200
        /**
         * Request code for FileChooseActivity, which the add button starts.
         */
        const val REQUEST_CHOOSE_FILE = 300

        const val INTENT_FROM_PORTAL = 1    //门户页面跳过来
        const val INTENT_FROM_TRANSMISSION = 2  //文件传输页面跳过来
        /**
         * initData reads this extra with a default of 0, which matches neither source constant, so
         * the when blocks report nothing and the add button falls back to the "SRC" suffix.
         */
        const val INTENT_FROM = "intent_from"
        /**
         * Read for the incoming report suffix, and written with "PRTSRC" or "SRC" when
         * FileChooseActivity is opened.
         */
        const val INTENT_SUFFIX = "intent_suffix"
    }

    // Set only in initView, so updatePortalModel must not run before initView.
    lateinit var shareSpaceAdapter: ShareSpaceListAdapter
    // Shared state: replaced in initData and onActivityResult, and read by the item click to find
    // the group list for a row.
    var model = PortalContentModel()
    // Rows shown by the adapter; updatePortalModel clears and refills it.
    var list: ArrayList<ShareSpaceModel> = arrayListOf()
    var intentFrom = INTENT_FROM_PORTAL//区分页面来源，默认门户页面跳过来
    // Sent only with portal-source events; it stays empty unless the incoming INTENT_SUFFIX extra
    // is non-empty.
    var reportSuffix = ""

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_my_space)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))

        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))

        // The click value goes unchanged to PortalTransUtil.getFileGroupList, to the "file_type"
        // extra and to reportFileOpen.
        shareSpaceAdapter = ShareSpaceListAdapter(list, itemClick = { position ->
            //记录点击的对应类型文件
            val fileList: ArrayList<FileGroupModel> = PortalTransUtil.getFileGroupList(model, position)
            if (fileList.isNotEmpty()) {
                startActivityForResult(
                    Intent(
                        this@ShareSpaceListActivity,
                        ShareSpaceFileListActivity::class.java
                    )
                        .putExtra("file_mode_list", fileList)
                        .putExtra("file_type", position)
                    , REQUEST_ADD_FILE
                )

                // Reached only when the group list is non-empty, so a tap that finds no files
                // neither navigates nor reports.
                reportFileOpen(position)
            }
        })

        rvSpaceList.adapter = shareSpaceAdapter
        rvSpaceList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // Reports the screen-open event for the source known when this runs; any other value
        // reports nothing.
        when (intentFrom) {
            INTENT_FROM_PORTAL -> {
                upLoadEvent("APRT00100060", reportSuffix)
            }
            INTENT_FROM_TRANSMISSION -> {
                upLoadEvent("ASRC00100005")
            }
        }
    }

    override fun initListener() {
        ivAddImg.setOnClickListener {
            // The paths of the files already cached are gathered and sent to the chooser in
            // "intent_param_file".
            val path = SPHelper.getInstance().getString("trnasfer_share_file", "")
            LogUtils.i(TAG, "initListener:$path")
            val fileList = arrayListOf<String>()
            if (path.isNotEmpty()) {
                val listType = object : TypeToken<List<FileGroupModel>>() {}.type
                val fileGroupModelList: ArrayList<FileGroupModel> = arrayListOf()
                // The Boolean from addAll is ignored; the condition is whether fileGroupModelList
                // ended up non-empty, and only then are paths gathered, skipping groups whose
                // filePath is null.
                if (Gson().fromJson<List<FileGroupModel>>(path, listType).let { fileGroupModelList.addAll(it) }.let { (fileGroupModelList as List<FileGroupModel>).isNotEmpty() }) {
                    fileGroupModelList.forEach { d ->
                        d.filePath?.let { fileList.add(it) }
                    }
                }
            }
            // The portal source gives the suffix "PRTSRC" and reports with reportSuffix; any other
            // source gives "SRC", and of those only the transmission source reports.
            val suffix = if (intentFrom == INTENT_FROM_PORTAL) {
                upLoadEvent("APRT00100061", reportSuffix)
                "PRTSRC"
            } else {
                if (intentFrom == INTENT_FROM_TRANSMISSION) { upLoadEvent("ASRC00100006") }
                "SRC"
            }
            FileChooseActivity.startActivityForResult(
                this@ShareSpaceListActivity,
                Intent(this@ShareSpaceListActivity, FileChooseActivity::class.java)
                    .putExtra("intent_param_from", "share_more")
                    .putExtra("intent_param_file", fileList)
                    .putExtra(INTENT_SUFFIX, suffix)
                , REQUEST_CHOOSE_FILE
            )
        }
    }

    override fun initData() {
        // A non-null "single_value" extra is used as a ready PortalContentModel, and the cache is
        // not read.
        val obj = intent?.getSerializableExtra("single_value")
        // StringUtils.isEmpty is true for null as well as "", so the !! below only runs on a
        // non-empty string.
        if (!StringUtils.isEmpty(intent.getStringExtra(INTENT_SUFFIX))) {
            reportSuffix = intent.getStringExtra(INTENT_SUFFIX)!!
        }
        intentFrom = intent?.getIntExtra(INTENT_FROM, 0) ?: 0
        if (null != obj) {
            //门户页分享过来的群组
            model = obj as PortalContentModel
        } else {
            //从缓存中获取选择的文件组
            val storedPathList = SPHelper.getInstance().getString("trnasfer_share_file", "")
            val listType = object : TypeToken<ArrayList<FileGroupModel>>() {}.type
            // Gson returns null for an empty string, which is the cache default, so a missing
            // cache becomes an empty list.
            val fileGroupModelList: ArrayList<FileGroupModel> = Gson().fromJson<ArrayList<FileGroupModel>>(storedPathList, listType) ?: arrayListOf()
            if (fileGroupModelList.isNotEmpty()) {
                //把当前类型集合，先放到合集里
                model.fileList.addAll(fileGroupModelList)
                //排序文件类型
                if (model.fileList.size > 1) {
                    model.fileList.sortBy { it.fileType }
                }
            }
            // The rebuilt model replaces the field, and this runs even when the cache was empty.
            model = PortalTransUtil.getPortalModel(model)
        }

        // Runs for both sources to fill the rows; it touches shareSpaceAdapter, so initView must
        // already have run.
        updatePortalModel()
    }

    /**
     * 更新门户数据
     */
    private fun updatePortalModel() {
        //排序文件类型
        if (null != model.fileList) {
            // Sorting by fileType orders the rows by type, e.g. groups of types 3, 1, 2 give rows
            // for 1, 2, 3; a list of 0 or 1 items is left as it is.
            if (model.fileList.size > 1) {
                model.fileList.sortBy { it.fileType }
            }
        }
        LogUtils.i(TAG, "updatePortalModel:${JsonUtil.toJson(model.fileList)}")
        list.clear()
        if (null != model.fileList && model.fileList.isNotEmpty()) {
            // Each group adds at most one row.
            model.fileList.forEach { d ->
                when (d.fileType) {
                    // All images merge into one row of type 2: an imageList of 5 items gives count
                    // 5 and the first image's filePath as thumb; an image group with no images
                    // adds no row.
                    PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE -> {
                        //picture merge to 1 item
                        val imgList = (d as FileImageModel).imageList
                        if (null != imgList && imgList.isNotEmpty()) {
                            val model = ShareSpaceModel(
                                thumb = imgList[0].filePath,
                                count = imgList.size,
                                type = 2
                            )
                            list.add(model)
                        }
                    }
                    else -> {
                        // For other types only a group marked isFirst adds a row, using its
                        // thumbFilePath and fileTotalCount; the other groups of that type add
                        // nothing.
                        if (d.isFirst) {
                            val m = ShareSpaceModel(
                                thumb = d.thumbFilePath,
                                count = d.fileTotalCount,
                                type = d.fileType
                            )
                            list.add(m)
                        }
                    }
                }

            }
        }
        // Called even when no rows were built, so the adapter is emptied instead of keeping old
        // rows.
        shareSpaceAdapter.setNewData(list)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK refreshes; any other result leaves the current rows as they are.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    REQUEST_ADD_FILE -> {
                        //刷新我的空间
                        val path = SPHelper.getInstance().getString("trnasfer_share_file", "")
                        // The rows are cleared before the cache is reread, so the empty-cache path
                        // shows nothing.
                        list.clear()
                        if (path.isNotEmpty()) {
                            val listType = object : TypeToken<ArrayList<FileGroupModel>>() {}.type
                            // The cached groups fully replace model.fileList, sorted by fileType
                            // before they are added.
                            val tmpList: ArrayList<FileGroupModel> = Gson().fromJson(path, listType)
                            model.fileList.clear()
                            if (tmpList.isNotEmpty()) {
                                if (tmpList.size > 1) {
                                    tmpList.sortBy { it.fileType }
                                }
                                model.fileList.addAll(tmpList)
                            }

                            model = PortalTransUtil.getPortalModel(model)
                            updatePortalModel()
                        } else {
                            // An empty cache leaves nothing to share, so the emptied list is shown
                            // and the screen closes.
                            shareSpaceAdapter.setNewData(list)
                            finish()
                        }
                    }
                    // Same refresh as REQUEST_ADD_FILE. The TypeToken here is List, and Gson
                    // builds an ArrayList for it, which the ArrayList declaration below relies on.
                    REQUEST_CHOOSE_FILE -> {
                        //刷新我的空间
                        val path = SPHelper.getInstance().getString("trnasfer_share_file", "")
                        list.clear()
                        if (path.isNotEmpty()) {
                            val listType = object : TypeToken<List<FileGroupModel>>() {}.type
                            val tmpList: ArrayList<FileGroupModel> = Gson().fromJson(path, listType)
                            model.fileList.clear()
                            if (tmpList.isNotEmpty()) {
                                if (tmpList.size > 1) {
                                    tmpList.sortBy { it.fileType }
                                }
                                model.fileList.addAll(tmpList)
                            }

                            model = PortalTransUtil.getPortalModel(model)
                            updatePortalModel()
                        } else {
                            shareSpaceAdapter.setNewData(list)
                            finish()
                        }
                    }
                }
            }
            else -> { }
        }
    }

    override fun injectorCompontent() {

    }

    override fun getLayoutResID(): Int = R.layout.activity_share_space_list

    // Maps the clicked value and the source to an event code. Values 1, 2, 3, 4 and 6 have codes;
    // any other value, or a source of 0, reports nothing. Portal codes carry reportSuffix and
    // transmission codes do not.
    private fun reportFileOpen(type: Int) {
        when (type) {
            // For example, value 2 from the transmission source sends "ASRC00100007" with no
            // suffix.
            2 -> {
                when (intentFrom) {
                    INTENT_FROM_PORTAL -> {
                        upLoadEvent("APRT00100062", reportSuffix)
                    }
                    INTENT_FROM_TRANSMISSION -> {
                        upLoadEvent("ASRC00100007")
                    }
                }
            }
            3 -> {
                when (intentFrom) {
                    INTENT_FROM_PORTAL -> {
                        upLoadEvent("APRT00100063", reportSuffix)
                    }
                    INTENT_FROM_TRANSMISSION -> {
                        upLoadEvent("ASRC00100010")
                    }
                }
            }
            4 -> {
                when (intentFrom) {
                    INTENT_FROM_PORTAL -> {
                        upLoadEvent("APRT00100064", reportSuffix)
                    }
                    INTENT_FROM_TRANSMISSION -> {
                        upLoadEvent("ASRC00100013")
                    }
                }
            }
            1 -> {
                when (intentFrom) {
                    INTENT_FROM_PORTAL -> {
                        upLoadEvent("APRT00100065", reportSuffix)
                    }
                    INTENT_FROM_TRANSMISSION -> {
                        upLoadEvent("ASRC00100016")
                    }
                }
            }
            6 -> {
                when (intentFrom) {
                    INTENT_FROM_PORTAL -> {
                        upLoadEvent("APRT00100066", reportSuffix)
                    }
                    INTENT_FROM_TRANSMISSION -> {
                        upLoadEvent("ASRC00100019")
                    }
                }
            }
        }
    }
}
