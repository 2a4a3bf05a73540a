/*
 * Shows received images as titled groups, built either from a JSON list of FileGroupModel passed
 * in the launching intent or from ShareFileUtil.getReceiveFile(2), then sorted and handed to
 * LocalImageListAdapter with a header and an empty view. The header shows a count of
 * FileScanManager camera images and opens FileChooseActivity; a second header entry opens
 * LocalSelectImageActivity with the current groups. Tapping an image flattens all groups and opens
 * LocalImageDetailActivity at that image's position. Both onItemClick and onActivityResult use
 * adapter, which only initData assigns.
 */
package com.cylerix.android.keepdrop.local

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.file.FileChooseActivity
import com.cylerix.android.keepdrop.local.adapter.LocalImageListAdapter
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.LocalImageModel
import com.cylerix.android.keepdrop.model.LocalImageTitleModel
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LocalDataUtil
import com.cylerix.android.keepdrop.util.ShareFileUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.widget.L3_1View
import com.blankj.utilcode.util.LogUtils
import kotlinx.android.synthetic.main.activity_local_image.*
import kotlinx.android.synthetic.main.layout_local_head.view.*

class LocalImageActivity : BaseActivity() {
    // initData replaces this list once and gives it to the adapter; after that, onActivityResult
    // clears and refills this same instance.
    var list = arrayListOf<LocalImageTitleModel>()
    lateinit var adapter: LocalImageListAdapter
    lateinit var headView: View

    override fun injectorCompontent() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_photos)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
    }

    override fun initData() {
        var tempList = arrayListOf<FileGroupModel>()
        // A missing extra falls back to FROM_INTENT_LOCAL, and a null intent makes the comparison
        // false, so both cases read the received files. If the machine source has no JSON extra,
        // tempList stays empty.
        if (intent?.getIntExtra(VALUE_FROM_INTENT, FROM_INTENT_LOCAL) == FROM_INTENT_MACHINE) {
            intent?.getStringExtra(INTENT_NACHINE_LIST)?.let {
                tempList = JsonUtil.parseList(FileGroupModel::class.java, it)
            }
        } else {
            tempList = ShareFileUtil.getReceiveFile(2)
        }
        LogUtils.i(TAG, "onActivityResult:" + JsonUtil.toJson(tempList))
        list = LocalDataUtil.getImageTitleList(tempList)
        // Sorts by LocalImageTitleModel's own natural ordering.
        list.sort()
        adapter = LocalImageListAdapter(list, onItemClick, ::onSelectClick)
        rvLocalImageList.adapter = adapter
        rvLocalImageList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        headView = layoutInflater.inflate(R.layout.layout_local_head, rvLocalImageList, false)
        adapter.addHeaderView(headView)
        val historyEmptyView = layoutInflater.inflate(R.layout.layout_local_history_empty, findViewById<RecyclerView>(R.id.rvLocalHistory), false)
        adapter.emptyView = historyEmptyView
        // The header stays visible together with the empty view when there are no groups.
        adapter.setHeaderAndEmpty(true)
        headView.run {
            findViewById<L3_1View>(R.id.l3Head).run {
                // Counts every file across all camera groups; for example, groups of 3 and 4 files
                // give "(7)".
                var size = 0
                FileScanManager.imageData.cameraData.forEach { list ->
                    list.value.forEach { fileBean ->
                        size += 1
                    }
                }
                setData(getString(R.string.text_local_photos), "($size)", R.drawable.list_ic_picture, R.drawable.list_ic_arrow1)
                setOnClickListener {
                    // Opens the file chooser to pick one image for sending from local storage.
                    FileChooseActivity.startActivity(
                            this@LocalImageActivity,
                            Intent(this@LocalImageActivity, FileChooseActivity::class.java).apply {
                                putExtra("intent_param_mode", "single")
                                putExtra("intent_param_catetory", "image")
                                putExtra("intent_suffix", "SND")
                                putExtra("intent_param_from", "local")
                            })
                }
            }
            llLocalHead.setOnClickListener {
                // 跳转
                if (!list.isNullOrEmpty()) {
                    startActivityForResult(Intent(this@LocalImageActivity, LocalSelectImageActivity::class.java).putExtra("intent_local_list", list), REQUEST_SELECT)
                }
            }
        }
    }

    override fun getLayoutResID() = R.layout.activity_local_image

    // Matches the tapped image by fileId against the adapter's current data, not the original
    // intent data. For example, with groups of 2 and 3 images, tapping the second image of the
    // second group gives index 3.
    private val onItemClick = fun(model: LocalImageModel) {
        val allList = arrayListOf<LocalImageModel>()
        val src = adapter.data
        // Groups with a null or empty list add nothing to the flattened list.
        if (src.isNotEmpty()) {
            src.forEach {
                if (!it.list.isNullOrEmpty()) {
                    it.list.forEach { model ->
                        allList.add(model)
                    }
                }
            }
        }
        allList.forEachIndexed { index, e ->
            if (e.model.fileId == model.model.fileId) {
                startActivityForResult(Intent(this@LocalImageActivity, LocalImageDetailActivity::class.java)
                        .putExtra("file_group_list", allList)
                        .putExtra("file_group_index", index), REQUEST_SELECT)
            }
        }
    }

    private fun onSelectClick(model: LocalImageModel) {

    }


    override fun initListener() {

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed replies leave the groups unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        LogUtils.i(TAG, "onActivityResult")
        if (requestCode == REQUEST_SELECT) {
            val serializableExtra = data?.getSerializableExtra("result_list")
            var result = arrayListOf<LocalImageTitleModel>()
            // Without "result_list" the result stays empty, so the list is cleared and the adapter
            // shows its empty view.
            if (serializableExtra != null) {
                val fileGroupList = serializableExtra as ArrayList<FileGroupModel>
                LogUtils.i(TAG, "onActivityResult:" + JsonUtil.toJson(fileGroupList))
                result = LocalDataUtil.getImageTitleList(fileGroupList)
            }
            list.clear()
            if (result.isNotEmpty()) {
                list.addAll(result)
            }
            // Passes the same list instance back, so the adapter and this field stay in step.
            adapter.setNewData(list)
        }
    }

    // VALUE_FROM_INTENT picks the data source; INTENT_NACHINE_LIST carries the JSON group list;
    // REQUEST_SELECT tags both child screens.
    companion object {
        const val FROM_INTENT_LOCAL = 1
        const val FROM_INTENT_MACHINE = 2
        const val VALUE_FROM_INTENT = "from_intent_value"
        const val INTENT_NACHINE_LIST = "intent_machine_list"
        const val REQUEST_SELECT = 200
    }
}
