/*
 * Switches on a hotspot and waits for a "WIFIAP_ACTION" broadcast carrying STATE, SSID and
 * PASSWORD. If STATE is 1, the screen shows the network name, password and a fixed address,
 * attaches a web transfer listener and starts the PC server. Any other state shows a toast and
 * closes the screen. When the listener reports a connection, FilePcConnectActivity is opened. Both
 * back paths switch the hotspot and server off and reset Bluetooth status. onDestroy only
 * unregisters the receiver and detaches the listener.
 */
package com.cylerix.android.keepdrop.transfer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.service.PcServerSwitch
import com.cylerix.android.keepdrop.service.WifiApSwitch
import com.cylerix.android.keepdrop.socket.business.FileSendException
import com.cylerix.android.keepdrop.socket.business.WebReceiveModel
import com.cylerix.android.keepdrop.socket.business.WebTransferApi
import com.cylerix.android.keepdrop.socket.business.WebTransferListener
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils

import kotlinx.android.synthetic.main.activity_connect_pc.*

class ConnectPcActivity : BaseActivity() {
    // Filled from the broadcast; an absent extra leaves an empty string.
    private var hotName = ""
    private var hotPWD = ""

    // This is the only place that switches the hotspot and PC server off; the back key also routes
    // here.
    override fun onTitleLeftTipPressed() {
        WifiApSwitch.hotSpotOperation(false)
        PcServerSwitch.pcServerOperation(false)
        PortalTransUtil.resetBluetoothStatus()
        finish()
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
        // The receiver is registered before the hotspot is requested on the next lines, so the
        // result broadcast has a listener when it arrives.
        intentFilter = IntentFilter()
        intentFilter?.addAction("WIFIAP_ACTION")
        registerReceiver(myReceiver, intentFilter)
        WifiApSwitch.hotSpotOperation(true)
    }

    override fun injectorCompontent() {

    }

    companion object {

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_connect_pc
    }

    override fun initListener() {
    }

    override fun initData() {
    }

    // The failure path closes the screen without switching the hotspot off.
    fun openWifiAPFail() {
        ToastUtils.showShort(R.string.text_open_wifi_ap_fail)
        finish()
    }

    /**
     * 热点开启监听
     */
    inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing extra defaults to 3, and a null intent gives null; both differ from 1 and
            // lead to failure.
            val state = intent?.getIntExtra("STATE", 3)
            hotName = intent?.getStringExtra("SSID") ?: ""
            hotPWD = intent?.getStringExtra("PASSWORD") ?: ""
            if (state != 1) {
                openWifiAPFail()
            } else {
                upLoadEvent("APCT00100018")
                // The placeholder is hidden and the hotspot details are shown only after a
                // successful state.
                tvPcHotInit.visibility = View.GONE
                llPcHot.visibility = View.VISIBLE
                tvPcHot.text = hotName
                tvPcPwd.text = hotPWD
                tvPcConnectUrl.visibility = View.VISIBLE
                tvPcConnectUrl.text = "http://192.168.43.1:9998/pc"
                // The listener is attached before the server is switched on.
                WebTransferApi.addListener(webTransferListener)
                PcServerSwitch.pcServerOperation(true)
            }
        }

    }

    // This is the receiver registered in initView and unregistered in onDestroy.
    var myReceiver = MyReceiver()
    var intentFilter: IntentFilter? = null

    // Only onConnectChange acts; each true report starts FilePcConnectActivity again, with
    // from_intent_value set to 8.
    private var webTransferListener = object : WebTransferListener {
        override fun onConnectChange(connect: Boolean) {
            if (connect) {
                startActivity(Intent(this@ConnectPcActivity, FilePcConnectActivity::class.java).putExtra("from_intent_value", 8))
            }
        }

        override fun onException(e: FileSendException) {
        }

        override fun onFileDescription(webReceiveModel: WebReceiveModel) {
        }

        override fun onProgress(fileId: String, progress: Float) {

        }

        override fun onCancel(fileId: String) {
        }

        override fun onComplete(fileId: String) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        myReceiver?.also {
            unregisterReceiver(it)
        }
        // Removes the listener so the shared WebTransferApi no longer calls into a destroyed
        // activity.
        WebTransferApi.removeListener(webTransferListener)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key, so the default finish is replaced by the teardown
        // in onTitleLeftTipPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event!!.action == KeyEvent.ACTION_DOWN) {
            onTitleLeftTipPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
