package com.cylerix.android.keepdrop.socket.model.header

class SocketFileSyncHeader : SocketHeadBase() {
    var fileId = ""
    var fileType = 6
    var fileName = ""
    /**
     * fileSize is a Long, so sizes past Int.MAX_VALUE (about 2 GB) fit.
     */
    var fileSize = 0L
    var cmdType =
        1
    var fileMD5 = ""
}
