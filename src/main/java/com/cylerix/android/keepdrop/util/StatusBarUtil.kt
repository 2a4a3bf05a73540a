package com.cylerix.android.keepdrop.util

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * Status bar colour and icon colour.
 */
object StatusBarUtil {

    /**
     * Colours the status bar and switches its icons and text to dark (API 23+).
     */
    @JvmStatic
    fun setStatusBlackFontAndBgColor(activity: Activity, color: Int) {
        setStatusFontColor(activity, activity.window, color, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
    }

    /**
     * Colours the status bar, clears clearFlags from the system UI visibility and then sets addFlags.
     */
    @JvmStatic
    fun setStatusFontColor(activity: Activity, window: Window, color: Int, clearFlags: Int, addFlags: Int) {
        if (activity.isFinishing) return
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decor = window.decorView
            decor.systemUiVisibility = (decor.systemUiVisibility and clearFlags.inv()) or addFlags
        }
    }
}
