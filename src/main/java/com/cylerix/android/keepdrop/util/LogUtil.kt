package com.cylerix.android.keepdrop.util

import android.util.Log
import com.cylerix.android.keepdrop.BuildConfig

/**
 * App log. i and w print only in debug builds; e always prints.
 */
class LogUtil {
    companion object {
        fun i(tag: String?, msg: String?) {
            if (BuildConfig.DEBUG) Log.i(tag, msg.toString())
        }

        fun w(tag: String?, msg: String?) {
            if (BuildConfig.DEBUG) Log.w(tag, msg.toString())
        }

        fun e(tag: String?, msg: String?) {
            Log.e(tag, msg.toString())
        }
    }
}
