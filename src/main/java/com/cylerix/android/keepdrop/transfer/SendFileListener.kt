/*
 * Reports progress, completion and failure of a file send to one device to PortalTestActivity.
 * Progress goes straight through. Completion and exceptions run on the UI thread, where completion
 * times the send, reports success and completes the transfer.
 */
package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.socket.business.FileSendException
import com.cylerix.android.keepdrop.socket.business.FileSendListener
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.blankj.utilcode.util.LogUtils
import kotlin.jvm.internal.Ref

class SendFileListener(
        private val activity: PortalTestActivity,
        private val deviceUser: DeviceUserModel,
        private val portalModel: Ref.ObjectRef<Any?>
) : FileSendListener {

    override fun onProgress(fileId: String, deviceId: String, progress: Float) {
        activity.updateDate(fileId, deviceId, progress, true)
    }

    override fun onCancel(fileId: String) {

    }

    override fun onComplete() {
        activity.runOnUiThread {
            // The timing key joins the sending device id with the target uuid. The cast throws if
            // portalModel holds something other than a PortalContentModel.
            val key = (portalModel.element as PortalContentModel).fromDeviceId + deviceUser.uuid
            LogUtils.i(activity.TAG ,"send,onComplete:$key" + "  }")
            var time = 0L
            // A missing or zero start time leaves time at 0 and totalTime unchanged. A start 1500
            // ms ago adds 1500 to totalTime and drops the entry.
            if (activity.timeMap[key] != null && activity.timeMap[key] != 0L) {
                time = System.currentTimeMillis() - activity.timeMap[key]!!
                activity.totalTime += time
                activity.timeMap.remove(key)
            }
            val portalItemModel = PortalTransUtil.getModelByDevice(activity.selfDevice?.uuid, deviceUser.uuid, activity.portalItemList)
            portalItemModel?.apply {
                val fileId = PortalTransUtil.getFileGroupList(this)[0].fileId
                // The count is looked up in sendNumMap by the first file group's id and falls back
                // to 1 when the id or the entry is null.
                val num = fileId?.let { activity.sendNumMap[it] } ?: 1
                activity.reportTranSuccess(this, false, num,time)
            }
            activity.completeTran(deviceUser.uuid, true)
        }
    }

    override fun onException(e: FileSendException) {
        LogUtils.i(activity.TAG, "onException:send")
        activity.runOnUiThread {
            activity.cancleTran(deviceUser.uuid, true)
        }
    }
}
