/*
 * Command-2 acknowledgement header with an end flag that defaults to false.
 */
package com.cylerix.android.keepdrop.socket.model.header

class SocketFileSyncAckHeader : SocketHeadBase() {
    var cmdType =
        2
    var end: Boolean = false
}
