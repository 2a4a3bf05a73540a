/*
 * Callback invoked when the peer's fin arrives, ending a send.
 */
package com.cylerix.android.keepdrop.socket.basic

/**
 * 发送文件监听
 */
interface SocketFileBasicSendListener {
    fun onComplete()
}
