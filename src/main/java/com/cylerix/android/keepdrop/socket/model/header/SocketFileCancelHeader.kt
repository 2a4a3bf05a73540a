/*
 * Command-22 header that names the fileId whose sending is cancelled.
 */
package com.cylerix.android.keepdrop.socket.model.header

/**
 * 取消某个文件的发送
 */
class SocketFileCancelHeader : SocketHeadBase() {
    var cmdType =
        22
    var fileId: String = ""
}
