package com.cylerix.android.keepdrop.util

import com.blankj.utilcode.util.Utils
import com.facebook.appevents.AppEventsLogger

object FacebookUtil {
    /** Logs the event through Facebook App Events. */
    @JvmStatic
    fun logEvent(name: String?) {
        AppEventsLogger.newLogger(Utils.getApp()).logEvent(name)
    }
}
