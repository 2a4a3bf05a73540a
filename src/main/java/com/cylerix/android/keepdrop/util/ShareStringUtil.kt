/*
 * Small static helpers: build a random letter string, look up a localized text by resource name
 * with a fallback to the app's string resources, and send plain text through the system share
 * chooser. All members sit on the companion object, so callers use them without an instance.
 */
package com.cylerix.android.keepdrop.util

import android.content.Context
import android.content.Intent
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.recommend.util.RecommendUtil
import java.util.Random

class ShareStringUtil {
    companion object {

        const val URL = "http://links.example/"

        /**
         * 生成随机的字符串
         * @param length 字符串长度
         * @return 生成的字符串
         */
        fun generateRandom(length: Int): String {
            // 52 letters, lower case then upper case; the bound 52 passed to nextInt below must
            // match this length.
            val chars = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"

            var result = ""
            // A length of 0 or less skips the loop and returns an empty string.
            for (i in 0 until length) {
                result += chars[Random().nextInt(52)]
            }
            return result
        }


        /**
         * 根据资源名称获取多语言配置内容，没有时取string.xml内容
         */
        fun getIi8nText(ctx: Context?, resName: String): String? {
            val language = LanguageUtil.getInstance().systemCurrentLocal.language
            // A missing config, language or key gives null here.
            val content: String? = RecommendUtil.getLanguageConfig()?.get(language)?.get(resName)
            // The resource fallback runs only when a context is given; with a null context the
            // config value is returned as is, even if null or empty.
            if (content.isNullOrEmpty() && ctx != null) {
                // getIdentifier returns 0 for an unknown name, and getString(0) then throws
                // Resources.NotFoundException.
                val id = ctx.resources.getIdentifier(resName, "string", ctx.packageName)
                return ctx.resources.getString(id)
            }
            return content
        }

        /**
         * 分享文本
         */
        fun shareText(ctx: Context?, str: String?) {
            if (ctx != null && str != null) {
                val intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, str)
                }
                // Wrapping the send intent in a chooser shows the app picker every time, titled
                // with the text_share string.
                ctx.startActivity(Intent.createChooser(intent, ctx.getText(R.string.text_share)))
            }
        }
    }
}
