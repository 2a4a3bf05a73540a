/*
 * Closes the device's Wi-Fi hotspot and hands out the system WifiManager, keeping the local-only
 * hotspot reservation in shared companion state.
 */
package com.cylerix.android.keepdrop.util

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build

import com.cylerix.android.keepdrop.ShareApplication
import com.blankj.utilcode.util.LogUtils

//AP相关工具
class ApUtil {
    companion object {
        var hasCloseReserva = false
        var reserva: WifiManager.LocalOnlyHotspotReservation? = null
        var TAG = "ApkUtil"

        //关闭AP
        fun closeAp(context: Context) {
            LogUtils.i(TAG, "closeAp")
            // From Android O the hotspot is a reservation held in reserva, so closing it and
            // clearing the field is enough; older versions go through WifiApUtil.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (reserva != null) {
                    LogUtils.i(TAG, "reserva为" + reserva)
                    reserva?.close()
                    reserva = null
                }
            } else {
                WifiApUtil.closeWifiAp(context)
            }
        }

        //获取WifiManager
        fun getWifiManager(): WifiManager {
            return ShareApplication.application?.applicationContext?.
                getSystemService(Context.WIFI_SERVICE) as WifiManager
        }

    }

}
