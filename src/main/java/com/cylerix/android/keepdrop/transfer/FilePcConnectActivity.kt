/*
 * Connects this phone to a PC and then plays a rocket animation before opening PortalActivity.
 * When from_intent_value is 7, or absent, it registers a web-transfer listener, switches the PC
 * server on, sends the QR-code scan request, and arms a 30-second timeout. Any other value goes
 * straight to the animation. A connect=true callback starts the animation, and when the animation
 * ends the screen finishes and hands selected extras to PortalActivity. isCancel is shared by the
 * back key, the animation and the timeout, so the timeout only acts if neither of the others has
 * run.
 */
package com.cylerix.android.keepdrop.transfer

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import bolts.Task

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.constant.SocketContants
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.manager.WifiInfoManager
import com.cylerix.android.keepdrop.service.PcServerSwitch
import com.cylerix.android.keepdrop.socket.business.FileSendException
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.socket.business.WebReceiveModel
import com.cylerix.android.keepdrop.socket.business.WebTransferApi
import com.cylerix.android.keepdrop.socket.business.WebTransferListener
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.blankj.utilcode.util.LogUtils

import io.reactivex.schedulers.Schedulers

class FilePcConnectActivity : BaseActivity() {

    /**
     * Set to true by the back key and by the start and end of the rocket animation; the 30-second
     * timeout checks it, so any of these stops that later failure toast and second finish().
     */
    private var isCancel = false
    /**
     * Overwritten in initData from "from_intent_value" (default 7). It picks the QR connect path
     * or the immediate animation, and it is forwarded to PortalActivity.
     */
    var fromIntent = 7
    var reportSuffix = ""

    companion object {
        /**
         * Intent key for the cid that connectUser passes to ApiManager.qrCodeScan.
         */
        const val VALUE_CID = "cid_value"
        const val DELAY_TIME = 1000L
    }

    override fun getLayoutResID(): Int = R.layout.activity_file_connect

    override fun injectorCompontent() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar()
        mPTitleBarView.setSubPageTitle(null)
        mPTitleBarView.setPageLeftBackDrawable(this, 0)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.rocket_backgroud))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.rocket_backgroud))
    }


    override fun initData() {
        // A launch without this extra falls back to 7 and so takes the QR connect path with its
        // timeout.
        fromIntent = intent.getIntExtra("from_intent_value", 7)
        LogUtils.i(TAG, "initData:isConnect:fromIntent：$fromIntent")
        val selfDevice = SocketConnectApi.getSelfDevice()
        // Fills the tip_get_ready format string with the name of the device returned by
        // SocketConnectApi.getSelfDevice().
        findViewById<AppCompatTextView>(R.id.tvReadyTxt).text = String.format(getString(R.string.tip_get_ready), selfDevice.name)
        if (fromIntent == 7) {//二维码登录
            // The listener is added before the server is switched on and the request is sent, so
            // it is already in place for a connect callback. onDestroy removes it.
            WebTransferApi.addListener(webTransferListener)
            PcServerSwitch.pcServerOperation(true)
            //30秒后若未连接成功，则中断操作
            Task.delay(30 * 1000L).continueWith({
                // Runs on Task.UI_THREAD_EXECUTOR, so the toast and finish() happen on the main
                // thread. Once startAnimation has queued the rocket, isCancel is true and this
                // does nothing.
                if (!isCancel) {
                    ToastUtils.showShort(R.string.text_connect_failed)
                    finish()
                }
                // continueWith needs a return value, and the result is never read, so it returns
                // null.
                null
            }, Task.UI_THREAD_EXECUTOR)
            connectUser()
        } else {
            startAnimation()
        }
    }

    override fun initListener() {
    }


    private fun connectUser() {
        val cidValue = intent.getStringExtra(VALUE_CID)
        // The request runs on the io scheduler. Success is ignored and an error is only logged, so
        // after a failed scan only the 30-second timeout ends the screen.
        ApiManager.qrCodeScan(WifiInfoManager.getIp(), SocketContants.HTTP_SERVER_PC_PORT, cidValue).subscribeOn(Schedulers.io()).subscribe({ }, {
            LogUtils.i(TAG, "connectUser failed: ${it.message}")
        })
    }

    private fun startAnimation() {
        // Passing true makes the children share the set's interpolator.
        val animationSet = AnimationSet(true)
        // X stays fixed. Y moves from 0 to -4 times the view's own height, so a 100 px tall rocket
        // rises 400 px over the 3000 ms duration.
        val translateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -4f)

        translateAnimation.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationRepeat(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                // This marks the flow as ended before finish(). getIntent() below still returns
                // the launching intent, so its extras can be copied after finishing.
                isCancel = true
                finish()
                val intent = Intent(this@FilePcConnectActivity, PortalActivity::class.java)
                intent.putExtra("from_intent_value", fromIntent)
                // With 8, the hotspot name, password and transfer uuid are copied. With 7, only
                // the uuid is copied. Any other value passes only from_intent_value.
                if (fromIntent == 8) {
                    intent.putExtra("hot_name", getIntent().getStringExtra("hot_name"))
                    intent.putExtra("hot_psd", getIntent().getStringExtra("hot_psd"))
                    intent.putExtra("trnasfer_uuid", getIntent().getStringExtra("trnasfer_uuid"))
                } else if (fromIntent == 7) {
                    intent.putExtra("trnasfer_uuid", getIntent().getStringExtra("trnasfer_uuid"))
                }
                LogUtils.i(TAG, "onAnimationEnd:" + getIntent().getStringExtra("trnasfer_uuid"))
                startActivity(intent)
            }

            override fun onAnimationStart(p0: Animation?) {
                LogUtils.i(TAG, "onAnimationStart:")
            }
        })
        translateAnimation.duration = 3000
        // Keeps the rocket at its raised end position instead of letting it snap back before the
        // activity closes.
        animationSet.fillAfter = true
        animationSet.addAnimation(translateAnimation)

        // onConnectChange may call this from a non-UI thread, so the view work is posted. Setting
        // isCancel in the same block disarms the timeout as soon as the animation is queued.
        runOnUiThread {
            isCancel = true
            findViewById<AppCompatImageView>(R.id.ivRocket).startAnimation(animationSet)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only ACTION_DOWN of the back key is consumed. It returns true so super never sees it,
        // and isCancel stops the pending timeout from toasting. Other actions fall through to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            when {
                event!!.action == KeyEvent.ACTION_DOWN -> {
                    isCancel = true
                    finish()
                    return true
                }
                else -> {
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Only onConnectChange changes state. The other callbacks just log.
     */
    private val webTransferListener = object : WebTransferListener {
        override fun onConnectChange(connect: Boolean) {
            LogUtils.i(TAG, "onConnectChange：connect：$connect")
            // connect=false is ignored, which leaves the 30-second timeout as the only exit
            // besides the back key.
            if (connect) {
                startAnimation()
                upLoadEvent("APCT00100005")
            }
        }

        override fun onException(e: FileSendException) {
            LogUtils.i(TAG, "onException：")
        }

        override fun onFileDescription(webReceiveModel: WebReceiveModel) {
            LogUtils.i(TAG, "onFileDescription：")
        }

        override fun onProgress(fileId: String, progress: Float) {
            LogUtils.i(TAG, "onProgress：")
        }

        override fun onComplete(fileId: String) {
            LogUtils.i(TAG, "onException：")
        }

        override fun onCancel(fileId: String) {
            LogUtils.i(TAG, "fileId：")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removal runs on every path, although the listener is only added when fromIntent is 7.
        WebTransferApi.removeListener(webTransferListener)
    }

}
