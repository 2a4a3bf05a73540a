/*
 * Cancels, on the UI thread, the transfer for the exception's deviceId rather than the listener's
 * device user.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.socket.business.FileSendException

class SendWebExceptionRunnable(val listener: SendWebListener, val e: FileSendException):Runnable{
    override fun run() {
        listener.activity.cancleTran(e.deviceId,true)
    }
}
