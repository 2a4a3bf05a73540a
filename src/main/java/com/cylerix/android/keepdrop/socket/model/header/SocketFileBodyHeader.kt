/*
 * Command-3 file data header with a file id, a file name and an end flag.
 */
package com.cylerix.android.keepdrop.socket.model.header

/**
 * useField:只要写head-json,文件数据为head-json后面需要读取的byte数据
 */
class SocketFileBodyHeader : SocketHeadBase() {
    var fileId = ""
    var fileName = ""
    var end = false
    var cmdType =
        3
}
