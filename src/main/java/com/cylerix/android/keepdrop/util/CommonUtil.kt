package com.cylerix.android.keepdrop.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.SystemClock
import android.text.TextUtils
import androidx.core.content.ContextCompat

object CommonUtil {
    private const val DOUBLE_CLICK_INTERVAL = 500L
    private var lastClickTime = 0L

    /**
     * True when called again within 500 ms of the previous call.
     */
    @JvmStatic
    fun isFastDoubleClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val fast = now - lastClickTime < DOUBLE_CLICK_INTERVAL
        lastClickTime = now
        return fast
    }

    /**
     * Opens url in an external browser; does nothing without a context or url.
     */
    @JvmStatic
    fun openBrowser(context: Context?, url: String?) {
        if (context == null || TextUtils.isEmpty(url)) return
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the store page of the package; falls back to the web page when no store app is installed.
     */
    @JvmStatic
    fun launchAppDetail(context: Context?, packageName: String?) {
        if (context == null || TextUtils.isEmpty(packageName)) return
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            openBrowser(context, "https://play.google.com/store/apps/details?id=$packageName")
        }
    }

    /**
     * The drawable with its bounds set to its intrinsic size, ready for setCompoundDrawablesRelative.
     */
    @JvmStatic
    fun getDrawableResource(context: Context, id: Int): Drawable? {
        val drawable = ContextCompat.getDrawable(context, id)
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        return drawable
    }
}
