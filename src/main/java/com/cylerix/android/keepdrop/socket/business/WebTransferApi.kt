/*
 * Thin front for web transfers: every call writes to shared state in PcFilePathManager, which
 * holds a single send listener and a single transfer listener.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.socket.PcFilePathManager
import com.cylerix.android.keepdrop.socket.model.SendFileModel

/**
 * web端相关发送方法
 */
object WebTransferApi {


    /**
     * 文件发送
     */
    fun send(list: ArrayList<SendFileModel>, webFileSendListener: WebFileSendListener) {
        // Only one send listener is kept, so this replaces whatever an earlier call set.
        PcFilePathManager.fileSendListener = webFileSendListener
        PcFilePathManager.addSendFileModels(list)
    }


    /**
     * 添加监听
     */
    fun addListener(listener: WebTransferListener) {
        // Replaces rather than adds, since only one listener is held at a time.
        PcFilePathManager.webTransferListener = listener
    }

    /**
     * 移除监听
     */
    fun removeListener(listener: WebTransferListener) {
        // Only the screen's own listener is dropped; one that a later screen set stays.
        if (PcFilePathManager.webTransferListener == listener) {
            PcFilePathManager.webTransferListener = null
        }
    }

    /**
     * web端断连
     */
    fun pcOffLine(){
        SocketConnectApi.removeMemberData(IdManager.getTranferIdPC())
    }

}
