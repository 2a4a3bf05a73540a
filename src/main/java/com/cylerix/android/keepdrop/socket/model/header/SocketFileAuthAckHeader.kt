/*
 * Command-10 reply that carries an auth type and an agree flag, which default to file and OK.
 */
package com.cylerix.android.keepdrop.socket.model.header

class SocketFileAuthAckHeader : SocketHeadBase() {
    var cmdType =
        10
    var authType: Int =
        AUTH_TYPE_FILE
    var agree: Int =
        AGREE_OK

    companion object {
        var AGREE_DENY = 0
        var AGREE_OK = 1

        /**
         * These are the same auth type numbers as in SocketFileAuthHeader, so a request and its
         * reply match.
         */
        val AUTH_TYPE_FILE = 1
        val AUTH_TYPE_CHANGE_PHONE = 2
    }
}
