/*
 * Adds a colored clickable span over every match of a pattern in a SpannableString.
 */
@file:JvmName("TextClickClickableSpanKt")

package com.cylerix.android.keepdrop.clean

import android.text.Spannable
import android.text.SpannableString
import android.view.View

import java.util.regex.Pattern

fun SpannableString.addTextClick(text: String, color: Int, click: View.OnClickListener?) {
    // The text is compiled as a regular expression, so characters such as "." or "(" act as
    // pattern syntax. Each match gets its own span.
    val pattern = Pattern.compile(text)
    val matcher = pattern.matcher(this)
    while (matcher.find()) {
        val start = matcher.start()
        val end = matcher.end()
        setSpan(TextClickClickableSpan(color, click), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
