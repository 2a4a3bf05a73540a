/*
 * TimerTask that moves each tick onto the UI thread to call refreshDevices.
 */
package com.cylerix.android.keepdrop.transfer

import java.util.TimerTask

// 刷新设备
class RefreshDevicesTask(
        private val activity: PortalTestActivity
) : TimerTask() {
    override fun run() {
        activity.runOnUiThread { activity.refreshDevices() }
    }
}
