/*
 * Shows one user's stored transfer history as a vertical list of day headers, each followed by
 * that day's records, and lets the user open, install, delete or forget entries. initView builds
 * the list once from the file module and hands it to the adapter with four click callbacks.
 * Removing a record always goes through cleanRecording, which edits that same list and refreshes
 * the adapter. Only the popup's delete option also removes files from disk, through delFile.
 */
package com.cylerix.android.keepdrop.local

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.clean.cleantrash.util.AppUtil
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.FileImageModel
import com.cylerix.android.keepdrop.model.PortalConstant
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.model.PortalHistoryDateModel
import com.cylerix.android.keepdrop.model.PortalItemModel
import com.cylerix.android.keepdrop.transfer.GalleryActivity
import com.cylerix.android.keepdrop.transfer.adapter.PortalHistoryAdapter
import com.cylerix.android.keepdrop.util.ApkUtil
import com.cylerix.android.keepdrop.util.DialogUtils
import com.cylerix.android.keepdrop.util.FileProvider7
import com.cylerix.android.keepdrop.util.FileUtils
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.SystemActionUtil
import com.cylerix.android.keepdrop.util.TimeUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.syvitia.common.DisplayUtil
import kotlinx.android.synthetic.main.activity_local_history.*
import java.io.File

/**
 * 本地历史记录
 */
class LocalConnectHistoryActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key for the user id whose history is listed; when it is missing or empty,
         * getPortalItemList returns an empty list and the adapter's empty view is shown.
         */
        const val INTENT_USER_UUID = "intent_user_uuid"
    }


    override fun getLayoutResID(): Int {
        return R.layout.activity_local_history
    }
    /**
     * Mixed list of day headers (PortalHistoryDateModel) and records (PortalContentModel) in
     * display order; the adapter receives this same instance, so removals become visible after
     * notifyDataSetChanged.
     */
    private lateinit var portalItemList: ArrayList<PortalItemModel>

    private lateinit var contentAdapter: PortalHistoryAdapter

    override fun injectorCompontent() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_local)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(
            this,
            resources.getColor(R.color.white)
        )

        mPTitleBarView.setPageRightBtn(this, R.drawable.titlebar_clear,-1)

        // Must be filled before the adapter is built, because the lateinit list is passed to the
        // adapter's constructor.
        portalItemList = getPortalItemList()
        contentAdapter = PortalHistoryAdapter(portalItemList, moreClick, itemClick, onPictureClick, onAppClick)
        rvLocalHistory.adapter = contentAdapter
        rvLocalHistory.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        val emptyView = layoutInflater.inflate(R.layout.layout_local_history_empty, rvLocalHistory, false)
        contentAdapter.setEmptyView(emptyView)
    }

    /**
     * Opens the gallery at the tapped picture, passing the whole image list and the index as
     * extras; the record itself is not used.
     */
    private val onPictureClick: (PortalContentModel, imageList: ArrayList<FileImageModel>, mIndex: Int) -> Unit = { portalModel, imageList: ArrayList<FileImageModel>, mIndex: Int ->
        startActivity(
            Intent(this@LocalConnectHistoryActivity,GalleryActivity::class.java)
                .putExtra("file_group_list", imageList)
                .putExtra("file_group_index", mIndex)
        )
    }

    /**
     * For an APK entry, launches the app if its package is installed, otherwise starts installing
     * the file; nothing happens when the path is null or the APK cannot be parsed.
     */
    private val onAppClick: (PortalContentModel, FileGroupModel) -> Unit = { portalModel, fileModel ->
        fileModel.filePath?.let { it ->
            val apkInfo = ApkUtil.parseApkFile(this@LocalConnectHistoryActivity, it)
            if(apkInfo != null){
                if (ApkUtil.checkApkExist(this,apkInfo.packageName)) {
                    val intent = packageManager.getLaunchIntentForPackage(apkInfo.packageName)
                    // An installed package can have no launch intent, in which case a failure
                    // toast is shown instead.
                    if (intent != null) {
                        startActivity(intent)
                    } else {
                        ToastUtils.showLongToast(R.string.text_open_failed)
                    }
                } else {
                    AppUtil.installApk(this@LocalConnectHistoryActivity, it)
                }

            }
        }
    }

    // Opens a received file with a matching app when it is still on disk
    private val itemClick: (FileGroupModel, PortalContentModel) -> Unit = { fileModel, portalModel ->
        if (fileModel.fileStatus == PortalConstant.FILE_STATUS_FINISH && !portalModel.isSend) {
            // Only finished, received items reach here; the file may have been removed since the
            // record was stored, so its existence is checked first.
            if (FileUtils.isFileExists(fileModel.filePath)) {
                val mimeType = SystemActionUtil.getMimeType(File(fileModel.filePath))
                val intent = Intent(Intent.ACTION_VIEW)
                FileProvider7.setIntentDataAndType(this, intent, mimeType, File(fileModel.filePath), true)
                startActivity(intent)
            } else {
                ToastUtils.showShort(R.string.toast_deleted)
            }
        }
    }

    /**
     * Shows a popup anchored to the tapped icon, offset 100dp left and 5dp down. Delete file
     * removes the record's files from disk and then the record; clean recording removes only the
     * record. Both dismiss the popup.
     */
    private val moreClick: (PortalContentModel, ImageView) -> Unit = { model, image ->
        val inflate = layoutInflater.inflate(R.layout.layout_popup_history_more, null)
        val loc = IntArray(2)
        inflate.getLocationOnScreen(loc)
        val view = PopupWindow(inflate, WRAP_CONTENT, WRAP_CONTENT, true)
        val tvDelFile = inflate.findViewById<TextView>(R.id.tvDelFile)
        val tvCleanRecording = inflate.findViewById<TextView>(R.id.tvCleanRecording)
        val line = inflate.findViewById<LinearLayout>(R.id.llPopWindow)
        val w = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED)
        val h = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED)
        line.measure(w, h)
        view.isTouchable = true
        view.isFocusable = true
        view.isOutsideTouchable = true
        view.setBackgroundDrawable(BitmapDrawable())
        view.showAsDropDown(image, -DisplayUtil.dp2px(100f), DisplayUtil.dp2px(5f))
        tvDelFile.setOnClickListener {
            delFile(model)
            cleanRecording(model)
            view.dismiss()
        }
        tvCleanRecording.setOnClickListener {
            cleanRecording(model)
            view.dismiss()
        }
    }


    /**
     * Walks the records in the order the file module returns them and adds a date header whenever
     * a record's day string differs from the previous one. Example: records at 10:00 and 15:00 one
     * day and 09:00 the next give header, record, record, header, record. lastDate starts at 0, so
     * the first record gets a header unless its day matches that of time 0. If the returned order
     * interleaves days, a day gets more than one header.
     */
    private fun getPortalItemList(): ArrayList<PortalItemModel> {
        val userUUID = intent?.getStringExtra(INTENT_USER_UUID)

        var lastDate = 0L
        val portalItemModelList: ArrayList<PortalItemModel> = ArrayList()
        if (!StringUtils.isEmpty(userUUID)) {
            val portalList = CoreService.getInstance().fileModule.getPortalListByUser(userUUID)
            LogUtils.i(TAG, Gson().toJson(portalList))

            if (portalList != null && portalList.isNotEmpty()) {
                for ((index, item) in portalList.withIndex()) {
                    // Each element is cast to PortalContentModel; an element of another type would
                    // throw ClassCastException.
                    val portalModel = item as PortalContentModel
                    lastDate = if (TimeUtil.getDateToString4(lastDate) != TimeUtil.getDateToString4(portalModel.createTime)) {
                        portalItemModelList.add(PortalHistoryDateModel(portalModel.createTime).apply {
                            lastDate = portalModel.createTime
                        })
                        portalModel.createTime
                    } else {
                        lastDate
                    }

                    portalItemModelList.add(portalModel)
                }
            }
        }
        LogUtils.i(TAG, Gson().toJson(portalItemModelList))
        return portalItemModelList
    }

    /**
     * Removes a record from the list and deletes its file group from the store, then drops the
     * record's day header if no other record of that day remains. Example: deleting the only
     * record of a day removes both the record and its header. Does nothing when the list is empty.
     */
    internal fun cleanRecording(model: PortalContentModel) {
        val dateToString4 = TimeUtil.getDateToString4(model.createTime)
        if (portalItemList.isNotEmpty()) {
            portalItemList.remove(model)
            CoreService.getInstance().fileModule.delFileGroup(model.fileGroupId)
            // Runs after the removal, so a match means another record still shares the day.
            portalItemList.firstOrNull {
                it is PortalContentModel && TimeUtil.getDateToString4(it.createTime) == dateToString4
            }.also {
                if (it == null){
                    portalItemList.firstOrNull {
                        it is PortalHistoryDateModel && TimeUtil.getDateToString4(it.date) == dateToString4
                    }?.let { it2->
                        portalItemList.remove(it2)
                    }
                }
            }
            contentAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Deletes from disk each file path in the record's file groups; the stored record is left for
     * cleanRecording to remove.
     */
    internal fun delFile(model: PortalContentModel) {
        val fileGroupList = PortalTransUtil.getFileGroupList(model)
        if (fileGroupList.isNotEmpty()) {
            fileGroupList.forEach { fileGroup ->
                FileUtils.delete(fileGroup.filePath)
            }
        }
    }

    override fun initListener() {
    }

    override fun initData() {
    }

    /**
     * Asks for confirmation, then removes every record shown; this path leaves the files on disk.
     */
    override fun onTitleRightTipPressed() {
        val customDialog = DialogUtils.getCustomDialog(
            this,
            getString(R.string.Softwaremanagement_deletecheck),
            getString(R.string.text_tip),
            R.string.text_confirm,
            R.string.text_cancel,
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                // filterIsInstance copies the records into a new list, so cleanRecording can
                // remove items from portalItemList while this loop runs.
                val portalList = portalItemList.filterIsInstance<PortalContentModel>()
                if (portalList.isNotEmpty()) {
                    portalList.forEach { cleanRecording(it) }
                }
            },
            null
        )
        customDialog.setCanceledOnTouchOutside(true)
        customDialog.show()
    }

}
