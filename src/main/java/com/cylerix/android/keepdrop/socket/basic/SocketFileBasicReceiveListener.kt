/*
 * Callback that receives the saved file's path after the final chunk.
 */
package com.cylerix.android.keepdrop.socket.basic

/**
 * 文件接收监听
 */
interface SocketFileBasicReceiveListener {
    fun onComplete(filePath: String)
}
