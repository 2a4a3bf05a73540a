/*
 * Reports connectivity from the active NetworkInfo and the current Wi-Fi SSID, and opens the
 * wireless settings screen. Every check goes through activeInfo, which uses the application
 * context of whatever context is passed. The methods without a context need
 * ShareApplication.application to be set, or !! throws.
 */
package com.cylerix.android.keepdrop.util

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.provider.Settings
import com.cylerix.android.keepdrop.ShareApplication

/**
 * Network state helpers. The no-argument forms use the application context.
 */
object NetworkUtils {

    enum class NetworkType { NETWORK_WIFI, NETWORK_MOBILE, NETWORK_NO }

    /**
     * A null context, or no ConnectivityManager, gives null here; callers then read this as not
     * connected.
     */
    private fun activeInfo(context: Context?): NetworkInfo? {
        val cm = context?.applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return cm?.activeNetworkInfo
    }

    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean = activeInfo(context)?.isConnected == true

    @JvmStatic
    fun isConnected(): Boolean = isNetworkConnected(ShareApplication.application!!)

    /**
     * True when the connected network is Wi-Fi.
     */
    @JvmStatic
    fun isWifiAvailable(): Boolean = getNetworkType() == NetworkType.NETWORK_WIFI

    @JvmStatic
    fun getNetworkType(): NetworkType {
        val info = activeInfo(ShareApplication.application!!)
        return when {
            // The connection is checked before the type, so a Wi-Fi network that is still
            // connecting reports NETWORK_NO.
            info == null || !info.isConnected -> NetworkType.NETWORK_NO
            // Any connected type other than Wi-Fi, such as ethernet, is reported as
            // NETWORK_MOBILE.
            info.type == ConnectivityManager.TYPE_WIFI -> NetworkType.NETWORK_WIFI
            else -> NetworkType.NETWORK_MOBILE
        }
    }

    @JvmStatic
    fun openWirelessSettings() {
        ShareApplication.application!!.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * SSID as reported by the system, usually in quotes; "" when not on Wi-Fi or unknown.
     */
    @JvmStatic
    fun getCurrentWifiName(context: Context?): String {
        // A missing WifiManager, a null connection info and a null SSID each return "".
        val wm = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return ""
        val ssid = wm.connectionInfo?.ssid ?: return ""
        return if (ssid == WifiManager.UNKNOWN_SSID) "" else ssid
    }

    /**
     * SSID without the surrounding quotes.
     */
    @JvmStatic
    fun getWifiName(context: Context?): String = NetUtils.subNetString(getCurrentWifiName(context))
}
