/*
 * Labels a timestamp relative to the current day: today, yesterday, month-day within the current
 * year, or a full date otherwise. Both calendars use the default time zone and compare year and
 * day-of-year.
 */
package com.cylerix.android.keepdrop.util

import android.content.Context
import com.cylerix.android.keepdrop.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DateUtil {
    companion object {
        fun getImageCleanDateStr(context: Context, timeStamp: Long): String {
            val calendar = Calendar.getInstance()
            val sysCalendar = Calendar.getInstance()
            calendar.setTimeInMillis(timeStamp)
            sysCalendar.setTimeInMillis(System.currentTimeMillis())
            val year = calendar.get(Calendar.YEAR)
            val day_of_year = calendar.get(Calendar.DAY_OF_YEAR)
            val year_now = sysCalendar.get(Calendar.YEAR)
            val day_of_year_now = sysCalendar.get(Calendar.DAY_OF_YEAR)
            if (year == year_now && day_of_year == day_of_year_now) {
                return context.getString(R.string.Today)
            } else if (year == year_now && day_of_year == day_of_year_now - 1) {
                return context.getString(R.string.Yesterday)
            } else if (year == year_now - 1 && day_of_year_now == 1 && day_of_year == calendar.getActualMaximum(Calendar.DAY_OF_YEAR)) {
                return context.getString(R.string.Yesterday)
            } else if (year == year_now) {
                val simpleDateFormat = SimpleDateFormat("MM-dd")
                return simpleDateFormat.format(Date(timeStamp))
            } else {
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                return simpleDateFormat.format(Date(timeStamp))
            }
        }
    }
}
