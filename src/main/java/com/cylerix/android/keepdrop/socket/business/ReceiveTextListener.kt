/*
 * Receives text socket messages on whatever thread calls it and hands each one to
 * PortalReceiveTextMessageRunnable on the activity's UI thread.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.socket.business.MessageReceiveListener
import com.cylerix.android.keepdrop.socket.business.SocketMessage
import com.cylerix.android.keepdrop.transfer.PortalActivity
import com.cylerix.android.keepdrop.transfer.PortalReceiveTextMessageRunnable

class ReceiveTextListener(val activity: PortalActivity) : MessageReceiveListener {
    override fun onMessageReceived(message: SocketMessage) {
        activity.runOnUiThread(PortalReceiveTextMessageRunnable(this, message))
    }
}
