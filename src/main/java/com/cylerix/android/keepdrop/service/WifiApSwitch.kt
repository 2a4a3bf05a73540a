/*
 * Toggles the local hotspot by starting LocalHotService with an integer extra "ACTION", 0 to open
 * and 1 to close, and hotSpotOperation picks between the two. When ShareApplication.application is
 * null, the safe calls skip startService and nothing happens.
 */
package com.cylerix.android.keepdrop.service

import android.content.Intent

import com.cylerix.android.keepdrop.ShareApplication

object WifiApSwitch {
    fun openWifiAp() {
        //开启热点
        val hot = Intent(
            ShareApplication.application?.applicationContext,
            LocalHotService::class.java
        )
        hot.putExtra("ACTION", 0)
        ShareApplication.application?.applicationContext?.startService(hot)

    }

    fun closeWifiAp() {
        //关闭热点
        val hot = Intent(
            ShareApplication.application?.applicationContext,
            LocalHotService::class.java
        )
        hot.putExtra("ACTION", 1)
        ShareApplication.application?.applicationContext?.startService(hot)
    }

    /**
     * 热点开关操作 true:打开 false:关闭
     */
    fun hotSpotOperation(isOpen: Boolean) {
        if (isOpen) {
            openWifiAp()
        } else {
            closeWifiAp()
        }
    }

}
