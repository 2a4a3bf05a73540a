/*
 * Shows the hotspot name and password passed in by the caller and copies the password to the
 * clipboard. A button opens the system Wi-Fi settings so the user can join that network and paste
 * the password. Leaving by the title-bar back button or by the hardware Back key both go through
 * onTitleLeftTipPressed, so the caller always gets RESULT_OK.
 */
package com.cylerix.android.keepdrop.transfer

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.blankj.utilcode.util.StringUtils
import kotlinx.android.synthetic.main.activity_wifi_connect.*

class WifiConnectActivity : BaseActivity() {

    override fun getLayoutResID(): Int = R.layout.activity_wifi_connect

    // Returns RESULT_OK before finishing; onKeyDown routes the Back key here so both exits give
    // the same result.
    override fun onTitleLeftTipPressed() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_my_space)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
    }

    override fun injectorCompontent() {

    }

    override fun initListener() {
        tvWifiSetting.setOnClickListener {
            // Opens the system Wi-Fi settings screen, where the user picks the network named on
            // this screen.
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            startActivity(intent)
        }
    }

    override fun initData() {
        var hotName: String? = intent.getStringExtra(VALUE_HOT_NAME)
        var hotPsd: String? = intent.getStringExtra(VALUE_HOT_PWD)
        // Null extras become empty strings, so the isEmpty checks below handle missing and empty
        // values the same way.
        if (hotName == null) {
            hotName = ""
        }
        if (hotPsd == null) {
            hotPsd = ""
        }
        // An empty name or password leaves the text from the layout in place.
        if (!StringUtils.isEmpty(hotName)) {
            tvWifiName.text = hotName
        }
        if (!StringUtils.isEmpty(hotPsd)) {
            tvWifiPsw.text = hotPsd
            // Runs only for a non-empty password, replacing whatever the clipboard held.
            val clip = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clip.text = hotPsd
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key-down of Back is consumed; other keys and actions go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                onTitleLeftTipPressed()
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * Keys of the extras read in initData.
         */
        const val VALUE_HOT_NAME = "hot_name"
        const val VALUE_HOT_PWD = "hot_psd"

    }

}
