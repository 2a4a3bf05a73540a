/*
 * Command-20 header that adds only its cmdType to SocketHeadBase.
 */
package com.cylerix.android.keepdrop.socket.model.header

class SocketTransferGroupUpdateHeader: SocketHeadBase() {
    var cmdType = 20
}
