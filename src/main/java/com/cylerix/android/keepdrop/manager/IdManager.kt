/*
 * Keeps a transfer id in shared preferences and derives a user id. generateTransferId must run
 * before the getters, or they return the empty default. The PC variant returns the stored id
 * reversed. getGuid picks the advertising id if it is non-empty, then the device id, and otherwise
 * returns an empty string.
 */
package com.cylerix.android.keepdrop.manager

import android.text.TextUtils
import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.util.DeviceUtils
import com.cylerix.android.keepdrop.util.ShareStringUtil
import com.syvitia.libs.statistics.IGGAgent

object IdManager {

    fun generateTransferId() {
        // Writes only when nothing is stored, so the 10-character random id stays the same across
        // later calls.
        if (TextUtils.isEmpty(SPHelper.getInstance().getString("TRANSFER_ID", ""))) {
            val transferId = ShareStringUtil.generateRandom(10)
            SPHelper.getInstance().setString("TRANSFER_ID", transferId)
        }
    }

    @JvmStatic
    fun getTranferId() : String{
        return SPHelper.getInstance().getString("TRANSFER_ID", "")!!
    }


    /**
     * 取反
     */
    fun getTranferIdPC() : String{
        // Example: a stored "abc123" gives "321cba".
        return SPHelper.getInstance().getString("TRANSFER_ID", "")!!.reversed()
    }


    fun getGuid(): String {
        // Google 广告ID
        val gaId = IGGAgent.getAdvertisingId(ShareApplication.application)
        // 取不到则传手机ID
        val deviceId = DeviceUtils.getDeviceId()
        var guid = ""
        if (!TextUtils.isEmpty(gaId)) {
            guid = gaId
        } else if (!TextUtils.isEmpty(deviceId)) {
            guid = deviceId
        }
        return guid
    }
}
