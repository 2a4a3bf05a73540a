/*
 * Callbacks for files sent to the web side, keyed by file id; only progress also names the device.
 */
package com.cylerix.android.keepdrop.socket.business

interface WebFileSendListener {

    //文件进度
    fun onProgress(fileId: String, deviceId: String, progress: Float)

    //文件发送成功
    fun onComplete(fileId: String)

    //取消发送文件
    fun onCancel(fileId: String)

    //发送异常
    fun onException(exception: FileSendException)
}
