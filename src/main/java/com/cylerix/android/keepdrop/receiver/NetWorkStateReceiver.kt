/*
 * Logs each connectivity change and, whenever the active network reports connected, posts a sticky
 * UpdateGameRefresh on the default EventBus. The network state is read from ConnectivityManager
 * when the broadcast is received. A null active network, as when no network exists, produces only
 * the first log line.
 */
package com.cylerix.android.keepdrop.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

import com.cylerix.android.keepdrop.game.UpdateGameRefresh
import com.cylerix.android.keepdrop.util.LogUtil

import org.greenrobot.eventbus.EventBus

//网络状态广播接收者
class NetWorkStateReceiver : BroadcastReceiver() {
    var TAG = "NetWorkStateReceiver"

    override fun onReceive(context: Context, intent: Intent) {
        //获取联网状态的NetworkInfo对象
        val systemService: Any? = context.getSystemService(Context.CONNECTIVITY_SERVICE)
        val manager: ConnectivityManager = systemService as ConnectivityManager
        LogUtil.e(TAG, "网络连接有变化")
        val activeNetworkInfo = manager.activeNetworkInfo
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.isConnected) {
                LogUtil.e(TAG, "${getConnectionType(activeNetworkInfo.type)}连上")
                // Posted as sticky, so a subscriber that registers after the reconnect still
                // receives the latest refresh request.
                EventBus.getDefault().postSticky(UpdateGameRefresh())
            } else {
                LogUtil.e(TAG, "${getConnectionType(activeNetworkInfo.type)}断开")
            }
        }
    }

    //获取连接的网络类型
    private fun getConnectionType(type: Int): String {
        // Types other than mobile and Wi-Fi map to an empty string, which leaves only the suffix
        // in the log message.
        var connType = ""
        if (type == ConnectivityManager.TYPE_MOBILE) connType = "移动数据网络"
        else if (type == ConnectivityManager.TYPE_WIFI) connType = "WIFI网络"
        return connType
    }
}
