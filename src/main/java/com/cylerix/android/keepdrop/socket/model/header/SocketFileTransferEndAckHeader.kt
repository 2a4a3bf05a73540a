/*
 * Command-16 header that adds only its cmdType to SocketHeadBase.
 */
package com.cylerix.android.keepdrop.socket.model.header

class SocketFileTransferEndAckHeader: SocketHeadBase() {
    var cmdType = 16
}
