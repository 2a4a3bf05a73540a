/*
 * Acknowledges file authorization by listing the users of the group named by transferGroupId.
 */
package com.cylerix.android.keepdrop.socket.model.body

class SocketFileAuthAckBody : SocketBodyBase() {
    var transferGroupId = ""
    var users = arrayListOf<SocketFileAuthAckBodyUser>()
}
