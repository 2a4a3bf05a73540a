/*
 * Shows a pre-send checklist and only lets the user continue to SendActivity once every device
 * check passes. refreshView re-reads Wi-Fi connection, Bluetooth status, proxy/VPN, hotspot state
 * and, on Android 8.0+, location permission. It flags failing rows, binds all seven rows and
 * enables the next button. It runs from initData, after row clicks, in 2-second delayed re-checks,
 * and on every window focus change, so returning from a settings page updates the screen.
 * showItemSet keeps a row visible after it has once failed, so a fixed row shows btnStatus 2
 * instead of vanishing. Analytics events are tagged with reportSuffix throughout.
 */
package com.cylerix.android.keepdrop.transfer

import android.os.Build
import android.os.Bundle
import android.content.Intent
import android.provider.Settings
import bolts.Continuation
import bolts.Task
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.constant.Constants
import com.cylerix.android.keepdrop.invitation.WifiApPermissionUtil
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.model.ReadyItem
import com.cylerix.android.keepdrop.util.NetUtils
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.SpanStringUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.WifiApUtil
import kotlinx.android.synthetic.main.activity_send_ready.*
import java.util.HashSet

class SendReadyActivity : BaseActivity() {

    /**
     * Appended to every upLoadEvent call and forwarded to SendActivity as intent_suffix; initData
     * overwrites it only for origins 1, 3 and 5.
     */
    var reportSuffix = "SND"

    /**
     * Set by the location row click; refreshView sends one follow-up event once the permission
     * check passes for a shown row, then clears it.
     */
    var isCilckLocal = false

    /**
     * Set by the hotspot row click; consumed the same way as isCilckLocal once the hotspot is no
     * longer detected.
     */
    var isCilckHot = false

    /**
     * Set by the VPN row click and cleared by refreshView after its event is sent.
     */
    var isCilckVpn = false

    var isCilckGps = false

    /**
     * All row items are created in initData before the first refreshView; expandItemClick may
     * replace them with the item a row hands back.
     */
    lateinit var wifiItem: ReadyItem
    lateinit var bluetoothItem: ReadyItem
    lateinit var vpnItem: ReadyItem
    lateinit var hotItem: ReadyItem
    lateinit var writeItem: ReadyItem
    lateinit var localItem: ReadyItem
    lateinit var gpsItem: ReadyItem

    /**
     * Lets reportShowStatus send the per-row "shown failing" events only on the first refreshView
     * pass.
     */
    var isFirst = true

    /**
     * itemType ids of rows that have failed at least once; nothing removes them, so such rows stay
     * visible for the life of the activity.
     */
    var showItemSet = HashSet<Int>()

    override fun getLayoutResID(): Int {
        return R.layout.activity_send_ready
    }

    override fun injectorCompontent() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(null)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))

        WifiApUtil(this)
    }

    override fun initListener() {
        tvSendNext.setOnClickListener {
            upLoadEvent("ASND00100020", reportSuffix)
            nextBtnClick()
        }
    }

    override fun initData() {
        // The report suffix depends on where this page was opened from
        val fromType = intent.getIntExtra("from_intent_value", 1)
        // Example: from_intent_value 3 gives "ACCOLD"; a value such as 2 matches no branch and
        // keeps "SND".
        when (fromType) {
            1 -> {
                reportSuffix = "SND"
            }
            3 -> {
                reportSuffix = "ACCOLD"
            }
            5 -> {
                reportSuffix = "JGP"
            }
        }

        // The first constructor argument is the itemType that openItemClick and expandItemClick
        // switch on.
        wifiItem = ReadyItem(1, R.drawable.send_ic_wifi, getString(R.string.guide_open_wifi), getString(R.string.tip_open_wifi), false, 1, getString(R.string.text_open), false)
        bluetoothItem = ReadyItem(2, R.drawable.send_ic_bluetooth, getString(R.string.guide_open_bluetooth), getString(R.string.tip_open_bluetooth), false, 1, getString(R.string.text_open), false)
        vpnItem = ReadyItem(3, R.drawable.send_ic_vpn, getString(R.string.guide_close_vpn), getString(R.string.tip_close_vpn), false, 1, getString(R.string.text_close), false)
        hotItem = ReadyItem(4, R.drawable.send_ic_hotspot, getString(R.string.guide_close_hotspot), getString(R.string.tip_close_hotspot), false, 1, getString(R.string.text_close), false)
        writeItem = ReadyItem(5, R.drawable.send_ic_setting, getString(R.string.text_open_write_system_permission), getString(R.string.text_need_open_write_system_permission), false, 1, getString(R.string.text_open), false)
        localItem = ReadyItem(6, R.drawable.send_ic_location, getString(R.string.tip_location_permission_1), getString(R.string.guide_location_permission_1), false, 1, getString(R.string.text_open), false)
        gpsItem = ReadyItem(7, R.drawable.send_ic_gps, getString(R.string.tip_location_service_1), getString(R.string.guide_location_service_1), false, 1, getString(R.string.text_open), false)

        // Must run before the isEnabled check below, because refreshView is what sets the button's
        // enabled state.
        refreshView()

        val defaultName = SPHelper.getInstance().getString("user_name", Constants.DEFAULT_NAME)
        val text = String.format(getString(R.string.tip_get_ready), defaultName)
        val spanText = SpanStringUtil.highlight(text, defaultName, "#2d6ff4")
        tvSendName.text = spanText

        PortalTransUtil.setBluetoothConfig(this)

        // When every check already passes, the checklist is skipped and SendActivity opens at
        // once.
        if (tvSendNext.isEnabled) {
            nextBtnClick()
        } else {
            upLoadEvent("ASND00100001", reportSuffix)
            // After 200 ms, on the UI thread, the Wi-Fi and Bluetooth actions are started for any
            // of the two still failing; the lambda returns null to satisfy Continuation<Void,
            // Void>.
            Task.delay(200).continueWith(Continuation<Void, Void> {
                if (!NetUtils.isWifiConnect()) {
                    openItemClick.invoke(wifiItem)
                }
                // A Bluetooth status of 2 is what every check in this class treats as on.
                if (NetUtils.getBluetoothStatus(this@SendReadyActivity) != 2) {
                    openItemClick.invoke(bluetoothItem)
                }
                null
            }, Task.UI_THREAD_EXECUTOR)
        }

    }

    /**
     * Example: Wi-Fi off at start adds 1 to showItemSet, shows the row with btnStatus 3 and
     * disables the button. After Wi-Fi connects, the next pass finds 1 in the set and keeps the
     * row visible with btnStatus 2.
     */
    fun refreshView() {
        var isAllOn = true
        if (!NetUtils.isWifiConnect()) {
            showItemSet.add(1)
            wifiItem.isShow = true
            wifiItem.btnStatus = 3
            isAllOn = false
        } else {
            if (showItemSet.contains(1)) {
                wifiItem.isShow = true
                wifiItem.btnStatus = 2
            } else {
                wifiItem.isShow = false
            }
        }

        if (NetUtils.getBluetoothStatus(this@SendReadyActivity) != 2) {
            showItemSet.add(2)
            bluetoothItem.isShow = true
            bluetoothItem.btnStatus = 3
            isAllOn = false
        } else {
            if (showItemSet.contains(2)) {
                bluetoothItem.isShow = true
                bluetoothItem.btnStatus = 2
            } else {
                bluetoothItem.isShow = false
            }
        }

        // An active proxy counts as a failing row here, the reverse of the Wi-Fi and Bluetooth
        // checks.
        if (NetUtils.isProxyConnect(this)) {
            showItemSet.add(3)
            vpnItem.isShow = true
            vpnItem.btnStatus = 3
            isAllOn = false
        } else {
            if (showItemSet.contains(3)) {
                vpnItem.isShow = true
                vpnItem.btnStatus = 2
            } else {
                vpnItem.isShow = false
                if(isCilckVpn){
                    upLoadEvent("ASND00100013", reportSuffix)
                    isCilckVpn = false
                }
            }
        }

        // An enabled hotspot counts as failing, so the row asks the user to switch it off.
        if (WifiApPermissionUtil.checkWifiAp(this)) {
            showItemSet.add(4)
            hotItem.isShow = true
            hotItem.btnStatus = 3
            isAllOn = false
        } else {
            if (showItemSet.contains(4)) {
                hotItem.isShow = true
                hotItem.btnStatus = 2
                if(isCilckHot){
                    upLoadEvent("ASND00100010", reportSuffix)
                    isCilckHot = false
                }
            } else {
                hotItem.isShow = false
            }
        }

        // Below Android 8.0 the location check is skipped and the row is treated as passing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !WifiApPermissionUtil.checkLocationPermission(this)) {
            showItemSet.add(6)
            localItem.isShow = true
            localItem.btnStatus = 3
            isAllOn = false
        } else {
            if (showItemSet.contains(6)) {
                localItem.isShow = true
                localItem.btnStatus = 2
                if(isCilckLocal){
                    upLoadEvent("ASND00100016", reportSuffix)
                    isCilckLocal = false
                }
            } else {
                localItem.isShow = false
            }
        }

        // The write-settings and GPS rows are forced hidden on every pass, though they are still
        // bound below.
        writeItem.isShow = false
        gpsItem.isShow = false

        siWifi.setData(wifiItem, this::expandItemClick, openItemClick)
        siBluetooth.setData(bluetoothItem, this::expandItemClick, openItemClick)
        siVpn.setData(vpnItem, this::expandItemClick, openItemClick)
        siHot.setData(hotItem, this::expandItemClick, openItemClick)
        siWrite.setData(writeItem, this::expandItemClick, openItemClick)
        siLocal.setData(localItem, this::expandItemClick, openItemClick)
        siGps.setData(gpsItem, this::expandItemClick, openItemClick)

        // True only when no check failed during this pass.
        tvSendNext.isEnabled = isAllOn

        reportShowStatus()
    }

    /**
     * Runs the action for a tapped row. Setting btnStatus to 2 before refreshView may be
     * overwritten back to 3 if the change has not taken effect yet, which is why a second
     * refreshView runs 2 seconds later.
     */
    private val openItemClick: (ReadyItem) -> Unit = { item: ReadyItem ->
        when (item.itemType) {
            1 -> {
                upLoadEvent("ASND00100003", reportSuffix)
                NetUtils.turnOnWifi(true)
                wifiItem.btnStatus = 2
                refreshView()
                tvSendNext.postDelayed({
                    refreshView()
                    if (NetUtils.isWifiConnect())
                        upLoadEvent("ASND00100004", reportSuffix)
                }, 2000)
            }
            2 -> {
                upLoadEvent("ASND00100006", reportSuffix)
                // The row state and the delayed re-check change only when turnOnBluetooth reports
                // it was allowed.
                val isAllow = NetUtils.turnOnBluetooth(true)
                if (isAllow) {
                    bluetoothItem.btnStatus = 2
                    refreshView()
                    tvSendNext.postDelayed({
                        refreshView()
                        if (NetUtils.getBluetoothStatus(this@SendReadyActivity) == 2)
                            upLoadEvent("ASND00100007", reportSuffix)
                    }, 2000)
                }
            }
            3 -> {
                upLoadEvent("ASND00100012", reportSuffix)
                isCilckVpn = true
                // This row switches Wi-Fi off. If that is refused, the Wi-Fi settings screen opens
                // with request code 100, and the focus-change refresh picks up the result on
                // return.
                val isAllow = NetUtils.turnOnWifi(false)
                vpnItem.btnStatus = 2
                refreshView()
                if(!isAllow){
                    val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                    startActivityForResult(intent, 100)
                } else {
                    tvSendNext.postDelayed({
                        refreshView()
                    }, 2000)
                }
            }
            4 -> {
                // Leaves for a system page; the result is read back by refreshView through
                // onWindowFocusChanged.
                WifiApPermissionUtil.goWifiApPage(this)
                isCilckHot = true
                upLoadEvent("ASND00100009", reportSuffix)
            }
            5 -> {
                WifiApPermissionUtil.goWriteSystemPage(this)
            }
            6 -> {
                isCilckLocal = true
                upLoadEvent("ASND00100015", reportSuffix)
                WifiApPermissionUtil.requestLocationPermission(this, supportFragmentManager)
            }
            7 -> {
                isCilckGps = true
                upLoadEvent("ASND00100018", reportSuffix)
                WifiApPermissionUtil.goOpenGPSPage(this)
            }
        }
    }

    /**
     * Toggles the row's prompt text, stores the item back into its field and redraws. itemType 5
     * has no branch, so the write-settings item is not stored back.
     */
    private fun expandItemClick(item: ReadyItem) {
        item.isShowPromp = !item.isShowPromp
        if (item.itemType == 1) {
            wifiItem = item
        } else if (item.itemType == 2) {
            bluetoothItem = item
        } else if (item.itemType == 3) {
            vpnItem = item
        } else if (item.itemType == 4) {
            hotItem = item
        } else if (item.itemType == 6) {
            localItem = item
        } else if (item.itemType == 7) {
            gpsItem = item
        }
        refreshView()
    }

    /**
     * Forwards the origin, the single-transfer flag (default true) and the suffix. single_value is
     * cast to PortalContentModel, so any value under that key must be of that type.
     */
    private fun nextBtnClick() {
        val portalModel = intent.getSerializableExtra("single_value")
        val transferIntent = Intent(this@SendReadyActivity, SendActivity::class.java)
        transferIntent.putExtra("trnasfer_single", intent.getBooleanExtra("trnasfer_single", true))
        transferIntent.putExtra("from_intent_value", intent.getIntExtra("from_intent_value", 1))
        transferIntent.putExtra("intent_suffix", reportSuffix)
        if (portalModel != null) {
            val portalContentModel = intent.getSerializableExtra("single_value") as PortalContentModel
            transferIntent.putExtra("single_value", portalContentModel)
        }
        startActivity(transferIntent)
        // Finishing keeps the checklist out of the back stack.
        finish()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Also fires when a permission dialog or settings page closes, so each return re-runs all
        // checks.
        refreshView()
    }

    /**
     * Runs on every refreshView but reports only once, using the btnStatus values set by the first
     * pass.
     */
    private fun reportShowStatus() {
        if (isFirst) {
            isFirst = false
            if (wifiItem.btnStatus == 3) {
                upLoadEvent("ASND00100002", reportSuffix)
            }
            if (bluetoothItem.btnStatus == 3) {
                upLoadEvent("ASND00100005", reportSuffix)
            }
            if (vpnItem.btnStatus == 3) {
                upLoadEvent("ASND00100011", reportSuffix)
            }
            if (hotItem.btnStatus == 3) {
                upLoadEvent("ASND00100008", reportSuffix)
            }
            if (localItem.btnStatus == 3) {
                upLoadEvent("ASND00100014", reportSuffix)
            }
            if (gpsItem.btnStatus == 3) {
                upLoadEvent("ASND00100017", reportSuffix)
            }
        }
    }
}
