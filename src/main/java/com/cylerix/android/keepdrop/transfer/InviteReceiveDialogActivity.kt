/*
 * Shows a dialog-style screen pinned to the bottom with a QR code and the Wi-Fi name and password
 * from the launching intent, then waits for a peer to connect through SocketConnectApi. initView
 * registers a connection listener, and onDestroy removes it. When a connect request arrives, the
 * screen accepts it at once, or asks the user first if the "connect_before_agree" preference is
 * on. Accepting returns RESULT_OK with RESULT_ISFINISH set to true and closes the screen. The
 * finish override reports an event tagged with reportSuffix whenever finish is called.
 */
package com.cylerix.android.keepdrop.transfer

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.manager.WifiInfoManager
import com.cylerix.android.keepdrop.socket.business.OnConnectStatusLitener
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.util.DialogUtils
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.QRCodeUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.syvitia.common.DisplayUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

/**
 * 邀请码展示
 */
class InviteReceiveDialogActivity : RxAppCompatActivity() {

    var TAG: String = "InviteReceiveDialogActivity"


    companion object {
        const val INTENT_SUFFIX = "intent_suffix"
        const val INTENT_AP_NAME = "intent_ap_name"
        const val INTENT_PSW = "intent_password"
        const val RESULT_ISFINISH = "result_isfinish"
    }


    /**
     * Defaults to "SND". initView replaces it only when the intent's INTENT_SUFFIX extra is
     * non-empty, and finish sends it with the event.
     */
    var reportSuffix = "SND" // 来源 , 接收/发送

    /**
     * The handler moves to the UI thread before it shows dialogs, sets the result or finishes, so
     * it does not depend on which thread delivers the callback.
     */
    private val connectStatusLitener = object : OnConnectStatusLitener {
        override fun onReceiveConnectRequest(channel: Int, autuBody: String, deviceId: String) {
            runOnUiThread {
                LogUtil.i(TAG, "onConnected:${deviceId}")
                // A missing preference counts as false, so by default each request is accepted
                // without asking the user.
                if (!SPHelper.getInstance().getBoolean("connect_before_agree", false)) {
                    // 无需确认，直接返回结果并关闭
                    SocketConnectApi.confirmConnect(channel, autuBody, deviceId, true)
                    val intent = Intent()
                    intent.putExtra(RESULT_ISFINISH, true)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    // 连接前需用户确认
                    val customDialog = DialogUtils.getCustomDialog(this@InviteReceiveDialogActivity, getString(R.string.tip_connecting_confirm), getString(R.string.text_tip), R.string.text_confirm, R.string.text_cancel, {
                        dialog, which ->
                        dialog.dismiss()
                        SocketConnectApi.confirmConnect(channel, autuBody, deviceId, true)
                        val intent = Intent()
                        intent.putExtra(RESULT_ISFINISH, true)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }, { dialog, which ->
                        dialog.dismiss()
                        // Declining sends false to the peer but leaves this screen open and still
                        // showing the code.
                        SocketConnectApi.confirmConnect(channel, autuBody, deviceId, false)
                    })
                    customDialog.setCanceledOnTouchOutside(false)
                    customDialog.show()
                }
            }
        }

        override fun onDisConnected(devicesId: String) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Copying the current window attributes first keeps their other settings while the width
        // becomes full screen and the height wraps the content.
        val params = WindowManager.LayoutParams()
        val window = window
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        params.copyFrom(window.attributes)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
        // A tap outside the window also goes through finish, so the event is reported then as
        // well.
        setFinishOnTouchOutside(true)
        setContentView(R.layout.activity_invite_dialog)
        initView()
    }


    private fun initView() {

        // This registration is paired with the removal in onDestroy, so callbacks stop reaching
        // this activity once it is destroyed.
        SocketConnectApi.addConnectStatusLitener(connectStatusLitener)

        findViewById<AppCompatImageView>(R.id.ivInviteClose).setOnClickListener {
            finish()
        }

        val apName = intent.getStringExtra(INTENT_AP_NAME)
        val pwd = intent.getStringExtra(INTENT_PSW)
        if (!StringUtils.isEmpty(intent.getStringExtra(INTENT_SUFFIX))) reportSuffix = intent.getStringExtra(INTENT_SUFFIX)

        // IP 尚未获取到时，延迟 3 秒再生成二维码
        if (WifiInfoManager.getIp() == "0.0.0.0") {
            // Posting on the view runs the task on the main thread. The delayed call does not
            // check the IP again, so it builds the code with whatever getIp returns after 3
            // seconds.
            findViewById<AppCompatTextView>(R.id.tvWifiName).postDelayed(Runnable { setQRCode(apName, pwd) }, 3000)
        } else {
            setQRCode(apName, pwd)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        SocketConnectApi.removeConnectStatusLitener(connectStatusLitener)
    }


    private fun setQRCode(strApName: String, strPwd: String) {
        // The payload carries the AP name, the current IP, the id from IdManager.getTranferId and
        // the password as query values. They are inserted as-is, without URL encoding.
        val strJson = "http://share.example?flag=8#EF!&wifi=$strApName&ip=${WifiInfoManager.getIp()}&port=8222&os=1&uuid=${IdManager.getTranferId()}&pass=$strPwd"
        // Only the text before "&pass=" is logged, so the password stays out of the log.
        LogUtils.i(TAG, "setQRCode:${strJson.substringBefore("&pass=")}")
        // The size is 180dp converted to pixels. If creatQRCode returns null, the image stays
        // unchanged, but the name and password labels below are still filled in.
        QRCodeUtil.creatQRCode(strJson, DisplayUtil.dp2px(180f), Color.BLACK, Color.WHITE)?.let {
            findViewById<AppCompatImageView>(R.id.ivScanQr).setImageBitmap(it)
        }
        findViewById<AppCompatTextView>(R.id.tvWifiName).text = strApName
        findViewById<AppCompatTextView>(R.id.tvWifiPassword).text = strPwd
    }

    override fun finish() {
        // The close button, an outside tap and an accepted connection all end here, so each of
        // them reports this event before the activity closes.
        UpEventUtil.onClickEvent("ARAD00100006", reportSuffix, this)
        super.finish()
    }


}
