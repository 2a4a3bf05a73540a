/*
 * Command-14 reply with a transfer type and a status that defaults to ready (1).
 */
package com.cylerix.android.keepdrop.socket.model.header

class SocketFileTransferAckHeader: SocketHeadBase() {
    var cmdType =
        14
    var transferType = 1
    var status = STATUS_READY

    companion object {
        var STATUS_READY = 1
        var STATUS_REFUSE = 2
    }
}
