/*
 * Runs the settings screen: three switches backed by SPHelper boolean keys, a cache size readout
 * with a clear action, and a fixed storage path label. initData reads each key and sets its
 * switch; an absent key counts as on for network download and notifications, and as off for
 * connect. The switch listeners write each new value back and record an on or off statistics
 * event. Turning notifications off cancels the fast notice, and turning them on shows it again
 * through FastNoticeViewManager.
 */
package com.cylerix.android.keepdrop.account

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.notification.FastNoticeViewManager
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.util.CacheUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_settings_2)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))

        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
    }

    // Each of these three helpers maps a switch state to one of two event codes, the first for on
    // and the second for off.
    fun addNetEvent(on: Boolean) {
        if (on) {
            UpEventUtil.onClickEvent("AMIN00100011", this)
        } else {
            UpEventUtil.onClickEvent("AMIN00100012", this)
        }
    }

    fun addConnectEvent(on: Boolean) {
        if (on) {
            UpEventUtil.onClickEvent("AMIN00100013", this)
        } else {
            UpEventUtil.onClickEvent("AMIN00100014", this)
        }
    }

    fun addNofiEvent(on: Boolean) {
        if (on) {
            UpEventUtil.onClickEvent("AMIN00100019", this)
        } else {
            UpEventUtil.onClickEvent("AMIN00100020", this)
        }
    }

    override fun initListener() {
        scNet.setOnCheckedChangeListener { buttonView, isChecked ->
            Log.i(TAG, "scNet b  is:" + isChecked)
            // This key must match the one read in initData, or the switch would not reflect the
            // saved choice on the next visit.
            SPHelper.getInstance().setBoolean("allow_normal_net_download", isChecked)
            addNetEvent(isChecked)
        }


        scNotifycation.setOnCheckedChangeListener { buttonView, isChecked ->
            Log.i(TAG, "scNotifycation b  is:" + isChecked)
            // The value is stored first, then the visible notice is brought in line with it.
            SPHelper.getInstance().setBoolean("ALLOW_NOTIFYCATION", isChecked)
            if (!isChecked) {
                var nm = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // This only removes the fast notice, which is posted with no tag.
                nm.cancel(FastNoticeViewManager.NOTI_CTRL_ID_FAST)
            } else {
                FastNoticeViewManager.showRamView()
            }
            addNofiEvent(isChecked)

        }

        scConnect.setOnCheckedChangeListener { buttonView, isChecked ->
            Log.i(TAG, "scConnect b is:" + isChecked)
            SPHelper.getInstance().setBoolean("connect_before_agree", isChecked)
            addConnectEvent(isChecked)

        }


        // Tapping the storage row only records an event; it opens nothing.
        fileStoryLl.setOnClickListener {
            UpEventUtil.onClickEvent("AMIN00100009", this)
        }
    }

    override fun initData() {
        UpEventUtil.onClickEvent("AMIN00100008", this)
        // Display text built from a storage label resource and a fixed folder name; it is not read
        // from the file system.
        savePosition.text = "/"+resources.getString(R.string.text_internal_storage)+"/KeepDrop"

        // If a listener is already attached, giving isChecked a new value here fires it, which
        // writes the same value back and records another event.
        if (SPHelper.getInstance().getBoolean("allow_normal_net_download", true)) {
            scNet.isChecked = true
        } else {
            scNet.isChecked = false
        }

        if (SPHelper.getInstance().getBoolean("ALLOW_NOTIFYCATION", true)) {
            scNotifycation.isChecked = true
            // Unlike the network switch, the notification and connect states are reported as
            // events on every load.
            UpEventUtil.onClickEvent("AMIN00100019", this)
        } else {
            scNotifycation.isChecked = false
            UpEventUtil.onClickEvent("AMIN00100020", this)
        }

        if (SPHelper.getInstance().getBoolean("connect_before_agree", false)) {
            scConnect.isChecked = true
            UpEventUtil.onClickEvent("AMIN00100013", this)
        } else {
            scConnect.isChecked = false
            UpEventUtil.onClickEvent("AMIN00100014", this)
        }

        updateCache()
    }

    fun updateCache() {
        var cacheSize = CacheUtil.getTotalCacheSize(this)
        Log.i(TAG, "cacheSize is " + cacheSize)
        var string = resources.getString(R.string.text_cache_num)
        // String.format needs the resource to hold one placeholder that accepts the value
        // CacheUtil returns.
        string = String.format(string, cacheSize)
        tvCacheSize.text = string
    }

    fun click(v: View?) {
        // A null view, or any id other than clearCacheRl, matches no branch, so nothing happens.
        when (v?.id) {
            R.id.clearCacheRl -> {
                // The event is recorded before clearing, then the size is read again so the label
                // shows the cleared state by the time the toast appears.
                UpEventUtil.onClickEvent("AMIN00100010", this)
                CacheUtil.clearAllCache(this)
                updateCache()
                ToastUtils.showShort(R.string.clean_cache_success)
            }
        }
    }

    override fun injectorCompontent() {

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_setting
    }

}
