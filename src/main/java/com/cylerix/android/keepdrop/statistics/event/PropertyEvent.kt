/*
 * Reports one named property and its string value, such as a permission switch or a receive or
 * share count, as a businessStatus record. isReportImmediately lets each key through once per GMT
 * day by keeping the last day in SPHelper. getBody builds the single prop_key/prop_value object.
 * failed calls report again up to three times with a short sleep, and success resets the inherited
 * retry counter.
 */
package com.cylerix.android.keepdrop.statistics.event

import android.content.Context

import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.util.TimeUtil
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class PropertyEvent : BaseStatisticsEvent {

    /**
     * Sent as prop_key, and also appended to the preference name used by the daily gate, so each
     * key keeps its own day record.
     */
    private var key: String

    private var value: String

    companion object {

        const val PERMISSION_STORAGE_ENABLE = "permission_storage_enable"

        const val PERMISSION_PHONE_ENABLE = "Permission_Phone_Enable"

        const val SWITCH_ON = "Y"

        const val SWITCH_OFF = "N"

        const val LOCAL_RECEIVE_VIDEO_NUM = "Local_Receive_Video_Num"

        const val LOCAL_RECEIVE_AUDIO_NUM = "Local_Receive_Audio_Num"

        const val LOCAL_RECEIVE_PHOTO_NUM = "Local_Receive_Photo_Num"

        const val LOCAL_RECEIVE_RAR_NUM = "Local_Receive_Rar_Num"

        const val LOCAL_RECEIVE_APP_NUM = "Local_Receive_App_Num"

        const val LOCAL_RECEIVE_EBOOK_NUM = "Local_Receive_Ebook_Num"

        const val LOCAL_RECEIVE_DOC_NUM = "Local_Receive_Doc_Num"

        const val LOCAL_RECEIVE_OTHER_NUM = "Local_Receive_Other_Num"

        const val LOCAL_RECEIVE_VIDEO_SIZE = "Local_Receive_Video_Size"

        const val LOCAL_RECEIVE_AUDIO_SIZE = "Local_Receive_Audio_Size"

        const val LOCAL_RECEIVE_PHOTO_SIZE = "Local_Receive_Photo_Size"

        const val LOCAL_RECEIVE_RAR_SIZE = "Local_Receive_Rar_Size"

        const val LOCAL_RECEIVE_APP_SIZE = "Local_Receive_App_Size"

        const val LOCAL_RECEIVE_EBOOK_SIZE = "Local_Receive_Ebook_Size"

        const val LOCAL_RECEIVE_DOC_SIZE = "Local_Receive_Doc_Size"

        const val LOCAL_RECEIVE_OTHER_SIZE = "Local_Receive_Other_Size"

        const val SHARE_SPACE_USE = "Share_Space_Use"//size

        const val SHARE_SPACE_PHOTO_NUM = "Share_Space_Photo_Num"//num

        const val SHARE_SPACE_AUDIO_NUM = "Share_Space_Audio_Num"//num

        const val SHARE_SPACE_VIDEO_NUM = "Share_Space_Video_Num"//num

        const val SHARE_SPACE_APP_NUM = "Share_Space_App_Num"//num

        const val SHARE_SPACE_EBOOK_NUM = "Share_Space_Ebook_Num"//num

        const val SHARE_SPACE_RAR_NUM = "Share_Space_Rar_Num"//num

        const val SHARE_SPACE_DOC_NUM = "Share_Space_Doc_Num"//num

        const val SHARE_SPACE_OTHER_NUM = "Share_Space_Other_Num"//num

        const val SHARE_SPACE_PHOTO_SIZE = "Share_Space_Photo_Size"

        const val SHARE_SPACE_AUDIO_SIZE = "Share_Space_Audio_Size"

        const val SHARE_SPACE_VIDEO_SIZE = "Share_Space_Video_Size"

        const val SHARE_SPACE_APP_SIZE = "Share_Space_App_Size"

        const val SHARE_SPACE_EBOOK_SIZE = "Share_Space_Ebook_Size"

        const val SHARE_SPACE_RAR_SIZE = "Share_Space_Rar_Size"

        const val SHARE_SPACE_DOC_SIZE = "Share_Space_Doc_Size"

        const val SHARE_SPACE_OTHER_SIZE = "Share_Space_Other_Size"

        const val DOWNLOAD_PHOTO_NUM = "Download_Photo_Num"//num

        const val DOWNLOAD_PHOTO_SIZE = "Download_Photo_Size"

        const val Connection_Num = "Connection_Num"

        const val QUICK_NOTIFICATION_ENABLE = "Quick_Notification_Enable"

    }

    override fun success(context: Context?) {
        // Clearing the counter lets a later failure start a fresh run of up to three retries.
        retryCount = 0
    }

    override fun failed(context: Context?, fail: String?) {
        // The count is raised before report is called, so there are at most three retries, four
        // attempts in all, before failures are simply dropped. Thread.sleep blocks whichever
        // thread delivered the failure for 100 ms.
        if (retryCount < 3) {
            retryCount++
            try {
                Thread.sleep(100)
                report(context)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    constructor(key: String, value: String) : super() {
        this.key = key
        this.value = value
    }

    override fun isReportImmediately(context: Context?): Boolean {
        // The value is not part of the preference name, so a second event for the same key on the
        // same day returns false even with a different value. For example, the first call on a GMT
        // day for Connection_Num stores that day and returns true, and every later call that day
        // returns false.
        val lastDay = SPHelper.getInstance().getString("current_upevent_day_property$key", "")
        val currentDay = TimeUtil.getCurrentDayForGMT()
        return if (lastDay == currentDay) {
            false
        } else {
            // The day is saved here rather than in success, so later calls that day return false
            // whatever the outcome of the send.
            SPHelper.getInstance().setString("current_upevent_day_property$key", currentDay)
            true
        }
    }

    override fun getBody(context: Context?): JsonArray {
        val jsonArray = JsonArray()
        try {
            val jsonObject = JsonObject()
            jsonObject.addProperty("timestamp", System.currentTimeMillis())
            jsonObject.addProperty("event", "businessStatus")
            jsonObject.addProperty("prop_key", key)
            jsonObject.addProperty("prop_value", value)
            jsonArray.add(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonArray
    }
}
