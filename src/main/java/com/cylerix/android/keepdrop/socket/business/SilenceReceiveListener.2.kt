package com.cylerix.android.keepdrop.socket.business

/**
 * The class shares its simple name with the interface it implements, hence the fully qualified
 * supertype.
 */
class SilenceReceiveListener(val activity: PortalActivity) : com.cylerix.android.keepdrop.socket.business.SilenceReceiveListener {
    override fun onComplete(id: String) {
        activity.runOnUiThread(SilenceCompleteRunnable(this,id))
    }
}
