package com.cylerix.android.keepdrop.util

import android.content.Context
import android.location.LocationManager

object GpsUtil {
    /**
     * True when location is on, by GPS or by network.
     */
    @JvmStatic
    fun isOPen(context: Context): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
