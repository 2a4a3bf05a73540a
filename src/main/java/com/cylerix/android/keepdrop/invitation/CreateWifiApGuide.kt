/*
 * Guides the user through the device settings that must be in place before a hotspot can be
 * shared, and enables the next button once they are. initData picks an Android version bucket from
 * the SDK level and asks WifiApPermissionUtil which items need showing; if none do, it goes
 * straight to WifiShareActivity. Each window focus change posts a check 2 seconds later that runs
 * condition(currentType). That check re-reads the live states, updates each row's buttons and
 * finished markers, and enables or disables the next button. The next button only navigates when
 * the page was opened to create a hotspot, and in the 7.1 bucket it forwards the SSID and key read
 * by getWiFiAPConfig.
 */
package com.cylerix.android.keepdrop.invitation

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.constant.Constants
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.WifiApUtil
import com.blankj.utilcode.util.PermissionUtils
import kotlinx.android.synthetic.main.activity_wifiap_guide.*

import java.lang.reflect.InvocationTargetException

class CreateWifiApGuide : BaseActivity() {

    /**
     * Each expand/UnExpand pair flips its flag instead of setting it, so a header's click listener
     * alternates between the two methods. Because the flags start false, the first click on a
     * header runs the UnExpand variant.
     */
    var isWifiExpand: Boolean = false//wifi 展开或者收起的状态标识位
    var isWifiApExpand: Boolean = false//wifi 热点  展开或者收起的状态标识位
    var isWriteSystemExpand: Boolean = false//系统设置权限 展开或者收起的状态标识位
    var isLocationExpand: Boolean = false//定位权限 展开或者收起的状态标识位
    var isGpsExpand: Boolean = false//gps 展开或者收起的状态标识位
    var isOpenWifiAp: Boolean = false//打开热点 展开或者收起的状态标识位

    var goSettingsDialog: ShareCommonDialog? = null // 权限设置对话框

    var checkCondition: CheckCondition? = null //  Runnable 对象--》检查条件的任务
    /**
     * Created while the activity is constructed on the main thread, so posted checks run on that
     * thread and may touch views directly.
     */
    var handler = Handler()

    companion object {
        const val TIME_TITERVAL: Long = 500
        // Intent extra key that carries one of the three PAGE_COME_FROM_* values below.
        const val PAGE_COME_FROM = "PAGE_COME_FROM" // 入口
        const val PAGE_COME_FROM_CREATE_WIFIAP = "PAGE_COME_FROM_CREATE_WIFIAP"
        const val PAGE_COME_FROM_SEND = "PAGE_COME_FROM_SEND"
        const val PAGE_COME_FROM_RECEIVE = "PAGE_COME_FROM_RECEIVE"
        // Tags stored in currentType to select a branch in condition.
        const val ANDROID_VERSION_SEVEN_POINT_ONE = "ANDROID_VERSION_SEVEN_POINT_ONE"
        const val ANDROID_VERSION_MORE_THAN_EIGHT = "ANDROID_VERSION_MORE_THAN_EIGHT"
        const val ANDROID_VERSION_SIX_TO_SEVEN = "ANDROID_VERSION_SIX_TO_SEVEN"
        const val ANDROID_VERSION_UNDER_SIX = "ANDROID_VERSION_UNDER_SIX"

        // Extra keys for the hotspot SSID and pre-shared key put on the WifiShareActivity intent.
        const val INTENT_WIFIAP_NAME = "INTENT_WIFIAP_NAME"
        const val INTENT_WIFIAP_PASSWORD = "INTENT_WIFIAP_PASSWORD"
    }

    /**
     * Overwritten in initView from the launching intent.
     */
    var comeFrom = PAGE_COME_FROM_CREATE_WIFIAP

    override fun injectorCompontent() {
    }

    override fun getLayoutResID(): Int = R.layout.activity_wifiap_guide

    override fun initView(savedInstanceState: Bundle?) {

        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(null)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
        // Callers must supply PAGE_COME_FROM, because the !! throws when the extra is missing.
        comeFrom = intent.getStringExtra(PAGE_COME_FROM)!!
        Log.i(TAG, "comeFrom is:$comeFrom")
        // RECEIVE gets the receive text; SEND and any other value, including the create-hotspot
        // entry, get the send text.
        when (comeFrom) {
            PAGE_COME_FROM_RECEIVE -> {
                tvReady.setText(resources.getString(R.string.text_ready_receive))
            }
            PAGE_COME_FROM_SEND -> {
                tvReady.setText(resources.getString(R.string.text_ready_send))
            }
            else -> {
                tvReady.setText(resources.getString(R.string.text_ready_send))
            }
        }
        // Uses the stored user name or Constants.DEFAULT_NAME, then formats it into the
        // tip_get_ready string.
        var userName: String? =
                SPHelper.getInstance().getString("user_name", Constants.DEFAULT_NAME)
        tvSendName.text =
                java.lang.String.format(getString(R.string.tip_get_ready), userName)
    }

    var currentType: String = ""
    override fun initData() {
        // 判断系统版本  然后作出不同的处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            currentType = ANDROID_VERSION_MORE_THAN_EIGHT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            currentType = ANDROID_VERSION_SIX_TO_SEVEN
        } else {
            currentType = ANDROID_VERSION_UNDER_SIX
        }
        // Stays true only if no entry returned by getNeedPermissions has isShow set. Each shown
        // entry reveals its own rows through showPermission.
        var firstInit = true
        val permissions = WifiApPermissionUtil.getNeedPermissions(this)
        permissions.forEach {
            Log.i(TAG, "it .toString is" + it.toString())
            if (it.isShow) {
                firstInit = false
                showPermission(it.name)
            }
        }
        if (firstInit) {
            // Also finishes this guide, so nothing else in initData runs afterwards for the user.
            goOpenWifiApPage() // 没有需要展示的权限时直接进入热点页面
        }
    }

    override fun initListener() {
        // Each row header toggles its subtitle and arrow icon. Starting from a false flag, clicks
        // go collapse, expand, collapse, and so on.
        WifiExpandLL.setOnClickListener {
            if (isWifiExpand) {
                expandWifi()
            } else {
                UnExpandWifi()
            }
        }

        WifiApExpandLL.setOnClickListener {
            if (isWifiApExpand) {
                expandWifiAp()
            } else {
                UnExpandWifiAp()
            }
        }

        writeSystemExpandLL.setOnClickListener {
            if (isWriteSystemExpand) {
                expandWriteSystem()
            } else {
                UnExpandWriteSystem()
            }
        }

        locationExpandLL.setOnClickListener {
            if (isLocationExpand) {
                expandLocation()
            } else {
                UnExpandLocation()
            }
        }

        gpsExpandLL.setOnClickListener {
            if (isGpsExpand) {
                expandGps()
            } else {
                UnExpandGps()
            }
        }

        openWifiApExpandLL.setOnClickListener {
            if (isOpenWifiAp) {
                expandOpenWifiAp()
            } else {
                UnExpandOpenWifiAp()
            }
        }

        // These buttons hand off to settings pages through WifiApPermissionUtil. The resulting
        // state is picked up by the next focus-change check when the user returns.
        wificlose.setOnClickListener {
            WifiApPermissionUtil.goWifiPage(this)
        }

        wifiApclose.setOnClickListener {
            WifiApPermissionUtil.goWifiApPage(this)
        }

        openLocation.setOnClickListener {
            Log.i(TAG, "requestRWPermission start")
            // Passes the fragment manager so the helper can show its own UI on this activity.
            WifiApPermissionUtil.requestLocationPermission(this, supportFragmentManager)
        }

        openGps.setOnClickListener {
            WifiApPermissionUtil.goOpenGPSPage(this)
        }

        openWriteSystem.setOnClickListener {
            WifiApPermissionUtil.goWriteSystemPage(this)
        }

        openWifiAp.setOnClickListener {
            WifiApPermissionUtil.goWifiApPage(this)
        }

        // Only the create-hotspot entry has an action; the receive and send branches, and any
        // unmatched value, leave the button inert.
        nextCreateWifAp.setOnClickListener {
            when (comeFrom) {
                PAGE_COME_FROM_CREATE_WIFIAP -> {
                    // In the 7.1 bucket, the SSID and key captured by getWiFiAPConfig during
                    // condition are forwarded. Otherwise the share page starts without them.
                    if (ANDROID_VERSION_SEVEN_POINT_ONE == currentType) {
                        startActivity(Intent(this, WifiShareActivity::class.java).putExtra(INTENT_WIFIAP_NAME, wifiApName)
                                .putExtra(INTENT_WIFIAP_PASSWORD, wifiApPassword))
                    } else {
                        startActivity(Intent(this, WifiShareActivity::class.java))
                    }
                    // Removes the guide from the back stack once the share page is started.
                    finish()
                }
                PAGE_COME_FROM_RECEIVE -> {
                }
                PAGE_COME_FROM_SEND -> {

                }
            }
        }
    }

    /**
     * Fires on both gaining and losing focus, for example when the user leaves for a settings page
     * and comes back. Each call posts a separate one-shot check 2000 ms later, so a quick return
     * re-evaluates the conditions and the button state.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Log.i(TAG, "onWindowFocusChanged----------------------->")
        handler!!.postDelayed({
            val result = condition(currentType)
            Log.i(TAG, "CheckCondition result is:" + result)
            if (result) {
                nextCreateWifAp.setEnabled(true)
            } else {
                nextCreateWifAp.setEnabled(false)
            }
        }, 2000)
    }

    /*
        弹出对话框 引导用户去设置页面开启定位权限
     */
    fun openSettingsDialog() {
        // The positive action opens this app's details settings page and the negative action does
        // nothing. The dialog is kept in a field so onDestroy can dismiss it.
        val content = getString(R.string.tip_location_permission)
        goSettingsDialog = ShareCommonDialog(content, resources
                .getString(R.string.text_permission_setting), resources.getString(R.string.WiFiSafety_Cancel), {
            PermissionUtils.launchAppDetailsSettings()
        }, {
        }, false)
        goSettingsDialog!!.show(supportFragmentManager, TAG)
    }

    fun expandWifi() {
        // Flips the flag, shows the subtitle and switches the arrow to the expanded icon.
        isWifiExpand = !isWifiExpand
        ivWifiExpand.setImageDrawable(resources.getDrawable(R.drawable.send_ic_aroow_01))
        tvWifiSubTitle.visibility = View.VISIBLE
    }

    fun UnExpandWifi() {
        // Flips the flag, hides the subtitle and switches the arrow to the collapsed icon.
        isWifiExpand = !isWifiExpand
        ivWifiExpand.setImageDrawable(resources.getDrawable(R.drawable.send_ic_aroow_02))
        tvWifiSubTitle.visibility = View.GONE
    }

    fun expandWifiAp() {
        isWifiApExpand = !isWifiApExpand
        ivWifiApExpand.setImageDrawable(resources.getDrawable(R.drawable.send_ic_aroow_01))
        tvWifiApSubTitle.visibility = View.VISIBLE
    }

    fun UnExpandWifiAp() {
        isWifiApExpand = !isWifiApExpand
        ivWifiApExpand.setImageDrawable(resources.getDrawable(R.drawable.send_ic_aroow_02))
        tvWifiApSubTitle.visibility = View.GONE
    }

    fun expandWriteSystem() {
        isWriteSystemExpand = !isWriteSystemExpand
        ivWriteSystemExpand.setImageDrawable(resources.getDrawable(R.drawable.send_ic_aroow_01))
        tvWriteSystemSubTitle.visibility = View.VISIBLE
    }

    fun UnExpandWriteSystem() {
        isWriteSystemExpand = !isWriteSystemExpand
        ivWriteSystemExpand.setImageDrawable(resources.getDrawable(R.drawable.send_ic_aroow_02))
        tvWriteSystemSubTitle.visibility = View.GONE
    }

    fun expandLocation() {
        isLocationExpand = !isLocationExpand
        ivLocationExpand.setImageDrawable(resources.getDrawable(R.drawable.send_ic_aroow_01))
        tvLocationSubTitle.visibility = View.VISIBLE
    }

    fun UnExpandLocation() {
        isLocationExpand = !isLocationExpand
        ivLocationExpand.setImageDrawable(resources.getDrawable(R.drawable.send_ic_aroow_02))
        tvLocationSubTitle.visibility = View.GONE
    }

    fun expandGps() {
        isGpsExpand = !isGpsExpand
        ivGpsExpand.setImageDrawable(resources.getDrawable(R.drawable.send_ic_aroow_01))
        tvGpsSubTitle.visibility = View.VISIBLE
    }

    fun UnExpandGps() {
        isGpsExpand = !isGpsExpand
        ivGpsExpand.setImageDrawable(resources.getDrawable(R.drawable.send_ic_aroow_02))
        tvGpsSubTitle.visibility = View.GONE
    }

    fun expandOpenWifiAp() {
        isOpenWifiAp = !isOpenWifiAp
        ivOpenWifiApExpand.setImageDrawable(resources.getDrawable(R.drawable.send_ic_aroow_01))
        tvOpenWifiApSubTitle.visibility = View.VISIBLE
    }

    fun UnExpandOpenWifiAp() {
        isOpenWifiAp = !isOpenWifiAp
        ivOpenWifiApExpand.setImageDrawable(resources.getDrawable(R.drawable.send_ic_aroow_02))
        tvOpenWifiApSubTitle.visibility = View.GONE
    }

    fun showWifi() {
        // The show* helpers only make the two rows of a section visible. Nothing in this class
        // hides them again, so a section stays on screen once revealed.
        wifiRlOne.visibility = View.VISIBLE
        wifiRlTwo.visibility = View.VISIBLE
    }

    fun showWifiAp() {
        wifiApRlOne.visibility = View.VISIBLE
        wifiApRlTwo.visibility = View.VISIBLE
    }

    fun showLocation() {
        locationRlOne.visibility = View.VISIBLE
        locationRlTwo.visibility = View.VISIBLE
    }

    fun showWriteSystem() {
        writeSystemRlOne.visibility = View.VISIBLE
        writeSystemRlTwo.visibility = View.VISIBLE
    }

    fun showGps() {
        gpsRlOne.visibility = View.VISIBLE
        gpsRlTwo.visibility = View.VISIBLE
    }

    fun showOpenWifiAp() {
        openWifiApRlOne.visibility = View.VISIBLE
        openWifiApRlTwo.visibility = View.VISIBLE
    }

    /**
     * Filled by getWiFiAPConfig; both stay empty strings until a hotspot configuration has been
     * read.
     */
    var wifiApName = ""
    var wifiApPassword = ""
    /**
     * Returns whether the next button may be enabled and, as a side effect, updates each row's
     * action button, finished marker and expansion. An unknown type, including the empty
     * currentType before initData runs, falls through to false.
     */
    fun condition(type: String): Boolean {
        when (type) {
            ANDROID_VERSION_MORE_THAN_EIGHT -> { // android8.0以上
                // This local shadows the isOpenWifiAp field, so the field that tracks row
                // expansion is untouched here.
                val isOpenWifiAp = WifiApPermissionUtil.checkWifiAp(this)
                if (isOpenWifiAp) {
                    showWifiAp()
                    wifiApclose.visibility = View.VISIBLE
                    tvWifiApFinish.visibility = View.GONE
                } else {
                    wifiApclose.visibility = View.GONE
                    tvWifiApFinish.visibility = View.VISIBLE
                    UnExpandWifiAp()
                }

                // 判断是否有定位权限
                val isLocationPermission = WifiApPermissionUtil.checkLocationPermission(this)
                if (isLocationPermission) {
                    openLocation.visibility = View.GONE
                    locationFinish.visibility = View.VISIBLE
                    UnExpandLocation()
                } else {
                    expandLocation()
                    showLocation()
                    openLocation.visibility = View.VISIBLE
                    locationFinish.visibility = View.GONE
                }

                val isOpenGps = WifiApPermissionUtil.checkOpenGps(this)
                if (isOpenGps) {
                    openGps.visibility = View.GONE
                    gpsFinish.visibility = View.VISIBLE
                    UnExpandGps()
                } else {
                    showGps()
                    openGps.visibility = View.VISIBLE
                    gpsFinish.visibility = View.GONE
                }

                Log.i(TAG, "isOpenWifiAp is:" + isOpenWifiAp)
                Log.i(TAG, "isLocationPermission is:" + isLocationPermission)
                Log.i(TAG, "isOpenGps is:" + isOpenGps)

                // True only when checkWifiAp returns false, location permission is granted and GPS
                // is on. For example, false/true/true gives true, while any GPS-off state gives
                // false.
                return !isOpenWifiAp && isLocationPermission && isOpenGps
            }
            ANDROID_VERSION_SEVEN_POINT_ONE -> {
                // Uses WifiApUtil rather than WifiApPermissionUtil for this bucket's hotspot
                // check.
                val isOpenWifiAp = WifiApUtil.ckeckWifiAp(this)
                if (isOpenWifiAp) {
                    openWifiAp.visibility = View.GONE
                    openWifApFinish.visibility = View.VISIBLE
                    UnExpandOpenWifiAp()
                    // Reads the hotspot configuration as soon as the hotspot is detected, so the
                    // next button can forward the name and key.
                    getWiFiAPConfig()
                } else {
                    showOpenWifiAp()
                    openWifiAp.visibility = View.VISIBLE
                    openWifApFinish.visibility = View.GONE
                }

                return isOpenWifiAp
            }
            ANDROID_VERSION_SIX_TO_SEVEN -> {  // android6-7  wifi状态---》系统设置权限
                val isOpenWifi = WifiApPermissionUtil.checkWifi(this)
                // A false checkWifi result counts as finished: it hides the action button and
                // collapses the row. A true result reveals the rows and the action button.
                if (!isOpenWifi) {
                    wificlose.visibility = View.GONE
                    tvWifiFinish.visibility = View.VISIBLE
                    UnExpandWifi()
                } else {
                    showWifi()
                    wificlose.visibility = View.VISIBLE
                    tvWifiFinish.visibility = View.GONE
                }

                val writeSystemPermission = WifiApPermissionUtil.checkWriteSystemPermission(this)
                if (writeSystemPermission) {
                    openWriteSystem.visibility = View.GONE
                    writeSysteFinish.visibility = View.VISIBLE
                    UnExpandWriteSystem()
                } else {
                    showWriteSystem()
                    openWriteSystem.visibility = View.VISIBLE
                    writeSysteFinish.visibility = View.GONE
                }
                Log.i(TAG, "isOpenWifi is:$isOpenWifi")
                Log.i(TAG, "writeSystemPermission is:$writeSystemPermission")
                // True only when checkWifi returns false and the write-settings permission is
                // granted.
                return !isOpenWifi && writeSystemPermission
            }
            ANDROID_VERSION_UNDER_SIX -> { // android 6以下 只判断wifi状态
                // The local holds the negation of checkWifi, so here "true" means checkWifi
                // returned false. That value is also what the method returns.
                val isOpenWifi = !WifiApPermissionUtil.checkWifi(this)
                if (isOpenWifi) {
                    wificlose.visibility = View.GONE
                    tvWifiFinish.visibility = View.VISIBLE
                    UnExpandWifi()
                } else {
                    wificlose.visibility = View.VISIBLE
                    tvWifiFinish.visibility = View.GONE
                }

                return isOpenWifi
            }
        }
        return false
    }


    private fun openAPUI() {
        val intent1 = Intent()
        intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.MANUFACTURER.equals("OPPO") || "vivo".equals(Build.MANUFACTURER.toString().toLowerCase())) {
            startActivity(Intent(Settings.ACTION_SETTINGS))
            return
        } else {
            intent1.component = ComponentName("com.android.settings", "com.android.settings.Settings\$TetherSettingsActivity")
        }
        startActivity(intent1)
    }


    /*
      打开GPS
    */
    fun openGPS() {
        // Opens the system location source settings; request code 100 tags the result.
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivityForResult(intent, 100)
    }

    /*
        用户去修改系统设置的权限
     */
    fun goWriteSystem() {
        // The package: URI makes ACTION_MANAGE_WRITE_SETTINGS open the toggle for this app
        // specifically. Request code 200 tags the result.
        val intent1 = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:$packageName"))
        startActivityForResult(intent1, 200)
    }

    /*
        去WifiAp界面
     */
    fun goOpenWifiApPage() {
        // Used when initData finds no permission rows to show; this guide is finished so back does
        // not return to it.
        startActivity(Intent(this@CreateWifiApGuide, WifiShareActivity::class.java))
        finish()
    }


    /*
        代表显示出来对应的权限名称
     */
    fun showPermission(name: String) {
        // Names must match the strings produced by WifiApPermissionUtil; any other name is ignored
        // and shows nothing.
        when (name) {
            "LOCATION_PERMISSION" -> {
                showLocation()
            }
            "WIFI_AP" -> {
                showWifiAp()
            }
            "GPS_PERMISSION" -> {
                showGps()
            }
            "WRITE_SYSTEM_PERMISSION" -> {
                showWriteSystem()
            }
            "WIFI" -> {
                showWifi()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a repeating CheckCondition if one was assigned and closes the settings dialog if
        // it was created.
        checkCondition?.let { handler!!.removeCallbacks(it) }
        goSettingsDialog?.dismiss()
    }


    /**
     * Reruns condition on its stored type and sets the next button's state. It then reposts itself
     * every 1000 ms until removed from the handler. The type must be non-null when run, because of
     * the !!.
     */
    inner class CheckCondition : Runnable {
        var context: Context?
        var type: String?

        constructor(context: Context, type: String) {
            this.context = context
            this.type = type
        }

        override fun run() {
            val result = condition(type!!)

            Log.i(TAG, "CheckCondition result is:" + result)
            if (result) {
                nextCreateWifAp.setEnabled(true)
            } else {
                nextCreateWifAp.setEnabled(false)
            }
            handler!!.postDelayed(this, 1000)
        }
    }

    /*
       获取热点名称和密码
    */
    fun getWiFiAPConfig(): Boolean {
        // Reads the hidden getWifiApConfiguration method on WifiManager through reflection and
        // returns whether the SSID and key were stored. Only the three reflective exceptions
        // caught below turn into false; any other exception propagates to the caller.
        var bool = true
        var manager: WifiManager? = null
        // 反射获取热点配置
        try {
            manager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val method = manager!!.javaClass.getMethod("getWifiApConfiguration")
            val config = method.invoke(manager) as WifiConfiguration
            if (config != null) {
                WifiApUtil.getSecurity(config)
                val wifiName = config.SSID
                val password = config.preSharedKey
                Log.i(TAG, "wifiName is:" + wifiName)
                // Stored for the next button, which forwards them to WifiShareActivity in the 7.1
                // bucket.
                wifiApName = wifiName
                wifiApPassword = password
            } else {
                bool = false
            }
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
            Log.i(TAG, "NoSuchMethodException")
            bool = false
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            Log.i(TAG, "IllegalAccessException")
            bool = false
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
            Log.i(TAG, "InvocationTargetException")
            bool = false
        }

        return bool
    }
}
