/*
 * Turns on the device hotspot and waits for a broadcast with the result. On success it shows a QR
 * code and the network name and password so another device can join; on failure it closes. A
 * loading dialog covers the wait and is closed by the receiver. A successful broadcast also starts
 * a timer that sends a multicast join up to five times. Connection requests come through a
 * listener registered with SocketConnectApi and are handled on the UI thread, either accepted at
 * once or after a confirmation dialog. finish() reports an event and returns the network data, and
 * onDestroy removes the listener, timer and receiver.
 */
package com.cylerix.android.keepdrop.transfer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.manager.WifiInfoManager
import com.cylerix.android.keepdrop.service.WifiApSwitch
import com.cylerix.android.keepdrop.socket.business.OnConnectStatusLitener
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.ui.dialog.CreateWifiApLoadingDialog
import com.cylerix.android.keepdrop.util.DialogUtils
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.QRCodeUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.blankj.utilcode.util.StringUtils
import com.syvitia.common.DisplayUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import java.util.Timer
import java.util.TimerTask

/**
 * 邀请对话框：开启热点并展示二维码，等待接收方连接
 */
class InviteDialogActivity : RxAppCompatActivity() {
    /**
     * Created lazily by showCreateWifiApLoading and set back to null by closeWifiApLoading, so a
     * show after a close builds a new instance.
     */
    var loadingDialog: CreateWifiApLoadingDialog? = null//做一个loadingDialog
    var intentFilter: IntentFilter? = null//做注册广播的过滤器
    /**
     * Registered in initBroad and unregistered in onDestroy; its onReceive moves the screen from
     * loading to the QR display or to failure.
     */
    var myReceiver: MyReceiver = MyReceiver()//注册广播的接收器，当收到效果通知时，进行通知  比如发送热点启动成功或失败,最重要的回调
    /**
     * Filled only by setQRCode; finish puts the name and password in the result only when this is
     * not empty.
     */
    var apName = ""//wifiap名字，wifi热点ap名字
    var apPwd = ""//wifiap密码
    var TAG = InviteDialogActivity::class.java.simpleName//日志标签
    private val connectStatusLitener = ConnectStatusListener()//连接状态监听
    private var joinTimer: Timer? = null//计时器
    private var joinTask: TimerTask? = null//周期任务
    /**
     * Counts ticks of JoinTimerTask; joinCancel resets it to 0, so a restarted timer gets a fresh
     * run of five sends.
     */
    private var joinCount = 0//已发送join的次数

    /**
     * Replaced in initView by the INTENT_SUFFIX extra when that is not empty; passed with every
     * UpEventUtil event and forwarded to FileConnectActivity.
     */
    var reportSuffix = "SND"//   发送方，上报也会传递参数的

    /**
     * INTENT_SUFFIX is read from the launching intent, and RESULT_AP_NAME and RESULT_PSW are
     * written by finish; RESULT_ISFINISH is not written by this class.
     */
    companion object {
        const val INTENT_SUFFIX = "intent_suffix"
        const val RESULT_AP_NAME = "result_ap_name"
        const val RESULT_PSW = "result_password"
        const val RESULT_ISFINISH = "result_isfinish"
    }
    /**
     * Matches only the "WIFIAP_ACTION" action, and the receiver is registered as not exported, so
     * broadcasts from other apps are not delivered to MyReceiver.
     */
    fun initBroad() {
        //注册广播
        val filter = IntentFilter()
        filter.addAction("WIFIAP_ACTION")
        intentFilter = filter
        ContextCompat.registerReceiver(
            this,
            myReceiver,
            filter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Called once from initView, before the hotspot is requested, so the dialog covers the whole
     * wait for the result broadcast.
     */
    fun showCreateWifiApLoading() {
        if (loadingDialog == null) {
            loadingDialog = CreateWifiApLoadingDialog()
        }
        if (loadingDialog != null) {
            loadingDialog?.show(supportFragmentManager, "")
        }
    }

    /**
     * Dismisses only when the activity is not finishing and the dialog is visible;
     * dismissAllowingStateLoss avoids an exception after state is saved. The field is cleared in
     * every case, so the second call from onDestroy finds null and does nothing.
     */
    fun closeWifiApLoading() {
        //设置进度条消失  表示要轻点击发送显示进度条了
        Log.i(
            TAG,
            "isFinishing() is：" + this.isFinishing
        )
        if (!this@InviteDialogActivity.isFinishing) {
            val loadingDialog = this@InviteDialogActivity.loadingDialog
            if (loadingDialog != null) {
                // 加入判断isVisible()  然后才是隐藏进度框
                Log.i(
                    TAG,
                    "loadingDialog isVisible is：" + loadingDialog.isVisible
                )
                if (loadingDialog.isVisible) {
                    loadingDialog.dismissAllowingStateLoss()
                }
            }
        }
        this.loadingDialog = null
    }
    /**
     * Any broadcast closes the loading dialog first. STATE defaults to 3 when it is absent, and a
     * null intent gives null; both differ from 1 and lead to openWifiAPFail. Only a state of 1
     * shows the QR code with SSID and PASSWORD (empty strings when missing) and starts the join
     * timer.
     */
    inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            closeWifiApLoading()
            //wifi实际的状态
            val state = intent?.getIntExtra("STATE", 3)
            //wifi热点的ap和热点密码
            val ssid = intent?.getStringExtra("SSID") ?: ""
            val password = intent?.getStringExtra("PASSWORD") ?: ""
            if (state != 1) {
                openWifiAPFail()
            } else {
                setQRCode(ssid, password)
                joinTimerStart()
            }
        }
    }

    /**
     * Goes through the overridden finish, which still reports and sets RESULT_OK. apName is empty
     * here unless an earlier broadcast succeeded, so the result usually carries no network data.
     */
    fun openWifiAPFail() {
        //弹出一个提示
        ToastUtils.showShort(R.string.text_open_wifi_ap_fail)
        finish()
    }

    /**
     * The window is anchored at the bottom, spans the full width, wraps its content height and has
     * no decor padding. A touch outside it finishes the activity. setContentView must run before
     * initView, because initView looks up ivInviteClose.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params = WindowManager.LayoutParams()
        val window = window
        //设置悬浮框
        // Set the layout of the window  设置窗口的布局
        window.setGravity(Gravity.BOTTOM)
        //去掉dialog中的padding
        window.decorView.setPadding(0, 0, 0, 0)
        params.copyFrom(window.attributes)

        //宽高也可调整
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
        //点击窗口外部时关闭
        setFinishOnTouchOutside(true)
        //先设置布局
        setContentView(R.layout.activity_invite_dialog)
        initView()
    }

    /**
     * The receiver is registered before WifiApSwitch.hotSpotOperation(true) asks for the hotspot,
     * so a result sent right away can still reach MyReceiver.
     */
    private fun initView() {
        if (!StringUtils.isEmpty(intent.getStringExtra(INTENT_SUFFIX))) {
            // 上报参数
            reportSuffix = intent.getStringExtra(INTENT_SUFFIX)!!
        }
        //打开wifi热点
        showCreateWifiApLoading()
        initBroad()//初始化注册广播
        WifiApSwitch.hotSpotOperation(true)//开启热点
        // 这个广播可以获取到成功的话，热点输出

        (SocketConnectApi).addConnectStatusLitener(connectStatusLitener)//添加监听
        //设置消失
        findViewById<AppCompatImageView>(R.id.ivInviteClose).setOnClickListener { finish() }
    }
    /**
     * Removes the connect listener, stops the join timer and unregisters the receiver, so none of
     * them keep calling into this activity after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        closeWifiApLoading()
        //解绑监听
        (SocketConnectApi).removeConnectStatusLitener(connectStatusLitener)
        joinCancel()
        if (myReceiver != null) {
            unregisterReceiver(myReceiver)
        }
    }

    /**
     * 设置二维码扫描的地址
     * @return void
     */
    private fun setQRCode(strApName: String, strPwd: String) {
        //设置二维码扫一扫
        val qrcodeStr = ("http://qr.filedrop.example"
                + "?flag=8#EF!&wifi=" + strApName
                + "&ip=" + WifiInfoManager.getIp()
                + "&port="
                + 8222
                + "&os=1"
                + "&uuid=" + IdManager.getTranferId() + "&pass=" + strPwd)
        //作为二维码传输   openwifi http link
        //port 告诉接收端连接的端口
        Log.i(TAG, "setQRCode:$qrcodeStr")
        // The payload packs the network name, the IP from WifiInfoManager, the fixed port 8222,
        // IdManager's transfer id and the password into one string. It is drawn as a 180dp square
        // in black on white. If creation returns null, the image view is left unchanged, but the
        // name and password are still stored and shown.
        var bitmap: Bitmap? = null
        //180dp是二维码大小，黑白为二维码颜色
        bitmap = QRCodeUtil.creatQRCode(
            qrcodeStr,
            DisplayUtil.dp2px(180f),
            Color.BLACK,
            Color.WHITE
        )
        if (bitmap != null) {
            findViewById<AppCompatImageView>(R.id.ivScanQr).setImageBitmap(bitmap)
        }
        //wifi名称
        apName = strApName
        //wifi密码
        apPwd = strPwd
        // Shows the same name and password as plain text next to the code.
        val tvWifiName = findViewById<AppCompatTextView>(R.id.tvWifiName)
        tvWifiName.text = strApName
        val tvWifiPwd = findViewById<AppCompatTextView>(R.id.tvWifiPassword)
        tvWifiPwd.text = strPwd
    }

    /**
     * 启动监听发送热点
     * @return void
     */
    private fun joinTimerStart() {
        //启动一个周期任务来监测自己的组播发送热点ap   C/S
        joinCancel()//取消定时
        // Any earlier timer is cancelled first, so only one runs. The first tick comes after 2000
        // ms and then every 5000 ms, so the sends fall at 2, 7, 12, 17 and 22 s, and the tick at
        // 27 s cancels the timer.
        joinTask = JoinTimerTask()
        joinTimer = Timer()
        joinTimer?.schedule(joinTask, 2000L, 5000L)
    }

    /**
     * 取消监听发送热点
     * @return void
     */
    private fun joinCancel() {
        // Does nothing but reset the count when nothing is scheduled. Timer.cancel ends the timer
        // thread, and purge drops cancelled tasks from its queue.
        if (joinTask != null) {
            joinTask?.cancel()
            joinTask = null
        }
        if (joinTimer != null) {
            joinTimer?.cancel()
            joinTimer?.purge()
            joinTimer = null
        }
        joinCount = 0
    }

    /**
     * Every path that closes the screen passes through here: the close button, an outside touch, a
     * failed hotspot and an accepted connection. Each one sends the same event and returns
     * RESULT_OK, with the network extras only when apName is set.
     */
    override fun finish() {
        UpEventUtil.onClickEvent("ARAD00100006", reportSuffix, this)
        val intent = Intent()
        if (!StringUtils.isEmpty(apName)) {
            intent.putExtra(RESULT_AP_NAME, apName)
            intent.putExtra(RESULT_PSW, apPwd)
        }
        setResult(RESULT_OK, intent)
        super.finish()
    }

    //页面来源参数
    private val from_intent_value: Int
        get() = intent.getIntExtra("from_intent_value", 2)

    /**
     * 发送join，无线网发生改变
     * @return void
     */
    private fun socketJoin() {
        //发送组播join加入，无线网发生改变
        when (from_intent_value) {
            else -> {
                (SocketConnectApi).updateMulticastWithNetChange(this)
            }
        }
    }

    /**
     * 监听连接状态
     */
    inner class ConnectStatusListener : OnConnectStatusLitener {
        /**
         * Posted to the UI thread because handling a request starts an activity and may show a
         * dialog.
         */
        override fun onReceiveConnectRequest(channel: Int, autuBody: String, deviceId: String) {
            runOnUiThread(
                ConnectRequestRunnable(
                    deviceId,
                    channel,
                    autuBody
                )
            )
        }

        /**
         * Disconnects are ignored while this screen is open.
         */
        override fun onDisConnected(devicesId: String) {
            // 什么都不做
        }

        private inner class ConnectRequestRunnable(
            private val deviceId: String,
            private val channel: Int,
            private val autuBody: String
        ) : Runnable {
            override fun run() {
                LogUtil.i(TAG, "onConnected:$deviceId")
                // When "connect_before_agree" is false, which is also the default, the request is
                // accepted at once. Otherwise the user chooses in a dialog. Both accept paths send
                // true, open FileConnectActivity with is_connect false and the same suffix, report
                // the same event and finish.
                if (!SPHelper.getInstance().getBoolean("connect_before_agree", false)) {
                    // 没有开启需要确认连接
                    (SocketConnectApi).confirmConnect(channel, autuBody, deviceId, true)
                    startActivity(
                        Intent(this@InviteDialogActivity, FileConnectActivity::class.java)
                            .putExtra("is_connect", false)
                            .putExtra(INTENT_SUFFIX, reportSuffix)
                    )
                    // 上报
                    UpEventUtil.onClickEvent(
                        "ARAD00100007",
                        reportSuffix,
                        this@InviteDialogActivity
                    )
                    finish()
                } else {
                    // 需要确认连接
                    val alertDialog = DialogUtils.getCustomDialog(
                        this@InviteDialogActivity, getString(R.string.tip_connecting_confirm), getString(R.string.text_tip),
                        R.string.text_confirm, R.string.text_cancel,
                        { dialog, which ->
                            dialog.dismiss()
                            // Accepting answers agree, then opens FileConnectActivity and
                            // finishes here. Rejecting answers false.
                            (SocketConnectApi).confirmConnect(channel, autuBody, deviceId, true)
                            startActivity(
                                Intent(
                                    this@InviteDialogActivity,
                                    FileConnectActivity::class.java
                                ).putExtra("is_connect", false)
                                    .putExtra(INTENT_SUFFIX, reportSuffix)
                            )
                            // 上报
                            UpEventUtil.onClickEvent(
                                "ARAD00100007",
                                reportSuffix,
                                this@InviteDialogActivity
                            )
                            finish()
                        }, { dialog, which ->
                            dialog.dismiss()
                            // 拒绝连接请求
                            (SocketConnectApi).confirmConnect(
                                channel,
                                autuBody,
                                deviceId,
                                false
                            )
                        })
                    // Touches outside the dialog do not dismiss it, so the request is answered
                    // through one of its two buttons.
                    alertDialog.setCanceledOnTouchOutside(false)
                    alertDialog.show()
                }
            }
        }
    }

    /**
     * 计时器任务
     */
    inner class JoinTimerTask : TimerTask() {
        /**
         * Runs on the Timer's own thread, not the UI thread. Counts 0 to 4 each lead to a send
         * through socketJoin. At 5, joinCancel stops this timer from inside its own task and
         * resets the count to 0.
         */
        override fun run() {
            // 超过5次则取消定时
            if (joinCount >= (3 + 2)) {
                joinCancel()
            } else {
                ++joinCount
                //改变组播，连接上我们的socket
                socketJoin()
            }
        }
    }
}
