/*
 * Fixed server address and two ports for the local HTTP server, one of them for PC connections.
 */
package com.cylerix.android.keepdrop.constant

class SocketContants {

    companion object {
        const val HTTP_SERVER_IP = "192.168.43.1"
        const val HTTP_SERVER_PORT = 9999
        const val HTTP_SERVER_PC_PORT = 9998
    }
}
