/*
 * Records, for one id, its receivedLength and whether isInstalled is set.
 */
package com.cylerix.android.keepdrop.socket.model.body

class SocketSlienceGetInfoAckBodyItem {
    var id: String = ""
    var receivedLength: Long = 0
    var isInstalled = false
}
