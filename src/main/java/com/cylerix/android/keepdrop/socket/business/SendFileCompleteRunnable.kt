/*
 * Runs on the UI thread after a file send finishes. It closes the timing entry for the sender and
 * receiver pair, reports the transfer with a compression type, and then marks the device's
 * transfer complete.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.blankj.utilcode.util.LogUtils

class SendFileCompleteRunnable(val listener: SendFileListener):Runnable{
    override fun run() {
        // The key is the sender's device id joined to the receiver's uuid, so only a timeMap entry
        // stored under that same concatenation matches. A null element throws here.
        var timeKey=listener.portalModel.element!!.fromDeviceId+listener.deviceUser.uuid
        LogUtils.i(listener.activity.TAG, "send,onComplete"+":"+timeKey+"  }")
        var time=0L
        // A missing or zero start time leaves time at 0, and that 0 is what gets reported. For
        // example, a start of 1000 ms and a current time of 4500 ms give 3500 ms, which is added
        // to totalTime.
        if (listener.activity.timeMap[timeKey] != null && listener.activity.timeMap[timeKey] != 0L) {
            time=System.currentTimeMillis()-listener.activity.timeMap[timeKey]!!
            listener.activity.totalTime+=time
            listener.activity.timeMap.remove(timeKey)
        }
        var model =
            PortalTransUtil.getModelByDevice(
                listener.activity.selfDevice?.uuid,
                listener.deviceUser.uuid,
                listener.activity.portalItemList
            )
        if (model != null) {
            // Only the first file group's id is used, so the group list must not be empty. A null
            // id or no sendNumMap entry keeps compressType at 1.
            var fileId=PortalTransUtil.getFileGroupList(model)[0].fileId
            var compressType=1
            if (fileId != null) {
                compressType = listener.activity.sendNumMap[fileId]?:1
            }
            listener.activity.reportTranSuccess(model,false,compressType,time)
        }
        listener.activity.completeTran(listener.deviceUser.uuid,true)
    }
}
