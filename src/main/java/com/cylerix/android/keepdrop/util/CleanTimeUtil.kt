/*
 * Gives the device's current UTC offset as a signed whole-hour string, and the local midnight that
 * starts the day of a given timestamp.
 */
package com.cylerix.android.keepdrop.util

import java.util.Calendar
import java.util.Locale

class CleanTimeUtil {
    companion object {
        fun getTimeZoneSet(): String {
            val calendar = Calendar.getInstance(Locale.getDefault())
            // Integer division drops the minutes. A +5:30 zone gives 19800000 / 3600000 = 5, so
            // the result is "+5". Zero gives "0", and negative offsets keep their minus sign, such
            // as "-8".
            val zoneOffset = calendar.get(Calendar.ZONE_OFFSET) / (1000 * 60 * 60)
            val dstOffset = calendar.get(Calendar.DST_OFFSET) / (1000 * 60 * 60)
            val totalOffset = zoneOffset + dstOffset
            return if (totalOffset > 0) "+$totalOffset" else "" + totalOffset
        }


        /**
         * 获取指定时间当天的零点
         *
         * @param timeStamp
         * @return
         */
        fun getTodayTime(timeStamp: Long): Long {
            val calendar = Calendar.getInstance()
            calendar.setTimeInMillis(timeStamp)
            // These fields are cleared in the default time zone, so the returned midnight depends
            // on the device's zone.
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.getTimeInMillis()
        }


    }
}
