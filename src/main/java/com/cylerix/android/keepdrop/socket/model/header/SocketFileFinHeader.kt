/*
 * Command-4 header whose end flag defaults to false.
 */
package com.cylerix.android.keepdrop.socket.model.header

/**
 * 发送完毕
 */
class SocketFileFinHeader : SocketHeadBase() {
    var cmdType =
        4
    var end: Boolean = false
}
