/*
 * Runs one transfer session screen between this device and the other members of a transfer group.
 * initData reads the mode from the launching intent, then sets the report suffix, which panels are
 * visible and whether files go over WebTransferApi or the socket APIs. It also registers the
 * socket, web and silent-transfer listeners and starts a PortalRefreshTask every second.
 * portalItemList is the shared, ordered record of member join and leave notices and sent or
 * received content. Send paths append to it; listener callbacks such as updateDate, completeTran,
 * cancleTran, cancelDate and completeWebTran mutate entries in place and refresh contentAdapter by
 * index. onDestroy undoes each registration made in initData, and toReportActivity ends the
 * session.
 */
package com.cylerix.android.keepdrop.transfer

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import bolts.Task

import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.clean.FileTypeUtil
import com.cylerix.android.keepdrop.clean.cleantrash.util.AppUtil
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.data.net.model.PortalRecommendModel
import com.cylerix.android.keepdrop.data.net.model.SilentPackageModel
import com.cylerix.android.keepdrop.file.FileChooseActivity
import com.cylerix.android.keepdrop.fragment.PortalBottomFragment
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.FileImageModel
import com.cylerix.android.keepdrop.model.FileTextModel
import com.cylerix.android.keepdrop.model.PortalConstant
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.model.PortalInOutModel
import com.cylerix.android.keepdrop.model.PortalItemModel
import com.cylerix.android.keepdrop.notification.FastNoticeViewManager
import com.cylerix.android.keepdrop.notification.RemoteViewManager
import com.cylerix.android.keepdrop.socket.business.SilenceTransferConfig
import com.cylerix.android.keepdrop.socket.business.ReceiveTextListener
import com.cylerix.android.keepdrop.socket.business.SendFileListener
import com.cylerix.android.keepdrop.socket.business.SendWebListener
import com.cylerix.android.keepdrop.socket.business.SilenceReceiveHandler
import com.cylerix.android.keepdrop.socket.business.SilentData
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.socket.business.SocketFileTransferApi
import com.cylerix.android.keepdrop.socket.business.SocketMessageApi
import com.cylerix.android.keepdrop.socket.business.SocketShareGetFileApi
import com.cylerix.android.keepdrop.socket.business.SocketSilenceTransferApi
import com.cylerix.android.keepdrop.socket.business.SocketThumbnailApi
import com.cylerix.android.keepdrop.socket.business.SocketThumbnailModel
import com.cylerix.android.keepdrop.socket.business.ThumbReceiveListener
import com.cylerix.android.keepdrop.socket.business.ToReportRunnable
import com.cylerix.android.keepdrop.socket.business.UserRefreshListener
import com.cylerix.android.keepdrop.socket.business.WebTransferApi
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.statistics.event.TransferSucceedCostEvent
import com.cylerix.android.keepdrop.statistics.event.TransferSucceedEvent
import com.cylerix.android.keepdrop.transfer.adapter.PortalContentAdapter
import com.cylerix.android.keepdrop.transfer.adapter.PortalUserAdapter
import com.cylerix.android.keepdrop.util.ApkUtil
import com.cylerix.android.keepdrop.util.DialogUtils
import com.cylerix.android.keepdrop.util.FileProvider7
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.PersonUtil
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.ShareFileUtil
import com.cylerix.android.keepdrop.util.ShareStringUtil
import com.cylerix.android.keepdrop.util.SilentTransUtil
import com.cylerix.android.keepdrop.util.SystemActionUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.cylerix.android.keepdrop.util.UserAvatarUtil
import com.cylerix.android.keepdrop.util.UserTransUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_portal.*

import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.Timer
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * 传送门
 */
class PortalActivity : BaseActivity() {
    /**
     * This device as a DeviceUserModel, built in initData; outgoing models take fromDeviceId and
     * the avatar from it, and it stays null until initData runs.
     */
    var selfDevice: DeviceUserModel? = null
    /**
     * Group members other than this device. initData replaces the list, refreshDevices clears and
     * refills it in place, and sendFile, sendText, getUserHeadPath and the exit dialog all read
     * it.
     */
    var userList: ArrayList<DeviceUserModel> = ArrayList()
    /**
     * Avatar strip data, with this device first and then userList. The same instance is handed to
     * userAdapter, so setTopUserList refills it in place instead of replacing it.
     */
    var topuserList: ArrayList<DeviceUserModel> = ArrayList()
    /**
     * Created in initView and shown by refreshDevices once no members remain, so initView must run
     * before the first refresh.
     */
    private lateinit var userCloseDialog: Dialog

    /**
     * Assigned in initData. Any callback that touches it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var contentAdapter: PortalContentAdapter
    lateinit var userAdapter: PortalUserAdapter
    /**
     * Every row of the content list, in display order. List indexes double as adapter positions
     * for setData and notifyItemChanged, so entries are only appended, except the first join
     * notice that initData puts at index 0.
     */
    var portalItemList = ArrayList<PortalItemModel>()
    /**
     * Created only for non-PC modes, so it stays null in PC sessions and every use goes through a
     * safe call.
     */
    var flBottomFragment: PortalBottomFragment? = null
    /**
     * When non-empty, sendFile and sendText address only the member with this uuid; when empty
     * they address every member. It is only read from the intent in the single send and receive
     * modes.
     */
    var transUuid = ""
    /**
     * Filled from the JSON map returned by the share dialog; putAll lets a later result overwrite
     * a value with the same key.
     */
    var thumbMap: HashMap<String, String> = HashMap()
    /**
     * Session mode from VALUE_FROM_INTENT, defaulting to FROM_INTENT_RECEIVE. It decides
     * reportSuffix, panel visibility, web versus socket sending and the transferType in
     * reportTranSuccess.
     */
    var fromActivity = FROM_INTENT_RECEIVE
    /**
     * Start times of outgoing transfers, keyed by sender uuid concatenated with recipient uuid,
     * for example "A1" and "B2" give "A1B2"; a later send on the same pair overwrites the time.
     */
    var timeMap = HashMap<String, Long>()
    var silentMap = HashMap<String, Boolean>()
    /**
     * Set to the current time on every non-final progress step handled in updateDate.
     */
    var updateDataTime: Long = 0

    /**
     * Header package fetched at most once by setHeadPackageModel; checkHeadPackageStatus hides
     * tvAdHead when its package is already installed.
     */
    var headPackageModel: SilentPackageModel? = null
    /**
     * Loaded at the end of initData. portalSetSilencePackage attaches it to at most one item,
     * because it sets isShow after the first use.
     */
    var recommentModel: PortalRecommendModel? = null
    /**
     * 计算总传送时间  展示结果页使用
     */
    var totalTime: Long = 0
    var totalTransSize: Int = 0

    /**
     * Second argument of most upLoadEvent calls. initData sets it to "SND" for single send, "RCV"
     * for single receive, "CGP" for group receive and "JGP" for group send; every other mode keeps
     * "SND".
     */
    var reportSuffix = "SND"
    /**
     * Drives PortalRefreshTask every 1000 ms from initData. It is cancelled in onDestroy, and a
     * cancelled Timer cannot take new tasks.
     */
    private val timer = Timer()


    override fun injectorCompontent() {

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_portal
    }

    /**
     * Runs before initData, so the two ad flags and userCloseDialog are ready before any transfer
     * callback can read them.
     */
    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar()
        mPTitleBarView.setPageLeftBackDrawable(this, R.drawable.ic_return)
        mPTitleBarView.setSubPageTitle(R.string.text_portal)
        mPTitleBarView.setSubTitleColor(
            resources.getColor(R.color.t6)
        )
        // Both flags count as on unless the stored string differs from "1"; a missing key defaults
        // to "1", and a stored "0" turns the slot off.
        adTopEnable = "1" == SPHelper.getInstance().getString("recommend_install_post1", "1")
        adBottomEnable = "1" == SPHelper.getInstance().getString("recommend_install_post2", "1")
        // A single-button notice; dismissing it through its button also reports an event, while a
        // touch outside (allowed below) closes it without the event.
        userCloseDialog = DialogUtils.getCustomDialogWithSingleButton(this,
            getString(R.string.tip_reconnect),
            getString(R.string.text_tip),
            R.string.text_got_it,
            DialogInterface.OnClickListener { di, _ ->
                di.dismiss()
                upLoadEvent("APRT00100053", reportSuffix)
            })
        userCloseDialog.setCanceledOnTouchOutside(true)
    }

    /**
     * Activity.onNewIntent does not replace getIntent(), so the mode and uuid read in initData
     * stay in force; only the notification entry event is reported here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val getIntentStr = intent?.getStringExtra(INTENT_PARAM_FROM)
        if (getIntentStr == INTENT_PARAM_FROM_NOTICE) {
            upLoadEvent("ASNC00100002")
        }
    }

    override fun onTitleRightTipPressed() {
        // Clearing the flag keeps the red dot set in initData from coming back on later sessions.
        SPHelper.getInstance().setBoolean("share_file_show_key", false)
        mPTitleBarView.showRightDot2(false)
        val intent = Intent(this, ShareDialogActivity::class.java)
            .putExtra("intent_suffix", reportSuffix)
        // The chosen files come back through onActivityResult under REQUEST_SHARE_FILE.
        startActivityForResult(intent, REQUEST_SHARE_FILE)
        upLoadEvent("APRT00100055", reportSuffix)
    }

    /**
     * Title back and the hardware back key both land here. With members present the user must
     * confirm before toReportActivity runs; with none the report screen opens at once.
     */
    override fun onTitleLeftTipPressed() {
        if (userList.isNotEmpty()) {
            val transportDialog = DialogUtils.getCustomDialog(this,
                this.getString(R.string.tip_quit_portal),
                this.getString(R.string.text_tip),
                R.string.text_confirm,
                R.string.text_cancel,
                DialogInterface.OnClickListener { p0, p1 ->
                    p0.dismiss()
                    toReportActivity()
                    upLoadEvent("APRT00100051", reportSuffix)
                },
                DialogInterface.OnClickListener { p0, p1 ->
                    p0.dismiss()
                    upLoadEvent("APRT00100050", reportSuffix)
                }
            )
            transportDialog.setCanceledOnTouchOutside(true)
            transportDialog.show()
            upLoadEvent("APRT00100049", reportSuffix)
        } else {
            toReportActivity()
        }
        return
    }

    fun toReportActivity() {
        // Sizes are summed over portalItemList, true for sent items and false for received ones;
        // they and totalTime go to the report screen as extras.
        val sendSize = PortalTransUtil.getTotalTransSize(portalItemList, true)
        val receiveSize = PortalTransUtil.getTotalTransSize(portalItemList, false)
        val fileCount = PortalTransUtil.getTransFileCount(portalItemList)
        LogUtils.i(
            TAG, "onTitleLeftTipPressed:totalSendSize:$sendSize " +
                    "totalReceiveSize:$receiveSize totalTime:$totalTime"
        )
        upLoadEvent("APRT00100071", reportSuffix)
        this@PortalActivity.startActivity(
            Intent(
                this@PortalActivity,
                TransferReportActivity::class.java
            )
                .putExtra("send_file_size", sendSize)
                .putExtra("receive_file_size", receiveSize)
                .putExtra("file_count", fileCount)
                .putExtra("total_time", totalTime)
                .putExtra("intent_suffix", reportSuffix)
        )
        // finish() only schedules the close, so the cleanup lines below still run in this call.
        finish()
        //清除通知栏
        RemoteViewManager.clearNotificationBar(this, 101)
        // Tells UserAvatarUtil the portal is gone, matching the true set in initData.
        UserAvatarUtil.setPortalCreate(false)
        if (SPHelper.getInstance().getBoolean("ALLOW_NOTIFYCATION", true))
            FastNoticeViewManager.showRamView()
        // ToReportRunnable runs 2000 ms later on the Handler created here.
        Handler().postDelayed(ToReportRunnable, 2000)


    }


    /**
     * Any key first collapses the bottom fragment's rvSelectSend list when it is visible and
     * consumes the event. Only a back key ACTION_DOWN then goes to the same exit flow as the title
     * back button; other keys fall through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        flBottomFragment?.let {
            val rv = it.rvSelectSend
            if (rv.visibility == View.VISIBLE) {
                rv.visibility = View.GONE
                return true
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                onTitleLeftTipPressed()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initListener() {
        //发送文件
        tvSend.setOnClickListener {
            val intent = Intent(this@PortalActivity, FileChooseActivity::class.java)
                .putExtra(INTENT_PARAM_FROM, "portal")
                .putExtra("intent_suffix", "${reportSuffix}PRT")// 普通传送门  发送文件
            FileChooseActivity.startActivityForResult(
                this@PortalActivity, intent, REQUEST_SEND_FILE
            )
            upLoadEvent("APRT00100048", reportSuffix)
        }
        // 打开传送门头像详情
        llOpenTop.setOnClickListener {
            val intent = Intent(this@PortalActivity, PortalUserDialogActivity::class.java)
            intent.putExtra("intent_user_list", JsonUtil.toJson(userList))
            val qrCodeStatus = if (fromActivity == FROM_INTENT_GROUP_RECEIVE) {
                intent.putExtra(VALUE_HOT_NAME, this@PortalActivity.intent.getStringExtra(VALUE_HOT_NAME))
                intent.putExtra(VALUE_HOT_PWD, this@PortalActivity.intent.getStringExtra(VALUE_HOT_PWD))
                true
            } else if (fromActivity == FROM_INTENT_RECEIVE) {
                intent.putExtra(VALUE_HOT_NAME, this@PortalActivity.intent.getStringExtra(VALUE_HOT_NAME))
                false
            } else {
                false
            }
            intent.putExtra("isshow_qrcode", qrCodeStatus)
            intent.putExtra("intent_suffix", reportSuffix)
            startActivity(intent)
            upLoadEvent("APRT00100002", reportSuffix)
        }

        // Keeps the send bar above the soft keyboard. heightDiff is the root height minus the
        // visible frame height: with a root of 2000 and a visible 1200, the difference is 800,
        // above 300, so the bottom margin becomes 800 minus the baseline bottomHeight, 680 for a
        // baseline of 120.
        rlRoot.viewTreeObserver.addOnGlobalLayoutListener {
            try {
                val r = Rect()
                rlRoot.getWindowVisibleDisplayFrame(r)
                val heightDiff = rlRoot.rootView.height - (r.bottom - r.top)
                if (heightDiff > 300) { // 大小超过300时，一般为显示虚拟键盘事件
                    // tmpBottomHeight holds the last applied difference, so the layout params are
                    // only rewritten when the difference changes between layout passes.
                    if (tmpBottomHeight != heightDiff) {
                        tmpBottomHeight = heightDiff
                        flBottomFragment?.let {
                            val params = it.llBottom.layoutParams as LinearLayout.LayoutParams
                            val margin = tmpBottomHeight - bottomHeight
                            params.bottomMargin = margin
                            it.llBottomSend.layoutParams = params
                        }
                    }
                } else {
                    // A small difference is taken as the no-keyboard baseline, and the margin goes
                    // back to 0.
                    this.bottomHeight = heightDiff
                    if (tmpBottomHeight != heightDiff) {
                        tmpBottomHeight = heightDiff
                        flBottomFragment?.let {
                            val params = it.llBottom.layoutParams as LinearLayout.LayoutParams
                            params.bottomMargin = 0
                            it.llBottomSend.layoutParams = params
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Order matters here. selfDevice and userList are set before the log that dereferences
     * selfDevice, and fromActivity is read before reportSuffix, the panels and the adapters depend
     * on it. The listeners are registered only after both adapters exist, because their callbacks
     * index into contentAdapter.
     */
    override fun initData() {
        // The heartbeat started here is stopped in onDestroy, alongside exitTransferGroup.
        SocketConnectApi.startHearbeat()
        RemoteViewManager.showRamView()
        upLoadEvent("ASNC00100001")
        UserAvatarUtil.setPortalCreate(true)
        if (SPHelper.getInstance().getBoolean("ALLOW_NOTIFYCATION", true))
            FastNoticeViewManager.showRamView()
        //打开群发多播
        SocketConnectApi.updateMulticast(this@PortalActivity, true)

        selfDevice = DeviceUserModel(SocketConnectApi.getSelfDevice())

        selfDevice?.avatarFilePath =
            PersonUtil.getHeadPortraitFormatPath(this@PortalActivity)
        //当前自己加入组的成员(群聊在组内)
        userList = UserTransUtil.getDeviceList(SocketConnectApi.getTransferGroupMembersNotSelf())
        LogUtils.i(
            TAG,
            "initData:" + JsonUtil.toJson(selfDevice!!) + " ||  " + JsonUtil.toJson(userList) + "     "
        )
        //发送静默传输数据
        if (!userList.isEmpty()) {
            // Members already in the group get the silent transfer request; later arrivals get it
            // from refreshDevices.
            sendSilentceFileToUser(userList)
        }
        fromActivity = intent.getIntExtra(VALUE_FROM_INTENT, FROM_INTENT_RECEIVE)
        //单个文件传送
        if (fromActivity == FROM_INTENT_SEND || fromActivity == FROM_INTENT_RECEIVE) {
            // A missing uuid becomes "", which sendFile and sendText treat as address everyone.
            transUuid = intent?.getStringExtra(VALUE_TRANSFER_UUID) ?: ""
            reportSuffix = if (fromActivity == FROM_INTENT_SEND) "SND" else "RCV"
        }

        if (fromActivity == FROM_INTENT_GROUP_RECEIVE) {
            // Only group receive shows the QR code entry; every other mode hides it.
            tvPortalQRCode.visibility = View.VISIBLE
            //多人传送足迹接收时候 在线设备，扫码
            reportSuffix = "CGP"
        } else {
            if (fromActivity == FROM_INTENT_GROUP_SEND) {
                reportSuffix = "JGP"
            }
            tvPortalQRCode.visibility = View.GONE
        }

        // PC sessions use the web transfer listener and the standalone send button. No bottom
        // fragment is created, so flBottomFragment stays null and the shared-area title button is
        // not added.
        if (fromActivity == FROM_INTENT_PC_RECEIVE || fromActivity == FROM_INTENT_PC_SEND) {
            SocketConnectApi.initTransferGroupPCData()
            WebTransferApi.addListener(webTransferListener)
            tvSend.visibility = View.VISIBLE
            flBottom.visibility = View.GONE
        } else {
            mPTitleBarView.setPageRightBtn(this@PortalActivity, R.drawable.nav_ic_sharedarea, -1)
            // The red dot stays until the user opens the share dialog, which writes false.
            if (SPHelper.getInstance().getBoolean("share_file_show_key", true)) {
                mPTitleBarView.showRightDot2(true)
            }
            tvSend.visibility = View.GONE
            flBottom.visibility = View.VISIBLE
            flBottomFragment = PortalBottomFragment()
            supportFragmentManager.beginTransaction().add(
                R.id.flBottom,
                this.flBottomFragment!!
            ).commit()
            // Text messages are only listened for in non-PC modes; onDestroy removes this listener
            // in the same branch.
            SocketMessageApi.addListener(receiveTextListener)
        }

        upLoadEvent("APRT00100001", reportSuffix)
        //加载实时设备列表
        UserAvatarUtil.filterAvatarList(userList, refreshListener)
        // Built before the adapter is created, because the adapter keeps this list instance.
        setTopUserList()
        userAdapter = PortalUserAdapter(topuserList, itemUserClick)
        rvUser.adapter = userAdapter
        rvUser.layoutManager =
            LinearLayoutManager(this@PortalActivity, LinearLayoutManager.HORIZONTAL, false)

        if (!userList.isEmpty()) {
            // Join notice (code 1) naming the members present at start, placed at the top of the
            // content list.
            val portalInOutModel = getUserInOutModel(userList, 1)
            portalItemList.add(0, portalInOutModel)
        }

        // The click lambdas passed here are property initializers, so they already exist when
        // initData runs after construction.
        contentAdapter = PortalContentAdapter(
            fromActivity,
            portalItemList,
            cancleFileClick,
            canclePortalClick,
            onPictureClick,
            onItemClick,
            onAppClick
        )

        rvContent.adapter = contentAdapter
        rvContent.layoutManager =
            LinearLayoutManager(this@PortalActivity, LinearLayoutManager.VERTICAL, false)
        //文件接收监听
        LogUtil.i(TAG, "添加文件接收监听")
        // Each listener registered from here on is removed in onDestroy by the same instance.
        SocketFileTransferApi.addFileReceiveListener(fileReceiveListener)
        //分享区发送文件
        SocketShareGetFileApi.addShareGetFileSendListener(fileShareSendListener)
        //缩略图接收监听
        SocketThumbnailApi.addSocketThumbnailReceiveListener(thumbReceiveListener)
        //建立连接监听
        SocketConnectApi.addConnectStatusLitener(connectStatusLitener)
        //静默传输接收监听
        setSilenceReceiveData()
        // 设置静默传输头部包模型
        setHeadPackageModel()
        // Starts at once and then repeats every 1000 ms until timer.cancel() in onDestroy.
        val initDataTask = PortalRefreshTask(this)
        timer.schedule(initDataTask, 0, 1000)
        if (fromActivity == FROM_INTENT_SEND) {
            // The single-send model is read now, and sent 800 ms later through a Handler on the
            // main looper; a missing extra sends nothing.
            val model = intent?.getSerializableExtra(VALUE_SINGLE)
            Handler().postDelayed({
                if (model != null) {
                    sendFile(model as PortalContentModel)
                }
            }, 800)
        }
        recommentModel = SilentTransUtil.getRecommentFormJson(1)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so a header package installed meanwhile gets its
        // banner hidden.
        checkHeadPackageStatus()
    }

    internal fun setTopUserList() {// 最上方显示头像
        // Rebuilt from scratch each call: self first when known, then every current member.
        topuserList.clear()
        selfDevice?.let {
            topuserList.add(it)
        }
        if (userList.isNotEmpty()) {
            topuserList.addAll(userList)
        }
    }

    /**
     * Polls the group and updates the log only when the membership changed. The list passed to
     * getUserInOutModel with code 2 adds a leave notice, the list passed with code 1 adds a join
     * notice and gets the silent transfer request. userList is then replaced by the new members
     * and the avatar strip rebuilt.
     */
    internal fun refreshDevices() {
        val deviceListTmp = UserTransUtil.getDeviceList(SocketConnectApi.getTransferGroupMembersNotSelf())
        UserAvatarUtil.filterAvatarList(deviceListTmp, refreshListener)

        // 需要有变化才做通知 ，设备有进出的时候才做通知，避免列表多次闪烁
        if (!UserTransUtil.checkListSame(userList, deviceListTmp)) {
            // A finishing activity skips all list and dialog updates.
            if (isFinishing) return
            val removeUserList = UserTransUtil.cutUserList(userList, deviceListTmp)
            if (removeUserList.isNotEmpty()) {
                val model = getUserInOutModel(removeUserList, 2)
                portalItemList.add(model)
            }

            val addUserList = UserTransUtil.addUserList(userList, deviceListTmp)
            if (addUserList.isNotEmpty()) {
                val model = getUserInOutModel(addUserList, 1)
                portalItemList.add(model)
                sendSilentceFileToUser(addUserList)
            }

            userList.clear()
            // Called while userList is briefly empty; the content list does not read userList, so
            // only the new notices matter here.
            contentAdapter.notifyDataSetChanged()

            if (deviceListTmp.isNotEmpty()) {
                UserAvatarUtil.filterAvatarList(deviceListTmp, refreshListener)
                userList.addAll(deviceListTmp)
            }
            if (userList.isEmpty()) {
                // Shown through post so it runs on the UI queue after the current pass, and only
                // if it is not already up.
                if (!userCloseDialog.isShowing) {
                    llOpenTop.post {
                        userCloseDialog.show()
                        upLoadEvent("APRT00100052", reportSuffix)
                    }
                }
            }
            setTopUserList()
            // setNewData gets the same instance that setTopUserList just refilled.
            userAdapter.setNewData(topuserList)
        }
    }

    /**
     * Tapping any avatar opens the same details screen as the top bar.
     */
    private val itemUserClick: () -> Unit =
        {
            llOpenTop.performClick()
        }
    override
    /**
     * Mirrors initData: heartbeat, group, timer, multicast and listeners are torn down. The web or
     * text listener is removed in the same fromActivity branch that added it.
     */
    fun onDestroy() {
        super.onDestroy()
        SocketConnectApi.stopHearbeat()
        SocketConnectApi.exitTransferGroup()
        timer.cancel()
        SocketShareGetFileApi.removeShareGetFileSendListener(fileShareSendListener)

        SocketConnectApi.removeConnectStatusLitener(connectStatusLitener)
        //群发多播
        SocketConnectApi.updateMulticast(this@PortalActivity, false)
        //移除文件接收监听
        SocketFileTransferApi.removeFileReceiveListener(fileReceiveListener)
        SocketThumbnailApi.removeSocketThumbnailReceiveListener(thumbReceiveListener)
        if (fromActivity == FROM_INTENT_PC_SEND || fromActivity == FROM_INTENT_PC_RECEIVE) {
            WebTransferApi.removeListener(webTransferListener)
        } else {
            SocketMessageApi.removeListener(receiveTextListener)
        }
    }

    /**
     * Fans one chosen item out to its recipients: only the transUuid member when set, otherwise
     * every member, each through the two-argument overload. The first group entry's fileId maps to
     * the recipient count in sendNumMap, so three members give sendNumMap[fileId] = 3.
     */
    private fun sendFile(portalModel: PortalContentModel) {
        val list = PortalTransUtil.getFileGroupList(portalModel)
        // An item with no file entries sends nothing and records no count.
        if (list == null || list.isEmpty()) return
        val fileId = PortalTransUtil.getFileGroupList(portalModel)[0].fileId
        var num = 1
        LogUtils.i(
            TAG,
            "sendFile0: transUuid:$transUuid  userList.size:${userList.size} "
        )
        if (transUuid.isNotEmpty()) {
            val userTo = userList.firstOrNull {
                it.uuid == transUuid
            }
            if (userTo != null) {
                sendFile(portalModel, userTo)
            }
        } else {
            // In broadcast mode the count is the member list size at this moment, and each member
            // gets its own copy.
            num = userList.size
            for (user in userList) {
                sendFile(portalModel, user)
            }
        }
        if (fileId != null) {
            sendNumMap[fileId] = num
        }
    }

    private fun sendFile(model: PortalContentModel, deviceUser: DeviceUserModel) {
        // Works on a copy so that each recipient's row carries its own addressing and status.
        val portalModel = PortalTransUtil.copyModel(model)
        portalModel.toName = deviceUser.name
        portalModel.toDeviceId = deviceUser.uuid
        portalModel.fromDeviceId = selfDevice?.uuid
        portalModel.fromDeviceThumb = selfDevice?.avatarFilePath
        portalModel.toDeviceThumb = getUserHeadPath(deviceUser.uuid)
        //静默传输包
        val portalNew = portalSetSilencePackage(portalModel)

        portalItemList.add(portalNew)

        upLoadEvent("APRT00100004", reportSuffix)

        rvContent.scrollToPosition(contentAdapter.itemCount - 1)
        if (deviceUser.uuid.isNotEmpty()) {
            // Start time key is sender uuid plus recipient uuid; a member without a uuid gets no
            // entry.
            val key = portalNew.fromDeviceId + deviceUser.uuid
            timeMap[key] = (System.currentTimeMillis())
        }
        val list = PortalTransUtil.getFileGroupList(portalNew)

        //发送缩略图
        for (fileItem in list) {
            // Only video, image, audio and app entries get a thumbnail, saved first and then sent
            // alone to this recipient.
            if (fileItem.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO
                || fileItem.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE
                || fileItem.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO
                || fileItem.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_APP
            ) {
                ShareFileUtil.saveThumb(fileItem)
                val imgList = ArrayList<SocketThumbnailModel>()
                val model = SocketThumbnailModel().apply {
                    thumbFileId = fileItem.thumbFileId
                    thumbnailPath = fileItem.thumbFilePath
                }
                imgList.add(model)
                SocketThumbnailApi.sendThumbnail(deviceUser.ip, deviceUser.port, 1, imgList)
            }
        }


        val fileModelAll = PortalTransUtil.getSendModelList(list)
        // The group row is stored before the transfer call is made.
        CoreService.getInstance().fileModule.insertFileGroup(portalNew)

        LogUtils.i(TAG, "send,sendFile:" + JsonUtil.toJson(list) + "  }")
        // PC modes send through WebTransferApi; every other mode uses the socket API with the
        // member's ip and port. Both listeners get the row wrapped in a Ref.ObjectRef.
        if (fromActivity == FROM_INTENT_PC_RECEIVE || fromActivity == FROM_INTENT_PC_SEND) {
            WebTransferApi.send(
                fileModelAll,
                SendWebListener(
                    this@PortalActivity,
                    Ref.ObjectRef<PortalContentModel>().apply { element = portalNew },
                    deviceUser
                )
            )
        } else {
            SocketFileTransferApi.sendFile(
                deviceUser.uuid,
                deviceUser.ip,
                deviceUser.port,
                fileModelAll,
                SendFileListener(
                    this@PortalActivity,
                    deviceUser,
                    Ref.ObjectRef<PortalContentModel>().apply { element = portalNew }
                )
            )
        }

    }

    /**
     * 选择文件或分享区返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are dropped for both request codes.
        if (resultCode != Activity.RESULT_OK) return
        LogUtils.i(
            TAG, "onActivityResult:"
        )
        when (requestCode) {
            REQUEST_SEND_FILE -> {
                val portalModel = data?.getSerializableExtra("result_params_choosedata")
                if (portalModel != null) {
                    // The picker returns a PortalContentModel, which goes through the same fan-out
                    // as a single send.
                    sendFile(portalModel as PortalContentModel)
                }
            }
            REQUEST_SHARE_FILE -> {
                val fileList =
                    data?.getSerializableExtra("share_list_value")
                val deviceUser = data?.getSerializableExtra("share_user_model_value")
                val thumbInfo = data?.getStringExtra("share_thumb_map")
                //申请文件信息
                if (deviceUser != null && fileList != null) {
                    // Asks the sharing member for the chosen files; both extras must be present.
                    SocketShareGetFileApi.getShareInfoFile(deviceUser as DeviceUserModel, fileList as ArrayList<String>)
                }
                LogUtils.i(
                    TAG, "onActivityResult:$thumbInfo " +
                            ""
                )

                // With no thumbnail JSON there is nothing to merge, so the method ends here.
                if (StringUtils.isEmpty(thumbInfo)) return
                val map = JsonUtil.pareModel(HashMap<String, String>().javaClass, thumbInfo!!)
                thumbMap.putAll(map)
            }
            else -> {
            }
        }
    }

    //完成发送
    internal fun completeTran(deviceId: String, isSend: Boolean) {
        // Marks finished every content row tied to deviceId: as recipient when isSend, as sender
        // otherwise. Each such row gets its waiting files completed under SOCKET_RECEIVE_PATH in
        // both directions and is stored and refreshed by index; an empty deviceId changes nothing.
        if (portalItemList.isNotEmpty()) {
            LogUtils.i(TAG, "completeTran1:" + JsonUtil.toJson(portalItemList) + " ")
            for (index in 0 until portalItemList.size) {
                val portalModel = portalItemList[index]
                if (portalModel is PortalContentModel) {
                    if (isSend && deviceId.isNotEmpty()) {
                        if (portalModel.toDeviceId == deviceId) {
                            portalModel.isFinish = true
                            completeFileList(portalModel, PathConstants.SOCKET_RECEIVE_PATH)
                            PortalTransUtil.updatePortalModel(portalModel)
                            contentAdapter.setData(index, portalModel)
                        }
                    } else if (!isSend && deviceId.isNotEmpty()) {
                        if (portalModel.fromDeviceId == deviceId) {
                            portalModel.isFinish = true
                            completeFileList(portalModel, PathConstants.SOCKET_RECEIVE_PATH)
                            PortalTransUtil.updatePortalModel(portalModel)
                            contentAdapter.setData(index, portalModel)
                        }
                    }
                }
            }
        }
        LogUtils.i(TAG, "completeTran2:" + JsonUtil.toJson(portalItemList) + " ")
    }

    //完成PC接收发送
    internal fun completeWebTran(fileId: String) {
        // Finishes the matching file of each PC transfer row. A still waiting match becomes
        // finished with progress 1 under SOCKET_PC_RECEIVE_PATH, and any file still waiting
        // afterwards keeps the row open. For [f1 WAIT, f2 FINISH] and fileId f1 the row becomes
        // finished; with f2 still waiting it does not.
        LogUtils.i(TAG, "completeWebTran:$fileId  ")
        if (portalItemList.isEmpty()) return
        for (index in 0 until portalItemList.size) {
            val portalModel = portalItemList[index]
            if (portalModel is PortalContentModel) {
                val fileList = portalModel.fileList ?: continue
                if (fileList.isEmpty()) continue
                var isAllSuccess = true
                portalModel.fileList?.forEach { file ->
                    if (file.fileId == fileId) {
                        if (file.fileStatus == PortalConstant.FILE_STATUS_WAIT) {
                            file.progress = 1f
                            file.fileStatus = PortalConstant.FILE_STATUS_FINISH
                            file.filePath = PathConstants.SOCKET_PC_RECEIVE_PATH + file.fileName
                        }
                        PortalTransUtil.updatePortalModel(portalModel)
                        CoreService.getInstance().fileModule.updateFileStatus(
                            file.fileId,
                            file.fileStatus,
                            file.filePath,
                            portalModel.fromDeviceId,
                            portalModel.toDeviceId
                        )
                    }
                    if (file.fileStatus == PortalConstant.FILE_STATUS_WAIT) {
                        isAllSuccess = false
                    }
                }
                if (isAllSuccess) {
                    portalModel.isFinish = true
                }

                // The refresh goes through runOnUiThread, so this method can run from a transfer
                // callback thread; it is posted for every content row, not just changed ones.
                runOnUiThread {
                    portalItemList[index] = portalModel
                    contentAdapter.setData(index, portalModel)
                }
            }
        }
    }

    private fun completeFileList(
        portalModel: PortalContentModel,
        savePath: String
    ): PortalContentModel {
        // Mutates the given model in place and returns that same instance. Only waiting files
        // change: progress 1, status finished, path savePath plus file name, and a database
        // update.
        if (portalModel.fileList.isEmpty()) return portalModel
        for (file in portalModel.fileList) {
            if (file.fileStatus == PortalConstant.FILE_STATUS_WAIT) {
                file.progress = 1f
                file.fileStatus = PortalConstant.FILE_STATUS_FINISH
                file.filePath = savePath + file.fileName
                CoreService.getInstance().fileModule.updateFileStatus(
                    file.fileId,
                    file.fileStatus,
                    file.filePath,
                    portalModel.fromDeviceId,
                    portalModel.toDeviceId
                )
            }
        }
        return portalModel
    }

    //取消发送
    internal fun cancleTran(deviceId: String, isSend: Boolean) {
        LogUtils.i(TAG, "cancleTran00:$deviceId  ")
        // Stops every unfinished file on rows tied to deviceId, matching toDeviceId when isSend
        // and fromDeviceId otherwise, then writes the row back and refreshes it by index.
        if (portalItemList.isEmpty()) return
        for (index in 0 until portalItemList.size) {
            val portalModel = portalItemList[index]
            if (portalModel is PortalContentModel) {
                LogUtils.i(
                    TAG, "cancleTran00:$deviceId " +
                            "fromDeviceId:${portalModel.fromDeviceId}  toDeviceId:${portalModel.toDeviceId}"
                )
                if (isSend && deviceId.isNotEmpty()) {
                    if (portalModel.toDeviceId == deviceId) {
                        val model2 = cancleFileList(portalModel)
                        portalItemList[index] = model2
                        contentAdapter.setData(index, model2)
                    }
                } else if (!isSend && deviceId.isNotEmpty()) {
                    if (portalModel.fromDeviceId == deviceId) {
                        val model2 = cancleFileList(portalModel)
                        portalItemList[index] = model2
                        contentAdapter.setData(index, model2)
                        LogUtils.i(TAG, "cancleTran0:")
                    }
                }
                LogUtils.i(TAG, "cancleTran: " + JsonUtil.toJson(portalItemList) + " ")
            }
        }
    }

    private fun cancleFileList(
        portalModel: PortalContentModel
    ): PortalContentModel {
        // Files already finished or cancelled keep their status. Every other file becomes an error
        // with isCancel set, which updateDate later treats as a reason to stop.
        if (portalModel.fileList.isEmpty()) return portalModel
        for (file in portalModel.fileList) {
            if (file.fileStatus != PortalConstant.FILE_STATUS_FINISH
                && file.fileStatus != PortalConstant.FILE_STATUS_CANCLE
            ) {
                file.fileStatus = PortalConstant.FILE_STATUS_ERROR
                file.isCancel = true
                CoreService.getInstance().fileModule.updateFileStatus(
                    file.fileId,
                    file.fileStatus,
                    file.filePath,
                    portalModel.fromDeviceId,
                    portalModel.toDeviceId
                )
            }
        }
        return portalModel
    }

    internal fun reportTranSuccess(
        portalModel: PortalContentModel,
        isShareSend: Boolean,
        senderNum: Int,
        costTime: Long
    ) {
        // Reports one success under a single random id shared by both events, so they can be
        // matched. Share sends, single modes and PC modes force the sender count to 1, and only
        // group modes keep the caller's count. A group send with senderNum 3 reports type 2 with 3
        // senders.
        var senderNumNew = senderNum
        LogUtils.i(
            TAG,
            "reportTranSuccess:isShareSend:$isShareSend,senderNum:$senderNum,costTime:$costTime"
        )
        val transferType: Int
        val list = PortalTransUtil.getFileGroupList(portalModel)
        // Random UUID plus the current time in millis, joined by an underscore.
        val id = UUID.randomUUID().toString() + "_" + System.currentTimeMillis()
        UpEventUtil.onEvent(
            TransferSucceedEvent(
                list, id
            )
        )

        //平均耗时      传送完成上报
        when {
            isShareSend -> {
                transferType = 4
                senderNumNew = 1
            }
            fromActivity == FROM_INTENT_SEND || fromActivity == FROM_INTENT_RECEIVE -> {
                transferType = 1
                senderNumNew = 1
            }
            fromActivity == FROM_INTENT_PC_RECEIVE || fromActivity == FROM_INTENT_PC_SEND -> {
                senderNumNew = 1
                transferType = 5
            }
            else -> {
                transferType = 2
            }
        }
        //transferType 1:双人传送  2：多人传送 4.传输分享内容 5:PC传送
        UpEventUtil.onEvent(
            TransferSucceedCostEvent(
                transferType,
                costTime,
                senderNumNew,
                id,
                list
            )
        )

    }


    internal fun updateDate(
        fileId: String,
        toUUid: String,
        progress: Float,
        isSend: Boolean,
        isWeb: Boolean
    ) {
        // Applies one progress report to every row holding the file. A sent file matches on fileId
        // and recipient toUUid, while a received file matches on fileId alone. Progress 0.42
        // leaves the file waiting and refreshes only its cell through updateProgress. Progress 1
        // finishes it, sets its path under the PC or socket folder, refreshes the row and reports
        // the finish.
        if (portalItemList.isEmpty()) return
        for (index in 0 until portalItemList.size) {
            val portalModel = portalItemList[index]
            if (portalModel is PortalContentModel) {
                val fileList = portalModel.fileList ?: continue
                if (fileList.isEmpty()) continue
                for (file in portalModel.fileList) {
                    if (file.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE) {
                        val picFile = file as FileImageModel
                        val imageList = picFile.imageList
                        // Image groups are only handled once progress reaches 1. Each matching image
                        // without a path gets one under the PC or socket receive folder, depending
                        // on isWeb, and is then marked 2, stored and refreshed. After that the
                        // loop moves to the next file.
                        if (imageList == null || imageList.isEmpty() || !(progress >= 1f)) continue
                        for ((imageIndex, imageFile) in imageList.withIndex()) {
                            // An image matches on its own id or on its group's id, so a call with
                            // the group id finishes every image in the group. A sent image must
                            // also belong to the toUUid row.
                            if ((imageFile.fileId != fileId && picFile.fileId != fileId) ||
                                (isSend && portalModel.toDeviceId != toUUid)
                            ) continue
                            if (imageFile.filePath.isNullOrEmpty()) {
                                if (isWeb) {
                                    imageFile.filePath =
                                        PathConstants.SOCKET_PC_RECEIVE_PATH + imageFile.fileName
                                } else {
                                    imageFile.filePath =
                                        PathConstants.SOCKET_RECEIVE_PATH + imageFile.fileName
                                }
                            }
                            // Reported once per matching image, so finishing a group of three
                            // images reports three events.
                            reportFileFinish(isSend, file)
                            imageFile.fileStatus = PortalConstant.FILE_STATUS_FINISH
                            CoreService.getInstance().fileModule.updateFileStatus(
                                imageFile.fileId,
                                imageFile.fileStatus,
                                imageFile.filePath,
                                portalModel.fromDeviceId,
                                portalModel.toDeviceId
                            )
                            //更新一条缩略图信息
                            runOnUiThread {
                                refreshImageView(index, imageIndex, imageFile, imageList)
                            }
                        }
                        picFile.imageList = imageList
                        PortalTransUtil.updatePortalModel(portalModel)
                        runOnUiThread(NoOpRunnable)
                        continue
                    }

                    // 2个都不一样 直接在下面确认有没有完成
                    if ((isSend && (file.fileId != fileId || portalModel.toDeviceId != toUUid)) ||
                        (!isSend && file.fileId != fileId)
                    ) {
                        continue
                    }
                    // Progress is stored before the checks below, so even a file that then stops
                    // processing keeps the new value.
                    file.progress = progress
                    // These returns leave updateDate entirely, so rows after this one are not
                    // scanned in this call.
                    if (file.fileStatus == PortalConstant.FILE_STATUS_CANCLE) return
                    if (file.fileStatus == PortalConstant.FILE_STATUS_FINISH) return
                    if (file.isCancel) return
                    if (file.isCancel){
                        file.fileStatus = PortalConstant.FILE_STATUS_CANCLE
                    }else if (file.progress == 0f) {
                        file.fileStatus = PortalConstant.FILE_STATUS_WAIT
                    } else if (file.progress >= 1f) {
                        file.fileStatus = PortalConstant.FILE_STATUS_FINISH
                    } else {
                        file.fileStatus = PortalConstant.FILE_STATUS_WAIT
                    }
                    if (file.fileStatus == PortalConstant.FILE_STATUS_FINISH) {
                        if (isWeb) {
                            file.filePath = PathConstants.SOCKET_PC_RECEIVE_PATH + file.fileName
                            if (!isSend) {
                                // Only files received from a PC get their thumbnail saved at
                                // finish time.
                                ShareFileUtil.saveThumb(file)
                            }
                        } else {
                            file.filePath = PathConstants.SOCKET_RECEIVE_PATH + file.fileName
                        }
                        PortalTransUtil.updatePortalModel(portalModel)
                        //只更新当前item 走部分刷新
                        runOnUiThread {
                            // Refreshes the whole row, because a finished file can change how the
                            // row is drawn.
                            contentAdapter.notifyItemChanged(index)
                        }
                        reportFileFinish(isSend, file)
                    } else if (file.fileStatus != PortalConstant.FILE_STATUS_CANCLE) {
                        updateDataTime = System.currentTimeMillis()

                        PortalTransUtil.updatePortalModel(portalModel)
                        //刷新当前item 走部分刷新
                        var position = -1
                        // The lambda's index is the file's position in the row, which shadows the
                        // row index, and the last match wins; -1 means no cell to refresh.
                        portalModel.fileList.forEachIndexed { index, fileModel ->
                            if(file.fileId == fileModel.fileId){
                                position = index
                            }
                        }
                        //刷新进度
                        if(position != -1){
                            runOnUiThread {
                                updateProgress(index, position)
                            }
                        }
                    }

                    // Runs for every matched file, finished or waiting, so the stored status and
                    // path follow each report.
                    CoreService.getInstance().fileModule.updateFileStatus(
                        file.fileId,
                        file.fileStatus,
                        file.filePath,
                        portalModel.fromDeviceId,
                        portalModel.toDeviceId
                    )
                }
            }
        }
    }

    //更新一条照片信息
    fun refreshImageView(
        position: Int,
        imageIndex: Int,
        fileImageModel: FileImageModel,
        imageList: List<FileImageModel>?
    ) {
        //更新图片中的一条数据
        val rvContent = rvContent.findViewHolderForAdapterPosition(position)
        // Swaps one image into the inner image adapter without rebinding the row. It goes from the
        // content view holder to its rvPortalImage, takes that list's first view holder, and sets
        // imageIndex in that holder's rvImage adapter. It returns silently when the row is not
        // bound, for example when scrolled away, or when the id or list is empty.
        val portalItemModel = portalItemList[position]
        val fileId = fileImageModel.fileId

        if (portalItemModel !is PortalContentModel || rvContent == null
            || rvContent !is BaseViewHolder
            || StringUtils.isEmpty(fileId) || imageList == null || imageList.isEmpty()
        )
            return
        val rvImage =
            rvContent.getView<RecyclerView>(R.id.rvPortalImage) ?: return
        val rvSubImage = rvImage.findViewHolderForAdapterPosition(0)
        if (rvSubImage == null || rvSubImage !is BaseViewHolder) return
        val subRv = rvSubImage.getView<RecyclerView>(R.id.rvImage)
        if (subRv == null || subRv.adapter == null) return
        @Suppress("UNCHECKED_CAST")
        val imageAdapter = subRv.adapter as BaseQuickAdapter<FileImageModel, BaseViewHolder>
        // 需要有这一条的刷新 才需要重新设置数据
        imageAdapter
            .setData(
                imageIndex,
                fileImageModel
            )
    }


    // 更新取消数据  ，
    internal fun cancelDate(
        fileId: String
    ) {
        // Applies a cancel for fileId and sets status cancelled, where cancleTran uses error. An
        // image group matches if its own id or any image id equals fileId: with id G and images
        // i1, i2, a call with i1 cancels only i1, while a call with G cancels both. Finished
        // images are left alone.
        if (portalItemList.isEmpty()) return
        for (index in 0 until portalItemList.size) {
            val portalModel = portalItemList[index]
            if (portalModel is PortalContentModel) {
                val fileList = portalModel.fileList ?: continue
                if (fileList.isEmpty()) continue
                portalModel.fileList?.forEach { file ->
                    if (file.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE && (file.fileId == fileId ||
                                (file as FileImageModel).imageList?.any { it.fileId == fileId } == true)
                    ) {
                        val picFile = file as FileImageModel
                        val imageList = picFile.imageList
                        if (imageList != null && imageList.isNotEmpty()) {
                            for (file in imageList) {
                                if (file.fileStatus == PortalConstant.FILE_STATUS_FINISH || (picFile.fileId != fileId && file.fileId != fileId)) continue
                                file.fileStatus = PortalConstant.FILE_STATUS_CANCLE
                                CoreService.getInstance().fileModule.updateFileStatus(
                                    file.fileId,
                                    file.fileStatus,
                                    file.filePath,
                                    portalModel.fromDeviceId,
                                    portalModel.toDeviceId
                                )
                            }
                            picFile.imageList = imageList
                            // Here file is the group from the outer forEach, because the inner
                            // loop variable is scoped to that loop; the whole group gets isCancel.
                            file.isCancel = true
                        }
                        // The row is stored and refreshed even when the group has no images to
                        // change.
                        PortalTransUtil.updatePortalModel(portalModel)
                        //刷新全部Item, 图片item刷新在自定义中处理
                        runOnUiThread {
                            portalItemList[index] = portalModel
                            contentAdapter.setData(index, portalModel)
                        }
                    } else if (file.fileId == fileId) {
                        //取消发送
                        file.fileStatus = PortalConstant.FILE_STATUS_CANCLE
                        file.isCancel = true
                        PortalTransUtil.updatePortalModel(portalModel)
                        //刷新全部Item, 图片item刷新在自定义中处理
                        CoreService.getInstance().fileModule.updateFileStatus(
                            file.fileId,
                            file.fileStatus,
                            file.filePath,
                            portalModel.fromDeviceId,
                            portalModel.toDeviceId
                        )
                        runOnUiThread {
                            portalItemList[index] = portalModel
                            contentAdapter.setData(index, portalModel)
                        }
                    }
                }
            }
        }
    }


    fun updateProgress(position1: Int, position2: Int) {
        // 更新Progress 走部分更新
        val rvContent = rvContent.findViewHolderForAdapterPosition(position1)
        // Only refreshes the cell at position2 when the row at position1 is bound on screen;
        // otherwise the next full bind shows the stored progress.
        if (rvContent == null || rvContent !is BaseViewHolder) return
        //刷新item数据
        val rvImage =
            rvContent.getView<RecyclerView>(R.id.rvPortalImage) ?: return
        rvImage.adapter?.notifyItemChanged(position2)
    }

    internal fun getUserHeadPath(uuid: String?): String {
        // Returns the member's avatar path, or "" when the uuid is null or not a current member.
        if (userList.isNotEmpty() && uuid != null) {
            val user = userList.firstOrNull { uuid == it.uuid }
            return user?.avatarFilePath ?: ""
        }
        return ""
    }

    /**
     * 取消整个传送项
     */
    private val canclePortalClick: (portalModel: PortalContentModel, index: Int) -> Unit =
        { portalModel, index ->
            if (portalModel.isSend) {
                // Cancelling a whole row ends it locally and tells the peer for each file still
                // waiting; finished and already cancelled files are kept.
                upLoadEvent("APRT00100005", reportSuffix)
            } else {
                upLoadEvent("APRT00100023", reportSuffix)
            }
            //多个文件取消 关闭当前的Item
            //关闭单个portalItem
            portalModel.isFinish = true
            //当前文件列表
            val list = PortalTransUtil.getFileGroupList(portalModel)
            if (list.isNotEmpty()) {
                list.forEach {
                    if (it.fileStatus == PortalConstant.FILE_STATUS_WAIT) {
                        // The peer is the other side of the row: if this device is the recipient
                        // the cancel goes to the sender, otherwise to the recipient.
                        val id = if (selfDevice?.uuid == portalModel.toDeviceId) {
                            portalModel.fromDeviceId
                        } else {
                            portalModel.toDeviceId
                        }
                        //更新状态
                        SocketConnectApi.getTransferGroupMember(id!!)?.let { groupMember ->
                            SocketFileTransferApi.cancelFile(
                                groupMember.ip,
                                groupMember.port,
                                it.fileId!!
                            )
                        }
                        it.fileStatus = PortalConstant.FILE_STATUS_CANCLE
                        it.isCancel = true
                        CoreService.getInstance().fileModule.updateFileStatus(
                            it.fileId,
                            it.fileStatus,
                            it.filePath,
                            portalModel.fromDeviceId,
                            portalModel.toDeviceId
                        )
                    }
                }
            }
            if (index >= 0 && index < portalItemList.size) {
                // The index comes from the adapter; this check stops a stale index from writing
                // past the list.
                portalItemList[index] = portalModel
                contentAdapter.setData(index, portalModel)
            }
        }


    private fun getUserInOutModel(list: ArrayList<DeviceUserModel>, inOrOut: Int): PortalInOutModel {
        // Joins the non-empty names, each followed by a space, so [Ann, "", Bob] gives "Ann Bob ".
        // inOrOut is 1 for the join notices and 2 for the leave notices built in this class.
        val builder = StringBuilder()
        if (list.isNotEmpty()) {
            list.forEach {
                if (!StringUtils.isEmpty(it.name)) {
                    builder.append(it.name).append(" ")
                }
            }
        }
        val name = if (!StringUtils.isEmpty(builder.toString())) builder.toString() else ""
        return PortalInOutModel(name, inOrOut)
    }


    /**
     * include other , word , ppt等统一上报
     */
    private fun reportFileFinish(isSend: Boolean, fileModel: FileGroupModel) {
        // Picks one finish event by content type and direction. Plain files are split further by
        // FileTypeUtil.getReportFileType into 6, 7, 8 and all other results. Types without a
        // branch, such as text, report nothing.
        when (fileModel.fileType) {
            PortalConstant.CONTENT_LIST_ITEM_TYPE_APP -> {
                if (isSend) {
                    upLoadEvent("APRT00100014", reportSuffix)
                } else {
                    upLoadEvent("APRT00100032", reportSuffix)
                }
            }
            PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE -> {
                if (isSend) {
                    upLoadEvent("APRT00100015", reportSuffix)
                } else {
                    upLoadEvent("APRT00100033", reportSuffix)
                }
            }
            PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO -> {
                if (isSend) {
                    upLoadEvent("APRT00100016", reportSuffix)
                } else {
                    upLoadEvent("APRT00100034", reportSuffix)
                }
            }
            PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO -> {
                if (isSend) {
                    upLoadEvent("APRT00100017", reportSuffix)
                } else {
                    upLoadEvent("APRT00100035", reportSuffix)
                }
            }
            PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE -> {
                val type = FileTypeUtil.getReportFileType(fileModel.fileName)
                when (type) {
                    6 -> {
                        if (isSend) {
                            upLoadEvent("APRT00100018", reportSuffix)
                        } else {
                            upLoadEvent("APRT00100036", reportSuffix)
                        }
                    }
                    7 -> {
                        if (isSend) {
                            upLoadEvent("APRT00100019", reportSuffix)
                        } else {
                            upLoadEvent("APRT00100037", reportSuffix)
                        }
                    }
                    8 -> {
                        if (isSend) {
                            upLoadEvent("APRT00100020", reportSuffix)
                        } else {
                            upLoadEvent("APRT00100038", reportSuffix)
                        }
                    }
                    else -> {
                        if (isSend) {
                            upLoadEvent("APRT00100021", reportSuffix)
                        } else {
                            upLoadEvent("APRT00100039", reportSuffix)
                        }
                    }
                }

            }
        }
    }


    private val cancleFileClick: (pmodel: FileGroupModel, pmodelcontent: PortalContentModel) -> Unit =
        { fileModel, portalModel ->
            //更新状态，并取消发送
            if (!StringUtils.isEmpty(portalModel.toDeviceId) && !StringUtils.isEmpty(fileModel.fileId)) {
                val id = if (selfDevice?.uuid == portalModel.toDeviceId) {
                    portalModel.fromDeviceId
                } else {
                    portalModel.toDeviceId
                }
                SocketConnectApi.getTransferGroupMember(id!!)?.let { groupMember ->
                    SocketFileTransferApi.cancelFile(
                        groupMember.ip,
                        groupMember.port,
                        fileModel.fileId!!
                    )
                }
            }

            reportFileCancel(portalModel.isSend, fileModel)
        }

    private val onPictureClick: (diffFileList: ArrayList<FileImageModel>, index: Int) -> Unit =
        { diffFileList, index ->
            this@PortalActivity.startActivity(
                Intent(
                    this@PortalActivity,
                    GalleryActivity::class.java
                )
                    .putExtra(
                        "file_group_list",
                        diffFileList as Serializable
                    )
                    .putExtra("file_group_index", index)
            )
            upLoadEvent("APRT00100044", reportSuffix)
        }

    private val onItemClick: (pmodel: FileGroupModel, pmodelcontent: PortalContentModel) -> Unit =
        { fileModel, portalModel ->
            if (fileModel.fileStatus == PortalConstant.FILE_STATUS_FINISH && !portalModel.isSend) {
                val filePath = fileModel.filePath
                if (filePath != null) {
                    val type = SystemActionUtil.getMimeType(File(filePath))
                    val intent =
                        Intent(Intent.ACTION_VIEW)
                    // FileProvider7 sets the data and MIME type on the view intent for the file at
                    // filePath.
                    FileProvider7.setIntentDataAndType(
                        this@PortalActivity, intent, type, File(
                            filePath
                        ), true
                    )
                    startActivity(intent)
                }
                // The open event is reported even when the file has no path and nothing was
                // opened.
                reportFileOpen(fileModel)
            }
        }

    private val onAppClick: (pmodel: FileGroupModel) -> Unit = { pmodel ->
        val filePath = pmodel.filePath
        if (filePath != null) {
            // Taps on an app entry without a path, or on one whose APK cannot be parsed, do
            // nothing.
            val apkFileInfo = ApkUtil.parseApkFile(this, filePath)
            if (apkFileInfo != null) {
                // An already installed package is launched, or a toast is shown if it has no
                // launch intent; otherwise installation of the received APK starts.
                val apkExist = ApkUtil.checkApkExist(this, apkFileInfo.packageName)
                if (apkExist) {
                    val launchIntent =
                        this.packageManager.getLaunchIntentForPackage(apkFileInfo.packageName)
                    if (launchIntent != null) {
                        upLoadEvent("APRT00100041", reportSuffix)
                        this.startActivity(launchIntent)
                    } else {
                        ToastUtils.showLongToast(R.string.text_open_failed)
                    }
                } else {
                    //安装
                    upLoadEvent("APRT00100043", reportSuffix)
                    AppUtil.installApk(this, filePath)
                }
            }

        }
    }

    private fun reportFileCancel(isSend: Boolean, fileModel: FileGroupModel) {
        // Same type and direction split as reportFileFinish, with its own event codes for cancels.
        when (fileModel.fileType) {
            PortalConstant.CONTENT_LIST_ITEM_TYPE_APP -> {
                if (isSend) {
                    upLoadEvent("APRT00100006", reportSuffix)
                } else {
                    upLoadEvent("APRT00100024", reportSuffix)
                }
            }
            PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE -> {
                if (isSend) {
                    upLoadEvent("APRT00100007", reportSuffix)
                } else {
                    upLoadEvent("APRT00100025", reportSuffix)
                }
            }
            PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO -> {
                if (isSend) {
                    upLoadEvent("APRT00100008", reportSuffix)
                } else {
                    upLoadEvent("APRT00100026", reportSuffix)
                }
            }
            PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO -> {
                if (isSend) {
                    upLoadEvent("APRT00100009", reportSuffix)
                } else {
                    upLoadEvent("APRT00100027", reportSuffix)
                }
            }
            PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE -> {
                val type = FileTypeUtil.getReportFileType(fileModel.fileName)
                when (type) {
                    6 -> {
                        if (isSend) {
                            upLoadEvent("APRT00100010", reportSuffix)
                        } else {
                            upLoadEvent("APRT00100028", reportSuffix)
                        }
                    }
                    7 -> {
                        if (isSend) {
                            upLoadEvent("APRT00100011", reportSuffix)
                        } else {
                            upLoadEvent("APRT00100029", reportSuffix)
                        }
                    }
                    8 -> {
                        if (isSend) {
                            upLoadEvent("APRT00100012", reportSuffix)
                        } else {
                            upLoadEvent("APRT00100030", reportSuffix)
                        }
                    }
                    else -> {
                        if (isSend) {
                            upLoadEvent("APRT00100013", reportSuffix)
                        } else {
                            upLoadEvent("APRT00100031", reportSuffix)
                        }
                    }
                }
            }
        }
    }

    private fun reportFileOpen(fileModel: FileGroupModel) {
        // Only video, audio and plain file openings are reported; other types send no event.
        when (fileModel.fileType) {
            PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO -> {
                upLoadEvent("APRT00100045", reportSuffix)
            }
            PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO -> {
                upLoadEvent("APRT00100046", reportSuffix)
            }
            PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE -> {
                upLoadEvent("APRT00100047", reportSuffix)
            }
        }
    }


    /**
     * Listener objects are built once per activity and bound to it. initData registers these same
     * instances and onDestroy removes them, and removal is by the same instance.
     */
    private val connectStatusLitener = PortalConnectStatusListener(this)

    /**
     * 接收文件
     */
    private val fileReceiveListener = PortalFileReceiveListener(this)


    /**
     * 发送文件
     */
    var sendNumMap = HashMap<String, Int>()

    /**
     * 分享区发送文件
     */
    private val fileShareSendListener = PortalFileShareSendListener(this)

    /**
     * 接收缩略图
     */
    private val thumbReceiveListener = ThumbReceiveListener(this)

    /**
     * 头像刷新监听
     */
    private val refreshListener = UserRefreshListener(this)

    private fun sendSilenceFile(
        uuid: String,
        ip: String,
        port: Int
    ) {
        // The config carries the list from SilentTransUtil.getSendSilentList(); uuid is used only
        // in the log.
        val config = SilenceTransferConfig()
        config.items = SilentTransUtil.getSendSilentList()

        LogUtils.i(TAG, "sendSilenceFile1:uuid:$uuid  ip:$ip ip:$port")
        SocketSilenceTransferApi.silentTransfer(ip, port, config)
    }

    private fun sendSilentceFileToUser(
        list: List<DeviceUserModel>
    ) {
        // Waits 2000 ms, then runs on the UI thread and sends the request only to members whose
        // deviceType is 1.
        Task.delay(2000)
            .continueWith({
                if (list.isNotEmpty()) {
                    for (user in list) {
                        //请求静默传输包
                        if (user.deviceType == 1) {
                            LogUtils.i(
                                TAG,
                                "sendSilenceFile0:deviceUser.deviceType:${user.deviceType}  "
                            )
                            sendSilenceFile(user.uuid, user.ip, user.port)
                        }
                    }
                }
            }, Task.UI_THREAD_EXECUTOR)
    }

    private fun setSilenceReceiveData() {
        // Registers the data this device offers for silent transfer, with silenceReceiveListener
        // handling incoming requests.
        val silentData = SilentData()
        silentData.items = SilentTransUtil.getReceiveSilentList()
        LogUtils.i(TAG, "SilenceReceiveData:${JsonUtil.toJson(silentData.items)}")
        SocketSilenceTransferApi.setReceiveData(silenceReceiveListener, silentData)
    }

    /**
     * 静默传输
     */
    private val silenceReceiveListener = SilenceReceiveHandler(this)
    /**
     * Screen height minus visible frame height when the keyboard is down, recorded by the layout
     * listener and subtracted from the keyboard height.
     */
    var bottomHeight = 0
    /**
     * Last difference applied by the layout listener, so unchanged passes skip the relayout.
     */
    var tmpBottomHeight = 0
    /**
     * Ids of silent packages already attached to rows, passed to getShowSilentModel and grown by
     * one for each package shown.
     */
    var silenceIdSet = HashSet<Int>()
    /**
     * Set in initView from SPHelper; together these gate the header banner and the per-row
     * package.
     */
    var adTopEnable = false
    var adBottomEnable = false

    internal fun portalSetSilencePackage(portalModel: PortalContentModel): PortalContentModel {
        // With the bottom slot on, a silent package is attached and its id recorded and reported.
        // setSilenceToPortal is called even when no package is found, and in that case the
        // one-time recommendation is attached instead, with an event for the game and video types.
        if (adBottomEnable) {
            val showModel = SilentTransUtil.getShowSilentModel(silenceIdSet)
            LogUtils.i(TAG, "portalSetSilencePackage:${Gson().toJson(showModel)}")
            PortalTransUtil.setSilenceToPortal(showModel, portalModel)
            if (showModel != null) {
                silenceIdSet.add(showModel.id)
                upLoadEvent("ASTA00100004", showModel.id.toString()) } else {
                recommentModel?.let {
                    if (!it.isShow) {
                        portalModel.recommendModel = recommentModel
                        recommentModel!!.isShow = true
                        //移动传送门推荐区上报
                        if (it.recommendType == PortalConstant.RECOMMEND_TYPE_GAME) {
                            upLoadEvent("AGMG00100001")
                        } else if (it.recommendType == PortalConstant.RECOMMEND_TYPE_VIDEO) {
                            upLoadEvent("AVDG00100001")
                        }
                    }
                }
            }
        }
        return portalModel
    }

    private fun checkHeadPackageStatus() {
        // Does nothing when the header slot is off. Otherwise the banner shows only while a header
        // package exists and its package name is not in the installed app list.
        if (adTopEnable) {
            headPackageModel?.let {
                tvAdHead.visibility = View.VISIBLE
                val isInstalled =
                    FileScanManager.apkDataInstalled.userItems.find { that -> that.packageName == it.packageName }
                if (isInstalled != null) {
                    tvAdHead.visibility = View.GONE
                }
            } ?: let {
                tvAdHead.visibility = View.GONE
            }
        }
    }

    /**
     * 获取并设置静默传输头部包
     */
    internal fun setHeadPackageModel() {
        // Fetches the header package at most once per activity; when one is found the banner is
        // filled and an event reports its id.
        if (adTopEnable) {
            if (headPackageModel == null) {
                headPackageModel = SilentTransUtil.getFisrtPackageMode()
                headPackageModel?.let {
                    tvAdHead.setData(it, "ASTA00100003")
                    upLoadEvent("ASTA00100002", it.id.toString())
                }
            }

        }
    }


    /**
     * 接收信息
     */
    private val receiveTextListener = ReceiveTextListener(this)

    fun sendText(strSend: String?) {
        // Null or empty text is ignored. With transUuid set only that member gets the text, and
        // nothing is sent if that member has left; otherwise every member gets a copy.
        if (!StringUtils.isEmpty(strSend)) {
            if (transUuid.isNotEmpty()) {
                val userTo = userList.firstOrNull {
                    it.uuid == transUuid
                } ?: return
                sendText(strSend!! , userTo)
            } else {
                for (user in userList) {
                    sendText(strSend!! , user)
                }
            }
        }
    }

    fun bottomSendFile(type: Int?) {
        val intent: Intent
        // Maps the bottom bar type to the picker tab: 1 to 2, 2 to 3, 3 to 1, 4 to 4, and any
        // other value to 0. A null type opens the picker with no tab extra.
        if (null != type) {
            var index = 0
            when (type) {
                1 -> index = 2
                2 -> index = 3
                3 -> index = 1
                4 -> index = 4
            }
            intent = Intent(this@PortalActivity, FileChooseActivity::class.java)
                .putExtra(INTENT_PARAM_FROM, "portal")
                .putExtra("intent_param_tab", index)
                .putExtra("intent_suffix", "${reportSuffix}PRT")// 普通传送门  发送文件
        } else {
            intent = Intent(this@PortalActivity, FileChooseActivity::class.java)
                .putExtra(INTENT_PARAM_FROM, "portal")
                .putExtra("intent_suffix", "${reportSuffix}PRT")// 普通传送门  发送文件
        }
        FileChooseActivity.startActivityForResult(this@PortalActivity, intent, REQUEST_SEND_FILE)
    }

    fun sendText(strSend: String, deviceUser: DeviceUserModel) {
        // Builds one row holding a single text entry, appends and scrolls to it, stores it, then
        // sends the text through SocketMessageApi with the same generated fileId. Unlike sendFile
        // it also fills fromName.
        val model = PortalContentModel()
        model.toName = deviceUser.name
        model.toDeviceId = deviceUser.uuid
        model.fromDeviceId = selfDevice?.uuid
        model.fromName = selfDevice?.name

        model.fromDeviceThumb = selfDevice?.avatarFilePath
        model.toDeviceThumb = getUserHeadPath(deviceUser.uuid)
        // The id comes from ShareStringUtil.generateRandom(10) and is shared by the stored row and
        // the sent message.
        val fileId = ShareStringUtil.generateRandom(10)
        val fileModel = FileTextModel().apply {
            fileName = strSend
            fileType = PortalConstant.CONTENT_LIST_ITEM_TYPE_TXT
            this.fileId = fileId
        }
        model.fileList.add(fileModel)
        portalItemList.add(model)
        val rvContent = rvContent
        rvContent.scrollToPosition(contentAdapter.itemCount - 1)

        CoreService.getInstance().fileModule.insertFileGroup(model)
        SocketMessageApi.sendMessage(
            deviceUser.ip,
            deviceUser.port,
            deviceUser.uuid,
            fileId,
            strSend
        )
    }


    /**
     * PC 发送文件监听
     */
    private val webTransferListener = PortalActivityWebTransferListener(this)

    companion object {
        // Request codes that onActivityResult uses to tell picker results from share dialog
        // results.
        const val REQUEST_SEND_FILE: Int = 0x12C
        const val REQUEST_SHARE_FILE: Int = 0x190
        // Intent extra keys read in initData and in the llOpenTop handler.
        const val VALUE_FROM_INTENT = "from_intent_value"
        const val VALUE_SINGLE = "single_value"
        const val VALUE_TRANSFER_UUID = "trnasfer_uuid"
        const val SPACE_TIME = 1500

        const val VALUE_HOT_NAME = "hot_name"
        const val VALUE_HOT_PWD = "hot_psd"

        // Values of fromActivity; initData and the send paths compare against these constants.
        const val FROM_INTENT_SEND = 1
        const val FROM_INTENT_RECEIVE = 2
        const val FROM_INTENT_NEW_MACHINE = 4
        const val FROM_INTENT_GROUP_SEND = 5
        const val FROM_INTENT_GROUP_RECEIVE = 6
        const val FROM_INTENT_PC_SEND = 7
        const val FROM_INTENT_PC_RECEIVE = 8

        const val FROM_INTENT_OLD_MACHINE = 3


        const val INTENT_PARAM_FROM = "intent_param_from"

        const val INTENT_PARAM_FROM_NOTICE = "intent_param_from_notice"

    }

}
