/*
 * Callbacks a file receiver implements: the incoming file's description, then progress and
 * cancellation keyed by file id, completion keyed by device id, and failures as FileSendException.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.socket.model.ReceiveFileModel

interface FileReceiveListener {

    /**
     * 获取到文件描述信息
     */
    fun onFileDescription(receiveModel: ReceiveFileModel)

    /**
     * 接收文件进度
     */
    fun onProgress(fileId: String, progress: Float)

    /**
     * 接收文件终止
     */
    fun onCancel(fileId: String)

    /**
     * 接收完毕
     */
    fun onComplete(deviceId : String)

    /**
     * 传输出现异常
     */
    fun onException(e: FileSendException)
}
