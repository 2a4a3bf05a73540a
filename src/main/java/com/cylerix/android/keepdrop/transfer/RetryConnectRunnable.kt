/*
 * Runs on the UI thread after a socket failure and either schedules another connectUser call or
 * gives up with a toast and finishes the activity.
 */
package com.cylerix.android.keepdrop.transfer

import bolts.Continuation
import bolts.Task

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.util.ToastUtils

internal class RetryConnectRunnable(private val listener:ConnectUserListener) : Runnable {

        override fun run() {
            // Retry after a delay until the attempt limit is exceeded
            if (listener.activity.connectCount <= FileConnectActivity.MAX_CONNECT) {
                Task.delay(FileConnectActivity.DELAY_TIME).continueWith(Continuation<Void, Void> {
                    // connectCount starts at 0 and is raised before reconnecting, so failures at
                    // counts 0 through 5 retry and the failure at count 6 gives up.
                    listener.activity.connectCount++
                    listener.activity.connectUser()
                    null
                }, Task.BACKGROUND_EXECUTOR)
            } else {
                ToastUtils.showShort(R.string.tip_reload)
                listener.activity.finish()
            }
        }
    }
