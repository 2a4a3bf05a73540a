/*
 * Passes share-file send events to PortalTestActivity, with the send flag set on progress.
 * Exceptions and completion are posted to the UI thread, while progress is not.
 */
package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.keepdrop.socket.business.FileSendException
import com.cylerix.android.keepdrop.socket.business.ShareGetFileSendListener
import com.cylerix.android.keepdrop.socket.model.SendFileModelShare
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.blankj.utilcode.util.LogUtils

class FileShareSendListener(
        val activity: PortalTestActivity
) : ShareGetFileSendListener{
    override fun onFileDescription(sendFileModelShare: SendFileModelShare) {
    }

    override fun onException(e: FileSendException) {
        LogUtils.i(activity.TAG, "onException:fileShareSend")
        activity.runOnUiThread {
            activity.cancleTran(e.deviceId, false)
        }
    }

    override fun onProgress(fileId: String, deviceId: String, progress: Float) {
        // Not posted to the UI thread, so updateDate runs on whatever thread reports progress.
        activity.updateDate(fileId, deviceId, progress, true)
    }

    override fun onComplete(deviceId: String) {
        // Completion work lives in a separate Runnable that receives this listener and the device
        // id.
        activity.runOnUiThread(PortalTestActivityFileShareSendListenerOnComplete(this, deviceId))
    }
}
