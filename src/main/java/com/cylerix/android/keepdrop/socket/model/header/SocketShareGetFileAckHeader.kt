/*
 * Command-18 header that adds only its cmdType to SocketHeadBase.
 */
package com.cylerix.android.keepdrop.socket.model.header

/**
 * 提示端收到分享文件夹消息,告诉fileId就可以根据get数据
 */
class SocketShareGetFileAckHeader : SocketHeadBase() {
    var cmdType =
        18
}
