/*
 * Shows a QR code that lets another device join this phone's Wi-Fi hotspot and connect by socket,
 * then reports the outcome to the calling screen. initData reads the hotspot name and password
 * from the intent. If no address is available yet, it shows a loading dialog and a timer polls
 * until one appears; setQRCode then builds a link from the name, address, port, transfer id,
 * password and device name and draws it. An incoming connect request is either accepted at once or
 * confirmed by the user first, and acceptance finishes the page with the channel and device id. A
 * hotspot-state broadcast or the back key also closes the page.
 */
package com.cylerix.android.keepdrop.transfer

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.manager.WifiInfoManager
import com.cylerix.android.keepdrop.socket.business.OnConnectStatusLitener
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.ui.dialog.CreateWifiApLoadingDialog
import com.cylerix.android.keepdrop.util.DialogUtils
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.QRCodeUtil
import com.blankj.utilcode.util.LogUtils
import com.syvitia.common.DisplayUtil

import java.util.Timer
import java.util.TimerTask

class QRCodeShowActivity : BaseActivity() {
    companion object {
        /**
         * Set to true only when a connection is accepted; both back paths put false here.
         */
        const val RESULT_ISFINISH = "result_isfinish"
        const val RESULT_CHANNEL = "result_channel"
        const val RESULT_DEVICEID = "result_deviceid"
        const val INTENT_AP_NAME = "intent_ap_name"
        const val INTENT_PSW = "intent_password"
    }

    /**
     * Kept between shows until closeWifiApLoading clears it.
     */
    var loadingDialog: CreateWifiApLoadingDialog? = null
    /**
     * Exists only while initData's polling runs; timerCancel sets it back to null.
     */
    private var timer: Timer? = null
    /**
     * Kept in fields so the timer task can build the QR code later with the values initData read.
     */
    var apName = ""
    var pwd = ""

    var myReceiver = MyReceiver()

    override fun onTitleLeftTipPressed() {
        val intent = Intent()
        intent.putExtra(RESULT_ISFINISH, false)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // Closes the page as soon as the hotspot reports any state other than 1
    inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            // A null intent yields null and a missing extra yields 3, so both differ from 1 and
            // also close the page.
            val state = intent?.getIntExtra("STATE", 3)
            if (state != 1) {
                finish()
            }
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_qrcode_show
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar()
        mPTitleBarView.setPageLeftBackDrawable(this@QRCodeShowActivity, R.drawable.ic_return)
        mPTitleBarView.setSubPageTitle(R.string.text_my_qr)
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t6))

        val ifilter = IntentFilter()
        ifilter.addAction("WIFIAP_ACTION")
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(myReceiver, ifilter)

    }

    override fun initListener() {
    }

    override fun initData() {
        apName = intent.getStringExtra(INTENT_AP_NAME)
        pwd = intent.getStringExtra(INTENT_PSW)
        if (WifiInfoManager.getIp() == "0.0.0.0") {
            showCreateWifiApLoading()
            timer = Timer()
            // The first check runs after one second, then one runs every second until the task
            // cancels the timer.
            timer!!.schedule(task, 1000, 1000)
        } else {
            setQRCode(apName, pwd)
        }
        // Paired with the removal in onDestroy, so callbacks stop once the page is gone.
        SocketConnectApi.addConnectStatusLitener(connectStatusLitener)
    }

    override fun injectorCompontent() {
    }

    fun setQRCode(strApName: String, strPwd: String) {
        // Posted to the main thread so setQRCode can be called from any thread.
        runOnUiThread {
            findViewById<AppCompatTextView>(R.id.tvQRCodeWifi).text = strApName
            findViewById<AppCompatTextView>(R.id.tvQRCodePsd).text = strPwd
        }
        val selfDevice = SocketConnectApi.getSelfDevice()

        val sb =
            "http://share.transfer.example?flag=8#EF!&" + "wifi=${strApName}&ip=${WifiInfoManager.getIp()}&port=8222" + "&os=1&uuid=${IdManager.getTranferId()}&pass=${strPwd}&name=${selfDevice?.name}"
        // Masks the password in the log, e.g. "...&pass=abc&name=Pixel" is logged as
        // "...&pass=***&name=Pixel".
        LogUtils.i(TAG, "setQRCode:${sb.replace("&pass=${strPwd}&", "&pass=***&")}")

        // Renders a square of 180 dp in black on white; a null result leaves the image view
        // unchanged.
        val qrCode = QRCodeUtil.creatQRCode(
            sb,
            DisplayUtil.dp2px(180f), Color.BLACK, Color.WHITE
        )
        qrCode?.let {
            runOnUiThread {
                findViewById<AppCompatImageView>(R.id.ivQRCodePic).setImageBitmap(it)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        SocketConnectApi.removeConnectStatusLitener(connectStatusLitener)
        timerCancel()

        myReceiver?.let { unregisterReceiver(it) }
    }

    fun timerCancel() {
        // Inside apply, timer refers to the activity's field, so the second call (after the task
        // has already cancelled) finds null and does nothing.
        this.timer?.apply {
            cancel()
            purge()
            timer = null
        }
    }

    fun showCreateWifiApLoading() {
        if (loadingDialog == null) {
            loadingDialog = CreateWifiApLoadingDialog()
        }
        loadingDialog!!.show(supportFragmentManager, "")
    }

    fun closeWifiApLoading() {
        Log.i(TAG, "isFinishing() is：${isFinishing()}")
        // Dismisses only while the page is live and the dialog is showing;
        // dismissAllowingStateLoss avoids an error if the state was already saved.
        if (!isFinishing()) {
            loadingDialog?.let {
                Log.i(TAG, "loadingDialog isVisible is：${it.isVisible()}")
                if (it.isVisible()) {
                    it.dismissAllowingStateLoss()
                }
            }
        }
        // Cleared in every case, so the next showCreateWifiApLoading builds a new dialog.
        loadingDialog = null
    }

    // Polls every second until the hotspot has an address, then shows the QR code
    private val task = object : TimerTask() {
        override fun run() {
            if (WifiInfoManager.getIp() != "0.0.0.0") {
                runOnUiThread {
                    closeWifiApLoading()
                    setQRCode(apName, pwd)
                    // Cancelling from inside the run stops any later polls.
                    timerCancel()
                }
            }
        }

    }

    private val connectStatusLitener = object : OnConnectStatusLitener {
        override fun onReceiveConnectRequest(channel: Int, autuBody: String, deviceId: String) {
            runOnUiThread {
                LogUtil.i(TAG, "onConnected:" + deviceId)
                // When this setting is false the request is accepted without asking the user.
                val connectBefor =
                    SPHelper.getInstance().getBoolean("connect_before_agree", false)

                if (!connectBefor) {
                    SocketConnectApi.confirmConnect(channel, autuBody, deviceId, true)
                    val intent = Intent()
                    intent.putExtra(RESULT_ISFINISH, true)
                    intent.putExtra(RESULT_CHANNEL, channel)
                    intent.putExtra(RESULT_DEVICEID, deviceId)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    // When the setting is true the user chooses: confirm accepts and finishes with
                    // the result, cancel rejects and keeps the page open.
                    val customDialog = DialogUtils.getCustomDialog(this@QRCodeShowActivity,
                            getString(R.string.tip_connecting_confirm),
                            getString(R.string.text_tip),
                            R.string.text_confirm,
                            R.string.text_cancel,
                            DialogInterface.OnClickListener { dialog, which ->
                                dialog.dismiss()

                                SocketConnectApi.confirmConnect(channel,
                                        autuBody,
                                        deviceId,
                                        true)

                                val intent = Intent()
                                intent.putExtra(RESULT_ISFINISH, true)
                                intent.putExtra(RESULT_CHANNEL, channel)
                                intent.putExtra(RESULT_DEVICEID, deviceId)
                                setResult(Activity.RESULT_OK, intent)
                                finish()

                            },
                            DialogInterface.OnClickListener { dialog, which ->
                                dialog.dismiss()
                                // Rejects the request; the page stays open, so the QR code can
                                // still be scanned.
                                SocketConnectApi.confirmConnect(channel,
                                        autuBody,
                                        deviceId,
                                        false)

                            }
                    )
                    // A tap outside cannot close the dialog without the user choosing an answer.
                    customDialog.setCanceledOnTouchOutside(false)
                    customDialog.show()
                }
            }
        }

        // Disconnects are ignored on this page.
        override fun onDisConnected(devicesId: String) {
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Handles only the press, reporting false to the caller, and consumes it so the
                // default back handling does not also run.
                if (event!!.getAction() === KeyEvent.ACTION_DOWN) {
                    val intent = Intent()
                    intent.putExtra(RESULT_ISFINISH, false)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                    return true
                }
                return super.onKeyDown(keyCode, event)
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
