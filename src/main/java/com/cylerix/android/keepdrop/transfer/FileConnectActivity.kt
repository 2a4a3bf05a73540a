/*
 * Shows a rocket animation while an optional socket connection to a peer device is made, then
 * moves on to the next screen. When the launch intent sets the connect flag, initData waits 500 ms
 * and calls connectUser on a background executor. ConnectUserListener then starts the animation on
 * success, or posts retry, refusal or failure handling on the UI thread. Without the flag the
 * animation starts at once. When the animation ends, the from_intent_value extra picks the next
 * activity and this one finishes, while connectCount is shared with RetryConnectRunnable to cap
 * retries.
 */
package com.cylerix.android.keepdrop.transfer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation

import bolts.Continuation
import bolts.Task

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.service.WifiApSwitch
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.util.DialogUtils
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils

import kotlinx.android.synthetic.main.activity_file_connect.*

import kotlin.jvm.internal.Ref

class FileConnectActivity : BaseActivity() {
    /**
     * Count of retries so far; RetryConnectRunnable raises it on a background executor and
     * compares it with MAX_CONNECT.
     */
    var connectCount = 0
    override fun getLayoutResID(): Int {
        return R.layout.activity_file_connect
    }

    override fun injectorCompontent() {

    }

    override fun initListener() {

    }

    /**
     * Stays empty unless the intent carries a non-empty suffix, and is sent with the upLoadEvent
     * report.
     */
    var reportSuffix = ""
    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar()
        mPTitleBarView.setSubPageTitle(null)
        mPTitleBarView.setPageLeftBackDrawable(this, 0)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.rocket_backgroud))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.rocket_backgroud))
    }

    override fun initData() {
        val isConnect = intent.getBooleanExtra(INTENT_IS_CONNECT, false)
        LogUtils.i(TAG, "initData:isConnect:$isConnect")
        // The isEmpty check also keeps a missing extra, which getStringExtra returns as null, out
        // of reportSuffix.
        if (!StringUtils.isEmpty(intent.getStringExtra(INTENT_SUFFIX))) {
            reportSuffix = intent.getStringExtra(INTENT_SUFFIX)
        }
        upLoadEvent("ARAD00100020", reportSuffix)
        if (isConnect) {
            // The connection runs off the main thread after a 500 ms pause; in this case the
            // animation waits for onConnectSuccess instead of starting here.
            Task.delay(500).continueWith(
                Continuation<Void, Any> {
                    connectUser()
                    null
                },
                Task.BACKGROUND_EXECUTOR
            )
        } else {
            startAnimation()
        }
        // The ready tip is filled with this device's own name from SocketConnectApi.
        val deviceUserModel = SocketConnectApi.getSelfDevice()
        tvReadyTxt.text = java.lang.String.format(this@FileConnectActivity.getString(R.string.tip_get_ready), deviceUserModel.name)
    }

    /**
     * Shows a one-button dialog for a refused connection; the button dismisses it and finishes the
     * activity, and touches outside it are ignored.
     */
    fun showDialog() {
        val dialog = DialogUtils.getCustomDialogWithSingleButton(this@FileConnectActivity, this@FileConnectActivity.getString(R.string.tip_refuse_connect), this@FileConnectActivity.getString(R.string.text_tip), R.string.text_got_it,
            { clk, which ->
                clk.dismiss()
                this@FileConnectActivity.finish()
            })
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }


    /**
     * Reads the peer extras again on each call, so every retry reconnects to the same ip and port;
     * a missing port becomes 0 and missing strings become null. The values are wrapped in Ref
     * holders for a new ConnectUserListener on each attempt.
     */
    fun connectUser() {
        val ipValue = Ref.ObjectRef<String>()
        ipValue.element = intent.getStringExtra(VALUE_IP)
        val portValue = Ref.IntRef()
        portValue.element = intent.getIntExtra(VALUE_PORT, 0)
        val nameValue = Ref.ObjectRef<String>()
        nameValue.element = intent.getStringExtra(VALUE_NAME)
        val uuidValue = Ref.ObjectRef<String>()
        uuidValue.element = intent.getStringExtra(VALUE_UUID)
        LogUtils.i(TAG, "initData:ipValue:${ipValue.element} portValue:${portValue.element} uuidValue:${uuidValue.element} nameValue:${nameValue.element}")
        SocketConnectApi.connectDeviceFile(this@FileConnectActivity, ipValue.element, portValue.element, ConnectUserListener(this, uuidValue, nameValue, ipValue, portValue))
    }

    /**
     * Moves ivRocket upward by four times its own height over 3000 ms, and fillAfter keeps it at
     * the end position. runOnUiThread starts it at once when called on the UI thread and posts it
     * there otherwise, so callers on other threads can use this too.
     */
    fun startAnimation() {
        val animSet = AnimationSet(true)
        var translateAnimation: TranslateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -4f)
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                // A value of 3 opens ChangeMachineOldListActivity with the peer uuid, ip and port,
                // and 4 opens ChangeMachineNewTransferActivity with the name. Any other value,
                // including the default 2, opens PortalActivity.
                val fromIntent = intent.getIntExtra("from_intent_value", 2)
                if (fromIntent == 3) {
                    startActivity(Intent(this@FileConnectActivity, ChangeMachineOldListActivity::class.java).putExtra("intent_uuid", intent.getStringExtra(VALUE_UUID)).putExtra("intent_ip", intent.getStringExtra(VALUE_IP)).putExtra("intent_port", intent.getIntExtra(VALUE_PORT, 0)))
                } else if (fromIntent == 4) {
                    startActivity(Intent(this@FileConnectActivity, ChangeMachineNewTransferActivity::class.java).putExtra("intent_name", intent.getStringExtra(VALUE_NAME)))
                } else {
                    val portalIntent = Intent(this@FileConnectActivity, PortalActivity::class.java)
                    portalIntent.putExtra("from_intent_value", intent.getIntExtra("from_intent_value", 2))
                    // The portal content is forwarded only when the launcher supplied one.
                    if (intent.getSerializableExtra("single_value") != null) {
                        portalIntent.putExtra("single_value", intent.getSerializableExtra("single_value") as PortalContentModel)
                    }
                    // The hotspot name and password are passed on only for values 6 and 2, so a
                    // default launch also forwards them.
                    if (fromIntent == 6 || fromIntent == 2) {
                        portalIntent.putExtra("hot_name", intent.getStringExtra("hot_name"))
                        portalIntent.putExtra("hot_psd", intent.getStringExtra("hot_psd"))
                    }
                    portalIntent.putExtra("trnasfer_uuid", intent.getStringExtra("trnasfer_uuid"))
                    LogUtils.i(TAG, "startAnimation:" + intent.getStringExtra("trnasfer_uuid"))
                    startActivity(portalIntent)
                }
                // Every branch ends by finishing, so this screen does not stay in the back stack.
                finish()
            }

        })
        translateAnimation.duration = 3000
        animSet.fillAfter = true
        animSet.addAnimation(translateAnimation)
        runOnUiThread(Runnable {
            ivRocket.startAnimation(animSet)
        })
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Back on key down turns the hotspot off and resets Bluetooth status before
                // closing, and consumes the event; other keys and back key up go to the
                // superclass.
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    WifiApSwitch.hotSpotOperation(false)
                    PortalTransUtil.resetBluetoothStatus()
                    finish()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * Pause in milliseconds before each retry in RetryConnectRunnable.
         */
        const val DELAY_TIME = 1000L
        /**
         * Retry cap compared with connectCount in RetryConnectRunnable.
         */
        const val MAX_CONNECT = 5
        const val INTENT_IS_CONNECT = "is_connect"
        const val VALUE_IP = "ip_value"
        const val VALUE_PORT = "port_value"
        const val VALUE_NAME = "name_value"
        const val VALUE_UUID = "uuid_value"
        const val INTENT_SUFFIX = "intent_suffix"
        /**
         * Sets only the connect flag, with no peer extras, so the animation end routes by the
         * default value 2.
         */
        fun startFileConnectActivity(activity: Activity, isConnect: Boolean) {
            activity.startActivity(
                Intent(activity, FileConnectActivity::class.java)
                    .putExtra(INTENT_IS_CONNECT, isConnect)
            )
        }

        /**
         * @param fromIntent  2:正常跳转  3旧手机
         */
        fun startFileConnectActivity(activity: Activity, ip: String, port: Int, name: String, uuid: String, isConnect: Boolean, fromIntent: Int = 2) {
            // Also stores the uuid as trnasfer_uuid, which the animation end forwards to
            // PortalActivity.
            activity.startActivity(
                Intent(activity, FileConnectActivity::class.java)
                    .putExtra(VALUE_IP, ip)
                    .putExtra(VALUE_PORT, port)
                    .putExtra(VALUE_NAME, name)
                    .putExtra(VALUE_UUID, uuid)
                    .putExtra(INTENT_IS_CONNECT, isConnect)
                    .putExtra("trnasfer_uuid", uuid)
                    .putExtra("from_intent_value", fromIntent)
            )
        }

        fun startFileConnectActivity(activity: Activity, ip: String, port: Int, name: String, uuid: String, isConnect: Boolean, fromIntent: Int = 2, portalContent: PortalContentModel? = null) {
            // Puts the same extras as above plus the optional portal content under single_value.
            // Null is stored when it is omitted, and the animation end forwards it only when
            // present.
            activity.startActivity(
                Intent(activity, FileConnectActivity::class.java)
                    .putExtra(VALUE_IP, ip)
                    .putExtra(VALUE_PORT, port)
                    .putExtra(VALUE_NAME, name)
                    .putExtra(VALUE_UUID, uuid)
                    .putExtra(INTENT_IS_CONNECT, isConnect)
                    .putExtra("trnasfer_uuid", uuid)
                    .putExtra("from_intent_value", fromIntent)
                    .putExtra("single_value", portalContent)
            )
        }
    }
}
