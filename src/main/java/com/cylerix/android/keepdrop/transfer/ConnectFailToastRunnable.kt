/*
 * Shows a short failure toast and finishes the listener's activity, which closes the connection
 * screen.
 */
package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.util.ToastUtils

internal class ConnectFailToastRunnable(private val listener:ConnectUserListener) : Runnable {
    override fun run() {
        ToastUtils.showShort(R.string.text_request_love_image_fail)
        listener.activity.finish()
    }
}
