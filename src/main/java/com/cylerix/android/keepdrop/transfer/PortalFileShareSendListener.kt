/*
 * Turns outgoing share-transfer callbacks into changes on PortalActivity, mirroring the receive
 * listener. A description creates an outgoing list item, saves it and records a start time.
 * Progress and exceptions are passed on to the activity. On completion, the elapsed time is added
 * to totalTime, the matching list item is reported as a success with that duration, and the
 * transfer is completed. The timeMap key here is own uuid followed by receiver id, the reverse of
 * the receive side's order.
 */
package com.cylerix.android.keepdrop.transfer

import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.socket.business.FileSendException
import com.cylerix.android.keepdrop.socket.business.ShareGetFileSendListener
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.socket.model.SendFileModelShare
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.UserTransUtil
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson

class PortalFileShareSendListener(private val activity: PortalActivity) : ShareGetFileSendListener {

    override fun onException(e: FileSendException) {
        LogUtils.i(activity.TAG, "onException:fileShareSend")
        activity.runOnUiThread { activity.cancleTran(e.deviceId, false) }
    }

    override fun onFileDescription(sendFileModelShare: SendFileModelShare) {
        activity.runOnUiThread {
            LogUtils.i(activity.TAG, "send,fileShareSendListener:" + Gson().toJson(sendFileModelShare))
            // The transfer group member may be absent; in that case null is passed instead of a
            // DeviceUserModel.
            val uploadGroupMember = SocketConnectApi.getTransferGroupMember(sendFileModelShare.fromUUid)
            val model = PortalTransUtil.getPortalBySendModel(sendFileModelShare, activity.selfDevice, if (uploadGroupMember != null) DeviceUserModel(uploadGroupMember) else null,
                    UserTransUtil.getUserAvater(activity.userList, sendFileModelShare.fromUUid))
            // Only toDeviceId is checked, because it alone forms the second half of the send-side
            // timing key.
            if (model.toDeviceId != null) {
                activity.timeMap[activity.selfDevice?.uuid + model.toDeviceId!!] = System.currentTimeMillis()
            }
            // Marks the item as outgoing, so updateDate and the list can tell it apart from
            // received files.
            model.isSend = true
            val silenceModel = activity.portalSetSilencePackage(PortalTransUtil.getPortalModel(model))
            activity.portalItemList.add(silenceModel)

            CoreService.getInstance().fileModule.insertFileGroup(silenceModel)

            activity.contentAdapter.notifyDataSetChanged()
            activity.findViewById<RecyclerView>(R.id.rvContent).scrollToPosition(activity.contentAdapter.itemCount - 1)
        }
    }

    override fun onProgress(fileId: String, deviceId: String, progress: Float) {
        // Unlike the receive side, the real device id is passed, with the send flag set to true.
        activity.updateDate(fileId, deviceId, progress, true, false)
    }

    override fun onComplete(deviceId: String) {
        activity.runOnUiThread {
            // Stays 0 when no start time was recorded, and the success report is then sent with 0.
            var spendTime = 0L
            val dateCode = activity.selfDevice?.uuid + deviceId
            LogUtils.i(activity.TAG, "send,onComplete:$dateCode  }")
            if (activity.timeMap[dateCode] != null && activity.timeMap[dateCode] != 0L) {
                spendTime = System.currentTimeMillis() - activity.timeMap[dateCode]!!
                activity.totalTime = activity.totalTime + spendTime
                activity.timeMap.remove(dateCode)
            }
            // Looks up the list item for this own-device and peer pair. If none is found, no
            // report is made, but completeTran still runs.
            val model = PortalTransUtil.getModelByDevice(activity.selfDevice?.uuid, deviceId, activity.portalItemList)
            if (model != null) {
                activity.reportTranSuccess(model, true, 1, spendTime)
            }
            activity.completeTran(deviceId, true)
        }
    }
}
