/*
 * Cancels the listener's device transfer on the UI thread after a send failure.
 */
package com.cylerix.android.keepdrop.socket.business

class SendFileExceptionRunnable(val listener: SendFileListener):Runnable{
    override fun run() {
        listener.activity.cancleTran(listener.deviceUser.uuid,true)
    }
}
