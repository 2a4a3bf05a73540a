/*
 * Formats a count as short text with a K, M or B suffix and at most one decimal.
 */
package com.cylerix.android.keepdrop.util.permission

import java.util.Locale

object NumUtil {
    /**
     * Short count text: 999 stays "999", 1250 gives "1.2K", 3400000 gives "3.4M", 2000000000 gives "2B".
     */
    @JvmStatic
    fun numberStr(num: Number): String {
        val n = num.toLong()
        val (value, unit) = when {
            n >= 1_000_000_000L -> n / 1_000_000_000.0 to "B"
            n >= 1_000_000L -> n / 1_000_000.0 to "M"
            n >= 1_000L -> n / 1_000.0 to "K"
            else -> return n.toString()
        }
        // The decimal is truncated, not rounded, so 1999 gives 19.99 floored to 19, then 1.9 and
        // "1.9K"; 2000 gives "2.0", which becomes "2K" below.
        val text = String.format(Locale.ENGLISH, "%.1f", Math.floor(value * 10) / 10)
        return text.removeSuffix(".0") + unit
    }
}
