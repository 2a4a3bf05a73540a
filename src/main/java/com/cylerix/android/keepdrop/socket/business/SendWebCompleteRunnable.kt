/*
 * Runs on the UI thread when a web send of one file completes. It adds the elapsed time for the
 * sender and receiver pair to totalTime and then completes that file's web transfer.
 */
package com.cylerix.android.keepdrop.socket.business

import com.blankj.utilcode.util.LogUtils

class SendWebCompleteRunnable(val listener: SendWebListener,val fileId:String):Runnable{
    override fun run() {
        var timeKey=listener.portalModel.element!!.fromDeviceId+listener.deviceUser.uuid
        LogUtils.i(listener.activity.TAG, "send,onComplete"+":"+timeKey+"  }")
        if (listener.activity.timeMap[timeKey] != null && listener.activity.timeMap[timeKey] != 0L) {
            val time=System.currentTimeMillis()-listener.activity.timeMap[timeKey]!!
            listener.activity.totalTime+=time
            listener.activity.timeMap.remove(timeKey)
        }
        listener.activity.completeWebTran(fileId)
    }
}
