/*
 * Joins a named hotspot, either at once or with a typed password, and reports the outcome to the
 * calling activity as a result extra. initData reads the SSID and closes immediately if it is
 * empty. It connects straight away with an empty password when the name contains
 * "AndroidShare_L_"; otherwise the connect button uses the typed password. A failed connect opens
 * system Wi-Fi settings, and on return the screen closes with success only if the phone is now on
 * that hotspot.
 */
package com.cylerix.android.keepdrop.transfer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.util.NetUtils
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.util.SoftKeyBoardListener
import com.cylerix.android.keepdrop.util.WifiApUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import kotlinx.android.synthetic.main.activity_qrcode_connect.*

class QRCodeConnectActivity : BaseActivity() {
    companion object{
        /**
         * Request code for the system Wi-Fi settings screen, matched in onActivityResult.
         */
        const val REQUEST_SETTING_WIFI=100
        /**
         * Result extra set to true when the phone joined the hotspot, either directly or after
         * settings.
         */
        const val RESULT_ISCONNECT_SUCCESS = "result_isconnect_success"
        /**
         * Result extra set to true when the user taps the QR-code option instead of typing a
         * password.
         */
        const val RESULT_OPEN_CAPTURE="result_open_capture"
        const val INTENT_HOT_NAME="intent_hot_name"
    }
    // Created in initView; connnectHot dereferences it with !!, so it must be set before any
    // connect attempt.
    var wifiApAdmin: WifiApUtil? = null
    // Empty until initData reads INTENT_HOT_NAME; both the connect button and the settings check
    // use it.
    var hotName=""
    override fun initView(bundle: Bundle?) {

        addStatusBar()

        mPTitleBarView.setPageLeftBackDrawable(this,R.drawable.ic_return)
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t6)) //设置文字颜色

        wifiApAdmin = WifiApUtil(this@QRCodeConnectActivity)
    }

    override fun initListener() {
        tvConnect.setOnClickListener {
            // Tapping with an empty password does nothing; only names matched in initData connect
            // without one.
            if(!StringUtils.isEmpty(etHotPwd.getText().toString())){
                connnectHot(hotName, etHotPwd.getText().toString())
            }
        }
        llQrCodeConnect.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra(RESULT_OPEN_CAPTURE,true))
            finish()
        }
        // Clears the hint while the keyboard is up and restores it when the keyboard hides.
        SoftKeyBoardListener(this).setListener(object:SoftKeyBoardListener.OnSoftKeyBoardChangeListener{
            override fun keyBoardShow(height: Int) {
                etHotPwd.setHint(null)
            }
            override fun keyBoardHide(height: Int) {
                etHotPwd.setHint(R.string.tip_enter_password)
            }
        })
    }

    override fun initData() {
        hotName = getIntent()?.getStringExtra(INTENT_HOT_NAME)?:""
        if(StringUtils.isEmpty(hotName)){
            // Without a target SSID there is nothing to join, so the screen closes with no result
            // set.
            finish()
            return
        }
        // These names are joined straight away with an empty password, which selects cipher type 1
        // in connnectHot.
        if(hotName!=null&&hotName!!.contains("AndroidShare_L_")){
            connnectHot(hotName, "")
        }
    }



    private fun connnectHot(ssid: String, password: String) {
        //连接热点
        var cipherType = if (StringUtils.isEmpty(password)) 1 else 3
        var isConSuccess =  wifiApAdmin!!.connectToHotpot(ssid, WifiApUtil.createWifiCfg(ssid, password, cipherType))
        LogUtils.i(TAG, "connnectHot:ssid:${ssid}  isConSuccess:$isConSuccess")
        if (isConSuccess) {
            setResult(Activity.RESULT_OK, Intent().putExtra(RESULT_ISCONNECT_SUCCESS,true))
            finish()
        }else{
            // On failure the screen stays open and sends the user to system Wi-Fi settings;
            // onActivityResult checks the outcome afterwards.
            var intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            startActivityForResult(intent,REQUEST_SETTING_WIFI)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both RESULT_OK and RESULT_CANCELED mean the user came back from settings, so both lead
        // to the same check.
        when(resultCode){
            Activity.RESULT_OK, Activity.RESULT_CANCELED->{
                when(requestCode){
                    REQUEST_SETTING_WIFI->{
                        var currentWifiName = NetUtils.subNetString(NetworkUtils.getCurrentWifiName(this@QRCodeConnectActivity))
                        // If the names differ, the screen stays open for another try with no
                        // result set.
                        if(hotName==currentWifiName){
                            setResult(Activity.RESULT_OK, Intent().putExtra(RESULT_ISCONNECT_SUCCESS,true))
                            finish()
                        }
                    }
                }
            }
        }
    }

    override fun injectorCompontent() {

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_qrcode_connect
    }
}
