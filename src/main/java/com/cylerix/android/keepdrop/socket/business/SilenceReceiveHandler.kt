/*
 * Forwards onComplete to the activity's UI thread by posting a SilenceCompleteRunnable carrying
 * this handler and the id.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.transfer.PortalActivity

class SilenceReceiveHandler(val activity: PortalActivity) : com.cylerix.android.keepdrop.socket.business.SilenceReceiveListener {
    override fun onComplete(id: String) {
        activity.runOnUiThread(SilenceCompleteRunnable(this,id))
    }
}
