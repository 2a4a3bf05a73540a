/*
 * Callbacks for transfers with the web side: an incoming file's description, per-file progress,
 * completion, cancel and errors, plus changes in connection state.
 */
package com.cylerix.android.keepdrop.socket.business

interface WebTransferListener {

    //回调文件描述
    fun onFileDescription(webReceiveModel: WebReceiveModel)

    //文件进度
    fun onProgress(fileId: String, progress: Float)

    //文件发送成功
    fun onComplete(fileId: String)

    //取消发送文件
    fun onCancel(fileId: String)

    //发送异常
    fun onException(exception: FileSendException)

    //web端连接状态的变化
    fun onConnectChange(connect:Boolean)
}
