/*
 * Command-12 header whose end flag defaults to true.
 */
package com.cylerix.android.keepdrop.socket.model.header

/**
 * 接收端向提供端回复接收到了share消息
 */
class SocketShareAckHeader : SocketHeadBase() {
    var cmdType =
        12
    var end: Boolean = true
}
