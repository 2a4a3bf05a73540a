/*
 * Shows the local device's transfer history as a scrolling list and handles taps on its entries.
 * getPortalItemList reads the portal records for this device, inserts a date header whenever the
 * day changes, and appends welcome and help entries at the end. onCreateView passes that list to
 * PortalHistoryAdapter along with four click lambdas. The lambdas open pictures in a gallery,
 * launch or install received APKs, view finished received files, and show a popup that deletes
 * files or history records. Deletions go through cleanRecording, which edits the same
 * portalItemList the adapter holds and then refreshes the adapter.
 */
package com.cylerix.android.keepdrop.fragment

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.content.DialogInterface
import android.app.Dialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseFragment
import com.cylerix.android.keepdrop.clean.cleantrash.util.AppUtil
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.FileImageModel
import com.cylerix.android.keepdrop.model.PortalConstant
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.model.PortalHistoryDateModel
import com.cylerix.android.keepdrop.model.PortalHistoryHelpModel
import com.cylerix.android.keepdrop.model.PortalHistoryWelcomeModel
import com.cylerix.android.keepdrop.model.PortalItemModel
import com.cylerix.android.keepdrop.model.flutterbridge.FluterApkInfoItem
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.transfer.GalleryActivity
import com.cylerix.android.keepdrop.transfer.adapter.PortalHistoryAdapter
import com.cylerix.android.keepdrop.ui.browser.BrowserWebActivity
import com.cylerix.android.keepdrop.util.ApkUtil
import com.cylerix.android.keepdrop.util.DialogUtils
import com.cylerix.android.keepdrop.util.FileProvider7
import com.cylerix.android.keepdrop.util.FileUtils
import com.cylerix.android.keepdrop.util.LanguageUtil
import com.cylerix.android.keepdrop.util.LocalManageUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.SystemActionUtil
import com.cylerix.android.keepdrop.util.TimeUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.cylerix.android.keepdrop.util.UnReadFileUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.syvitia.common.DisplayUtil
import java.io.File

/**
 * The fragment builds its view once, in onCreate, and fills it in onCreateView, where the history
 * list is rebuilt from the file module on each call.
 */
class HomeFragment : BaseFragment() {

    companion object {
        const val INTENT_PARAM_FROM = "intent_param_from"
        const val INTENT_PARAM_FROM_NOTICE = "intent_param_from_notice"
    }

    var homeView: View? = null
    var TAG = "HomeFragment"
    /**
     * Running byte totals that getPortalItemList adds to for each received or sent record; they
     * are not reset when the list is rebuilt.
     */
    private var receiveSize = 0L
    private var sendSize = 0L
    override fun onResume() {
        super.onResume()
        LogUtil.i(TAG, "ac")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated with no parent, once per fragment instance, and onCreateView
        // returns this same view instead of inflating a new one.
        homeView = LayoutInflater.from(context).inflate(R.layout.fragment_home_history, null)
    }

    /**
     * The adapter is given this exact list instance, so the removals in cleanRecording become
     * visible once the adapter is notified.
     */
    private lateinit var portalItemList: ArrayList<PortalItemModel>
    private lateinit var contentAdapter: PortalHistoryAdapter
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The list is built before the adapter because the adapter takes it in its constructor.
        // The click lambdas are property initializers, so they already exist when onCreateView
        // runs, even though they come later in the file.
        portalItemList = getPortalItemList()
        UnReadFileUtil.setDataSize(portalItemList.size)
        contentAdapter = PortalHistoryAdapter(
            portalItemList,
            moreClick,
            itemClick,
            onPictureClick,
            onAppClick
        )
        homeView?.findViewById<RecyclerView>(R.id.homeLocalHistory)?.adapter = contentAdapter
        homeView?.findViewById<RecyclerView>(R.id.homeLocalHistory)?.layoutManager =
            LinearLayoutManager(
                this@HomeFragment.activity,
                LinearLayoutManager.VERTICAL,
                false
            )
        // Only the guide image inside an item is handled here; taps on other child views do
        // nothing in this listener.
        contentAdapter.setOnItemChildClickListener { _, view, position ->
            when (view?.id) {
                R.id.fileGuideIv -> {
                    var language = LanguageUtil.getInstance().selectLanguage
                    // A negative selected language, for example -1 when nothing has been chosen,
                    // falls back to key 0 so that the LANGUAGES_MAP lookup still gets a key.
                    if (language < 0) {
                        language = 0
                    }
                    val languageModel = LocalManageUtil.LANGUAGE.LANGUAGES_MAP[language]
                    // uploadLocal is placed into the lang query parameter of the guide page that
                    // the browser activity opens.
                    val local = languageModel?.uploadLocal
                    val title =
                        this@HomeFragment.context?.resources?.getString(R.string.text_guide)
                    UpEventUtil.onClickEvent("AHOM00300001", view.context)
                    if ("out" == "in") {
                        BrowserWebActivity.startBrowserWebActivity(
                            this@HomeFragment.context,
                            title,
                            "http://203.0.113.10:8080/guide?lang=$local"
                        )
                    } else {
                        BrowserWebActivity.startBrowserWebActivity(
                            this@HomeFragment.context,
                            title,
                            "https://share.portal-guide.example/guide?lang=$local"
                        )
                    }
                }
            }
        }
        return homeView
    }


    /**
     * Opens GalleryActivity at the tapped picture, passing the whole picture group and the index.
     * Only the event id differs between sent and received records.
     */
    private val onPictureClick =
        { portalModel: PortalContentModel, gFMList: ArrayList<FileImageModel>, index: Int ->
            if (portalModel.isSend) {
                UpEventUtil.onClickEvent(
                    "AHOM00300004",
                    activity as Context?
                )
            } else {
                UpEventUtil.onClickEvent(
                    "AHOM00300014",
                    activity as Context?
                )
            }
            startActivity(
                Intent(activity, GalleryActivity::class.java)
                    .putExtra("file_group_list", gFMList)
                    .putExtra("file_group_index", index)
            )
        }

    private val onAppClick =
        { portalModel: PortalContentModel, fileModel: FileGroupModel ->
            val filePath: String? = fileModel.filePath
            if (filePath != null) {
                // Reads the package info from the APK file. If parsing fails, the tap does
                // nothing. activity!! throws if the fragment is detached at this point.
                val item: FluterApkInfoItem? = ApkUtil.parseApkFile(activity!!, filePath)
                if (item != null) {
                    val isAppExist: Boolean =
                        ApkUtil.checkApkExist(activity!!, item.packageName)
                    // If a package with that name is already installed, its launcher intent is
                    // started. If it is not installed, the APK at filePath is handed to the
                    // installer.
                    if (isAppExist) {
                        val launchIntent: Intent? =
                            activity?.packageManager?.getLaunchIntentForPackage(item.packageName)
                        // An installed package can have no launcher entry, in which case
                        // getLaunchIntentForPackage returns null and an open-failed toast is
                        // shown.
                        if (launchIntent != null) {
                            if (!portalModel.isSend) {
                                UpEventUtil.onClickEvent(
                                    "AHOM00300013",
                                    activity as Context?
                                )
                            }
                            startActivity(launchIntent)
                        } else {
                            ToastUtils.showLongToast(R.string.text_open_failed)
                        }
                    } else {
                        // The install event is only recorded for received records; sent records
                        // install the APK without an event.
                        if (!portalModel.isSend) {
                            UpEventUtil.onClickEvent(
                                "AHOM00300012",
                                activity as Context?
                            )
                        }
                        AppUtil.installApk(activity as Context?, filePath)
                    }
                }
            }
        }

    /**
     * Acts only on received files whose status is FILE_STATUS_FINISH; taps on sent or unfinished
     * files are ignored.
     */
    private val itemClick = { fileModel: FileGroupModel, itemClickModel: PortalContentModel ->
        if (fileModel.fileStatus == PortalConstant.FILE_STATUS_FINISH && itemClickModel.isSend.not()) {
            // The history record can outlive the file on disk, so a missing file shows the deleted
            // toast instead of an intent.
            if (FileUtils.isFileExists(fileModel.filePath)) {
                val mimeType = SystemActionUtil.getMimeType(File(fileModel.filePath))
                val intent = Intent(Intent.ACTION_VIEW)
                try {
                    // Builds an ACTION_VIEW intent with the file's MIME type and a URI from
                    // FileProvider7. If no app can handle it, startActivity throws and the catch
                    // below shows an open-failed toast.
                    FileProvider7.setIntentDataAndType(
                        activity,
                        intent,
                        mimeType,
                        File(fileModel.filePath),
                        true
                    )
                    startActivity(intent)
                    // The event is sent only after startActivity returns without throwing. It is
                    // picked by file type, and types other than video, audio or file send none.
                    if (fileModel.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO) {
                        UpEventUtil.onClickEvent(
                            "AHOM00300015",
                            activity as Context?
                        )
                    } else if (fileModel.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO) {
                        UpEventUtil.onClickEvent(
                            "AHOM00300016",
                            activity as Context?
                        )
                    } else if (fileModel.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE) {
                        UpEventUtil.onClickEvent(
                            "AHOM00300017",
                            activity as Context?
                        )
                    }
                } catch (e: Exception) {
                    ToastUtils.showLongToast(R.string.text_open_failed)
                }
            } else {
                ToastUtils.showShort(R.string.toast_deleted)
            }
        }
    }

    /**
     * Shows a popup for one record, anchored 100dp left of and 5dp below the tapped icon. The
     * popup is focusable and dismisses on an outside touch. It offers two actions: deleting the
     * files together with the record, or removing only the record.
     */
    private val moreClick: (PortalContentModel, ImageView) -> Unit =
        { itemModel: PortalContentModel, imageView: ImageView ->
            val contentView: View =
                layoutInflater.inflate(R.layout.layout_popup_history_more, null)
            val location = IntArray(2)
            contentView.getLocationOnScreen(location)
            val popupWindow = PopupWindow(
                contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true
            )
            val deleteFile: TextView = contentView.findViewById<TextView>(R.id.tvDelFile)
            val cleanRecording: TextView =
                contentView.findViewById<TextView>(R.id.tvCleanRecording)
            val llPopWindow = contentView.findViewById<LinearLayout>(R.id.llPopWindow)
            llPopWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            popupWindow.isTouchable = true
            popupWindow.isFocusable = true
            popupWindow.isOutsideTouchable = true
            popupWindow.setBackgroundDrawable(BitmapDrawable())
            popupWindow.showAsDropDown(
                imageView,
                -DisplayUtil.dp2px(100f),
                DisplayUtil.dp2px(5f)
            )
            deleteFile.setOnClickListener {
                UpEventUtil.onClickEvent(
                    "AHOM00300009",
                    activity as Context?
                )
                // The popup is closed before the confirm dialog opens, so the two never stay on
                // screen together.
                popupWindow.dismiss()
                val customDialog: Dialog = DialogUtils.getCustomDialog(
                    activity as Context?,
                    getString(R.string.tip_delete_file),
                    getString(R.string.text_tip),
                    R.string.text_confirm,
                    R.string.text_cancel,
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        // On confirm, delFile removes the files on disk, and then cleanRecording
                        // removes the record and its file group. Cancel leaves both untouched.
                        delFile(itemModel)
                        this@HomeFragment.cleanRecording(itemModel)
                        UpEventUtil.onClickEvent(
                            "AHOM00300010",
                            activity as Context?
                        )
                    },
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        UpEventUtil.onClickEvent(
                            "AHOM00300011",
                            activity as Context?
                        )
                    }
                )
                // The dialog cannot be dismissed by a tap outside it, so the user has to choose
                // confirm or cancel.
                customDialog.setCanceledOnTouchOutside(false)
                customDialog.show()
            }
            cleanRecording.setOnClickListener {
                if (itemModel.isSend) {
                    UpEventUtil.onClickEvent(
                        "AHOM00300003",
                        activity as Context?
                    )
                } else {
                    UpEventUtil.onClickEvent(
                        "AHOM00300008",
                        activity as Context?
                    )
                }
                // Only the history record and its file group entry are removed here; the received
                // files stay on disk.
                this@HomeFragment.cleanRecording(itemModel)
                popupWindow.dismiss()
            }
            if (itemModel.isSend) {
                // Sent records hide the delete-file option, so only received records can have
                // their files deleted from this popup.
                deleteFile.visibility = View.GONE
                UpEventUtil.onClickEvent(
                    "AHOM00300002",
                    activity as Context?
                )
            } else {
                UpEventUtil.onClickEvent(
                    "AHOM00300007",
                    activity as Context?
                )
            }
        }

    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * 删除传输记录
     * @param itemModel PortalContentModel
     */
    private fun cleanRecording(itemModel: PortalContentModel) {
        // The record's day string is taken before removal so that other records and the header for
        // that same day can be found afterwards.
        val ptime = TimeUtil.getDateToString4(itemModel.createTime)
        if (portalItemList == null || portalItemList.isEmpty()) {
            return
        }
        // The record is removed from the displayed list and from the file module by fileGroupId,
        // so it does not come back when the list is rebuilt.
        portalItemList.remove(itemModel)
        CoreService.getInstance().fileModule.delFileGroup(itemModel.fileGroupId)
        // The is-check smart-casts each item so that createTime can be read. Any remaining content
        // record from the same day keeps that day's header.
        val portalContentModel = portalItemList.firstOrNull {
            it is PortalContentModel
                    && TimeUtil.getDateToString4(it.createTime) == ptime
        }
        //判断累计的文件为空 移除标题
        if (portalContentModel == null) {
            // For example, if the deleted record was the only one on its day, no content model
            // matches ptime, and the date header whose day equals ptime is removed too.
            val historyDate = portalItemList.firstOrNull {
                it is PortalHistoryDateModel
                        && TimeUtil.getDateToString4(it.date) == ptime
            }
            historyDate?.let {
                //移除标题
                portalItemList.remove(it)
            }
        }
        // A full refresh is used because one or two items (the record and possibly its header)
        // have been removed at positions that are not tracked.
        contentAdapter.notifyDataSetChanged()
    }

    /**
     * Deletes from disk every file path in the record's file group list; an empty list deletes
     * nothing. The record itself is removed separately by cleanRecording.
     */
    private fun delFile(historyTrasfer: PortalContentModel) {
        val list = PortalTransUtil.getFileGroupList(historyTrasfer)
        if (list.isNotEmpty()) {
            for (fileGroup in list) {
                FileUtils.delete(fileGroup.filePath)
            }
        }
    }


    /**
     * Builds the adapter's flat list: date headers and content records in the order getPortalList
     * returns them, followed by one welcome item and one help item.
     */
    fun getPortalItemList(): ArrayList<PortalItemModel> {
        // createtime starts at 0, so the first record's day is compared with the day string for
        // time 0; any other day gets a header.
        var createtime: Long = 0
        val list = ArrayList<PortalItemModel>()
        val pertalList = CoreService.getInstance().fileModule.getPortalList(SocketConnectApi.getSelfDevice())
        if (pertalList?.isNotEmpty() == true) {
            for (portalModel in pertalList) {
                // A header is added whenever a record's day differs from the previous header's
                // day. Records on days A, A, B give header A, record, record, header B, record. A
                // day seen again after another day gets a second header.
                if (TimeUtil.getDateToString4(createtime) != TimeUtil.getDateToString4(portalModel.createTime)) {
                    createtime = portalModel.createTime
                    val portalHistoryDate = PortalHistoryDateModel(createtime)
                    list.add(portalHistoryDate)
                }
                val fileList = PortalTransUtil.getFileGroupList(portalModel)
                if (fileList.isNotEmpty()) {
                    // The ordered file list replaces fileList only when the group has files;
                    // otherwise the model's existing fileList is left as it is.
                    portalModel.fileList = PortalTransUtil.orderByFileGroupList(fileList)
                }
                PortalTransUtil.getPortalModel(portalModel)
                PortalTransUtil.updatePortalModel(portalModel)
                list.add(portalModel)
                // Each record's fileSize is added to the send or receive total depending on its
                // direction.
                if (portalModel.isSend) {
                    sendSize += portalModel.fileSize
                } else {
                    receiveSize += portalModel.fileSize
                }
            }
        }
        val userModel = DeviceUserModel(SocketConnectApi.getSelfDevice())
        // The welcome and help items are always appended, so the list holds at least these two
        // entries even when there is no history.
        list.add(PortalHistoryWelcomeModel(userModel.name))
        list.add(PortalHistoryHelpModel(userModel.name))
        return list
    }
}
