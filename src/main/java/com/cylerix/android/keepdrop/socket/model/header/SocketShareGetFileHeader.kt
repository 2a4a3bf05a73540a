/*
 * Command-17 header that has no fields beyond the base fields and its cmdType.
 */
package com.cylerix.android.keepdrop.socket.model.header

/**
 * 接收端收到分享文件夹消息,告诉提示端开始收指定fileId文件
 */
class SocketShareGetFileHeader : SocketHeadBase() {
    var cmdType =
        17
}
