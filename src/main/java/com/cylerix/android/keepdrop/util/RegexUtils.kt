package com.cylerix.android.keepdrop.util

import android.util.Patterns

object RegexUtils {
    private val PACKAGE_NAME = Regex("^[a-zA-Z][a-zA-Z0-9_]*(\\.[a-zA-Z][a-zA-Z0-9_]*)+$")

    @JvmStatic
    fun isEmail(text: CharSequence?): Boolean = text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches()

    /** True for a name shaped like an app package, e.g. "com.example.app". */
    @JvmStatic
    fun isAppPackageName(name: String?): Boolean = name != null && PACKAGE_NAME.matches(name)
}
