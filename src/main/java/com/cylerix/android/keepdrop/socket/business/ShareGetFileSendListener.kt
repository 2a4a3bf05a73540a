/*
 * Callbacks for a share send flow: the SendFileModelShare describing the files, progress per file
 * and device, completion per device, and failures.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.socket.model.SendFileModelShare

interface ShareGetFileSendListener {
    /**
     * 发送文件进度
     */
    fun onProgress(fileId: String, deviceId:String, progress: Float)

    /**
     * 发送完毕
     */
    fun onComplete(deviceId:String)

    /**
     * 发送异常
     */
    fun onException(e: FileSendException)

    /**
     * 获取到文件描述信息
     */
    fun onFileDescription(sendFileModelShare: SendFileModelShare)
}
