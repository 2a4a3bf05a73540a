/*
 * Command-19 header that names a thumbnail file id, with transfer type 1 and end true by default.
 */
package com.cylerix.android.keepdrop.socket.model.header

class SocketThumbnailHeader : SocketHeadBase() {
    var thumbFileId = ""
    var transferType = 1
    var end = true
    var cmdType =
        19
}
