package com.cylerix.android.keepdrop.util

import com.cylerix.android.keepdrop.ShareApplication
import com.facebook.appevents.AppEventsLogger

object FacebookUtil {
    /** Logs the event through Facebook App Events. */
    @JvmStatic
    fun logEvent(name: String?) {
        AppEventsLogger.newLogger(ShareApplication.application!!).logEvent(name)
    }
}
