/*
 * Shows a checklist of device conditions that must be met before receiving, then moves on to the
 * receive screen, or to the PC connection screen when the launch value is 8, once none of them
 * blocks. initData builds one ReadyItem per condition and calls refreshView. refreshView re-tests
 * every condition, shows or hides each row, and enables the next button only when nothing is left
 * to fix. It runs again on each window focus change, after a row is expanded and after the fix
 * actions. Events go out under APCT codes for launch value 8, and otherwise under ARCV codes with
 * reportSuffix.
 */
package com.cylerix.android.keepdrop.transfer

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.constant.Constants
import com.cylerix.android.keepdrop.invitation.WifiApPermissionUtil
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.model.ReadyItem
import com.cylerix.android.keepdrop.util.NetUtils
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.SpanStringUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil

import kotlinx.android.synthetic.main.activity_receive_ready.*

class ReceiveReadyActivity : BaseActivity() {
    // The INTENT_PARAM_FROM extra is compared with INTENT_PARAM_FROM_NOTICE in initData to tell
    // when the screen was opened from a notification.
    companion object {
        const val INTENT_PARAM_FROM = "intent_param_from"
        const val INTENT_PARAM_FROM_NOTICE = "intent_param_from_notice"
    }

    lateinit var hotItem: ReadyItem
    lateinit var wifiItem: ReadyItem
    lateinit var localItem: ReadyItem
    lateinit var gpsItem: ReadyItem
    lateinit var vpnItem: ReadyItem
    lateinit var bluetoothItem: ReadyItem
    lateinit var writeItem: ReadyItem
    lateinit var hotItem10: ReadyItem

    // Passed with every ARCV event and forwarded to ReceiveActivity as "intent_suffix"; initData
    // replaces it for launch values 4 and 6.
    var reportSuffix = "RCV"//后缀
    // Lets reportShowStatus report only once: on the refreshView call made from initData, which
    // reflects the state on entry.
    var isFirst = true
    var intentFrom = 2
    // Ids of checks that have ever needed action. Ids are never removed, so a fixed row stays
    // visible with btnStatus 2 instead of disappearing.
    var showItemSet = HashSet<Int>()

    // Set when the hotspot fix is tapped and cleared on the first later refresh that finds the
    // hotspot check satisfied. Below SDK 29 that refresh also sends the matching event.
    var isCilckHot = false
    var isCilckVpn = false

    // Sets a white title bar and a white status bar with dark icons.
    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(null)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
    }

    override fun initListener() {
        // Android delivers no clicks to a disabled view, so this only fires after refreshView has
        // enabled tvNext.
        tvNext.setOnClickListener {
            if (intentFrom==8){
                upLoadEvent("APCT00100017")
            }else{
                upLoadEvent("ARCV00100011",reportSuffix)
            }
            nextBtnClick()
        }
    }

    override fun injectorCompontent() {
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_receive_ready
    }

    override fun initData() {
        // A missing extra yields 2, as in ReceiveActivity. Every value other than 4 and 6
        // keeps the "RCV" suffix, including 8, which reports under its own "APCT" events instead.
        intentFrom = intent.getIntExtra("from_intent_value", 2)
        when (intentFrom) {
            2 -> {
                reportSuffix = "RCV"
            }
            4 -> {
                reportSuffix = "ACCNEW"
            }
            6 -> {
                reportSuffix = "CGP"
            }
        }
        if (intent.getStringExtra(ReceiveReadyActivity.INTENT_PARAM_FROM) == ReceiveReadyActivity.INTENT_PARAM_FROM_NOTICE) {//从通知进来
            upLoadEvent("AQNB00100002")
        }


        // Each item's first argument matches the id that refreshView records in showItemSet for
        // that check: wifi 1, bluetooth 2, VPN 3, hotspot 4, write settings 5, location 6, GPS 7.
        // hotItem and hotItem10 both use 4, so only one hotspot row is tracked.
        wifiItem = ReadyItem(1, R.drawable.send_ic_wifi, getString(R.string.text_close_wifi)
                , getString(R.string.text_need_close_wifi), false, 1, getString(R.string.text_close), false)
        bluetoothItem = ReadyItem(2, R.drawable.send_ic_bluetooth, getString(R.string.guide_open_bluetooth)
                , getString(R.string.tip_open_bluetooth), false, 1, getString(R.string.text_open), false)
        vpnItem = ReadyItem(3, R.drawable.send_ic_vpn, getString(R.string.guide_close_vpn)
                , getString(R.string.tip_close_vpn), false, 1, getString(R.string.text_close), false)
        hotItem = ReadyItem(4, R.drawable.send_ic_hotspot, getString(R.string.guide_close_hotspot)
                , getString(R.string.tip_close_hotspot), false, 1, getString(R.string.text_close), false)
        hotItem10 = ReadyItem(4, R.drawable.send_ic_hotspot, getString(R.string.guide_open_hotspot)
                , getString(R.string.tip_open_hotspot), false, 1, getString(R.string.text_open), false)//open
        writeItem = ReadyItem(5, R.drawable.send_ic_setting, getString(R.string.text_open_write_system_permission)
                , getString(R.string.text_need_open_write_system_permission), false, 1, getString(R.string.text_open), false)
        localItem = ReadyItem(6, R.drawable.send_ic_location, getString(R.string.tip_location_permission_1)
                , getString(R.string.guide_location_permission_1), false, 1, getString(R.string.text_open), false)
        gpsItem = ReadyItem(7, R.drawable.send_ic_gps, getString(R.string.tip_location_service_1)
                , getString(R.string.guide_location_service_1), false, 1, getString(R.string.text_open), false)

        // The items must exist before this call, because refreshView reads and updates every
        // lateinit field.
        refreshView()

        // The stored user name, or Constants.DEFAULT_NAME if none is saved, is put into the ready
        // message and coloured blue.
        var name = SPHelper.getInstance().getString("user_name", Constants.DEFAULT_NAME)
        val spannable = SpanStringUtil.highlight(
                String.format(getString(R.string.tip_get_ready), name),
                name,
                "#2d6ff4")
        tvReceiveName.text = spannable

        PortalTransUtil.setBluetoothConfig(this)
        // If every check already passes, the screen is skipped entirely. Otherwise the entry event
        // is sent and, when bluetooth is not in its ready state (status 2), enabling it is tried
        // at once through the same handler as the row button.
        if (tvNext.isEnabled) {
            nextBtnClick()
        } else {
            if (intentFrom==8){
                upLoadEvent("APCT00100007")
            }else{
                upLoadEvent("ARCV00100001",reportSuffix)
            }
            if (NetUtils.getBluetoothStatus(this) != 2) {
                openItemClick(bluetoothItem)
            }
        }
    }

    /**
     * 重新检测环境
     */
    private fun refreshView() {
        // Each check below follows one pattern. While the problem is present, it clears
        // hasOpenAll, records its id, and shows the row with btnStatus 3. Once fixed, the row
        // shows with btnStatus 2 only if its id was recorded earlier; otherwise it stays hidden.
        var hasOpenAll = true//是否全部开启
        // Having Wi-Fi connected counts as a problem only below SDK 26.
        if (Build.VERSION.SDK_INT < 26 && NetUtils.isWifiConnect()) {
            hasOpenAll = false
            showItemSet.add(1)
            wifiItem.isShow = true
            wifiItem.btnStatus = 3
        } else {
            if (showItemSet.contains(1)) {
                wifiItem.isShow = true
                wifiItem.btnStatus = 2
            } else {
                wifiItem.isShow = false
            }
        }

        //bluetoothItem
        if (NetUtils.getBluetoothStatus(this) != 2) {
            hasOpenAll = false
            showItemSet.add(2)
            bluetoothItem.isShow = true
            bluetoothItem.btnStatus = 3
        } else {
            if (showItemSet.contains(2)) {
                bluetoothItem.isShow = true
                bluetoothItem.btnStatus = 2
            } else {
                bluetoothItem.isShow = false
            }
        }

        //vpnItem
        if (NetUtils.isProxyConnect(this)) {
            hasOpenAll = false
            showItemSet.add(3)
            vpnItem.isShow = true
            vpnItem.btnStatus = 3
        } else {
            if (showItemSet.contains(3)) {
                vpnItem.isShow = true
                vpnItem.btnStatus = 2
            } else {
                vpnItem.isShow = false
                if (isCilckVpn) {
                    if (intentFrom==8){
                        upLoadEvent("APCT00100016")
                    }else{
                        upLoadEvent("ARCV00100010",reportSuffix)
                    }
                    isCilckVpn = false
                }
            }
        }

       //热点
        if (Build.VERSION.SDK_INT < 29) {//9关热点
            hotItem10.isShow = false
            if (!WifiApPermissionUtil.checkWifiAp(this)) {
                if (showItemSet.contains(4)) {
                    hotItem.isShow = true
                    hotItem.btnStatus = 2
                    if (isCilckHot) {
                        if (intentFrom==8){
                            upLoadEvent("APCT00100013")
                        }else{
                            upLoadEvent("ARCV00100007",reportSuffix)
                        }
                        isCilckHot = false
                    }

                } else {
                    hotItem.isShow = false
                }
            } else {
                hasOpenAll = false
                showItemSet.add(4)
                hotItem.isShow = true
                hotItem.btnStatus = 3
            }
        } else {//10开热点
            hotItem.isShow = false
            if (WifiApPermissionUtil.checkWifiAp(this)) {
                if (showItemSet.contains(4)) {
                    hotItem10.isShow = true
                    hotItem10.btnStatus = 2
                    if (isCilckHot) {
                        isCilckHot = false
                    }

                } else {
                    hotItem10.isShow = false
                }
            } else {
                hasOpenAll = false
                showItemSet.add(4)
                hotItem10.isShow = true
                hotItem10.btnStatus = 3
            }
        }

        //localItem
        if (Build.VERSION.SDK_INT >= 26 && !WifiApPermissionUtil.checkLocationPermission(this)) {
            hasOpenAll = false
            showItemSet.add(6)
            localItem.isShow = true
            localItem.btnStatus = 3
        } else {
            if (showItemSet.contains(6)) {
                localItem.isShow = true
                localItem.btnStatus = 2
            } else {
                localItem.isShow = false
            }
        }

        //writeItem
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 25 && !Settings.System.canWrite(this)) {
            hasOpenAll = false
            showItemSet.add(5)
            writeItem.isShow = true
            writeItem.btnStatus = 3
        } else {
            if (showItemSet.contains(5)) {
                writeItem.isShow = true
                writeItem.btnStatus = 2
            } else {
                writeItem.isShow = false
            }
        }

        //gpsItem
        if (Build.VERSION.SDK_INT >= 26 && !WifiApPermissionUtil.checkOpenGps(this)) {
            hasOpenAll = false
            showItemSet.add(7)
            gpsItem.isShow = true
            gpsItem.btnStatus = 3
        } else {
            if (showItemSet.contains(7)) {
                gpsItem.isShow = true
                gpsItem.btnStatus = 2
            } else {
                gpsItem.isShow = false
            }
        }

        // Every row is rebound on each refresh so that its changed isShow, btnStatus and prompt
        // state are drawn.
        siWifi.setData(wifiItem
                , { expandItemClick(it) }
                , { openItemClick(it) })
        siBluetooth.setData(bluetoothItem
                , { expandItemClick(it) }
                , { openItemClick(it) })
        siVpn.setData(vpnItem
                , { expandItemClick(it) }
                , { openItemClick(it) })
        // siHot is bound to whichever hotspot item the branch above updates for this SDK level.
        if (Build.VERSION.SDK_INT >= 29) {
            siHot.setData(hotItem10
                    , { expandItemClick(it) }
                    , { openItemClick(it) })
        } else {
            siHot.setData(hotItem
                    , { expandItemClick(it) }
                    , { openItemClick(it) })
        }
        siWrite.setData(writeItem
                , { expandItemClick(it) }
                , { openItemClick(it) })
        siLocal.setData(localItem
                , { expandItemClick(it) }
                , { openItemClick(it) })
        siGps.setData(gpsItem
                , { expandItemClick(it) }
                , { openItemClick(it) })
        // The button is enabled only when no check added itself as blocking during this pass.
        tvNext.isEnabled = hasOpenAll
        reportShowStatus()
    }

    /**
     * 展开状态提示
     */
    private fun expandItemClick(item: ReadyItem) {
        // Toggles the row's prompt text, then rebuilds all rows. The reassignments keep the field
        // pointing at the object the row was bound with.
        item.isShowPromp = !item.isShowPromp
        when {
            item.itemType == 4 -> {
                hotItem = item
            }
            item.itemType == 2 -> {
                bluetoothItem = item
            }
            item.itemType == 3 -> {
                vpnItem = item
            }
        }

        refreshView()
    }

    /**
     * 开启操作
     */
    private val openItemClick: (ReadyItem) -> Unit = { item ->
        when {
            // For a false return, the system Wi-Fi settings screen opens; for true, a second check
            // runs 2 s later, since the change may not be visible yet. The btnStatus set here is
            // overwritten by refreshView whenever the problem persists.
            item.itemType == 1 -> {
                val hasSupportHotspot = NetUtils.turnOnWifi(false)
                wifiItem.btnStatus = 2
                refreshView()
                if (!hasSupportHotspot) {
                    val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                    startActivityForResult(intent, 100)
                } else {
                    tvNext.postDelayed({ refreshView() }, 2000)
                }
            }
            item.itemType == 2 -> {
                // Nothing happens when the call returns false. On success the row is re-checked at
                // once and again 2 s later; the second event is sent only if bluetooth has reached
                // status 2 by then.
                val isBluetoothEnabled = NetUtils.turnOnBluetooth(true)
                if (isBluetoothEnabled) {
                    if (intentFrom==8){
                        upLoadEvent("APCT00100009")
                    }else{
                        upLoadEvent("ARCV00100003",reportSuffix)
                    }

                    bluetoothItem.btnStatus = 2
                    refreshView()

                    tvNext.postDelayed({
                        refreshView()
                        if (NetUtils.getBluetoothStatus(this) == 2) {
                            if (intentFrom==8){
                                upLoadEvent("APCT00100010")
                            }else{
                                upLoadEvent("ARCV00100004",reportSuffix)
                            }
                        }
                    }, 2000)


                }
            }
            // The VPN row triggers the same Wi-Fi call and settings fallback as the Wi-Fi row.
            // isCilckVpn marks that the user acted on it.
            item.itemType == 3 -> {
                if (intentFrom==8){
                    upLoadEvent("APCT00100015")
                }else{
                    upLoadEvent("ARCV00100009",reportSuffix)
                }
                isCilckVpn = true
                val hasSupportHotspot = NetUtils.turnOnWifi(false)
                vpnItem.btnStatus = 2
                refreshView()
                if (!hasSupportHotspot) {//打开WIFI
                    val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                    startActivityForResult(intent, 100)

                } else {
                    tvNext.postDelayed({ refreshView() }, 2000)

                }
            }
            // Only the system hotspot page is opened; the outcome is picked up by the refresh that
            // runs when the window regains focus.
            item.itemType == 4 -> {
                WifiApPermissionUtil.goWifiApPage(this)
                isCilckHot = true
                if (intentFrom==8){
                    upLoadEvent("APCT00100012")
                }else{
                    upLoadEvent("ARCV00100006",reportSuffix)

                }


            }
            // Ids 5 to 7 hand off to system pages or a permission request. As with the hotspot,
            // their result is re-checked on the next focus change.
            item.itemType == 5 -> {
                WifiApPermissionUtil.goWriteSystemPage(this)
            }
            item.itemType == 6 -> {
                WifiApPermissionUtil.requestLocationPermission(this, supportFragmentManager)
            }
            item.itemType == 7 -> {
                WifiApPermissionUtil.goOpenGPSPage(this)

            }
        }

    }

    // The "trnasfer_single" flag is forwarded unchanged, defaulting to true. finish() removes this
    // screen from the back stack, so Back from the next screen skips it.
    private fun nextBtnClick() {
        if (intentFrom==8){//电脑链接后
            startActivity(Intent(this, ConnectPcActivity::class.java))
        }else{
            startActivity(Intent(this, ReceiveActivity::class.java)
                    .putExtra("trnasfer_single", intent.getBooleanExtra("trnasfer_single", true))
                    .putExtra("from_intent_value", intentFrom)
                    .putExtra("intent_suffix", reportSuffix))
        }

        finish()
    }

    // This runs on both focus gain and loss; the gain after returning from a settings page or
    // permission dialog is what re-checks the conditions.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        refreshView()
    }

    // Reports the first blocking row found, checked in the order bluetooth, VPN, hotspot, but only
    // when the Wi-Fi row is not already in its fixed state. The hotspot test reads hotItem, which
    // refreshView updates only below SDK 29.
    private fun reportShowStatus(){
        if(isFirst){
            isFirst = false
            if(wifiItem.btnStatus != 2){
               if(bluetoothItem.btnStatus == 3){
                   if (intentFrom==8){
                       upLoadEvent("APCT00100008")
                   }else{
                       upLoadEvent("ARCV00100002",reportSuffix)
                   }

               }else if(vpnItem.btnStatus == 3){
                   if (intentFrom==8){
                       upLoadEvent("APCT00100014")
                   }else{
                       upLoadEvent("ARCV00100008",reportSuffix)
                   }

               }else if(hotItem.btnStatus == 3){
                   if (intentFrom==8){
                       upLoadEvent("APCT00100011")
                   }else{
                       upLoadEvent("ARCV00100005",reportSuffix)
                   }

               }else if(localItem.btnStatus == 3){
               }else if(gpsItem.btnStatus == 3){
               }
           }
        }
    }
}
