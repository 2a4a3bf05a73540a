package com.cylerix.android.keepdrop.manager

import android.content.Context
import android.os.Process

/**
 * Closes the whole app, e.g. when a forced update is refused.
 */
class ActivityManager private constructor() {

    /**
     * Finishes every task of this app, then ends the process.
     */
    fun AppExit(context: Context?) {
        val am = context?.applicationContext?.getSystemService(Context.ACTIVITY_SERVICE) as? android.app.ActivityManager
        am?.appTasks?.forEach { it.finishAndRemoveTask() }
        Process.killProcess(Process.myPid())
    }

    companion object {
        private val instance = ActivityManager()

        @JvmStatic
        fun getInstance(): ActivityManager = instance
    }
}
