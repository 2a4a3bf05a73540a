/*
 * Command-21 header that adds nothing to SocketHeadBase beyond its cmdType.
 */
package com.cylerix.android.keepdrop.socket.model.header

class SocketExitTransferGroupHeader: SocketHeadBase() {
    var cmdType = 21
}
