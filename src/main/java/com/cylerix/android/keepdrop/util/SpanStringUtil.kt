/*
 * Builds SpannableStrings that color, and optionally resize, parts of a text. Two overloads treat
 * target as a regular expression and style every match. The overload taking a color string treats
 * target literally and styles only its first occurrence.
 */
package com.cylerix.android.keepdrop.util

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import java.util.regex.Pattern

class SpanStringUtil {
    companion object {
        /**
         * 把所有符合规则的字符全部渲染为一个颜色
         */
        fun highlight(text: String, target: String, color: Int): SpannableString {

            val spanString = SpannableString(text)
            // target is compiled as a regex, so characters such as '.' or '+' keep their regex
            // meaning, and a pattern that cannot compile throws PatternSyntaxException.
            val pattern = Pattern.compile(target)
            val matcher = pattern.matcher(text)
            while (matcher.find()) {
                // Each match gets a new span, because setting an already attached span object
                // again moves it instead of adding a second range.
                val span = ForegroundColorSpan(color)
                spanString.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return spanString
        }

        /**
         * 把指定的字符串渲染为指定颜色
         */
        fun highlight(text: String, target: String, color: String): SpannableString {

            val spanString = SpannableString(text)
            val pattern = Pattern.compile(Pattern.quote(target))
            val matcher = pattern.matcher(text)
            // The pattern above is quoted, so the target is treated literally, as in this
            // check.
            if (text.contains(target)) {
                // indexOf finds only the first occurrence, so highlight("a-b-a", "a", "#FF0000")
                // colors index 0 and leaves the last "a" unstyled.
                val startIndex = text.indexOf(target)
                // Color.parseColor throws IllegalArgumentException for a color string it cannot
                // parse.
                var span = ForegroundColorSpan(Color.parseColor(color))
                spanString.setSpan(
                    span,
                    startIndex,
                    startIndex + target.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spanString
        }


        /**
         * 把所有符合规则的字符设置为指定字体大小和指定颜色
         */
        fun highlight(text: String, target: String, color: String, textSize: Int): SpannableString {
            val spanString = SpannableString(text)
            val pattern = Pattern.compile(target)
            val matcher = pattern.matcher(text)
            while (matcher.find()) {
                val span = ForegroundColorSpan(Color.parseColor(color))
                // The second argument true makes textSize count in dip. The color span and the
                // size span cover the same match range.
                var textSizeSpan = AbsoluteSizeSpan(textSize, true)
                spanString.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanString.setSpan(
                    textSizeSpan,
                    matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spanString
        }
    }

}
