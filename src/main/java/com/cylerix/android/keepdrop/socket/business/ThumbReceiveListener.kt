/*
 * Receives thumbnail notices from the socket layer and posts each one to ThumbUpdateRunnable on
 * the activity's UI thread, so list and adapter changes happen there.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.socket.business.SocketThumbnailModel
import com.cylerix.android.keepdrop.socket.business.SocketThumbnailReceiveListener
import com.cylerix.android.keepdrop.transfer.PortalActivity

class ThumbReceiveListener(val activity: PortalActivity) : SocketThumbnailReceiveListener {
    override fun onReceiveThubnail(model: SocketThumbnailModel) {
        activity.runOnUiThread(ThumbUpdateRunnable(this,model))
    }
}
