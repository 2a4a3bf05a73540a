/*
 * Runnable singleton that switches off the hotspot, then the PC server, then resets bluetooth
 * status through PortalTransUtil, in that order.
 */
package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.keepdrop.service.PcServerSwitch
import com.cylerix.android.keepdrop.service.WifiApSwitch
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.blankj.utilcode.util.LogUtils

object CloseHotspotTask : Runnable {
    override fun run() {
        LogUtils.i("iggsocket" , "关闭热点")
        WifiApSwitch.hotSpotOperation(false)
        PcServerSwitch.pcServerOperation(false)
        PortalTransUtil.resetBluetoothStatus()
    }
}
