/*
 * Runs one group-transfer session screen: it shows the devices in the transfer group, a timeline
 * of join and leave notices and file transfers, and sends picked files to one peer or to every
 * peer. A one-second timer calls refreshDevices, which compares the group against userList and
 * appends join or leave rows to portalItemList. Socket listeners registered in initData and
 * removed in onDestroy feed progress, completion and cancel events into updateDate, completeTran
 * and cancleTran, which change the shared portalItemList models, persist them through CoreService
 * and redraw rows. Leaving the screen goes through toReportActivity, which totals the timeline
 * into the report screen's extras.
 */
package com.cylerix.android.keepdrop.transfer

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.file.FileChooseActivity
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.FileImageModel
import com.cylerix.android.keepdrop.model.PortalConstant
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.model.PortalInOutModel
import com.cylerix.android.keepdrop.model.PortalItemModel
import com.cylerix.android.keepdrop.notification.RemoteViewManager
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.socket.business.SocketFileTransferApi
import com.cylerix.android.keepdrop.socket.business.SocketShareGetFileApi
import com.cylerix.android.keepdrop.socket.business.SocketThumbnailApi
import com.cylerix.android.keepdrop.socket.business.SocketThumbnailModel
import com.cylerix.android.keepdrop.socket.business.ToReportRunnable
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.statistics.event.TransferSucceedCostEvent
import com.cylerix.android.keepdrop.statistics.event.TransferSucceedEvent
import com.cylerix.android.keepdrop.transfer.adapter.PortalContentTestAdapter
import com.cylerix.android.keepdrop.transfer.adapter.PortalUserAdapter
import com.cylerix.android.keepdrop.util.DialogUtils
import com.cylerix.android.keepdrop.util.FileProvider7
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.PersonUtil
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.ShareFileUtil
import com.cylerix.android.keepdrop.util.SystemActionUtil
import com.cylerix.android.keepdrop.util.UserAvatarUtil
import com.cylerix.android.keepdrop.util.UserTransUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import kotlinx.android.synthetic.main.activity_portal.*
import java.io.File
import java.io.Serializable
import java.util.Timer
import java.util.UUID
import kotlin.jvm.internal.Ref

class PortalTestActivity : BaseActivity() {

    /**
     * Local device built in initData, with its avatar path set from the stored head portrait;
     * sendFile copies its uuid and avatar into each outgoing row as the sender.
     */
    var selfDevice: DeviceUserModel? = null

    /**
     * 传输花费的时间
     */
    var totalTime: Long = 0
    var totalTransSize = 0

    /**
     * 任务id  uuid
     */
    var transUuid: String = ""
    /**
     * Assigned in initData; refreshDevices, sendFile and the transfer callbacks use it, so they
     * must not run before initData.
     */
    lateinit var contentAdapter: PortalContentTestAdapter
    /**
     * Timeline backing both the content adapter and every status update; join and leave rows are
     * PortalInOutModel and transfer rows are PortalContentModel, and the update methods skip
     * anything that is not a PortalContentModel.
     */
    var portalItemList: ArrayList<PortalItemModel> = ArrayList()
    /**
     * Start time of each send, keyed by sender uuid followed by receiver uuid, written just before
     * the file transfer starts.
     */
    var timeMap: HashMap<String, Long> = HashMap()
    /**
     * Number of recipients per send, keyed by the fileId of the first file group in the chosen
     * content.
     */
    var sendNumMap: HashMap<String, Int> = HashMap()

    /**
     * Peers in the group, without the local device; refreshDevices replaces its contents on every
     * change and an empty list opens the reconnect dialog.
     */
    var userList: ArrayList<DeviceUserModel> = ArrayList()
    /**
     * List the user adapter was built on: the local device first, then every peer; setTopUserList
     * refills this same instance.
     */
    var topuserList: ArrayList<DeviceUserModel> = ArrayList()
    lateinit var userAdapter: PortalUserAdapter
    /**
     * Time of the latest in-progress update written by updateDate.
     */
    var updateDataTime: Long = 0

    /**
     * Opens the member dialog with the peer list as JSON; group receive also passes hotspot name
     * and password and turns the QR code on, plain receive passes only the hotspot name, and other
     * sources pass neither.
     */
    private val itemUserClick = {
        val intent = Intent(this@PortalTestActivity, PortalUserDialogActivity::class.java)
        intent.putExtra("intent_user_list", JsonUtil.toJson(userList))
        var isshowQRCOde = false
        if (fromActivity == FROM_INTENT_GROUP_RECEIVE) {
            intent.putExtra(VALUE_HOT_NAME, this@PortalTestActivity.intent.getStringExtra(VALUE_HOT_NAME))
            intent.putExtra(VALUE_HOT_PWD, this@PortalTestActivity.intent.getStringExtra(VALUE_HOT_PWD))
            isshowQRCOde = true
        } else if (fromActivity == FROM_INTENT_RECEIVE) {
            intent.putExtra(VALUE_HOT_NAME, this@PortalTestActivity.intent.getStringExtra(VALUE_HOT_NAME))
        }
        intent.putExtra("isshow_qrcode", isshowQRCOde)
        startActivity(intent)
    }

    /**
     * Reconnect prompt built once in initView; refreshDevices shows it when the last peer is gone,
     * so it must be assigned before the first device refresh.
     */
    private lateinit var userCloseDialog: Dialog
    /**
     * File id to thumbnail path entries merged from the share dialog result; a repeated key
     * overwrites the older path.
     */
    var thumbMap: HashMap<String, String> = HashMap()

    /**
     * Where the screen was opened from, read in initData from VALUE_FROM_INTENT with default 2,
     * the same value as FROM_INTENT_RECEIVE.
     */
    var fromActivity: Int = 2

    /**
     * The four listener objects each get this activity and are registered in initData and
     * unregistered in onDestroy.
     */
    private val connectStatusLitener = PortalTestActivityConnectStatusLitener(this)
    private val fileReceiveListener = PortalTestActivityFileReceiveListener(this)
    private val fileShareSendListener = FileShareSendListener(this)
    private val thumbReceiveListener = ThumbReceiveListener(this)

    /**
     * Drives RefreshDevicesTask once per second from initData until onDestroy cancels it.
     */
    private var timer: Timer = Timer()

    /**
     * Handlers passed to the content adapter for cancelling a single file or a whole portal row.
     */
    private val cancleFileClick: (FileGroupModel, String?) -> Unit = PortalTestActivityCancleFileClick


    private val canclePortalClick: (PortalContentModel) -> Unit = PortalTestActivityCanclePortalClick


    /**
     * Opens the gallery at the tapped image, passing the whole image group so the viewer can page
     * through it.
     */
    private val onPictureClick = { groupList: ArrayList<FileImageModel>, index1: Int ->
        startActivity(
                Intent(this@PortalTestActivity, GalleryActivity::class.java)
                        .putExtra("file_group_list", groupList as Serializable)
                        .putExtra("file_group_index", index1))
    }


    /**
     * 从本地打开视频文件
     */
    private val onVideoClick = {
        itemBean: FileGroupModel ->
        itemBean.filePath?.apply {
            // Does nothing when filePath is null; otherwise it opens the local file with a viewer
            // matching its MIME type, going through the FileProvider7 helper to put the file into
            // the intent.
            val mimeType = SystemActionUtil.getMimeType(File(this))
            val intent = Intent(Intent.ACTION_VIEW)
            FileProvider7.setIntentDataAndType(
                this@PortalTestActivity,
                intent,
                mimeType,
                File(this),
                true)
            startActivity(intent)
        }
    }

    /**
     * Passed to each filterAvatarList call on the peer lists.
     */
    private val refreshListener = UserRefreshListener(this)


    /**
     * Builds the title bar with a back icon and a shared-area button, then creates the reconnect
     * dialog ahead of any device refresh.
     */
    protected override fun initView(savedInstanceState: Bundle?) {
        addStatusBar()
        mPTitleBarView.setPageLeftBackDrawable(this, R.drawable.ic_return)
        mPTitleBarView.setSubPageTitle(R.string.text_portal)
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t6))
        mPTitleBarView.setPageRightBtn(
            this@PortalTestActivity,
            R.drawable.nav_ic_sharedarea,
            -1
        )
        // The red dot shows until onTitleRightTipPressed stores false under this key; a missing
        // key counts as true, so a first launch shows it.
        if (SPHelper.getInstance().getBoolean("share_file_show_key", true)) {
            mPTitleBarView.showRightDot2(true)
        }
        userCloseDialog = DialogUtils.getCustomDialogWithSingleButton(
            this@PortalTestActivity,
            getString(R.string.tip_reconnect),
            getString(R.string.text_tip),
            R.string.text_got_it,
            DismissClickListener
        )
        // A touch outside also closes the reconnect prompt.
        userCloseDialog!!.setCanceledOnTouchOutside(true)

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_portal
    }

    protected override fun initListener() {

        // Opens the file picker with the "portal" source; the picked content comes back in
        // onActivityResult under REQUEST_SEND_FILE.
        tvSend.setOnClickListener {
            // 发送
            val intent = Intent(this@PortalTestActivity, FileChooseActivity::class.java)
            intent.putExtra("intent_param_from", "portal")

            FileChooseActivity.startActivityForResult(
                this@PortalTestActivity,
                intent,
                REQUEST_SEND_FILE
            )
        }
        // Same intent building as itemUserClick, started from the top bar instead of a user
        // avatar.
        llOpenTop.setOnClickListener {

            val intent = Intent(this@PortalTestActivity, PortalUserDialogActivity::class.java)
            intent.putExtra("intent_user_list", JsonUtil.toJson(userList))
            var isshowQRCOde = false
            if (fromActivity == FROM_INTENT_GROUP_RECEIVE) {
                intent.putExtra(VALUE_HOT_NAME, this@PortalTestActivity.intent.getStringExtra(VALUE_HOT_NAME))
                intent.putExtra(VALUE_HOT_PWD, this@PortalTestActivity.intent.getStringExtra(VALUE_HOT_PWD))
                isshowQRCOde = true
            } else if (fromActivity == FROM_INTENT_RECEIVE) {
                intent.putExtra(VALUE_HOT_NAME, this@PortalTestActivity.intent.getStringExtra(VALUE_HOT_NAME))
            }
            intent.putExtra("isshow_qrcode", isshowQRCOde)
            startActivity(intent)
        }
    }

    protected override fun injectorCompontent() {}

    /**
     * Order matters here: the device lists and fromActivity are read before the adapters are
     * built, the first join row is added before the content adapter gets its list, and listeners
     * and the refresh timer start last, when both adapters exist.
     */
    override fun initData() {
        RemoteViewManager.showRamView()
        // Turns multicast on for this session; onDestroy turns it off again.
        SocketConnectApi.updateMulticast(this@PortalTestActivity, true)
        selfDevice = DeviceUserModel(SocketConnectApi.getSelfDevice())
        selfDevice?.avatarFilePath = PersonUtil.getHeadPortraitFormatPath(this@PortalTestActivity)
        // Peers come from the transfer group with the local device left out.
        userList = UserTransUtil.getDeviceList(SocketConnectApi.getTransferGroupMembersNotSelf())
        LogUtils.i(
            TAG,
            "initData:" + JsonUtil.toJson(selfDevice!!) + " ||  " + JsonUtil.toJson(userList) + "     "
        )

        // Only FROM_INTENT_SEND and FROM_INTENT_RECEIVE read a target uuid; for every other source
        // transUuid stays empty, so sendFile sends to all peers.
        fromActivity = intent.getIntExtra(VALUE_FROM_INTENT, 2)
        when (fromActivity) {
            FROM_INTENT_SEND, FROM_INTENT_RECEIVE -> transUuid =
                    this@PortalTestActivity.intent?.getStringExtra(VALUE_TRANSFER_UUID) ?: ""
        }

        // The QR code entry shows only when this device hosts a group receive.
        if (fromActivity == FROM_INTENT_GROUP_RECEIVE) {
            tvPortalQRCode.visibility = View.VISIBLE
        } else {
            tvPortalQRCode.visibility = View.GONE
        }

        //过滤用户头像
        UserAvatarUtil.filterAvatarList(userList, refreshListener)

        // The top list must be filled before the adapter below is built on it.
        setTopUserList()

        userAdapter = PortalUserAdapter(
            topuserList, itemUserClick
        )
        rvUser!!.adapter = userAdapter

        rvUser!!.layoutManager =
            LinearLayoutManager(
                this@PortalTestActivity,
                LinearLayoutManager.HORIZONTAL,
                false
            )

        // Peers already present at start get one join row with status 1 at the top; with no peers
        // no row is added.
        if (userList.size > 0) {
            val portalContentModel = getUserInOutModel(userList, 1)
            portalItemList.add(0, portalContentModel)
        }


        contentAdapter = PortalContentTestAdapter(
            cancleFileClick,canclePortalClick,onPictureClick,this@PortalTestActivity
        )

        rvContent!!.adapter = contentAdapter

        // Hands portalItemList itself to the adapter, so later in-place changes show after a
        // notify call.
        contentAdapter.setItemLists(portalItemList)

        rvContent.layoutManager = LinearLayoutManager(
            this@PortalTestActivity,
            LinearLayoutManager.VERTICAL,
            false
        )

        // Registered only once the adapters exist, because the callbacks update rows through them.
        SocketFileTransferApi.addFileReceiveListener(fileReceiveListener)

        SocketShareGetFileApi.addShareGetFileSendListener(fileShareSendListener)

        SocketThumbnailApi.addSocketThumbnailReceiveListener(thumbReceiveListener)

        SocketConnectApi.addConnectStatusLitener(connectStatusLitener)
        // First refresh right away, then every 1000 ms.
        timer.schedule(RefreshDevicesTask(this), 0, 1000)
    }

    /**
     * Refills the list the user adapter holds instead of making a new one; a null selfDevice
     * leaves only the peers.
     */
    fun setTopUserList() {
        topuserList.clear()
        selfDevice?.let { topuserList.add(it) }
        if (userList.isNotEmpty()) {
            topuserList.addAll(userList)
        }
    }

    /**
     * Called by the refresh timer: compares the live group with userList and, when they differ,
     * appends a leave row with status 2 for departed peers and then a join row with status 1 for
     * new ones, in that order. For example, going from peers A and B to B and C appends "A " as
     * leaving, then "C " as joining.
     */
    fun refreshDevices() {
        val groupList =
            UserTransUtil.getDeviceList(SocketConnectApi.getTransferGroupMembersNotSelf())

        //过滤用户头像
        UserAvatarUtil.filterAvatarList(groupList, refreshListener)

        //先统计变化
        val isSame = UserTransUtil.checkListSame(userList, groupList)
        // An unchanged group adds no rows and does not redraw.
        if (isSame) {
            return
        }

        // Both diffs are taken against the old userList, so they must run before it is cleared
        // below.
        val removeList = UserTransUtil.cutUserList(userList, groupList)
        if (removeList.size > 0) {
            val portalContentModel = getUserInOutModel(removeList, 2)
            portalItemList.add(portalContentModel)
        }


        val addList = UserTransUtil.addUserList(userList, groupList)
        if (addList.size > 0) {
            val portalContentModel = getUserInOutModel(addList, 1)
            portalItemList.add(portalContentModel)
        }

        // userList is rebuilt from groupList, which already went through the avatar filter once
        // above.
        userList.clear()
        contentAdapter.setItemLists(portalItemList)
        if (groupList.size > 0) {
            //过滤用户头像
            UserAvatarUtil.filterAvatarList(groupList, refreshListener)
            userList.addAll(groupList)
        }

        //判断用户列表是否有个人
        if (userList.size == 0) {
            // The dialog is shown through a post on a view, so it runs on the main thread; the
            // isShowing check stops a second show while one is open.
            if (!(userCloseDialog.isShowing)) {
                llOpenTop?.post(Runnable { userCloseDialog!!.show() })
            }
        }
        // The top row is redrawn on every change with the local device first.
        setTopUserList()
        userAdapter.setNewData(topuserList)
    }

    /**
     * Undoes initData: leaves the group, stops the timer, removes all four socket listeners and
     * turns multicast off.
     */
    override fun onDestroy() {
        super.onDestroy()
        SocketConnectApi.exitTransferGroup()
        timer.cancel()
        SocketShareGetFileApi.removeShareGetFileSendListener(fileShareSendListener)
        SocketConnectApi.removeConnectStatusLitener(connectStatusLitener)
        SocketConnectApi.updateMulticast(this, false)

        SocketFileTransferApi.removeFileReceiveListener(fileReceiveListener)
        SocketThumbnailApi.removeSocketThumbnailReceiveListener(thumbReceiveListener)
    }

    /**
     * Sends one picked content to its recipients and records how many there are; content without
     * file groups sends nothing.
     */
    private fun sendFile(portalContentModel: PortalContentModel) {
        val fileGroupList =
            PortalTransUtil.getFileGroupList(portalContentModel)
        if (fileGroupList == null || fileGroupList.size == 0) {
            return
        }
        // The first file group's fileId becomes the key for the recipient count stored at the end.
        val sendfileId = PortalTransUtil.getFileGroupList(portalContentModel)[0].fileId

        LogUtils.i(
            TAG, "sendFile0: transUuid:$transUuid  userList.size:${userList.size} "
        )
        var sendNum = 0
        // With a target uuid only the peer whose uuid matches gets the files, and the count stored
        // is 1 in this mode; without one every current peer gets its own copy, so three peers give
        // a count of 3.
        if (transUuid.isNotEmpty()) {
            userList.find { it.uuid == transUuid }?.apply {
                sendFile(portalContentModel, this)
            }
            sendNum = 1
        } else {
            sendNum = userList.size
            for (user in userList) {
                sendFile(portalContentModel, user)
            }
        }

        sendfileId?.apply {
            sendNumMap.put(this, sendNum)
        }
    }

    /**
     * Sends one content to one peer: the content is copied into a row addressed to that peer, the
     * row is shown, thumbnails go out first, the group is saved in the database and then the file
     * transfer starts.
     */
    private fun sendFile(
        portalContentModel: PortalContentModel,
        deviceUserModel: DeviceUserModel
    ) {
        // Each recipient gets its own copy, so progress and status of one peer's row do not touch
        // another's.
        val parentModel =
            PortalTransUtil.copyModel(portalContentModel)
        parentModel.toName = deviceUserModel.name
        parentModel.toDeviceId = deviceUserModel.uuid
        parentModel.fromDeviceId = selfDevice?.uuid
        parentModel.fromDeviceThumb = selfDevice?.avatarFilePath
        parentModel.toDeviceThumb = getUserHeadPath(deviceUserModel.uuid)
        portalItemList.add(parentModel)

        contentAdapter.setItemLists(portalItemList)
        // Scrolls to the new row, which is always last in the list.
        rvContent.scrollToPosition(contentAdapter.itemCount - 1)
        // The start time is stored only when the peer has a uuid.
        if (deviceUserModel.uuid.isNotEmpty()) {
            timeMap.put(parentModel.fromDeviceId + deviceUserModel.uuid, System.currentTimeMillis())
        }

        val fileGroupList = PortalTransUtil.getFileGroupList(parentModel)

        // Only video, image, audio and app groups get a thumbnail; each is saved locally and then
        // sent on its own as a list with one entry.
        for (groupModel in fileGroupList) {
            if (groupModel.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO
                || groupModel.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE
                || groupModel.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO
                || groupModel.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_APP
            ) {
                ShareFileUtil.saveThumb(groupModel)
                val thumbList = ArrayList<SocketThumbnailModel>()
                val model = SocketThumbnailModel()
                model.thumbFileId = groupModel.thumbFileId
                model.thumbnailPath = groupModel.thumbFilePath
                thumbList.add(model)
                SocketThumbnailApi.sendThumbnail(
                    deviceUserModel.ip,
                    deviceUserModel.port,
                    1,
                    thumbList
                )
            }
        }

        // The send list is built from the row's own copied groups, the same ones whose thumbnails
        // were just sent.
        val sendModelList =
            PortalTransUtil.getSendModelList(fileGroupList)

        // Stored before the transfer starts, so later status updates by fileId find an existing
        // group.
        val coreService = CoreService.getInstance()
        //保存群文件
        coreService.fileModule.insertFileGroup(parentModel)


        LogUtils.i(
            TAG,
            "send,sendFile:" + JsonUtil.toJson(
                fileGroupList
            ) + "  }"
        )
        // SendFileListener gets the peer and a reference holding this row, so its callbacks can
        // find the right copy.
        SocketFileTransferApi.sendFile(
            deviceUserModel.uuid,
            deviceUserModel.ip,
            deviceUserModel.port,
            sendModelList,
            SendFileListener(this, deviceUserModel, Ref.ObjectRef<Any?>().apply { element = parentModel })
        )
    }

    /**
     * Any result other than RESULT_OK is ignored; share and send results are told apart by request
     * code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        LogUtils.i(TAG, "onActivityResult:")
        when (requestCode) {
            // A share result needs both the chosen peer and the id list before files are requested
            // from that peer; the thumbnail map is merged whether or not that request is made.
            REQUEST_SHARE_FILE -> {
                val file_group_list_obj = data?.getSerializableExtra("share_list_value")
                val user_model_obj = data?.getSerializableExtra("share_user_model_value")
                var thumb_map_str: Serializable? = null
                if (data != null) run {
                    thumb_map_str = data.getStringExtra("share_thumb_map")
                }

                if (user_model_obj != null && file_group_list_obj != null) {
                    SocketShareGetFileApi.getShareInfoFile(
                        user_model_obj as DeviceUserModel,
                        file_group_list_obj as ArrayList<String>
                    )
                }

                LogUtils.i(TAG, "onActivityResult:" + thumb_map_str + " ")
                // The thumbnail map arrives as a JSON string, is parsed into a map and merged into
                // thumbMap; an empty or missing string is skipped.
                if (!StringUtils.isEmpty(thumb_map_str as String?)) {
                    thumbMap.putAll(
                        (JsonUtil.pareModel(
                            HashMap::class.java,
                            thumb_map_str.toString()
                        )) as HashMap<out String, out String>
                    )
                }
            }
            // Content picked in FileChooseActivity goes to sendFile, which picks one peer or all
            // peers.
            REQUEST_SEND_FILE -> {
                val chooseData =
                    data?.getSerializableExtra("result_params_choosedata")

                //发送文件选择页面
                if (chooseData != null) {
                    sendFile(chooseData as PortalContentModel)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Marks every transfer row tied to the given device as finished: on the send side a row
     * matches by toDeviceId, on the receive side by fromDeviceId. An empty deviceId matches
     * nothing, and all matching rows are changed, not only the first.
     */
    fun completeTran(
        deviceId: String,
        isSend: Boolean
    ) {
        if (portalItemList.size > 0) {
            LogUtils.i(TAG, "completeTran1:" + JsonUtil.toJson(portalItemList) + " ")
            for ((i, item) in portalItemList.withIndex()) {
                if (item is PortalContentModel) {
                    if (isSend && deviceId.length > 0 && item.toDeviceId == deviceId) {
                        /*代表一个发送任务完成*/
                        item.isFinish = true
                        item.let {
                            // Completes the waiting files, saves the row and redraws it with the
                            // row as the change payload.
                            val file = completeFileList(it)
                            PortalTransUtil.updatePortalModel(it)
                            contentAdapter.notifyItemChanged(i, file)
                        }
                    } else if (!isSend && deviceId.length > 0 && item.fromDeviceId == deviceId) {
                        /*代表一个接受任务完成*/
                        item.isFinish = true
                        item.let {
                            val file = completeFileList(it)
                            PortalTransUtil.updatePortalModel(it)
                            contentAdapter.notifyItemChanged(i, file)
                        }
                    }
                }
            }

        }

        LogUtils.i(TAG, "completeTran2:" + JsonUtil.toJson(portalItemList) + " ")
    }

    /**
     * Only files still FILE_STATUS_WAIT move to FILE_STATUS_FINISH with progress 1.0 and are
     * saved; files in any other state keep it. The same model is changed in place and returned.
     */
    private fun completeFileList(it: PortalContentModel): PortalContentModel {
        val list = it.fileList
        if (list != null && list.isNotEmpty()) {
            for (model in list) {
                //只处理传输中的
                if (model.fileStatus == PortalConstant.FILE_STATUS_WAIT) {
                    model.progress = 1.0f
                    model.fileStatus = PortalConstant.FILE_STATUS_FINISH
                    val coreService = CoreService.getInstance()
                    coreService.fileModule.updateFileStatus(
                        model.fileId,
                        model.fileStatus,
                        model.filePath,
                        it.fromDeviceId,
                        it.toDeviceId
                    )
                }
            }
        }
        return it
    }

    /**
     * Cancels every transfer row tied to the given device, matched the same way as completeTran,
     * and redraws each; an empty deviceId changes nothing.
     */
    fun cancleTran(
        deviceId: String,
        isSend: Boolean
    ) {
        LogUtils.i(TAG, "cancleTran00:" + deviceId + "  ")
        if (portalItemList.size > 0) {
            for ((i, item) in portalItemList.withIndex()) {
                if (item is PortalContentModel) {
                    LogUtils.i(
                        TAG,
                        "cancleTran00:" + deviceId + " fromDeviceId:" + item.fromDeviceId + "  toDeviceId:" + item.toDeviceId
                    )
                    if (isSend && deviceId.length > 0 && item.toDeviceId == deviceId) {
                        /*代表一个发送任务取消*/
                        item.let {
                            // cancleFileList changes the model in place, so the slot keeps the
                            // same object and the redraw picks up the new file states.
                            val file = cancleFileList(it)
                            portalItemList[i] = file
                            contentAdapter.notifyItemChanged(i, file)
                        }
                    } else if (!isSend && deviceId.length > 0 && item.fromDeviceId == deviceId) {
                        /*代表一个接受任务取消*/
                        item.let {
                            val file = cancleFileList(it)
                            portalItemList[i] = file
                            contentAdapter.notifyItemChanged(i, file)
                        }
                        LogUtils.i(TAG, "cancleTran0:")
                    }

                    LogUtils.i(TAG, "cancleTran: " + JsonUtil.toJson(portalItemList) + " ")
                }
            }

        }
    }

    private fun cancleFileList(it: PortalContentModel): PortalContentModel {
        val list = it.fileList
        if (list != null && list.isNotEmpty()) {
            for (model in list) {
                //过滤已完成和状态为取消的
                if (model.fileStatus != PortalConstant.FILE_STATUS_FINISH && model.fileStatus != PortalConstant.FILE_STATUS_CANCLE) {
                    // Files not already finished or cancelled become FILE_STATUS_ERROR with
                    // isCancel set, and each is saved.
                    model.fileStatus = PortalConstant.FILE_STATUS_ERROR
                    //修改变量
                    model.isCancel = true
                    val coreService = CoreService.getInstance()
                    coreService.fileModule.updateFileStatus(
                        model.fileId,
                        model.fileStatus,
                        model.filePath,
                        it.fromDeviceId,
                        it.toDeviceId
                    )
                }
            }
        }
        return it
    }

    /**
     * 上报分享的文件完成传输
     */
    fun reportTranSuccess(
        portalModel: PortalContentModel,
        isShareSend: Boolean,
        senderNum: Int,
        costTime: Long
    ) {

        // Sends two statistics events for a finished transfer; the recipient count and the value
        // named height are chosen by case: a share send gives 4 and count 1, a send opened with
        // FROM_INTENT_SEND gives 1 and count 1, any other case gives 2 and keeps senderNum.
        var sendNum = senderNum
        var height = 4
        LogUtils.i(
            TAG,
            "reportTranSuccess:isShareSend:$isShareSend,senderNum:$senderNum,costTime:$costTime"
        )
        val fileGroupList = PortalTransUtil.getFileGroupList(portalModel)
        // One random id plus the current time is shared by both events.
        val uuid =
            UUID.randomUUID().toString() + "_" + System.currentTimeMillis()
        UpEventUtil.onEvent(TransferSucceedEvent(fileGroupList, uuid))
        if (isShareSend) {
            height = 4
            //分享传输为单人传输
            sendNum = 1
        } else {
            if (fromActivity == FROM_INTENT_SEND) {
                height = 1
                //发送方为本机
                sendNum = 1
            } else {
                height = 2
            }
        }

        UpEventUtil.onEvent(
            TransferSucceedCostEvent(
                height,
                costTime,
                sendNum,
                uuid,
                fileGroupList
            )
        )

    }

    /**
     * Applies one progress event for a file to every transfer row that holds it. A receive matches
     * by fileId alone; a send also needs the row's toDeviceId to equal toUUid, so each peer's copy
     * of a sent file moves on its own. Image groups and other files follow separate paths.
     */
    fun updateDate(
        fileId: String,
        toUUid: String,
        progress: Float,
        isSend: Boolean
    ) {
        if (portalItemList.size > 0) {
            for ((index, item) in portalItemList.withIndex()) {
                if (item is PortalContentModel) {
                    PortalTransUtil.copyModel(item)
                    item.let {
                        val list = it.fileList
                        if (list != null && list.isNotEmpty()) {
                            for (model in list) {
                                // Image entries must be FileImageModel instances or this cast
                                // throws; their images only ever move straight to finished, with
                                // no partial progress.
                                if (model.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE) {
                                    //处理图片的情况
                                    model as FileImageModel
                                    val imageList = model.imageList
                                    if (imageList != null && imageList.isNotEmpty()) {
                                        //图片特殊处理，进度一定是百分之百

                                        val hasImage = imageList.any { image -> image.fileId == fileId }
                                        // Image files are updated only once progress reaches 1,
                                        // and only in a row that lists this fileId and, when
                                        // sending, is addressed to toUUid.
                                        if (progress >= 1 && hasImage && (!isSend || it.toDeviceId == toUUid)) {
                                            for (imageModel in imageList) {
                                                if (imageModel.fileId != fileId) continue
                                                //单个图片传输完成
                                                if (StringUtils.isEmpty(imageModel.filePath)) {
                                                    // A received image with no path gets the socket
                                                    // receive folder plus its file name, before the
                                                    // status is saved.
                                                    imageModel.filePath =
                                                        PathConstants.SOCKET_RECEIVE_PATH + imageModel.fileName
                                                }
                                                imageModel.fileStatus = PortalConstant.FILE_STATUS_FINISH
                                                val coreService =
                                                    CoreService.getInstance()
                                                coreService.fileModule.updateFileStatus(
                                                    imageModel.fileId,
                                                    imageModel.fileStatus,
                                                    imageModel.filePath,
                                                    it.fromDeviceId,
                                                    it.toDeviceId
                                                )
                                            }

                                            //保存数据
                                            model.imageList = imageList
                                            PortalTransUtil.updatePortalModel(
                                                it
                                            )
                                            // The inner image list is redrawn at the group's index
                                            // within fileList; a row not bound to a view holder
                                            // returns null here and is skipped.
                                            runOnUiThread {
                                                val position = index
                                                val contentPosition = list.indexOf(model)
                                                //提示UI
                                                val recyclerView =
                                                    rvContent?.findViewHolderForAdapterPosition(
                                                        position
                                                    )

                                                if (recyclerView != null && recyclerView is PortalContentTestAdapter.PortalContentHolder) {
                                                    val recyclerViewImage =
                                                        recyclerView.rvPortalImage

                                                    if (recyclerViewImage != null) {
                                                        if (recyclerViewImage.adapter != null) {
                                                            val portalImageAdapter =
                                                                recyclerViewImage.adapter
                                                            portalImageAdapter!!.notifyItemChanged(
                                                                contentPosition
                                                            )

                                                        }
                                                    }

                                                }
                                            }
                                        }

                                    }
                                } else {
                                    // The && binds before ||, so this reads: a receive with the
                                    // same fileId, or a send with the same fileId whose row is
                                    // addressed to toUUid.
                                    if (!isSend && model.fileId == fileId || (isSend && model.fileId == fileId && (it.toDeviceId == toUUid))) {
                                        // Progress is stored before the check below, so a finished
                                        // or cancelled file still keeps the latest value in
                                        // memory.
                                        model.progress = progress
                                        // A file already cancelled or finished ends the whole call
                                        // here, so rows further down the list are not checked for
                                        // this event.
                                        if (model.fileStatus == PortalConstant.FILE_STATUS_CANCLE || model.fileStatus == PortalConstant.FILE_STATUS_FINISH || model.isCancel) {
                                            return
                                        }

                                        //修改状态
                                        if (model.isCancel) {
                                            // The status follows progress: 0.0 gives 1, any value
                                            // of 1.0 or more gives 2, and anything in between,
                                            // such as 0.5, also gives 1.
                                            model.fileStatus =
                                                3
                                        } else if (model.progress == 0.0f) {
                                            model.fileStatus =
                                                1
                                        } else if (model.progress >= 1.0f) {
                                            model.fileStatus =
                                                2
                                        } else {
                                            model.fileStatus =
                                                1
                                        }


                                        // A finished file saves the row and redraws the whole row;
                                        // a file still in progress redraws only its own child
                                        // item.
                                        if (model.fileStatus == PortalConstant.FILE_STATUS_FINISH) {
                                            // A completed received file's path is set to the receive
                                            // folder plus its name before the row is saved and redrawn.
                                            if (!isSend) {
                                                model.filePath =
                                                    (PathConstants.SOCKET_RECEIVE_PATH + model.fileName)
                                            }
                                            PortalTransUtil.updatePortalModel(
                                                it
                                            )
                                            runOnUiThread { contentAdapter.notifyItemChanged(index) }
                                        } else {
                                            // A file still in progress records the update time and
                                            // saves the row before its child view is redrawn.
                                            updateDataTime = System.currentTimeMillis()
                                            PortalTransUtil.updatePortalModel(
                                                it
                                            )
                                            // Finds the file's index inside the row; if several
                                            // entries share the fileId, the last one wins, and
                                            // none found means no redraw.
                                            var childPostion = -1
                                            //刷新具体项目
                                            for ((i, childModel) in it.fileList!!.withIndex()) {
                                                if (model.fileId == childModel.fileId) {
                                                    childPostion = i
                                                }
                                            }

                                            if (childPostion != -1) {
                                                // The index is passed in a mutable holder along with
                                                // the row, so the task redraws that child on the
                                                // main thread.
                                                runOnUiThread(
                                                    ProgressUpdateTask(
                                                        Ref.IntRef().apply { element = childPostion },
                                                        this,
                                                        progress,
                                                        item,
                                                        index,
                                                        isSend,
                                                        fileId,
                                                        toUUid,
                                                        Ref.ObjectRef<Any?>().apply { element = item }
                                                    )
                                                )
                                            }

                                        }


                                        // Every matched non-image update, finished or not, ends
                                        // with the file's status and path saved.
                                        val coreService =
                                            CoreService.getInstance()
                                        coreService.fileModule.updateFileStatus(
                                            model.fileId,
                                            model.fileStatus,
                                            model.filePath,
                                            it.fromDeviceId,
                                            it.toDeviceId
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws item position2 in the inner image list of the content row at position1; it does
     * nothing when that row has no bound view holder or the holder has no image adapter.
     */
    fun updateProgress(position1: Int, position2: Int) {

        val recyclerView = rvContent?.findViewHolderForAdapterPosition(position1)

        if (recyclerView != null && recyclerView is PortalContentTestAdapter.PortalContentHolder) {
            val recyclerViewImage =
                recyclerView.rvPortalImage

            if (recyclerViewImage != null) {
                if (recyclerViewImage.adapter != null) {
                    val portalImageAdapter =
                        recyclerViewImage.adapter
                    portalImageAdapter!!.notifyItemChanged(position2)

                }
            }

        }
    }


    /**
     * Returns the avatar path of the peer with this uuid, or an empty string when the uuid is null
     * or not in userList.
     */
    fun getUserHeadPath(uuid: String?): String {
        if (userList.isNotEmpty() && uuid != null) {
            val model = userList.find { uuid == it.uuid }
            model?.let {
                return it.avatarFilePath
            }
        }
        return ""

    }

    /**
     *模拟用户加入与撤退的布局
     */
    private fun getUserInOutModel(
        list: ArrayList<DeviceUserModel>,
        status: Int
    ): PortalInOutModel {

        // Joins the non-empty names, each followed by a space, so names A, blank and B give "A B
        // "; with no usable name the text is empty.
        val inOutBuilder = StringBuilder()
        if (list.size > 0) {
            for (item in list) {
                if (!StringUtils.isEmpty(item.name)) {
                    inOutBuilder.append(item.name).append(" ")
                }
            }
        }

        var inOutStr = ""
        if (!StringUtils.isEmpty(inOutBuilder.toString())) {
            inOutStr = inOutBuilder.toString()
        }

        return PortalInOutModel(inOutStr, status)
    }

    /**
     * A back press is handled on key down and consumed, so it always goes through the exit check
     * instead of the default back action.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.getAction() === KeyEvent.ACTION_DOWN) {
                onTitleLeftTipPressed()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * While peers remain, leaving needs a confirm in a dialog whose cancel button has no handler;
     * with no peers the report opens at once.
     */
    override fun onTitleLeftTipPressed() {


        if (userList.isNotEmpty()) {
            //弹窗提示退出
            val dialog = DialogUtils.getCustomDialog(
                this@PortalTestActivity,
                getString(R.string.tip_quit_portal),
                getString(R.string.text_tip),
                R.string.text_confirm,
                R.string.text_cancel,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    toReportActivity()
                },
                null
            )
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
        } else {
            toReportActivity()
        }

    }

    /**
     * Builds the transfer report from the timeline, opens it and closes this screen.
     */
    fun toReportActivity() {
        // The flag selects the total to count: true for the sent size, false for the received size.
        val sendSize =
            PortalTransUtil.getTotalTransSize(
                portalItemList,
                true
            )
        val receiveSize =
            PortalTransUtil.getTotalTransSize(
                portalItemList,
                false
            )

        // The file count is taken from the same timeline as the two size totals.
        val fileCount = PortalTransUtil.getTransFileCount(portalItemList)

        LogUtils.i(
            TAG,
            "onTitleLeftTipPressed:totalSendSize:" + sendSize + " totalReceiveSize:" + receiveSize + " totalTime:" + totalTime
        )
        // totalTime is passed as it is held in the field when the report opens.
        this@PortalTestActivity.startActivity(
            Intent(
                this@PortalTestActivity,
                TransferReportActivity::class.java
            )
                .putExtra("send_file_size", sendSize)
                .putExtra("receive_file_size", receiveSize)
                .putExtra("file_count", fileCount)
                .putExtra("total_time", totalTime)
        )
        // finish triggers onDestroy, which leaves the transfer group and removes the listeners.
        finish()
        // Clears the session's notification, the one shown in initData.
        RemoteViewManager.clearNotificationBar(this@PortalTestActivity, 101)

        // The Handler is tied to the calling thread's looper, so ToReportRunnable runs there 2000
        // ms after this screen closes.
        Handler().postDelayed(ToReportRunnable, 2000)
    }

    /**
     * Clears the red dot for good by storing false under the key initView reads, then opens the
     * share dialog whose result comes back as REQUEST_SHARE_FILE.
     */
    override fun onTitleRightTipPressed() {
        SPHelper.getInstance().setBoolean("share_file_show_key", false)
        mPTitleBarView.showRightDot2(false)
        startActivityForResult(
            Intent(
                this@PortalTestActivity,
                ShareDialogActivity::class.java
            ), REQUEST_SHARE_FILE
        )
    }

    /**
     * Request codes, intent keys and source values shared by this screen and the screens that open
     * it.
     */
    companion object {
        /**
         * 需等待的时间
         */
        const val SPACE_TIME = 1500
        /**
         * Request codes that onActivityResult uses to tell share results from send results.
         */
        const val REQUEST_SHARE_FILE = 400
        const val REQUEST_SEND_FILE = 300

        /***
         * 传输来源
         */
        const val VALUE_FROM_INTENT = "from_intent_value"
        /**
         * Source values read from VALUE_FROM_INTENT: SEND and RECEIVE also read a transfer uuid,
         * GROUP_RECEIVE shows the QR code and passes the hotspot password, and SEND changes the
         * values sent in reportTranSuccess.
         */
        const val FROM_INTENT_SEND = 1 //发送
        const val FROM_INTENT_RECEIVE = 2 //接收
        const val FROM_INTENT_OLD_MACHINE = 3 //老机
        const val FROM_INTENT_NEW_MACHINE = 4 //新机
        const val FROM_INTENT_GROUP_SEND = 5 //群传输发送
        const val FROM_INTENT_GROUP_RECEIVE = 6 //群传输接收

        /***
         * 传输uuid
         */
        const val VALUE_TRANSFER_UUID = "trnasfer_uuid"

        /***
         * 热点名
         */
        const val VALUE_HOT_NAME = "hot_name"
        /***
         *热点密码
         */
        const val VALUE_HOT_PWD = "hot_psd"

        /**
         * 单个数据
         */
        const val VALUE_SINGLE = "single_value"

    }


}
