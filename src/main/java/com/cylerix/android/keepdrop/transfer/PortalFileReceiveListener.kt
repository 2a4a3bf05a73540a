/*
 * Turns file-receive callbacks from the socket layer into changes on PortalActivity. A file
 * description builds an incoming list item, saves it and records a start time. Progress, cancel
 * and exception events are passed to activity methods, and completion adds the elapsed time to
 * totalTime before finishing the transfer. The timing is shared through activity.timeMap, keyed by
 * sender id followed by own uuid, so a transfer's time is counted only if its description arrived
 * before its completion. UI updates are posted with runOnUiThread, while onProgress and onCancel
 * call the activity on the calling thread.
 */
package com.cylerix.android.keepdrop.transfer

import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.socket.business.FileReceiveListener
import com.cylerix.android.keepdrop.socket.business.FileSendException
import com.cylerix.android.keepdrop.socket.model.ReceiveFileModel
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson

class PortalFileReceiveListener(private val activity: PortalActivity) : FileReceiveListener {

    override fun onFileDescription(receiveModel: ReceiveFileModel) {
        activity.upLoadEvent("APRT00100022", activity.reportSuffix)
        activity.runOnUiThread {
            LogUtils.i(activity.TAG, "receive,onFileDescription:" + Gson().toJson(receiveModel))
            // Builds the list model from the received description, using the sender's avatar path
            // as its head image.
            val model = PortalTransUtil.getPortalByReceiveModel(receiveModel, activity.selfDevice, activity.getUserHeadPath(receiveModel.fromDeviceId))

            if (model.toDeviceId != null && model.fromDeviceId != null) {
                // The key is the sender id joined to own uuid; for example "A" and "B" give "AB".
                // onComplete rebuilds the same string. If selfDevice is null, both sides append
                // "null", so they still match.
                activity.timeMap[model.fromDeviceId!! + activity.selfDevice?.uuid] = System.currentTimeMillis()
            }
            // Marks the item as incoming. The sending listener sets true instead.
            model.isSend = false

            val portalModel = PortalTransUtil.getPortalModel(model)

            // Sender thumbnail comes from the user list, receiver thumbnail from own device
            // avatar.
            portalModel.fromDeviceThumb = activity.getUserHeadPath(portalModel.fromDeviceId)
            portalModel.toDeviceThumb = activity.selfDevice?.avatarFilePath

            PortalTransUtil.addPortalThumb(portalModel, activity.thumbMap)
            // The model returned by portalSetSilencePackage is the one shown and stored, not
            // portalModel itself.
            val silenceModel = activity.portalSetSilencePackage(portalModel)
            activity.portalItemList.add(silenceModel)

            CoreService.getInstance().fileModule.insertFileGroup(silenceModel)

            // Refreshes the whole list, then scrolls to the last row, which is the item just
            // added.
            activity.contentAdapter.notifyDataSetChanged()
            activity.findViewById<RecyclerView>(R.id.rvContent).scrollToPosition(activity.contentAdapter.itemCount - 1)
        }
    }

    override fun onCancel(fileId: String) {
        LogUtils.i(activity.TAG, "receive,onCancel:$fileId")
        activity.cancelDate(fileId)
    }

    override fun onException(e: FileSendException) {
        LogUtils.i(activity.TAG, "onException:fileReceive")
        activity.runOnUiThread { activity.cancleTran(e.deviceId, false) }
    }

    override fun onProgress(fileId: String, progress: Float) {
        // The receive side has no device id here, so it passes an empty string, with the send flag
        // set to false.
        activity.updateDate(fileId, "", progress, false, false)
    }

    override fun onComplete(deviceId: String) {
        LogUtils.i(activity.TAG, "receive,onComplete:" + deviceId + activity.selfDevice?.uuid)
        activity.runOnUiThread {
            // Elapsed time is added only when a non-zero start exists. For example, a start of
            // 1000 and a now of 4500 adds 3500. The entry is then removed, so a repeated
            // onComplete adds nothing. completeTran runs either way.
            if (activity.timeMap[deviceId + activity.selfDevice?.uuid] != null && activity.timeMap[deviceId + activity.selfDevice?.uuid] != 0L) {
                activity.totalTime = activity.totalTime + (System.currentTimeMillis() - activity.timeMap[deviceId + activity.selfDevice?.uuid]!!)
                activity.timeMap.remove(deviceId + activity.selfDevice?.uuid)
            }
            activity.completeTran(deviceId, false)
        }
    }
}
