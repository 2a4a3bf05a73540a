/*
 * Runs a receiving screen that finds nearby sending devices and passes the chosen or accepted peer
 * to FileConnectActivity before closing itself. Below Android Q it asks WifiApSwitch for a hotspot
 * and waits for a "WIFIAP_ACTION" broadcast with state, SSID and password. On success it shows the
 * hotspot details, starts repeated multicast joins and writes an encoded connection string into
 * the Bluetooth adapter name until the change holds. From Q on it skips the hotspot and only joins
 * multicast. A one-second poll fills a horizontal device list, a socket listener answers incoming
 * connect requests, and onDestroy stops every timer and unregisters both callbacks.
 */
package com.cylerix.android.keepdrop.transfer

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import bolts.Task

import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.invitation.WifiApPermissionUtil
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.manager.WifiInfoManager
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.service.PcServerSwitch
import com.cylerix.android.keepdrop.service.WifiApSwitch
import com.cylerix.android.keepdrop.socket.business.OnConnectStatusLitener
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.transfer.adapter.ReceiveUserAdapter
import com.cylerix.android.keepdrop.ui.dialog.CreateWifiApLoadingDialog
import com.cylerix.android.keepdrop.util.Base64Utils
import com.cylerix.android.keepdrop.util.BluetoothUtil
import com.cylerix.android.keepdrop.util.DialogUtils
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.cylerix.android.keepdrop.util.UserAvatarUtil
import com.cylerix.android.keepdrop.util.UserTransUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_receive.*

import java.util.Timer
import java.util.TimerTask
import java.util.UUID

class ReceiveActivity : BaseActivity() {
    /**
     * joinTimer and joinTask drive JoinTimerTask; joinCount counts the join attempts made so far
     * and caps them at five.
     */
    private var joinTimer: Timer? = null
    private var joinTask: TimerTask? = null
    private var joinCount = 0
    /**
     * codeTimer and codeTask drive CodeTask; codeCancel sets both back to null so the next hotspot
     * broadcast can create a fresh pair.
     */
    var codeTimer: Timer? = null
    var codeTask: TimerTask? = null
    var loadingDialog: CreateWifiApLoadingDialog? = null

    val MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    /**
     * Built in initBroad with the single custom action that MyReceiver listens for.
     */
    var intentFilter: IntentFilter? = null

    /**
     * STATE_COMMON hides the refresh bar and STATE_NET shows it; in this class only ivRefresh sets
     * it, always back to STATE_COMMON.
     */
    var state = STATE_COMMON

    /**
     * One Timer for the device poll; it is started in initData and cancelled in onDestroy, and a
     * cancelled java.util.Timer cannot be scheduled again.
     */
    private var timer = Timer()

    var handler = Handler()

    /**
     * Replaced as a whole by refreshDevices, which runs on the timer thread, and read on the UI
     * thread by the adapter and refreshListener.
     */
    var listData: MutableList<DeviceUserModel> = ArrayList()

    /**
     * hotName and hotPWD are overwritten by every hotspot broadcast, with "" when an extra is
     * missing, and are forwarded to every child screen; onResume treats a non-empty hotName as a
     * sign that the hotspot was reported.
     */
    var hotName = ""
    var hotPWD = ""
    /**
     * Counts polls in a row that found no other device; it is reset when devices appear or when
     * the refresh button is pressed.
     */
    var noDeviceCount = 0

    /**
     * Runs on the Timer's own thread, which is why refreshDevices posts its view changes with
     * runOnUiThread.
     */
    private val task = object : TimerTask() {
        override fun run() {
            refreshDevices()
        }
    }

    /**
     * socket状态监听
     */
    private val connectStatusLitener = object : OnConnectStatusLitener {
        // The whole body is posted to the UI thread because it can show a dialog. When the
        // "connect_before_agree" preference is true the user must confirm; otherwise the request
        // is accepted at once. Each path uploads its own event code.
        override fun onReceiveConnectRequest(
            channel: Int,
            autuBody: String,
            deviceId: String
        ) {
            runOnUiThread {
                LogUtil.i(TAG, "onConnected:$deviceId")
                if (SPHelper.getInstance().getBoolean("connect_before_agree", false)) {
                    upLoadEvent("ARAD00100012", reportSuffix)
                    val dialog = DialogUtils.getCustomDialog(
                        this@ReceiveActivity,
                        getString(R.string.tip_connecting_confirm),
                        getString(R.string.text_tip),
                        R.string.text_confirm,
                        R.string.text_cancel,
                        DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                            dialog.dismiss()
                            // Acceptance happens inside toConnectActivity, which calls
                            // confirmConnect with true.
                            toConnectActivity(channel, autuBody, deviceId)
                            upLoadEvent("ARAD00100013", reportSuffix)
                        },
                        DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                            dialog.dismiss()
                            // Declining answers the request with false, and the screen stays open
                            // to wait for other senders.
                            SocketConnectApi.confirmConnect(channel, autuBody, deviceId, false)
                            upLoadEvent("ARAD00100014", reportSuffix)
                        }
                    )
                    // A tap outside the dialog cannot close it, so the user must pick confirm or
                    // cancel.
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                } else {
                    toConnectActivity(channel, autuBody, deviceId)
                    upLoadEvent("ARAD00100011", reportSuffix)
                }
            }
        }

        override fun onDisConnected(devicesId: String) {
        }
    }

    /**
     * Used for adapter taps and for the result of the "more" screen. This side starts the
     * connection (is_connect true). trnasfer_uuid carries the peer uuid only when
     * VALUE_TRANSFER_SINGLE is true or missing (default true), and is "" otherwise.
     * from_intent_value falls back to 2.
     */
    private var clickUser: (DeviceUserModel) -> Unit = {
        val uuid = if (intent.getBooleanExtra(VALUE_TRANSFER_SINGLE, true)) it.uuid else ""
        startActivity(Intent(this, FileConnectActivity::class.java)
                .putExtra("ip_value", it.ip)
                .putExtra("port_value", it.port)
                .putExtra("name_value", it.name)
                .putExtra("uuid_value", it.uuid)
                .putExtra("is_connect", true)
                .putExtra(INTENT_SUFFIX, reportSuffix)
                .putExtra("trnasfer_uuid", uuid)
                .putExtra("hot_name", hotName)
                .putExtra("hot_psd", hotPWD)
                .putExtra(
                        "from_intent_value",
                        intent.getIntExtra("from_intent_value", 2)
                )
        )
        finish()
    }

    /**
     * 点击设备更多数据
     */
    var clickMore: (List<DeviceUserModel>) -> Unit = {
        val intent = Intent(this, ConnectUserDialogActivity::class.java)
        intent.putExtra("intent_user_list", JsonUtil.toJson(listData))
        startActivityForResult(intent, REQUEST_MORE)
    }

    /**
     * Created in initView; any refresh that reaches userAdapter before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userAdapter: ReceiveUserAdapter

    /**
     * Registered in initBroad and unregistered in onDestroy.
     */
    var myReceiver = MyReceiver()

    /**
     *  初始化热点信息监听广播
     */
    fun initBroad() {
        // 注册广播，AP接入广播
        intentFilter = IntentFilter()
        intentFilter?.addAction("WIFIAP_ACTION")
        // The filter is registered with no permission, so any sender of this action string reaches
        // MyReceiver.
        registerReceiver(myReceiver, intentFilter)
    }

    override fun injectorCompontent() {
    }

    /**
     * Also reached from the back key. It turns off the hotspot and the PC server and resets the
     * Bluetooth state before leaving, so nothing stays advertised after the screen closes.
     */
    override fun onTitleLeftTipPressed() {
        WifiApSwitch.hotSpotOperation(false)
        PcServerSwitch.pcServerOperation(false)
        PortalTransUtil.resetBluetoothStatus()
        finish()
    }

    /**
     * The empty body makes every request to change this activity's orientation do nothing.
     */
    override fun setRequestedOrientation(requestedOrientation: Int) {
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_receive
    }

    /**
     * Sets up the title bar, the device list and the hotspot receiver, then picks the flow by API
     * level.
     */
    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.tip_search_sender)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.rocket_backgroud))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.white))
        mPTitleBarView.setPageLeftBackDrawable(this, R.drawable.ic_return_org)
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
        // The result of the location permission request is not checked; setup continues whatever
        // the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RxPermissions(this).request(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ).subscribe {

            }
        }
        userAdapter = ReceiveUserAdapter(listData, clickUser)
        rvReceiveUser.adapter = userAdapter
        rvReceiveUser.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        initBroad()
        // Below Q, joining waits for the hotspot broadcast. From Q on, the QR view is hidden and
        // joining starts at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            WifiApSwitch.hotSpotOperation(true)
            faAnim.visibility = View.GONE
        } else {
            qRCodeView.visibility = View.GONE
            joinTimerStart()
            faAnim.visibility = View.VISIBLE
        }
        faAnim.startAnim()
        changeState()
    }

    /**
     * Results other than RESULT_OK are ignored for all three request codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_MORE -> {
                if (data != null) {
                    // A missing result_user ends handling. Otherwise the user is cast and sent
                    // through clickUser, the same path as a tap on the list.
                    var user = data.getSerializableExtra("result_user") ?: return
                    user = user as DeviceUserModel
                    clickUser.invoke(user)
                }
            }
            REQUEST_QRCODE -> {
                // isFinish is a nullable Boolean, so "== true" also covers a null data Intent.
                var isFinish = data?.getBooleanExtra("result_isfinish", false)
                if (isFinish == true) {
                    // Defaults 0 and "" apply when the extras are absent; these values are only
                    // logged.
                    val channel = data?.getIntExtra("result_channel", 0) ?: 0
                    val devicesId = data?.getStringExtra("result_deviceid") ?: ""
                    LogUtils.i(TAG, "onActivityResult:$channel $devicesId")
                    // is_connect is false because the peer connected through the QR code, not
                    // through this side.
                    startActivity(
                        Intent(this, FileConnectActivity::class.java).putExtra(
                            "is_connect",
                            false
                        ).putExtra(INTENT_SUFFIX, reportSuffix)
                            .putExtra("hot_name", hotName)
                            .putExtra("hot_psd", hotPWD)
                            .putExtra(
                                "from_intent_value",
                                intent.getIntExtra("from_intent_value", 2)
                            )
                    )
                    upLoadEvent("ARAD00100007", reportSuffix)
                    finish()
                }
            }
            // Result of InviteReceiveDialogActivity. It opens the same FileConnectActivity as
            // REQUEST_QRCODE but logs nothing.
            REQUEST_IOS -> {
                var isFinish = data?.getBooleanExtra("result_isfinish", false)
                if (isFinish == true) {
                    startActivity(
                        Intent(this, FileConnectActivity::class.java).putExtra(
                            "is_connect",
                            false
                        ).putExtra(INTENT_SUFFIX, reportSuffix)
                            .putExtra("hot_name", hotName)
                            .putExtra("hot_psd", hotPWD)
                            .putExtra(
                                "from_intent_value",
                                intent.getIntExtra("from_intent_value", 2)
                            )
                    )
                    upLoadEvent("ARAD00100007", reportSuffix)
                    finish()
                }
            }

        }
    }

    inner class MyReceiver : BroadcastReceiver() {
        /**
         * STATE defaults to 3, so any value other than 1, including a missing extra, counts as a
         * failure.
         */
        override fun onReceive(p0: Context?, p1: Intent?) {
            val extra = p1?.getIntExtra("STATE", 3)
            // The SSID and password are stored before the state check, so a failure broadcast also
            // replaces them.
            hotName = p1?.getStringExtra("SSID") ?: ""
            hotPWD = p1?.getStringExtra("PASSWORD") ?: ""
            if (extra == null || extra != 1) {
                // On failure it turns the hotspot and PC server off and asks for the hotspot again
                // after 3000 ms; this repeats for every failure broadcast.
                WifiApSwitch.hotSpotOperation(false)
                PcServerSwitch.pcServerOperation(false)
                Task.delay(3000).continueWith({
                    WifiApSwitch.hotSpotOperation(true)
                }, Task.UI_THREAD_EXECUTOR)
                return
            }
            if (extra == 1) {
                // On success it waits 3000 ms on the UI thread and does nothing if the activity is
                // finishing by then.
                Task.delay(3000).continueWith({// 热点已经打开
                    if (isFinishing) return@continueWith null
                    setWifiView(hotName, hotPWD)
                    upLoadEvent("ARAD00100018", reportSuffix)
                    upLoadEvent("ARAD00100021", reportSuffix)
                    upLoadEvent("ARCV00100012", reportSuffix)
                    joinTimerStart()
                    // Cancelling first means only one CodeTask runs, even if several success
                    // broadcasts arrive; the new task first runs after 1 s and then every 1 s.
                    codeCancel()
                    codeTimer = Timer()
                    codeTask = CodeTask()
                    codeTimer?.schedule(codeTask, 1000, 1000)
                }, Task.UI_THREAD_EXECUTOR)
            }

        }
    }

    inner class CodeTask : TimerTask() {
        override fun run() {
            if (WifiInfoManager.getIp() != "0.0.0.0") {
                runOnUiThread {
                    val strIp = WifiInfoManager.getIp()
                    val currectDevice = SocketConnectApi.getSelfDevice()
                    // Packs the hotspot name, IP, port 8222, transfer id, password and device name
                    // into one string, which is then Base64-encoded.
                    val strQRCode =
                        "http://transfer.example?wifi=$hotName&ip=$strIp&port=8222&os=1&uuid=${IdManager.getTranferId()}&pass=$hotPWD&name=${currectDevice?.name}"
                    val strBase64 = Base64Utils.encode(strQRCode.toByteArray())
                    // The adapter name is read back after 200 ms instead of right away, to allow
                    // for the setName change to take effect.
                    mBluetoothAdapter.setName(strBase64)
                    Task.delay(200).continueWith({
                        // Only a matching name plus a non-empty device name stops the timer; any
                        // other result leaves it to retry on the next one-second tick.
                        if (mBluetoothAdapter.name == strBase64 && !StringUtils.isEmpty(currectDevice?.name)) {
                            LogUtils.i(TAG, "strQRCode:success")
                            codeCancel()
                        } else {
                            LogUtils.i(TAG, "strQRCode:fail")
                        }
                    }, Task.BACKGROUND_EXECUTOR)

                }
            }
        }
    }

    override fun initListener() {
        // tvConnect stays disabled from initData until setWifiView enables it.
        tvConnect.setOnClickListener {
            intentDialogActivity()
            upLoadEvent("ARAD00100002", reportSuffix)
        }
        qRCodeView.setOnClickListener { intentQRCodeActivity() }
        ivRefresh.setOnClickListener {
            upLoadEvent("ARAD00100016", reportSuffix)
            // Clears the empty-poll count and sets the normal state, which hides the refresh bar.
            noDeviceCount = 0
            state = STATE_COMMON
            changeState()
        }
    }

    lateinit var mBluetoothAdapter: BluetoothAdapter
    var bluetoothMap = HashMap<String, BluetoothDevice>()
    /**
     * reportSuffix keeps "RCV" unless the caller passed a non-empty INTENT_SUFFIX.
     */
    override fun initData() {
        if (!StringUtils.isEmpty(intent.getStringExtra(INTENT_SUFFIX))) {
            reportSuffix = intent.getStringExtra(INTENT_SUFFIX)
        }
        tvConnect.isEnabled = false
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        BluetoothUtil.setDiscoverableTimeout(mBluetoothAdapter)

        LogUtils.i(TAG, "initData")
        // Polling starts with no delay and repeats every 1000 ms until onDestroy.
        timer.schedule(task, 0, 1000)

        tvFileCount.visibility = View.GONE
        // Removed again in onDestroy, so the listener lives exactly as long as this screen.
        SocketConnectApi.addConnectStatusLitener(connectStatusLitener)
        upLoadEvent("ARAD00100001", reportSuffix)
    }

    /**
     * Called up to five times by JoinTimerTask.
     */
    private fun socketJoin() {
        SocketConnectApi.updateMulticastWithNetChange(this)
    }

    /**
     * Called once the hotspot is up; it enables the invite button and gives the QR view the name
     * and password.
     */
    fun setWifiView(name: String, pwd: String) {
        tvConnect.isEnabled = true
        qRCodeView.setApName(name, pwd)
    }

    /**
     * Added to every uploaded event and passed on to child screens as INTENT_SUFFIX.
     */
    var reportSuffix = "RCV"

    /**
     * 同意连接跳转页面
     */
    fun toConnectActivity(channel: Int, autuBody: String, deviceId: String) {
        // Accepts the request first, then looks for the requester among the group members other
        // than this device. If the list is empty or has no member whose uuid equals deviceId, it
        // returns: the request is still accepted, but the screen stays. Otherwise it opens
        // FileConnectActivity with is_connect false, stores the user through fileModule and
        // finishes.
        LogUtil.i(TAG, "toConnectActivity:$channel   devicesId: $deviceId")
        SocketConnectApi.confirmConnect(channel, autuBody, deviceId, true)
        val groupMembers = UserTransUtil.getDeviceList(SocketConnectApi.getTransferGroupMembersNotSelf())
        LogUtil.i(
            TAG,
            "toConnectActivity1:listData:${JsonUtil.toJson(SocketConnectApi.getTransferGroupMembersNotSelf())}"
        )
        if (groupMembers.isEmpty()) {
            return
        }
        val connectUser = groupMembers.find { user -> user.uuid == deviceId } ?: return
        val uuid = if (intent.getBooleanExtra(VALUE_TRANSFER_SINGLE, true)) connectUser.uuid else ""
        startActivity(
            Intent(this, FileConnectActivity::class.java)
                .putExtra("ip_value", connectUser.ip)
                .putExtra("port_value", connectUser.port)
                .putExtra("name_value", connectUser.name)
                .putExtra("uuid_value", connectUser.uuid)
                .putExtra("is_connect", false)
                .putExtra(INTENT_SUFFIX, reportSuffix)
                .putExtra("trnasfer_uuid", uuid)
                .putExtra("hot_name", hotName)
                .putExtra("hot_psd", hotPWD)
                .putExtra(
                    "from_intent_value",
                    intent.getIntExtra("from_intent_value", 2)
                )
        )
        upLoadEvent("ARAD00100007", reportSuffix)
        CoreService.getInstance().fileModule.insertConnectUser(connectUser)
        finish()
    }

    /**
     * 刷新设备列表
     */
    private fun refreshDevices() {
        SocketConnectApi.getSelfDevice()
        // Runs on the timer thread every second.
        val newsData = UserTransUtil.getDeviceList(SocketConnectApi.getWifiAvaliableOtherDevices())
        if (newsData.isEmpty()) {
            // An empty poll only raises noDeviceCount; listData is replaced only by a non-empty
            // list, so an empty poll never clears devices already shown.
            noDeviceCount++
        } else {
            noDeviceCount = 0
            UserAvatarUtil.filterAvatarList(newsData, refreshListener)
        }
        // A list the same as the current one, or a finishing activity, skips the update. For
        // example, if A and B are shown and the poll returns A and B again, nothing changes on
        // screen.
        if (UserTransUtil.checkListSame(listData, newsData) || isFinishing) {
            //这人不是一毛一样吗
        } else {
            if (newsData.isNotEmpty()) {
                // Avatar paths arrive later through refreshListener, matched by uuid.
                UserAvatarUtil.filterAvatarList(newsData, refreshListener)
                listData = newsData
            }
            runOnUiThread {
                LogUtils.i(TAG, "filterAvatarList0:${JsonUtil.toJson(listData)}")
                if (listData.isNotEmpty()) {
                    userAdapter.setNewData(listData)
                    llReceiveUser.visibility = View.VISIBLE
                } else {
                    llReceiveUser.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Runs the list update on the UI thread. It finds the entry whose uuid equals id, stores the
     * avatar path and refreshes only that position.
     */
    private val refreshListener = object : UserAvatarUtil.RefreshListener {
        override fun onRefreshUser(id: String, avatarFilePath: String) {
            LogUtils.i(TAG, "filterAvatarList5:${JsonUtil.toJson(listData)} $id $avatarFilePath")
            if (isFinishing) {
                return
            }
            runOnUiThread {
                if (listData.isNotEmpty()) {
                    listData.forEachIndexed { position, model ->
                        if (model.uuid == id) {
                            model.avatarFilePath = avatarFilePath
                            userAdapter.setData(position, model)
                        }
                    }
                }
            }
        }
    }

    // STATE_COMMON 连接界面  STATE_NET 断网界面
    private fun changeState() {
        // Posted to the UI thread, so it may be called from any thread.
        runOnUiThread {
            if (state == STATE_COMMON) {
                llRefresh.visibility = View.GONE
            } else if (state == STATE_NET) {
                llRefresh.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        /**
         * These three request codes tell onActivityResult which child screen returned.
         */
        const val REQUEST_MORE = 200
        const val REQUEST_QRCODE = 300
        const val REQUEST_IOS = 400
        const val INTENT_SUFFIX = "intent_suffix"

        var STATE_COMMON = 1
        var STATE_NET = 2

        /**
         * This exact spelling is the extra key callers must use.
         */
        const val VALUE_TRANSFER_SINGLE = "trnasfer_single"
    }

    /**
     * Stops all three timers, removes the socket listener and unregisters the receiver;
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    override fun onDestroy() {
        super.onDestroy()
        codeCancel()
        joinCancel()
        timer.cancel()

        SocketConnectApi.removeConnectStatusLitener(connectStatusLitener)
        unregisterReceiver(myReceiver)
    }

    override fun onResume() {
        super.onResume()

        // Once a hotspot name has been received, a false result from
        // WifiApPermissionUtil.checkWifiAp on return to this screen shows a failure message and
        // closes it.
        if (!StringUtils.isEmpty(hotName) && !WifiApPermissionUtil.checkWifiAp(this)) {
            openWifiAPFail()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     *  开启定时刷新
     */
    fun joinTimerStart() {
        // Joins multicast at once only when from_intent_value is 2, 4 or 6; for other values the
        // first join comes from the timer.
        val intFrom = intent.getIntExtra("from_intent_value", 2)
        if (intFrom == 2) {
            SocketConnectApi.joinMulticast(this, 2)
        } else if (intFrom == 6) {
            SocketConnectApi.joinMulticast(this, 6)
        } else if (intFrom == 4) {
            SocketConnectApi.joinMulticast(this, 4)
        }
        // Cancelling first keeps only one join timer and resets joinCount.
        joinCancel()
        joinTask = JoinTimerTask()
        joinTimer = Timer()
        // Worked timing: socketJoin runs at 2, 7, 12, 17 and 22 s; the sixth tick, at 27 s, sees
        // joinCount 5 and cancels.
        joinTimer?.schedule(joinTask!!, 2000, 5000) // 2s之后开始执行，之后每5s执行一次
    }

    /**
     * Safe to call repeatedly: each part is cancelled only if present and then set to null.
     */
    private fun joinCancel() {
        joinTask?.let {
            it.cancel()
            joinTask = null
        }
        joinTimer?.let {
            it.cancel()
            it.purge()
            joinTimer = null
        }
        joinCount = 0
    }

    inner class JoinTimerTask : TimerTask() {
        override fun run() {
            if (joinCount < 5) {
                joinCount++
                socketJoin()
            } else {
                joinCancel()
            }
        }
    }

    /**
     * 停止生成二维码的定时任务
     */
    fun codeCancel() {
        // Called both from the UI thread and from Task.BACKGROUND_EXECUTOR inside CodeTask.
        codeTimer?.let {
            it.cancel()
            it.purge()
            codeTimer = null
        }
        codeTask?.let {
            it.cancel()
            codeTask = null
        }
    }

    /**
     * 开启热点失败时提示
     */
    fun openWifiAPFail() {
        // Shows a short failure message and closes the screen.
        ToastUtils.showShort(R.string.text_open_wifi_ap_fail)
        finish()
    }

    /**
     *  展示二维码页面
     */
    private fun intentQRCodeActivity() {
        // Opened for a result so that a QR-based connection can come back through REQUEST_QRCODE.
        val intent = Intent(this, QRCodeShowActivity::class.java)
        intent.putExtra("intent_ap_name", hotName)
        intent.putExtra("intent_password", hotPWD)
        startActivityForResult(intent, REQUEST_QRCODE)
    }

    /**
     *  展示邀请接收弹窗
     */
    private fun intentDialogActivity() {
        // The invite screen gets the hotspot credentials and the suffix; its result returns as
        // REQUEST_IOS.
        upLoadEvent("ARAD00100005", reportSuffix)
        val intent = Intent(this, InviteReceiveDialogActivity::class.java)
        intent.putExtra("intent_ap_name", hotName)
        intent.putExtra("intent_password", hotPWD)
        intent.putExtra(INTENT_SUFFIX, reportSuffix)
        startActivityForResult(intent, REQUEST_IOS)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // A back key-down uses the same teardown as the title back button and consumes the
                // event; event!! throws if event is null.
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    onTitleLeftTipPressed()
                    return true
                }
            }
            else -> {

            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
