/*
 * Reacts to connectivity broadcasts by reading the current active network from ConnectivityManager
 * rather than the intent. When that network is connected Wi-Fi, it invokes one stored callback,
 * which comes from setOnWifiConnenct. Until a callback is set, broadcasts are only logged.
 */
package com.cylerix.android.keepdrop.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

import com.cylerix.android.keepdrop.util.LogUtil

class NetWorkChangeReceiver : BroadcastReceiver() {
    var TAG = "NetWorkChangeReceiver"

    override fun onReceive(context: Context, intent: Intent) {
        //获取联网状态的NetworkInfo对象
        val systemService: Any? = context.getSystemService(Context.CONNECTIVITY_SERVICE)
        val manager: ConnectivityManager = systemService as ConnectivityManager

        val activeNetworkInfo = manager.activeNetworkInfo
        LogUtil.e(TAG, "网络连接有变化：")
        if (activeNetworkInfo != null) {
            LogUtil.e(TAG, "网络连接有变化1：" + activeNetworkInfo.type)
            // Both conditions are required, so a Wi-Fi network that is still connecting, or a
            // connected mobile network, does not fire the callback.
            if (activeNetworkInfo.isConnected
                && activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI) {
                LogUtil.e(TAG, "网络连接有变化2：")
                onWifiConnenct?.invoke()
            }
        }
    }
    private var onWifiConnenct: (() -> Unit)? = null

    fun setOnWifiConnenct(onWifiConnenct: () -> Unit) {
        this.onWifiConnenct = onWifiConnenct
    }
}
