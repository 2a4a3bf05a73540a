/*
 * Calls the hotspot and PC server switches with false, then resets Bluetooth status through
 * PortalTransUtil. As an object, one shared instance serves every post.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.service.PcServerSwitch
import com.cylerix.android.keepdrop.service.WifiApSwitch
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.blankj.utilcode.util.LogUtils

internal object ToReportRunnable : Runnable {
    override fun run() {
        LogUtils.i("iggsocket", "关闭热点")
        WifiApSwitch.hotSpotOperation(false)
        PcServerSwitch.pcServerOperation(false)
        PortalTransUtil.resetBluetoothStatus()
    }
}
