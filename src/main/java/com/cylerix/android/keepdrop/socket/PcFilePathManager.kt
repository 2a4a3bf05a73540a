/*
 * Keeps process-wide state for sending files to a PC. It holds a queue of send models that are
 * given numbered element ids when read. It also holds a self-reposting Runnable that compares two
 * connection flags each period, notifies the transfer listener when they differ and reports
 * offline through WebTransferApi.
 */
package com.cylerix.android.keepdrop.socket

import android.os.Handler
import android.util.Log

import com.cylerix.android.keepdrop.socket.business.WebFileSendListener
import com.cylerix.android.keepdrop.socket.business.WebTransferApi
import com.cylerix.android.keepdrop.socket.business.WebTransferListener
import com.cylerix.android.keepdrop.socket.model.SendFileModel
import com.cylerix.android.keepdrop.util.LogUtil

object PcFilePathManager {
    var TAG: String = PcFilePathManager::class.java.name
    var webTransferListener: WebTransferListener? = null
        set(value) {
            field = value
            LogUtil.i(TAG, "webTransferListener field is:" + field)
        }
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that first
     * initializes this object; CheckPcDisconnect re-posts itself here.
     */
    var handler = Handler()
    var fileSendListener: WebFileSendListener? = null
    var checkPcDisconnect = CheckPcDisconnect()
    var pcIsDisconnect = false
    var lastPcConnectStatus = false
    /**
     * Shared by every getSendFileModels call, so ids keep rising across calls rather than
     * restarting at 1.
     */
    var sendPcId = 1
    private var sendFileModels: ArrayList<SendFileModel> = ArrayList()
    var checkPcDisconnectTime = 5000L


    fun addSendFileModels(datas: ArrayList<SendFileModel>) {
        PcFilePathManager.sendFileModels.addAll(datas)
    }

    fun clearSendFileModels() {
        PcFilePathManager.sendFileModels.clear()
    }

    /**
     * Stamps each queued model with ids built from sendPcId, one number per model, and returns the
     * internal list itself rather than a copy. Example: sendPcId 1 and two models give
     * download1/phoneThumbImg1 and download2/phoneThumbImg2, leaving sendPcId at 3.
     */
    fun getSendFileModels(): ArrayList<SendFileModel> {
        for (index in sendFileModels.indices) {
            val sendFileModel = PcFilePathManager.sendFileModels[index]
            sendFileModel.sendPcId = "download" + sendPcId
            sendFileModel.sendPcThumbId = "phoneThumbImg" + sendPcId
            PcFilePathManager.sendFileModels[index] = sendFileModel
            PcFilePathManager.sendPcId += 1
            Log.i(TAG, "sendFileModel thumbFilePath is\uff1a" + sendFileModel.thumbFilePath)
        }
        return PcFilePathManager.sendFileModels
    }


    /**
     * Periodically reports PC connection changes; pcIsDisconnect is reset to true
     * every period and re-posted after checkPcDisconnectTime.
     * */
    class CheckPcDisconnect : Runnable {
        override fun run() {
            // A change is reported with the value held before the update, and a previous value of
            // false also triggers pcOffLine. Example: last false and flag true give
            // onConnectChange(false), then pcOffLine(), then last becomes true.
            if (lastPcConnectStatus != pcIsDisconnect) {
                webTransferListener?.onConnectChange(lastPcConnectStatus)
                if (!lastPcConnectStatus) {
                    WebTransferApi.pcOffLine()
                }
                lastPcConnectStatus = pcIsDisconnect
            }
            pcIsDisconnect = true
            handler.postDelayed(this, checkPcDisconnectTime)
        }
    }
}
