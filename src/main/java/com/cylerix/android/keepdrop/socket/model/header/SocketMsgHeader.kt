/*
 * Command-25 header that adds only its cmdType to the base fields.
 */
package com.cylerix.android.keepdrop.socket.model.header

/**
 * useField:只要写head-json,文件数据为head-json后面需要读取的byte数据
 */
class SocketMsgHeader : SocketHeadBase() {
    var cmdType = 25
}
