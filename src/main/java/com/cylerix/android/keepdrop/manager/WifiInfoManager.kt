package com.cylerix.android.keepdrop.manager

import android.content.Context
import android.net.wifi.WifiManager
import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.util.LogUtil

object WifiInfoManager {

    private val TAG = this.javaClass.name

    /**
     * These are compared against the int returned by the reflected getWifiApState.
     */
    const val WIFI_AP_STATE_DISABLING = 10
    /**
     * Wi-Fi AP is now disabled.
     */
    const val WIFI_AP_STATE_DISABLED = 11
    /**
     * Wi-Fi AP is currently being enabled. The state will change to
     * [.WIFI_AP_STATE_ENABLED] if it finishes successfully.
     */
    const val WIFI_AP_STATE_ENABLING = 12
    /**
     * Wi-Fi AP is enabled.
     */
    const val WIFI_AP_STATE_ENABLED = 13

    /**
     * Wi-Fi AP is in a failed state. WIFI_AP_STATE will be set to this value
     * when Wi-Fi AP fails to start
     */
    const val WIFI_AP_STATE_FAILED = 14


    fun getTAG(): String {
        return TAG
    }

    fun getIp(): String {
        if (isApEnabled()) {
            // A fixed address is assumed while this device's hotspot is on or starting.
            return "192.168.43.1"
        } else {
            val wifiManager =
                ShareApplication.application?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
            getWifiApState()
            return intToIp(wifiManager.connectionInfo.getIpAddress())
        }
    }

    fun isApEnabled(): Boolean {
        val apState = getWifiApState()
        // ENABLING counts as enabled, so getIp switches to the fixed address before the hotspot is
        // fully up.
        return apState == WIFI_AP_STATE_ENABLING || apState == WIFI_AP_STATE_ENABLED;
    }

    fun getWifiApState(): Int {
        val wifiManager =
            ShareApplication.application?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        try {
            val method = wifiManager.javaClass.getMethod("getWifiApState")
            return method.invoke(wifiManager) as Int
        } catch (e: Exception) {
            LogUtil.e(TAG, "Cannot get WiFi AP state" + e)
            return WIFI_AP_STATE_FAILED
        }
    }

    private fun intToIp(value: Int): String {
        // The lowest byte is the first octet, e.g. 0x0100A8C0 gives 192.168.0.1.
        return (value and 0xff).toString() + "." + (value shr 8 and 0xff) + "." + (value shr 16 and 0xff) + "." + (value shr 24 and 0xff);
    }


}
