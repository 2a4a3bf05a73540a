/*
 * Formats time spans as colon-separated strings for display. secondsToStr scales seconds to
 * milliseconds and passes them to getDurationStr, which prints minutes and seconds. getDateStr
 * splits its argument into days, hours, minutes and seconds, and its divisors treat that argument
 * as seconds.
 */
package com.cylerix.android.keepdrop.util

class ShareTimeUtil {
    companion object {
        var TAG = "ShareTimeUtil"

        /**
         * 把秒转成xx:xx的格式
         */
        fun secondsToStr(seconds: Long): String {
            return getDurationStr(seconds * 1000)
        }


        /**
         * Takes milliseconds. days holds whole minutes (duration / 60000) and is not capped at 60,
         * and seconds holds the remainder within the minute; e.g. 125000 gives 2 and 5, so "2:05",
         * and 3725000 gives "62:05".
         */
        fun getDurationStr(duration: Long): String {
            val days = duration / (60 * 1000)
            val seconds = duration / 1000 % 60
            // Anything under one second, including 0, is shown as "0:01" rather than "0:00".
            if (days == 0L && seconds == 0L) {
                return "0:01"
            } else
                return if (seconds < 10) {
                    "$days:0$seconds"
                } else {
                    "$days:$seconds"
                }
        }

        /**
         * 时间格式化
         *
         */
        fun getDateStr(ms: Long): String {
            // The divisors are in seconds, so ms is handled as a count of seconds: 3725 gives 0
            // days, 1 hour, 2 minutes and 5 seconds, so "01:02:05".
            val day = 24 * 60 * 60
            val hour = 60 * 60
            val minute = 60
            val sencend = 1

            var last = ms
            val days = last / day
            last -= days * day

            val hours = last / hour
            last -= hours * hour

            val minutes = last / minute
            last -= minutes * minute

            val seconds = last / sencend
            // Zero days, hours, minutes and seconds return "0:01".
            if (minutes == 0L && seconds == 0L && hours == 0L && days == 0L) {
                return "0:01"
            }
            val buffer = StringBuffer()
            // Days are left out when zero, hours when days and hours are both zero; minutes and
            // seconds always appear, padded to two digits, e.g. 65 -> "01:05".
            if (1 <= days && 9 >= days) {
                buffer.append("0$days:")
            } else if (days >= 10) {
                buffer.append(days.toString() + ":")
            }

            if (1 <= hours && 9 >= hours) {
                buffer.append("0$hours:")
            } else if (hours >= 10) {
                buffer.append(hours.toString() + ":")
            } else if (days > 0L) {
                buffer.append("00:")
            }

            if (1 <= minutes && 9 >= minutes) {
                buffer.append("0$minutes:")
            } else if (minutes >= 10) {
                buffer.append(minutes.toString() + ":")
            } else {
                buffer.append("00" + ":")
            }

            if (1 <= seconds && 9 >= seconds) {
                buffer.append("0$seconds")
            } else if (seconds >= 10) {
                buffer.append(seconds.toString())
            } else {
                buffer.append("00")
            }

            return buffer.toString()
        }


    }
}
