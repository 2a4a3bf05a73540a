/*
 * Timer task that posts refreshDevices to the UI thread each time it fires.
 */
package com.cylerix.android.keepdrop.transfer

import java.util.TimerTask

class PortalRefreshTask(private val activity: PortalActivity) : TimerTask() {

    override fun run() {
        activity.runOnUiThread { activity.refreshDevices() }
    }
}
