package com.cylerix.android.keepdrop.util

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.manager.WifiInfoManager

/**
 * Wi-Fi and hotspot control. The hotspot calls go through the hidden WifiManager methods, which
 * work up to Android 7.1. Cipher types: 1 open, 2 WEP, 3 WPA.
 */
class WifiApUtil(context: Context) {

    interface CallBack {
        fun connnectResult(success: Boolean)
    }

    private val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /**
     * Turns Wi-Fi off and starts a hotspot with the given name; an empty password makes it open.
     */
    fun startWifiAp(ssid: String?, pwd: String?): Boolean {
        if (wifiManager.isWifiEnabled) wifiManager.isWifiEnabled = false
        val config = createWifiCfg(ssid, pwd, if (TextUtils.isEmpty(pwd)) 1 else 3)
        config.SSID = ssid
        return setWifiApEnabled(wifiManager, config, true)
    }

    fun openWifi(): Boolean = wifiManager.isWifiEnabled || wifiManager.setWifiEnabled(true)

    /**
     * Turns Wi-Fi on, adds the configuration and connects to it (replacing an older entry of the
     * same name). True when the connect request was accepted.
     */
    fun connectToHotpot(ssid: String?, config: WifiConfiguration): Boolean {
        openWifi()
        wifiManager.configuredNetworks?.filter { it.SSID == "\"" + ssid + "\"" }?.forEach { wifiManager.removeNetwork(it.networkId) }
        val netId = wifiManager.addNetwork(config)
        return netId != -1 && wifiManager.enableNetwork(netId, true) && wifiManager.reconnect()
    }

    companion object {
        private const val CONNECT_TIMEOUT = 15000L
        private const val CONNECT_POLL = 500L

        private fun manager(context: Context): WifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        private fun setWifiApEnabled(manager: WifiManager, config: WifiConfiguration?, enabled: Boolean): Boolean = try {
            val method = manager.javaClass.getMethod("setWifiApEnabled", WifiConfiguration::class.java, Boolean::class.javaPrimitiveType)
            method.invoke(manager, config, enabled) as Boolean
        } catch (e: Exception) {
            LogUtil.e("WifiApUtil", "setWifiApEnabled $enabled failed: $e")
            false
        }

        /** True while this device's hotspot is on or starting. */
        @JvmStatic
        fun checkWifiAp(): Boolean = ckeckWifiAp(ShareApplication.application!!)

        /** True when Wi-Fi is switched on. */
        @JvmStatic
        fun checkWifi(context: Context): Boolean = manager(context).isWifiEnabled

        /** True while this device's hotspot is on or starting. */
        @JvmStatic
        fun ckeckWifiAp(context: Context): Boolean = try {
            val state = manager(context).javaClass.getMethod("getWifiApState").invoke(manager(context)) as Int
            state == WifiInfoManager.WIFI_AP_STATE_ENABLING || state == WifiInfoManager.WIFI_AP_STATE_ENABLED
        } catch (e: Exception) {
            false
        }

        @JvmStatic
        fun closeWifiAp(context: Context) {
            if (ckeckWifiAp(context)) setWifiApEnabled(manager(context), null, false)
        }

        @JvmStatic
        fun createWifiCfg(ssid: String?, pwd: String?, cipherType: Int): WifiConfiguration {
            val config = WifiConfiguration()
            config.SSID = "\"" + ssid + "\""
            when (cipherType) {
                2 -> {
                    config.hiddenSSID = true
                    config.wepKeys[0] = "\"" + pwd + "\""
                    config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                    config.wepTxKeyIndex = 0
                }
                3 -> {
                    config.preSharedKey = "\"" + pwd + "\""
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                    config.status = WifiConfiguration.Status.ENABLED
                }
                else -> config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            }
            return config
        }

        /** Cipher type of a configuration: 3 WPA, 2 WEP, 1 open. */
        @JvmStatic
        fun getSecurity(config: WifiConfiguration): Int = when {
            config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) -> 3
            config.wepKeys.any { it != null } -> 2
            else -> 1
        }

        /**
         * Connects to the network and reports on the main thread whether the device joined it
         * within 15 seconds.
         */
        @JvmStatic
        fun connectWifiApByNameAndPwd(context: Context, ssid: String?, pwd: String?, callBack: CallBack?) {
            val app = context.applicationContext
            val requested = WifiApUtil(app).connectToHotpot(ssid, createWifiCfg(ssid, pwd, if (TextUtils.isEmpty(pwd)) 1 else 3))
            Thread {
                var joined = false
                val end = System.currentTimeMillis() + CONNECT_TIMEOUT
                while (requested && !joined && System.currentTimeMillis() < end) {
                    Thread.sleep(CONNECT_POLL)
                    joined = NetworkUtils.isNetworkConnected(app) && NetworkUtils.getWifiName(app) == ssid
                }
                Handler(Looper.getMainLooper()).post { callBack?.connnectResult(joined) }
            }.start()
        }
    }
}
