/*
 * Callbacks for an outgoing transfer: progress per file and device, cancellation per file, a
 * completion without arguments, and failures.
 */
package com.cylerix.android.keepdrop.socket.business

interface FileSendListener {

    /**
     * 发送文件进度
     */
    fun onProgress(fileId: String, deviceId: String, progress: Float)

    /**
     * 取消发送
     */
    fun onCancel(fileId: String)

    /**
     * 发送完毕
     */
    fun onComplete()

    /**
     * 发送异常
     */
    fun onException(e: FileSendException)
}
