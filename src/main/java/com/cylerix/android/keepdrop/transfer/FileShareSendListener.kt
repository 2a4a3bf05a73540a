package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.keepdrop.socket.business.FileSendException
import com.cylerix.android.keepdrop.socket.business.ShareGetFileSendListener
import com.cylerix.android.keepdrop.socket.model.SendFileModelShare
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.blankj.utilcode.util.LogUtils

/**
 * Callbacks for a share send; each completion is tracked per receiving deviceId.
 */
class FileShareSendListener(
        private val activity: PortalTestActivity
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
        activity.updateDate(fileId, deviceId, progress, true)
    }

    override fun onComplete(deviceId: String) {
        activity.runOnUiThread {
            // The key is fromDeviceId followed by deviceId; a null portalModel gives a "null"
            // prefix.
            val key = activity.portalModel?.fromDeviceId + deviceId
            LogUtils.i(activity.TAG , "fileShareSend,onComplete:$key")
            var time = 0L
            // Any stored start time counts here. The entry is removed so each key adds to
            // totalTime only once.
            if (activity.timeMap[key] == 0L || (activity.timeMap[key] != null)) {
                time = System.currentTimeMillis() - (activity.timeMap[key] ?: 0L)
                activity.totalTime += time
                activity.timeMap.remove(key)

            }
            // The count is incremented only when deviceId already has a fileShareMap entry.
            activity.fileShareMap[deviceId]?.completeCount++
            val portalItemModel = PortalTransUtil.getModelByDevice(activity.selfDevice?.uuid, activity.portalModel?.fromDeviceId, activity.portalItemList)
            portalItemModel?.let {
                // Time stays 0 when no start was recorded for the key.
                activity.reportTranSuccess(portalItemModel, false, 1, time)
            }
            activity.updateCompleteProgress(deviceId)
        }
    }
}
