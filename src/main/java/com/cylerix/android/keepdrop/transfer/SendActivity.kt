/*
 * Searches for receivers and starts a file transfer with the one the user picks, scans, or
 * accepts. A one-second timer runs refreshDevices. It merges same-network devices from
 * SocketConnectApi with Wi-Fi hotspot entries matched against names decoded from Bluetooth
 * discovery, then hands the list to findCenter. Tapping a user (clickUser), a QR result in
 * onActivityResult, or an incoming request on connectStatusLitener all end by starting
 * FileConnectActivity and finishing. When a hotspot must be joined first, apMap holds the target
 * and checkNet waits for it to become the current Wi-Fi. After REFRESH_NOUSER_MAX_COUNT empty
 * scans, state turns to STATE_NET and changeState swaps in the refresh panel.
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
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import bolts.Continuation
import bolts.Task
import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.qrcode.CaptureActivity
import com.cylerix.android.keepdrop.qrcode.PcCaptureActivity
import com.cylerix.android.keepdrop.receiver.NetWorkChangeReceiver
import com.cylerix.android.keepdrop.service.PcServerSwitch
import com.cylerix.android.keepdrop.service.WifiApSwitch
import com.cylerix.android.keepdrop.socket.business.OnConnectStatusLitener
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.ui.dialog.CommonLoadingDialog
import com.cylerix.android.keepdrop.util.Base64Utils
import com.cylerix.android.keepdrop.util.DialogUtils
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.NetUtils
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.SpanStringUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.cylerix.android.keepdrop.util.UserAvatarUtil
import com.cylerix.android.keepdrop.util.UserTransUtil
import com.cylerix.android.keepdrop.util.WifiApUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_send.*
import java.io.Serializable
import java.util.Timer
import java.util.TimerTask

class SendActivity : BaseActivity() {
    var strPortalContent: String = ""
    /**
     * Read from the "single_value" extra in initData and forwarded unchanged to every
     * FileConnectActivity launch.
     */
    var portalContent: PortalContentModel? = null
    /**
     * Set once the location permission is granted; until then refreshDevices skips the Wi-Fi scan,
     * so no hotspot entries appear.
     */
    var hasFileLocation = false
    /**
     * Drives the refresh task every second from initData until onDestroy cancels it; the task runs
     * on this Timer's own thread, not the UI thread.
     */
    private val timer = Timer()
    /**
     * Join timer, task and counter belong together: joinTimerStart creates them and joinCancel
     * clears all three, so at most one join run is active.
     */
    private var joinTimer: Timer? = null
    private var joinTask: TimerTask? = null
    private var joinCount = 0
    /**
     * Set after a successful hotspot join (REQUEST_HOT); the next refreshDevices that finds
     * same-network devices opens the first one and clears the flag.
     */
    var isAutoConnect = false
    /**
     * Polling timer for checkNet; apConnectCount counts its ticks and is reset each time a new
     * poll starts.
     */
    var apTimer = Timer()
    var apConnectCount = 0
    /**
     * Marks a pending hotspot join: the network receiver's Wi-Fi callback runs checkNet once when
     * this is true, then clears it.
     */
    var isWifiChange = false
    /**
     * STATE_COMMON shows the search animation and list; STATE_NET shows the refresh panel. Read by
     * changeState.
     */
    var state: Int = STATE_COMMON

    //个人页面信息
    var listData = ArrayList<DeviceUserModel>()

    //上报前缀
    var reportSuffix = "SND"

    //当前连接的ap wifi信息
    var apMap = HashMap<String, String>()
    /**
     * Hotspot users decoded from Bluetooth device names, keyed by model.wifi; mapTimeOutBluetooth
     * holds when each key was last seen. Both are accessed only while holding the lock on
     * mapBluetooth, because the receiver and the timer thread both touch them.
     */
    var mapBluetooth = HashMap<String, DeviceUserModel>()
    var mapTimeOutBluetooth = HashMap<String, Long>()
    /**
     * False until the user confirms the first connect dialog; after that tvConnect goes straight
     * to intentDialogActivity. It is set on confirm, whatever the invite screen later returns.
     */
    private var hasInAp = false

    /**
     * Empty override, so orientation requests made through this method have no effect on this
     * screen.
     */
    @Override
    override fun setRequestedOrientation(requestedOrientation: Int) {
    }

    /**
     * Turns off the hotspot and PC server and resets Bluetooth status before finishing; the back
     * key reuses this path.
     */
    @Override
    override fun onTitleLeftTipPressed() {
        WifiApSwitch.hotSpotOperation(false)
        PcServerSwitch.pcServerOperation(false)
        PortalTransUtil.resetBluetoothStatus()
        finish()
    }

    //网络状态改变广播
    private var netStateReceiver: NetWorkChangeReceiver? = null
    /**
     * Assigned in initView; the click listeners and the location request depend on it, so they
     * must not run before initView.
     */
    lateinit var rxPermissions: RxPermissions
    /**
     * Registers the connectivity receiver and the Bluetooth discovery receiver; onDestroy
     * unregisters both, so this must run exactly once per instance.
     */
    fun initBroad() {
        val intentFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        netStateReceiver = NetWorkChangeReceiver()
        registerReceiver(netStateReceiver, intentFilter)

        //蓝牙
        val intentFilter1 = IntentFilter()
        intentFilter1.addAction(BluetoothDevice.ACTION_FOUND) // 用BroadcastReceiver来取得搜索结果
        intentFilter1.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        registerReceiver(bluetoothReceiver, intentFilter1)
    }


    @Override
    protected override fun injectorCompontent() {
    }


    @Override
    protected override fun getLayoutResID(): Int {
        return R.layout.activity_send
    }


    /**
     * Order matters here: initBroad creates netStateReceiver before its Wi-Fi callback is attached
     * below, and rxPermissions is created before any listener can use it.
     */
    @Override
    protected override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.tip_search_receiver)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.rocket_backgroud))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.white))
        mPTitleBarView.setPageLeftBackDrawable(this@SendActivity, R.drawable.ic_return_org)
        StatusBarUtil.setStatusBlackFontAndBgColor(this@SendActivity, resources.getColor(R.color.rocket_backgroud))

        initBroad()

        // Only 1, 5 and 3 join a multicast group here; any other value joins none. A missing extra
        // defaults to 1.
        val trasnferFrom = intent.getIntExtra("from_intent_value", 1)
        if (trasnferFrom == 1) {
            SocketConnectApi.joinMulticast(this@SendActivity, 1)
        } else if (trasnferFrom == 5) {
            SocketConnectApi.joinMulticast(this@SendActivity, 5)
        } else if (trasnferFrom == 3) {
            SocketConnectApi.joinMulticast(this@SendActivity, 3)
        }
        // Discovery is started once here; bluetoothReceiver restarts it two seconds after every
        // finish, so it keeps cycling while the receiver is registered.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        mBluetoothAdapter.startDiscovery()
        if (netStateReceiver != null) {
            // Each Wi-Fi connect restarts the multicast join run. A hotspot join left pending by
            // clickUser or a QR result is completed here through checkNet.
            netStateReceiver!!.setOnWifiConnenct {
                if (isWifiChange) {
                    LogUtils.i(TAG, "isCheck")
                    checkNet()
                    closeCommonLoading()
                    isWifiChange = false
                }
                joinTimerStart()
            }
        }
        // Only a granted result shows the Wi-Fi name and enables hotspot scanning through
        // hasFileLocation; a denial leaves both off.
        rxPermissions = RxPermissions(this@SendActivity)
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe { aBoolean ->
            if (aBoolean!!) {
                setWifiView()
                hasFileLocation = true
            }
        }
        faAnim.startAnim()

        // state starts as STATE_COMMON, so this shows the animation and list and hides the refresh
        // panel.
        changeState()
    }


    /**
     * Posts to the UI thread because refreshDevices calls it from the timer thread. When Wi-Fi is
     * connected but the name comes back null, the label keeps its old text.
     */
    fun setWifiView() {
        runOnUiThread(Runnable {
            if (NetUtils.isWifiConnect()) {
                //更新WIFI
                val currentWifiName: String? = NetworkUtils.getCurrentWifiName(this@SendActivity)
                if (currentWifiName != null) {
                    tvWifiName.setText(currentWifiName)
                }
            } else {
                tvWifiName.setText(getString(R.string.tip_no_wifi))
            }
        })
    }

    /**
     * Switches the panel from the QR button to a name/password display for the hotspot returned by
     * the invite screen (REQUEST_IOS); a null value leaves that field unchanged.
     */
    private fun setWifiView(netName: String?, password: String?) {
        runOnUiThread(Runnable {
            tvQrCode.setVisibility(View.GONE)
            llWifiPassword.setVisibility(View.VISIBLE)
            if (netName != null) {
                tvWifiName.setText(netName)
            }
            if (password != null) {
                tvWifiPassword.setText(password)
            }
        })
    }


    @Override
    protected override fun initListener() {
        tvConnect.setOnClickListener(View.OnClickListener {
            tvConnectClick()
            upLoadEvent("ARAD00100002", reportSuffix)
        })
        tvQrCode.setOnClickListener(View.OnClickListener {
            upLoadEvent("ARAD00100008", reportSuffix)
            // Updates the Wi-Fi label only when location was granted, since the name lookup
            // depends on it.
            if (hasFileLocation) {
                setWifiView()
            }
            // Hides the first-run guide popup that initData may have shown.
            tvPopConnect.setVisibility(View.GONE)
            rxPermissions.request(Manifest.permission.CAMERA).subscribe { aBoolean ->
                if (aBoolean!!) {
                    CaptureActivity.startCaptureActivityForResult(this@SendActivity, reportSuffix, REQUEST_CAPTURE)
                }
            }
        })
        tvPcConnect.setOnClickListener(View.OnClickListener {
            rxPermissions.request(Manifest.permission.CAMERA).subscribe { aBoolean ->
                if (aBoolean!!) {
                    PcCaptureActivity.startPcCaptureActivityForResult(this@SendActivity, reportSuffix, REQUEST_PC_CAPTURE)
                }
            }
        })
        // Resets noDeviceCount and reportRefresh so the timer task scans again and can report a
        // later timeout; hasRefresh makes the next STATE_NET show sendRefreshView instead of
        // tvRefreshPromp.
        ivRefresh.setOnClickListener(View.OnClickListener { //点击刷新按钮
            upLoadEvent("ARAD00100016", reportSuffix)
            tvPopConnect.setVisibility(View.GONE)
            noDeviceCount = 0
            reportRefresh = false
            state = STATE_COMMON
            hasRefresh = true
            changeState()
        })
    }

    /**
     * FUNCTION :连接操作
     */
    private fun tvConnectClick() {
        // The first tap asks for confirmation and, on confirm, opens InviteDialogActivity for
        // REQUEST_IOS. Its result fills tvWifiName and tvWifiPassword, which intentDialogActivity
        // later sends on.
        if (!hasInAp) {
            upLoadEvent("ARAD00100003", reportSuffix)
            DialogUtils.getCustomDialog(this@SendActivity, getString(R.string.tip_connect_ios_confirm),
                    R.string.tip_connect_ios_review, R.string.text_confirm, R.string.text_cancel,
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        upLoadEvent("ARAD00100004", reportSuffix)
                        hasInAp = true
                        startActivityForResult(Intent(this@SendActivity, InviteDialogActivity::class.java)
                                .putExtra(INTENT_SUFFIX, reportSuffix).putExtra("from_intent_value",
                                        getIntent().getIntExtra("from_intent_value", 1)), REQUEST_IOS)
                    },
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                    }).show()
        } else {
            intentDialogActivity()
        }
    }

    /**
     * A non-empty INTENT_SUFFIX extra replaces the default reportSuffix used by every upLoadEvent
     * call. The refresh timer starts here, with its first tick at once.
     */
    @Override
    protected override fun initData() {
        LogUtils.i(TAG, "initData:")

        if (!StringUtils.isEmpty(intent.getStringExtra(INTENT_SUFFIX))) {
            reportSuffix = intent.getStringExtra(INTENT_SUFFIX)
        }
        if (intent.getSerializableExtra("single_value") != null) {
            portalContent = intent.getSerializableExtra("single_value") as PortalContentModel
        }

        setWifiView()
        timer.schedule(task, 0, 1000)
        //非局域网访问的引导
        if (SPHelper.getInstance().getBoolean("show_qrcode_connect", true)) {
            SPHelper.getInstance().setBoolean("show_qrcode_connect", false)
            tvPopConnect.setVisibility(View.VISIBLE)
        }
        // Shows the file count only for a non-zero count; a count of 3, for example, is formatted
        // into tip_file_num with "3" highlighted in R.color.t3.
        if (portalContent != null) {
            if (portalContent!!.fileCount != 0) {
                val str_file_num = portalContent!!.fileCount.toString()
                val formatStr = String.format(getString(R.string.tip_file_num), str_file_num)
                val formatSpanStr = SpanStringUtil.highlight(formatStr, str_file_num, R.color.t3)
                tvFileCount.setText(formatSpanStr)
                tvFileCount.setVisibility(View.VISIBLE)
            } else {
                tvFileCount.setVisibility(View.GONE)
            }
        } else {
            tvFileCount.setVisibility(View.GONE)
        }
        // Incoming connect requests reach connectStatusLitener from here on; onDestroy removes it.
        SocketConnectApi.addConnectStatusLitener(connectStatusLitener)
        upLoadEvent("ARAD00100001", reportSuffix)
    }

    //加组播
    inner class JoinTimerTask : TimerTask() {
        /**
         * Trace from a fresh start: ticks at 0 to 4 s call socketJoin and raise joinCount to 5;
         * the tick at 5 s calls joinCancel, which stops the timer and resets the count. That gives
         * five multicast updates per start.
         */
        @Override
        override fun run() {
            if (joinCount >= 5) {
                joinCancel()
            } else {
                joinCount++
                socketJoin()
            }
        }
    }

    private fun socketJoin() {
        SocketConnectApi.updateMulticastWithNetChange(this@SendActivity)
    }

    /**
     * Cancels any running join first, so calling this again restarts the five-tick run from zero
     * instead of adding a second timer.
     */
    fun joinTimerStart() {
        joinCancel()
        joinTask = JoinTimerTask()
        joinTimer = Timer()
        joinTimer!!.schedule(joinTask, 0, 1000)
    }

    /**
     * Safe to call when nothing is scheduled; it also runs from inside JoinTimerTask on the
     * timer's own thread.
     */
    private fun joinCancel() {
        if (joinTask != null) {
            joinTask!!.cancel()
            joinTask = null
        }
        if (joinTimer != null) {
            joinTimer!!.cancel()
            joinTimer!!.purge()
            joinTimer = null
        }
        joinCount = 0
    }

    /**
     * Connects only when apMap has a target Wi-Fi name and the current network name is non-empty.
     * A match connects at once. Otherwise the search UI resets and a one-second poll waits for the
     * phone to reach that network.
     */
    fun checkNet() {
        var strWifiNet = NetUtils.subNetString(NetworkUtils.getCurrentWifiName(this@SendActivity))
        setWifiView()
        LogUtils.i(TAG, "onActivityResult1:" + apMap["wifi"] + " " + strWifiNet)
        if (!StringUtils.isEmpty(apMap["wifi"]) && !StringUtils.isEmpty(strWifiNet)) {
            if (apMap["wifi"] == strWifiNet) {
                connectAp(apMap)
            } else {
                tvPopConnect.setVisibility(View.GONE)
                noDeviceCount = 0
                state = STATE_COMMON
                changeState()
                apConnectCount = 0
                // A cancelled java.util.Timer cannot schedule again, so a fresh Timer replaces the
                // old one and any earlier poll stops.
                apTimer.cancel()
                apTimer = Timer()
                val task1 = object : TimerTask() {
                    @Override
                    override fun run() {
                        // This poll compares the raw getWifiName result, while the first
                        // comparison above uses subNetString of getCurrentWifiName.
                        var wifiName = NetworkUtils.getWifiName(this@SendActivity)
                        if (TextUtils.isEmpty(wifiName)) {
                            wifiName = ""
                        }
                        strWifiNet = wifiName
                        if (apMap["wifi"] == strWifiNet) {
                            runOnUiThread(Runnable {
                                setWifiView()
                                connectAp(apMap)
                            })
                            apTimer.cancel()
                        }
                        apConnectCount++
                        if (apConnectCount > 15) {
                            apConnectCount = 0
                            apTimer.cancel()
                            apMap.clear()
                            runOnUiThread(Runnable { ToastUtils.showShort(R.string.tip_reload) })
                        }
                    }
                }
                apTimer.schedule(task1, 0, 1000)
            }
        }
    }

    /**
     * Does nothing when the map has no uuid. A "port" value that is not numeric makes parseInt
     * throw NumberFormatException. Unlike activeConnectActivity, trnasfer_uuid is always the map's
     * uuid.
     */
    fun connectAp(map: HashMap<String, String>) {
        LogUtils.i(TAG, "connectAp:" + map.get("uuid"))
        if (!StringUtils.isEmpty(map.get("uuid"))) {
            startActivity(Intent(this@SendActivity, FileConnectActivity::class.java)
                    .putExtra("ip_value", map.get("ip"))
                    .putExtra("port_value", if (map.get("port") != null) Integer.valueOf(Integer.parseInt(map.get("port"))) else null)
                    .putExtra("name_value", if (map.get("name") != null) map.get("name") else "")
                    .putExtra("uuid_value", map.get("uuid"))
                    .putExtra("is_connect", true)
                    .putExtra(INTENT_SUFFIX, reportSuffix)
                    .putExtra("from_intent_value", getIntent().getIntExtra("from_intent_value", 1))
                    .putExtra("trnasfer_uuid", map.get("uuid"))
                    .putExtra("single_value", portalContent))
            upLoadEvent("ARAD00100007", reportSuffix)
            finish()
        }
    }

    //点击用户操作
    private var clickUser = { model:DeviceUserModel ->
        LogUtils.i(TAG, "clickUser:" + model.name + " " + model.ip + " " + model.wifi + "  uuid:" + model.uuid)
        if (!StringUtils.isEmpty(model.wifi)) {//ap相关
            if (!StringUtils.isEmpty(model.uuid)) {
                showCommonLoading()
                // On success the multicast join restarts and apMap takes the model's fields. If
                // the phone is already on that network, checkNet runs after a 2 s delay on the UI
                // thread; otherwise isWifiChange defers it to the Wi-Fi callback. On failure,
                // Wi-Fi settings open with request code 100, which onActivityResult does not
                // handle.
                WifiApUtil.connectWifiApByNameAndPwd(this@SendActivity, model.wifi, model.pass, object : WifiApUtil.CallBack {
                    override fun connnectResult(isSuccess: Boolean) {
                        if (isSuccess) {
                            //重新开启组播
                            joinTimerStart()
                            val strWifiNet: String = NetUtils.subNetString(NetworkUtils.getCurrentWifiName(this@SendActivity))
                            LogUtils.i(TAG, "clickUser:" + model.uuid + " " + strWifiNet)
                            apMap = UserTransUtil.modelToMap(model) as HashMap<String, String>
                            if (!StringUtils.isEmpty(strWifiNet) && model.wifi == strWifiNet) {
                                Task.delay(2000).continueWith(Continuation<Void?, Void?> {
                                    closeCommonLoading()
                                    checkNet()
                                    null
                                }, Task.UI_THREAD_EXECUTOR)
                            } else {
                                LogUtils.i(TAG, "clickUser1:" + model.wifi + " " + strWifiNet)
                                // Not on it yet: let the network callback run checkNet once
                                // Wi-Fi connects.
                                isWifiChange = true
                            }
                        } else {
                            runOnUiThread { closeCommonLoading() }
                            startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), 100)
                        }
                    }
                })
            } else {
                startActivityForResult(Intent(this@SendActivity, QRCodeConnectActivity::class.java)
                        .putExtra("intent_hot_name", model.name), REQUEST_HOT)
            }
        } else if (!StringUtils.isEmpty(model.uuid)) {
            activeConnectActivity(model)
        } else {
            startActivityForResult(Intent(this@SendActivity, QRCodeConnectActivity::class.java)
                    .putExtra("intent_hot_name", model.name), REQUEST_HOT)
        }
    }

    /**
     * When the VALUE_TRANSFER_SINGLE extra is false, trnasfer_uuid is sent empty; it defaults to
     * true. The user is stored as a recent connection only when both name and uuid are non-empty.
     */
    fun activeConnectActivity(userModel: DeviceUserModel) {
        val transfer_uuid = if (intent.getBooleanExtra(VALUE_TRANSFER_SINGLE, true)) userModel.uuid else ""
        startActivity(Intent(this@SendActivity, FileConnectActivity::class.java)
                .putExtra("ip_value", userModel.ip)
                .putExtra("port_value", userModel.port)
                .putExtra("name_value", userModel.name)
                .putExtra("uuid_value", userModel.uuid)
                .putExtra("is_connect", true)
                .putExtra(INTENT_SUFFIX, reportSuffix)
                .putExtra("from_intent_value", getIntent().getIntExtra("from_intent_value", 1))
                .putExtra("trnasfer_uuid", transfer_uuid)
                .putExtra("single_value", portalContent))
        upLoadEvent("ARAD00100007", reportSuffix)
        if (!StringUtils.isEmpty(userModel.name) && !StringUtils.isEmpty(userModel.uuid)) {
            CoreService.getInstance().getFileModule().insertConnectUser(userModel)
        }
        finish()
    }

    /**
     * Ignores its list argument and sends the whole listData as JSON; the user picked there comes
     * back through REQUEST_MORE and runs clickUser.
     */
    private var clickMore = { list:List<DeviceUserModel> ->
        startActivityForResult(Intent(this@SendActivity, ConnectUserDialogActivity::class.java)
                .putExtra("intent_user_list", JsonUtil.toJson(listData)), REQUEST_MORE)
    }

    /**
     * Requests arrive off the UI thread and are handled in runOnUiThread. With
     * "connect_before_agree" off (the default), a request is accepted at once; with it on, a
     * dialog asks first, and cancel sends confirmConnect with false.
     */
    private val connectStatusLitener = object : OnConnectStatusLitener {
        @Override
        override fun onDisConnected(devicesId: String) {
            LogUtil.i(TAG, "onDisConnected:" + devicesId)
        }

        @Override
        override fun onReceiveConnectRequest(channel: Int, autuBody: String, deviceId: String) {
            runOnUiThread(Runnable {
                LogUtil.i(TAG, "onConnected:" + deviceId)
                if (!SPHelper.getInstance().getBoolean("connect_before_agree", false)) {
                    toConnectActivity(channel, autuBody, deviceId)
                    upLoadEvent("ARAD00100011", reportSuffix)
                } else {
                    upLoadEvent("ARAD00100012", reportSuffix)
                    val customDialog = DialogUtils.getCustomDialog(this@SendActivity, getString(R.string.tip_connecting_confirm),
                            getString(R.string.text_tip), R.string.text_confirm, R.string.text_cancel,
                            DialogInterface.OnClickListener { dialog, which ->
                                if (!isFinishing) {
                                    dialog.dismiss()
                                    toConnectActivity(channel, autuBody, deviceId)
                                    upLoadEvent("ARAD00100013", reportSuffix)
                                }
                            },
                            DialogInterface.OnClickListener { dialog, which ->
                                if (!isFinishing) {
                                    dialog.dismiss()
                                    SocketConnectApi.confirmConnect(channel, autuBody, deviceId, false)
                                    upLoadEvent("ARAD00100014", reportSuffix)
                                }
                            })
                    // Outside touches cannot dismiss the dialog, so the request is always answered
                    // through one of the two buttons.
                    customDialog.setCanceledOnTouchOutside(false)
                    customDialog.show()
                }
            })
        }
    }

    /**
     * Acts only when deviceId matches a uuid in listData; otherwise the request gets no reply
     * here. It sends is_connect false because this side is answering a request, not starting one.
     */
    fun toConnectActivity(channel: Int, autuBody: String, deviceId: String) {
        if (!listData.isEmpty()) {
            val model: DeviceUserModel? = listData.firstOrNull{ it.uuid == deviceId }
            if (model != null) {
                SocketConnectApi.confirmConnect(channel, autuBody, deviceId, true)
                val transfer_uuid = if (intent.getBooleanExtra(VALUE_TRANSFER_SINGLE, true)) model.uuid else ""
                startActivity(Intent(this@SendActivity, FileConnectActivity::class.java)
                        .putExtra("ip_value", model.ip)
                        .putExtra("port_value", model.port)
                        .putExtra("name_value", model.name)
                        .putExtra("uuid_value", model.uuid)
                        .putExtra("is_connect", false)
                        .putExtra(INTENT_SUFFIX, reportSuffix)
                        .putExtra("from_intent_value", getIntent().getIntExtra("from_intent_value", 1))
                        .putExtra("trnasfer_uuid", transfer_uuid)
                        .putExtra("single_value", portalContent as Serializable?))
                upLoadEvent("ARAD00100007", reportSuffix)
                CoreService.getInstance().getFileModule().insertConnectUser(model)
                finish()
            }
        }
    }

    /**
     * Runs on the timer thread. Once noDeviceCount reaches the limit, each tick keeps STATE_NET
     * and no longer scans, until the refresh button resets the count. The timeout event is
     * reported once per refresh.
     */
    private val task: TimerTask = object : TimerTask() {
        @Override
        override fun run() {
            if (noDeviceCount >= REFRESH_NOUSER_MAX_COUNT) {
                state = STATE_NET
                changeState()
                if (!reportRefresh) {
                    upLoadEvent("ARAD00100015", reportSuffix)
                    reportRefresh = true
                }
            } else {
                refreshDevices()
            }
        }
    }

    /**
     * Consecutive scans that found nobody; any non-empty scan resets it to 0. For example, twenty
     * empty one-second scans in a row switch to STATE_NET on the next tick.
     */
    var noDeviceCount = 0
    /**
     * Called when an avatar is ready; stores the path on the matching listData entry and redraws
     * it on the UI thread. Unknown uuids and a finishing activity are ignored.
     */
    private val refreshListener = object : UserAvatarUtil.RefreshListener {
        @Override
        public override fun onRefreshUser(uuid: String, avatarFilePath: String) {
            if (isFinishing) {
                return
            }
            if (!listData.isEmpty()) {
                val model = listData.firstOrNull { it.uuid == uuid }
                if (model != null) {
                    model.avatarFilePath = avatarFilePath
                    runOnUiThread {
                        findCenter.updateAvatar(uuid, avatarFilePath)
                    }
                }
            }
        }
    }

    /**
     * Called every second from the timer thread. Stale Bluetooth entries are pruned first, so
     * hotspot entries come only from names seen within MAX_AP_TIME_OUT. Same-network devices are
     * placed before hotspot ones.
     */
    private fun refreshDevices() {
        setWifiView()
        filterBluetooth()
        //正向逻辑勿动
        val currectDevice: com.cylerix.android.keepdrop.data.socket.SocketBroadcast =
                SocketConnectApi.getSelfDevice() //自身设备
        val deviceList: List<DeviceUserModel> = UserTransUtil.getDeviceList(SocketConnectApi.getWifiAvaliableOtherDevices()) //同网段设备
        var apList: List<DeviceUserModel> = ArrayList()
        if (hasFileLocation) {
            val wifiList = NetUtils.getWifiList()
            apList = synchronized(mapBluetooth) { UserTransUtil.getDeviceListByAp(wifiList, mapBluetooth) } //wifi设备
        }
        val newList: MutableList<DeviceUserModel> = ArrayList()
        if (!deviceList.isEmpty()) {
            if (isAutoConnect) {
                // Auto-connect takes the first same-network device and finishes the activity; the
                // rest of this pass still runs.
                val first: DeviceUserModel = deviceList[0]
                activeConnectActivity(first)
                isAutoConnect = false
            }
            UserAvatarUtil.filterAvatarList(deviceList, refreshListener)
            newList.addAll(deviceList)
        }
        if (!apList.isEmpty()) {
            newList.addAll(apList)
        }
        if (newList.isEmpty()) {
            noDeviceCount++
        } else {
            noDeviceCount = 0
        }
        // listData is only changed on the UI thread. An unchanged list skips the redraw, and a
        // finishing activity leaves the list alone.
        runOnUiThread {
            //比较
            if (UserTransUtil.checkListSame(listData, newList)) {
                return@runOnUiThread
            }
            if (!isFinishing) {
                listData.clear()
            } else {
                return@runOnUiThread
            }
            if (!newList.isEmpty()) {
                if (!deviceList.isEmpty()) {
                    UserAvatarUtil.filterAvatarList(deviceList, refreshListener)
                }
                listData.addAll(newList)
            }
            findCenter.setData(currectDevice.name, listData, clickUser, clickMore)
        }
    }

    /**
     * Any result other than RESULT_OK is dropped before the request code is checked, including the
     * Wi-Fi settings return.
     */
    @Override
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_MORE -> if (data != null) {
                val userModel: Serializable? = data.getSerializableExtra("result_user")
                if (userModel != null) {
                    clickUser.invoke(userModel as DeviceUserModel)
                }
            }
            // A successful hotspot join clears the list and arms isAutoConnect, so the next scan
            // that sees a same-network device connects to it. A failed join may ask to open the QR
            // scanner instead.
            REQUEST_HOT -> {
                var isSuccess = false
                if (data != null) {
                    isSuccess = data.getBooleanExtra("result_isconnect_success", false)
                }
                LogUtils.i(TAG, "onActivityResult:isSuccess:  $isSuccess")
                if (isSuccess) {
                    setWifiView()
                    isAutoConnect = true
                    listData.clear()
                    joinTimerStart()
                } else {
                    var hasDAM = false
                    if (data != null) {
                        hasDAM = data.getBooleanExtra("result_open_capture", false)
                    }
                    if (hasDAM) {
                        CaptureActivity.startCaptureActivityForResult(this@SendActivity, reportSuffix, REQUEST_CAPTURE)
                    }
                }
            }
            // A scan returns either a device map ("result_map") or a PC id ("result_cid"); the map
            // takes priority. For a map whose "os" is not "1", the uuid must already be in
            // listData to connect; otherwise the invite flow starts. The "!!" throws when the map
            // has no "uuid".
            REQUEST_CAPTURE -> {
                var hasAP: HashMap<*, *>? = null
                if (data != null) {
                    hasAP = data.getSerializableExtra("result_map") as HashMap<*, *>?
                }
                var pcCid: String? = ""
                if (data != null) {
                    pcCid = data.getStringExtra("result_cid")
                }
                if (hasAP != null) {
                    apMap = hasAP as HashMap<String, String>
                    joinTimerStart()
                    val strWifiNet:String? = NetUtils.subNetString(NetworkUtils.getCurrentWifiName(this@SendActivity))
                    LogUtils.i(TAG, "onActivityResult:" + JsonUtil.toJson(apMap) + " " + strWifiNet)
                    if (apMap["os"] != "1") {
                        val userData: String? = UserTransUtil.getUserAvater(listData, apMap["uuid"]!!)
                        if (userData != null) {
                            connectAp(apMap)
                            upLoadEvent("ARAD00100010", reportSuffix)
                        } else {
                            tvConnectClick()
                        }
                    } else {
                        // Same wait as in clickUser: a 2 s delay then checkNet if already on the
                        // scanned network, otherwise defer to the Wi-Fi callback through
                        // isWifiChange.
                        showCommonLoading()
                        if (!StringUtils.isEmpty(strWifiNet) && apMap["wifi"] == strWifiNet) {
                            Task.delay(2000).continueWith(Continuation<Void?, Void?> {
                                closeCommonLoading()
                                upLoadEvent("ARAD00100010", reportSuffix)
                                checkNet()
                                null
                            }, Task.UI_THREAD_EXECUTOR)
                        } else {
                            isWifiChange = true
                        }
                    }
                } else if (!StringUtils.isEmpty(pcCid)) { //pc
                    // The PC path always sends from_intent_value 7, whatever this screen was
                    // opened with.
                    startActivity(Intent(this@SendActivity, FilePcConnectActivity::class.java)
                            .putExtra("from_intent_value", 7)
                            .putExtra("cid_value", pcCid))
                    finish()
                }
            }
            REQUEST_IOS -> {
                var apName: String? = null
                var password: String? = null
                if (data != null) {
                    apName = data.getStringExtra("result_ap_name")
                    password = data.getStringExtra("result_password")
                }
                if (!StringUtils.isEmpty(apName)) {
                    setWifiView(apName, password)
                }
            }
            // After the invite dialog confirms completion, the transfer screen opens without ip,
            // port or uuid extras and with is_connect false.
            REQUEST_HASAP_IOS -> {
                var isRealFinish = false
                if (data != null) {
                    isRealFinish = data.getBooleanExtra("result_isfinish", false)
                }
                if (isRealFinish) { //弹框完成
                    startActivity(Intent(this@SendActivity, FileConnectActivity::class.java)
                            .putExtra("is_connect", false)
                            .putExtra(INTENT_SUFFIX, reportSuffix)
                            .putExtra("from_intent_value", getIntent().getIntExtra("from_intent_value", 1))
                            .putExtra("single_value", portalContent))
                    upLoadEvent("ARAD00100007", reportSuffix)
                    finish()
                }
            }
            REQUEST_PC_CAPTURE -> {
                var et: Boolean? = false
                if (data != null) {
                    et = data.getBooleanExtra("result_finish", false)
                }
                if (et != null) {
                    if (et) {
                        finish()
                    }
                }
            }
            else -> return
        }
    }

    /**
     * Posted to the UI thread because the timer task calls it. Other state values change nothing.
     * In STATE_NET, hasRefresh picks the variant: tvRefreshPromp before any refresh tap,
     * sendRefreshView after one.
     */
    private fun changeState() {
        runOnUiThread(Runnable {
            if (state == STATE_COMMON) {
                faAnim.setVisibility(View.VISIBLE)
                findCenter.setVisibility(View.VISIBLE)
                llRefresh.setVisibility(View.GONE)
            } else if (state == STATE_NET) {
                faAnim.setVisibility(View.GONE)
                findCenter.setVisibility(View.GONE)
                llRefresh.setVisibility(View.VISIBLE)
                if (hasRefresh) {
                    tvRefreshPromp.setVisibility(View.GONE)
                    sendRefreshView.setVisibility(View.VISIBLE)
                } else {
                    tvRefreshPromp.setVisibility(View.VISIBLE)
                    sendRefreshView.setVisibility(View.GONE)
                }
            }
        })
    }

    @Override
    protected override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        apTimer.cancel()
        // Stops the timers and removes the status listener before unregistering the two receivers
        // registered in initBroad.
        joinCancel()
        SocketConnectApi.removeConnectStatusLitener(connectStatusLitener)
        if (netStateReceiver != null) {
            unregisterReceiver(netStateReceiver)
        }
        unregisterReceiver(bluetoothReceiver)
    }

    //loading
    var loadingDialog: CommonLoadingDialog? = null
    /**
     * Reuses the dialog instance until closeCommonLoading drops it.
     */
    fun showCommonLoading() {
        if (loadingDialog == null) {
            loadingDialog = CommonLoadingDialog()
        }
        loadingDialog!!.show(getSupportFragmentManager(), "")
    }

    /**
     * dismissAllowingStateLoss lets this run after the instance state is saved. The reference is
     * cleared even when finishing, so the next show builds a new dialog.
     */
    fun closeCommonLoading() {
        if (!isFinishing) {
            if (loadingDialog != null && loadingDialog!!.isVisible()) {
                loadingDialog!!.dismissAllowingStateLoss()
            }
        }
        loadingDialog = null
    }

    /**
     * Sends whatever the hotspot name and password fields show; they hold the invite screen's
     * values only after REQUEST_IOS has returned them.
     */
    private fun intentDialogActivity() {
        upLoadEvent("ARAD00100005", reportSuffix)
        val intent = Intent(this@SendActivity, InviteReceiveDialogActivity::class.java)
        intent.putExtra("intent_ap_name", tvWifiName.getText().toString())
        intent.putExtra("intent_password", tvWifiPassword.getText().toString())
        intent.putExtra(INTENT_SUFFIX, reportSuffix)
        startActivityForResult(intent, REQUEST_HASAP_IOS)
    }

    /**
     * Found devices with a non-empty name go to receiveBluetooth; the bond-state branches do
     * nothing. When discovery finishes, it restarts after 2 s on the UI thread.
     */
    private val bluetoothReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @Override
        override fun onReceive(context: Context?, intent: Intent) {
            val action: String? = intent.getAction()
            if (BluetoothDevice.ACTION_FOUND == action) { // 发现设备
                val device: BluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                if (!StringUtils.isEmpty(device.getName())) {
                    receiveBluetooth(device.getName())
                }
                when (device.getBondState()) {
                    BluetoothDevice.BOND_BONDED -> {}
                    BluetoothDevice.BOND_NONE -> {}
                    else -> {}
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) { // 搜索结束
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery()
                }
                Task.delay(2000).continueWith(Continuation<Void?, Void?> {
                    mBluetoothAdapter.startDiscovery()
                    null
                }, Task.UI_THREAD_EXECUTOR)
            }
        }
    }

    /**
     * Treats the device name as Base64. Only a UTF-8 result containing the marker text is parsed
     * into a user, stored under its wifi key with the current time. A repeat sighting overwrites
     * the entry and refreshes its time. Decode or parse errors are dropped silently.
     */
    fun receiveBluetooth(bluetooth: String) {
        if (!StringUtils.isEmpty(bluetooth)) {
            try {
                val base64Result = String(Base64Utils.decode(bluetooth), Charsets.UTF_8)
                if (!StringUtils.isEmpty(base64Result) && base64Result.contains("http://transfer.example?")) {
                    val froms = intent.getIntExtra("from_intent_value", 1)
                    val model = UserTransUtil.stringToUserModel(base64Result, froms)
                    synchronized(mapBluetooth) {
                        mapBluetooth[model.wifi] = model
                        mapTimeOutBluetooth[model.wifi] = System.currentTimeMillis()
                    }
                    LogUtils.i(TAG, "receiveBluetooth:${model.uuid}   ||  ${model.wifi} ")
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Keys are collected first and removed afterwards, so neither map changes while it is
     * iterated. The test is strict: an entry seen at t=0 survives a check at 20000 ms and is
     * removed at 20001 ms.
     */
    private fun filterBluetooth() {
        val nowTime = System.currentTimeMillis()
        val overList: MutableSet<String> = HashSet<String>()
        synchronized(mapBluetooth) {
            for (entry in mapTimeOutBluetooth.entries) {
                if (nowTime - entry.value > MAX_AP_TIME_OUT) {
                    overList.add(entry.key)
                }
            }
            if (!overList.isEmpty()) {
                for (key in overList) {
                    mapTimeOutBluetooth.remove(key)
                    mapBluetooth.remove(key)
                }
            }
        }
    }

    /**
     * Set in initView; the discovery receiver depends on it, which is safe because the receiver is
     * registered in initView too.
     */
    lateinit var mBluetoothAdapter: BluetoothAdapter
    private var hasRefresh = false
    private var reportRefresh = false

    /**
     * Only the ACTION_DOWN of the back key is taken over, and it runs the same teardown as the
     * title back button. "!!" assumes the event is not null.
     */
    @Override
    public override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) { //根据返回键的事件来处理
            if (event!!.getAction() == KeyEvent.ACTION_DOWN) {
                onTitleLeftTipPressed()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        const val VALUE_TRANSFER_SINGLE = "trnasfer_single"
        const val INTENT_SUFFIX = "intent_suffix"
        const val REQUEST_MORE = 200
        const val REQUEST_CAPTURE = 300
        const val REQUEST_HOT = 400
        const val REQUEST_IOS = 500
        const val REQUEST_HASAP_IOS = 600
        const val REQUEST_PC_CAPTURE = 700
        /**
         * Counted in refresh ticks, so about twenty seconds of empty scans at the one-second
         * period.
         */
        const val REFRESH_NOUSER_MAX_COUNT = 20
        const val CONNECT_AP_MAX_COUNT = 15
        /**
         * Milliseconds a Bluetooth sighting stays valid in filterBluetooth.
         */
        const val MAX_AP_TIME_OUT = 20000

        var STATE_COMMON = 1

        var STATE_NET = 2
    }
}
