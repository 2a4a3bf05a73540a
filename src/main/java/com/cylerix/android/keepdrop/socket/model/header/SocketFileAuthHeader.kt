/*
 * Command-9 authorization request header whose authType defaults to AUTH_TYPE_FILE, which is 1.
 */
package com.cylerix.android.keepdrop.socket.model.header

class SocketFileAuthHeader : SocketHeadBase() {
    var authType: Int =
        AUTH_TYPE_FILE
    var cmdType =
        9

    companion object {
        val AUTH_TYPE_FILE = 1
        val AUTH_TYPE_CHANGE_PHONE = 2
    }
}
