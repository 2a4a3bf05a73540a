/*
 * Sets up a phone hotspot, shows how to join it as a QR code and as text, and serves files to
 * clients over a small socket server once the hotspot is up. initData registers MyReceiver, draws
 * the QR code and asks WifiApSwitch to open the hotspot. The result comes back as a broadcast, and
 * its state decides whether the server starts or the screen closes. On Android O and later,
 * another path uses startLocalOnlyHotspot and reads the SSID and key from the reservation; older
 * paths poll WifiApUtil.checkWifiAp through Counter, or read the hotspot configuration by
 * reflection after the system tether page returns. Every path that succeeds starts
 * HttpServerThread, which shares serverSocket and the volatile run flag with onDestroy, so leaving
 * the screen stops accepting connections and turns the hotspot off.
 */
package com.cylerix.android.keepdrop.invitation

import android.Manifest
import android.annotation.SuppressLint
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.constant.SocketContants
import com.cylerix.android.keepdrop.qrcode.QRCodeUtil
import com.cylerix.android.keepdrop.service.WifiApSwitch
import com.cylerix.android.keepdrop.socket.Request
import com.cylerix.android.keepdrop.socket.Response
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.ui.dialog.CreateWifiApLoadingDialog
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog
import com.cylerix.android.keepdrop.util.ApUtil
import com.cylerix.android.keepdrop.util.GpsUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.cylerix.android.keepdrop.util.WifiApUtil
import com.blankj.utilcode.util.PermissionUtils
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_wifi_share.*

import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.net.ServerSocket
import java.net.Socket

class WifiShareActivity : BaseActivity() {
    /**
     * Created in init so it exists before initBroad registers it; onDestroy unregisters this same
     * instance.
     */
    lateinit var myReceiver: MyReceiver
    /**
     * Created in initData; Counter, the delayed second hotspot attempt and the local-only hotspot
     * callbacks all run on it.
     */
    var handler: Handler? = null
    /**
     * The Counter currently being polled, kept so onDestroy can remove its pending callback.
     */
    var counter: Counter? = null
    var reserva: WifiManager.LocalOnlyHotspotReservation? = null
    /**
     * Written by HttpServerThread on its own thread and closed by onDestroy, which makes a pending
     * accept() fail.
     */
    var serverSocket: ServerSocket? = null
    var wifiApAdmin: WifiApUtil? = null
    var intentFilter: IntentFilter? = null
    /**
     * Set to false only when initWifiApGreaterThanEight finds a hotspot already running and closes
     * the screen.
     */
    var isNeedOpenWifi = true
    /**
     * SSID passed to startWifiAp in openWifiAP; initWifiPermisson fills it with a generated name
     * below O.
     */
    var wifiName = ""
    var loadingDialog: CreateWifiApLoadingDialog? = null
    var goSettingsDialog: ShareCommonDialog? = null
    var openGpsDialog: ShareCommonDialog? = null
    var opeWifiDialog: ShareCommonDialog? = null
    /**
     * Read on every pass of the HttpServerThread loop; volatile so the server thread sees
     * onDestroy clearing it.
     */
    @Volatile
    var run = true

    /**
     * Request codes matched in onActivityResult, one for each settings screen this activity
     * launches for a result.
     */
    companion object {
        const val REQUEST_GPS_CODE = 100
        const val REQUEST_SYSTEM_CANWRITE_CODE = 200
        const val REQUEST_SYSTEM_WIFIAP_PAGE_CODE = 300
    }

    init {
        myReceiver = MyReceiver()
    }

    /**
     * The receiver is registered as not exported, so only this app or the system can reach
     * MyReceiver. initData calls this before asking WifiApSwitch for the hotspot, so the reply
     * broadcast is not missed.
     */
    fun initBroad() {
        intentFilter = IntentFilter()
        intentFilter?.addAction("WIFIAP_ACTION")
        ContextCompat.registerReceiver(this, myReceiver, intentFilter!!, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Shown when the location permission was refused and no further prompting is allowed. Either
     * button ends the screen; the confirm button first opens this app's system details page.
     */
    fun openSettingsDialog() {
        val content = getString(R.string.tip_location_permission)
        goSettingsDialog = ShareCommonDialog(content, resources.getString(R.string.text_permission_setting), resources.getString(R.string.WiFiSafety_Cancel), ShareCommonDialog.ConfirmListener {
            PermissionUtils.launchAppDetailsSettings()
            finish()
        }, ShareCommonDialog.CancleListener {
            finish()
        }, false)

        goSettingsDialog?.show(supportFragmentManager, TAG)

    }

    override fun initListener() {
        tv_wifi.setOnClickListener { }
    }

    /**
     * Reuses one dialog instance; closeWifiApLoading clears it, so the next call builds a new one.
     */
    fun showCreateWifiApLoading() {
        if (loadingDialog == null) {
            loadingDialog = CreateWifiApLoadingDialog()
        }
        loadingDialog?.show(supportFragmentManager, "")
    }

    /**
     * Dismisses only while the activity is not finishing and the dialog is visible, using
     * state-loss-tolerant dismissal. The reference is cleared in every case, so after finish(), as
     * on the onFailed path, nothing is dismissed here.
     */
    fun closeWifiApLoading() {
        Log.i(TAG, "isFinishing() is：" + isFinishing())
        if (!isFinishing()) {
            if (loadingDialog != null) {
                val visible = loadingDialog?.isVisible
                Log.i(TAG, "loadingDialog isVisible is：" + visible)
                if (visible!!) {
                    loadingDialog?.dismissAllowingStateLoss()
                }
            }
        }
        loadingDialog = null
    }

    /**
     * Each request code is handled by its own branch. GPS: continue to the O hotspot path only if
     * location is now on. Write settings: open the hotspot if the grant was given, otherwise toast
     * and close. Tether page: if the user turned the hotspot on, read its configuration and start
     * the server, otherwise close.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i(TAG, "onActivityResult start requestCode is:" + requestCode)
        when {
            requestCode == REQUEST_GPS_CODE -> {
                if (!GpsUtil.isOPen(this)) {
                    cancelOpenGPS()
                } else {
                    initWifiApGreaterThanEight(this)
                }
            }
        }

        when {
            requestCode == REQUEST_SYSTEM_CANWRITE_CODE -> {
                // Below M there is no canWrite check, so this branch only logs and leaves the
                // screen waiting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(getApplicationContext())) {
                        Log.i(TAG, "has ACTION_MANAGE_WRITE_SETTINGS ")
                        Log.i(TAG, "onActivityResult initData create wifi")
                        openWifiAP()
                    } else {
                        Log.i(TAG, "has no ACTION_MANAGE_WRITE_SETTINGS")
                        ToastUtils.showShort(R.string.text_please_allow_permisson)
                        finish()
                    }
                } else {
                    Log.i(TAG, "Build.VERSION.SDK_INT < Build.VERSION_CODES.M")
                }
            }
        }
        when {
            requestCode == REQUEST_SYSTEM_WIFIAP_PAGE_CODE -> {
                val result = WifiApUtil.checkWifiAp()
                Log.i(TAG, "requestCode == REQUEST_SYSTEM_WIFIAP_PAGE_CODE result is:" + result)
                if (!result) {
                    cancelGotoSetWifiPage()
                } else {
                    val config = getWiFiAPConfig()
                    Log.i(TAG, "getConfigResult is:" + config)
                    if (config) {
                        Thread(HttpServerThread(this)).start()
                    } else {
                        openWifiAPFail()
                    }
                }
            }
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_wifi_share
    }

    override fun injectorCompontent() {
    }

    /**
     * Order matters here. The receiver must be registered before the hotspot request so its reply
     * can be delivered. The loading dialog stays up until MyReceiver or a hotspot callback closes
     * it.
     */
    override fun initData() {

        // Bound to the looper of the thread running initData. handleMessage does nothing with
        // incoming messages, so the handler only serves for posting runnables.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                val what = msg.what
            }
        }

        initBroad()
        setQRCode()
        wifiApAdmin = WifiApUtil(this)

        WifiApSwitch.hotSpotOperation(true) //hotspot open when enter
        showCreateWifiApLoading()
    }

    /**
     * The return value of startWifiAp is only logged. Counter is posted at once and uses
     * checkWifiAp() to decide when the hotspot is really up.
     */
    fun openWifiAP() {
        val openResult = wifiApAdmin!!.startWifiAp(wifiName, "")
        Log.i(TAG, "openResult is" + openResult)
        counter = Counter(this)
        handler!!.post(counter)
    }

    /**
     * Encodes the address from getIpAndPort into a 500 by 500 black-on-white bitmap, so a scanning
     * client can open the server directly.
     */
    fun setQRCode() {
        val spaceship = QRCodeUtil.createQRCodeBitmap(getIpAndPort(), 500, 500, "UTF-8",
                "H", "1", Color.BLACK, Color.WHITE)
        iv_share_qr_code.setImageBitmap(spaceship)
    }

    /**
     * Appends the SSID in a coloured font tag to the first-step text, parses the result as HTML,
     * and also refreshes the address line.
     */
    fun setViewWifiApName(wifiName: String) {
        val color = "<font color = '#0eb2fe'>" + wifiName + "</font>"
        var content = resources.getString(R.string.tip_first_step)
        tv_wifi.text = Html.fromHtml(content + color)
        tv_ip.text = getIpAndPort()
    }

    /**
     * Makes the password row visible, since it is filled only when a key is known.
     */
    fun setViewWifiApPassword(password: String) {
        var scanWifiPwdColor = "<font color = '#0eb2fe'>" + password + "</font>"
        tv_password.visibility = View.VISIBLE
        var txtWiFiPwd = resources.getString(R.string.text_wifi_password_colon)
        tv_password.text = Html.fromHtml("$txtWiFiPwd$scanWifiPwdColor")
    }


    /**
     * Inner class, so it shares the activity's handler and starts HttpServerThread with the
     * context it was given.
     */
    inner class Counter(context: Context) : Runnable {
        var context: Context? = context

        override fun run() {
            // Polls once per second. The server thread starts only after checkWifiAp() reports the
            // hotspot up.
            val result = WifiApUtil.checkWifiAp()
            Log.i(TAG, "result is:" + result)
            if (result) {
                val context = this.context
                var th = if (context != null) HttpServerThread(context) else null
                Thread(th).start()
                // Stops further polling; the callback is not posted again after success.
                handler!!.removeCallbacks(this)
            } else {
                // Keeps polling every 1000 ms until checkWifiAp() is true or onDestroy removes the
                // callback.
                handler!!.postDelayed(this, 1000)
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_hotspot_share)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
    }

    /**
     * On M and later the write-settings grant is read with Settings.System.canWrite; below M it is
     * checked as an ordinary permission. Without the grant, M and later open the system page for
     * this package, and the answer arrives in onActivityResult under REQUEST_SYSTEM_CANWRITE_CODE.
     * Below M, a runtime request is made with the same code.
     */
    fun checkPermissionAndOpenWifiAP() {
        var isHasSystemCansetPermisson: Boolean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isHasSystemCansetPermisson = Settings.System.canWrite(this)
        } else {
            isHasSystemCansetPermisson = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED
        }

        if (isHasSystemCansetPermisson) {
            Log.i(TAG, "initData create wifi")
            openWifiAP()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.i(TAG, "initData !Settings.System.canWrite(this)")
                var intentSetting = Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + packageName))
                startActivityForResult(intentSetting, REQUEST_SYSTEM_CANWRITE_CODE)
            } else {
                val perissons = arrayOf(Manifest.permission.WRITE_SETTINGS)
                ActivityCompat.requestPermissions(this, perissons, REQUEST_SYSTEM_CANWRITE_CODE)
            }
        }
    }

    /**
     * Tear-down runs in this order: the loading and settings dialogs, then the polling Counter,
     * then the server socket so a blocked accept() fails. After that come the loop flag, the
     * hotspot switch and finally the receiver registered in initBroad.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "onDestroy start...")
        closeWifiApLoading()
        if (goSettingsDialog != null) {
            goSettingsDialog?.dismiss()
        }
        if (null != handler && null != counter) {
            handler?.removeCallbacks(counter)
        }
        if (serverSocket != null) {
            Log.i(TAG, "serverSocket != null and close")
            serverSocket!!.close()
        }
        // Cleared after the socket is closed; the server loop checks it each time an accept
        // attempt ends.
        run = false
        WifiApSwitch.hotSpotOperation(false) //hotspot close when leave
        if (myReceiver != null) {
            unregisterReceiver(myReceiver)
        }
    }

    /**
     * requestEach emits one Permission result for the location request. If granted, the GPS check
     * follows. If denied while a rationale is still allowed, the screen ends with a toast. The
     * remaining case, denial with no further prompting, opens the settings dialog.
     */
    @SuppressLint("CheckResult")
    fun requestLocationPermission() {
        Log.i(TAG, "requestRWPermission start")
        val rxPermissions = RxPermissions(this)
        rxPermissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(object : Consumer<Permission> {
                    override fun accept(t: Permission) {
                        when {
                            t.granted -> {
                                Log.i(TAG, "申请ACCESS_FINE_LOCATION权限  success")
                                val result = GpsUtil.isOPen(this@WifiShareActivity)
                                Log.i(TAG, "result is:" + result)
                                if (!result) {
                                    openGPSDialog()
                                } else {
                                    initWifiApGreaterThanEight(this@WifiShareActivity)
                                }
                            }
                            t.shouldShowRequestPermissionRationale -> {
                                Log.i(TAG, "ACCESS_FINE_LOCATION do not have")
                                ToastUtils.showShort(R.string.text_please_allow_permisson)
                                finish()

                            }
                            else -> {
                                Log.i(TAG, "else")
                                Log.i(TAG, "选中『不再询问』")
                                openSettingsDialog()
                            }
                        }
                    }
                })
    }

    /**
     * O and later go through the location permission and GPS before startLocalOnlyHotspot. Older
     * versions build a name from a fixed prefix and a random number, show it, and then check the
     * write-settings grant.
     */
    fun initWifiPermisson() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestLocationPermission()
        } else {
            wifiName = "AndroidShare" + "_L_" + WifiApPermissionUtil.getRandomNum()
            setViewWifiApName(wifiName)
            checkPermissionAndOpenWifiAP()
        }
    }

    /**
     * Handles the "WIFIAP_ACTION" broadcast. STATE defaults to 3 when missing, so only an explicit
     * 1 counts as success; any other value, or a null intent, closes the screen through
     * openWifiAPFail. The SSID and PASSWORD extras update the views only when present.
     */
    inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i(TAG, "onReceive start")
            closeWifiApLoading()
            val state = intent?.getIntExtra("STATE", 3)
            val wifiName = intent?.getStringExtra("SSID")
            val wifiPassword = intent?.getStringExtra("PASSWORD")
            Log.i(TAG, "state is " + state)
            Log.i(TAG, "name is " + wifiName)
            Log.i(TAG, "pwd is " + wifiPassword)
            if (state == 1) {

                if (wifiName != null) {
                    setViewWifiApName(wifiName)
                }

                // Below O the server thread starts only once Counter sees checkWifiAp() return true.
                // On O and later it starts at once and the password is shown too.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (context != null) {
                        counter = Counter(context)
                        handler!!.post(counter)
                    }
                } else {
                    if (wifiPassword != null) {
                        setViewWifiApPassword(wifiPassword)
                    }
                    var th = if (context != null) HttpServerThread(context) else null
                    Thread(th).start()
                }
                // 开启热点成功埋点
                UpEventUtil.onClickEvent("AIVT00100004", context)
            } else {
                Log.i(TAG, "open WifiAp Fail")
                openWifiAPFail()
            }
        }
    }

    /**
     * Shared failure exit: a short toast, then the activity finishes.
     */
    fun openWifiAPFail() {
        ToastUtils.showShort(R.string.text_open_wifi_ap_fail)
        finish()
    }

    /**
     * A hotspot that is already running blocks this path: the user is told to close it and the
     * screen ends without opening another. On O and later, any reservation held in ApUtil.reserva
     * is closed first.
     */
    fun initWifiApGreaterThanEight(context: Context) {
        val result = WifiApUtil.checkWifiAp()
        Log.i(TAG, "isCreatedWifiAp is:" + result)
        if (result) {
            ToastUtils.showShort(R.string.tip_close_hotspot)
            isNeedOpenWifi = false
            finish()
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showCreateWifiApLoading()
            Log.i(TAG, "ApUtil.reserva != null is:}" + (ApUtil.reserva != null))
            if (ApUtil.reserva != null) {
                ApUtil.closeAp(this)
            }
            try {
                // When ApUtil.hasCloseReserva is set, the hotspot is requested now and once more
                // 5000 ms later, unless the activity has been destroyed by then. The flag is then
                // reset, so the next call makes a single request.
                if (ApUtil.hasCloseReserva) {
                    openEightVersionWifiAp(context)
                    handler?.postDelayed(object : Runnable {
                        override fun run() {
                            if (!isDestroyed) {
                                openEightVersionWifiAp(context)
                            }
                        }
                    }, 5000)
                    ApUtil.hasCloseReserva = false
                } else {
                    openEightVersionWifiAp(context)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.i(TAG, "open wifi Ap fail")
                openWifiAPFail()
            }
        }
    }

    /**
     * Callbacks are delivered on handler. onStarted keeps the first reservation in ApUtil.reserva,
     * reads the SSID and key from its configuration, starts HttpServerThread and fills the views.
     * onFailed closes the screen, and onStopped only drops the loading dialog.
     */
    fun openEightVersionWifiAp(context: Context) {
        try {
            var wifiManager = ApUtil.getWifiManager()
            wifiManager?.startLocalOnlyHotspot(object : WifiManager.LocalOnlyHotspotCallback() {
                override fun onStarted(r: WifiManager.LocalOnlyHotspotReservation?) {
                    super.onStarted(r)
                    Log.i(TAG, "uild.VERSION.SDK_INT >= Build.VERSION_CODES.O initWifiAp onStarted")
                    // A reservation already stored is kept; a later one from this callback does
                    // not replace it.
                    if (ApUtil.reserva == null) {
                        ApUtil.reserva = r
                    }
                    //配置项记录wifi 名称和密码
                    var config = r!!.wifiConfiguration
                    var ssid = config.SSID

                    var password = config.preSharedKey

                    Log.i(TAG, "ssid is:" + ssid + "password is:" + password)

                    Thread(HttpServerThread(context)).start()
                    setViewWifiApName(ssid)
                    setViewWifiApPassword(password)
                    closeWifiApLoading()
                }

                override fun onStopped() {
                    super.onStopped()
                    Log.i(TAG, "uild.VERSION.SDK_INT >= Build.VERSION_CODES.O initWifiAp onStopped")
                    closeWifiApLoading()
                }

                override fun onFailed(reason: Int) {
                    super.onFailed(reason)
                    Log.i(TAG, "uild.VERSION.SDK_INT >= Build.VERSION_CODES.O initWifiAp onFailed and reason isL" + reason)
                    openWifiAPFail()
                    closeWifiApLoading()
                }
            }, handler)

        } catch (e: Exception) {
            e.printStackTrace()
            Log.i(TAG, "open wifi Ap fail")
            openWifiAPFail()
        }
    }

    /**
     * Inner class so it can write the activity's serverSocket and read its run flag.
     */
    inner class HttpServerThread(context: Context) : Runnable {
        var TAG = javaClass.name
        var context: Context? = null

        init {
            this.context = context
        }

        override fun run() {
            Log.i(TAG, "await start")
            // A bind failure leaves serverSocket as it was; if that is null, the thread returns
            // without serving.
            try {
                serverSocket = ServerSocket(SocketContants.HTTP_SERVER_PORT) //Server Socket
            } catch (e: IOException) {
                Log.i(TAG, "has error")
                e.printStackTrace()
            }

            if (serverSocket == null) {
                Log.i(TAG, "serverSocket == null")
                return
            }

            // Serves one connection at a time: accept, parse the request with Request, answer with
            // Response. The socket is closed through use even if handling throws. An exception for
            // one connection is logged and the loop goes on until run is false.
            while (run) {
                Log.i(TAG, "while (true) start")
                try {
                    Log.i(TAG, "serverSocket.accept() start")
                    val socket: Socket
                    socket = serverSocket!!.accept()
                    socket.use {
                        Log.i(TAG, "serverSocket.accept() after")
                        val inputStream = socket.getInputStream()
                        val outputStream = socket.getOutputStream()
                        val req = Request(inputStream, "SHARE_TYPE")
                        req.parseHttp()
                        Log.i(TAG, "shutdown.req=" + req.uri)
                        val resp = Response(outputStream, context, "SHARE_TYPE")
                        resp.setRequest(req)
                        resp.sendDataToClient()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.i(TAG, "Exception has error ")
                }

            }
        }
    }

    /**
     * Confirm opens the location settings page under REQUEST_GPS_CODE; cancel shows the same guide
     * text as a toast and ends the screen.
     */
    fun openGPSDialog() {
        var content = getString(R.string.guide_location_service_1)
        openGpsDialog = ShareCommonDialog(content, ShareCommonDialog.ConfirmListener {
            openGPS()
        }, ShareCommonDialog.CancleListener {
            cancelOpenGPS()
        })
        openGpsDialog?.show(supportFragmentManager, TAG)
    }

    fun openGPS() {
        var intentGps = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivityForResult(intentGps, REQUEST_GPS_CODE)
    }

    /**
     * Offers the system tether page for turning the hotspot on by hand; cancel ends the screen.
     */
    fun openWifiApManual() {
        var content = getString(R.string.text_do_not_support_wifiAp)
        opeWifiDialog = ShareCommonDialog(content, ShareCommonDialog.ConfirmListener {
            gotoOpenWifiPage()
        }, ShareCommonDialog.CancleListener {
            cancelGotoSetWifiPage()
        })
        opeWifiDialog?.show(supportFragmentManager, TAG)
    }

    /**
     * Starts the system tether settings screen by explicit component; onActivityResult rechecks
     * the hotspot under REQUEST_SYSTEM_WIFIAP_PAGE_CODE.
     */
    fun gotoOpenWifiPage() {
        val intent = Intent()
        intent.action = Intent.ACTION_MAIN
        val cn = ComponentName("com.android.settings", "com.android.settings.TetherSettings")
        intent.component = cn
        startActivityForResult(intent, REQUEST_SYSTEM_WIFIAP_PAGE_CODE)
    }

    fun cancelOpenGPS() {
        ToastUtils.showShort(R.string.guide_location_service_1)
        finish()
    }

    fun cancelGotoSetWifiPage() {
        ToastUtils.showShort(R.string.text_please_allow_goto_setwifap_page)
        finish()
    }

    /** Wifi ap 连接二维码 */
    fun connectWifiQRCode(wifiName: String, password: String) {
        // Joins the name and password with "&&" only when a password is present. For example,
        // "Foo" and "bar" give "Foo&&bar", while "Foo" with no password gives just "Foo".
        var codeWifi = ""
        codeWifi = if (!TextUtils.isEmpty(password))
            wifiName + "&&" + password
        else
            wifiName
        val spaceship = QRCodeUtil.createQRCodeBitmap(codeWifi, 500, 500, "UTF-8",
                "H", "1", Color.BLACK, Color.WHITE)
        iv_share_qr_code.setImageBitmap(spaceship)
    }

    /**
     * Reads the current hotspot configuration through the hidden getWifiApConfiguration method by
     * reflection. Returns false when the method is missing, inaccessible, throws, or returns null;
     * other exception types are not caught here. A null key is shown as an empty password.
     */
    fun getWiFiAPConfig(): Boolean {
        try {
            val wifiManager = getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
            val method = wifiManager.javaClass.getMethod("getWifiApConfiguration")
            val configuration = method.invoke(wifiManager) as WifiConfiguration? ?: return false
            WifiApUtil.getSecurity(configuration)

            val wifiName = configuration.SSID
            val password = configuration.preSharedKey
            Log.i(TAG, "wifiName is:" + wifiName)
            Log.i(TAG, "password is:" + password)
            setViewWifiApName(wifiName)
            var str = configuration.preSharedKey
            setViewWifiApPassword(str ?: "")
            return true
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
            Log.i(TAG, "NoSuchMethodException")
            return false
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            Log.i(TAG, "IllegalAccessException")
            return false
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
            Log.i(TAG, "InvocationTargetException")
            return false
        }

    }

    /**
     * Fixed address used both for the QR code and for the address line; clients scan it or type it
     * to reach the server.
     */
    fun getIpAndPort():String {
       return "http://192.168.43.1:9999"
    }
}
