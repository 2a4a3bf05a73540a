/*
 * Carries the member list of the transfer group named by transferGroupId.
 */
package com.cylerix.android.keepdrop.socket.model.body

class SocketTransferGroupUpdateBody : SocketBodyBase() {
    var transferGroupId = ""
    var users = arrayListOf<SocketTransferGroupUpdateBodyItem>()
}
