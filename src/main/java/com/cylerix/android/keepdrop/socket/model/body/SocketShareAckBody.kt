/*
 * Acknowledges a share with a type code, which defaults to 1, and a list of file items.
 */
package com.cylerix.android.keepdrop.socket.model.body

class SocketShareAckBody : SocketBodyBase() {
    var type: Int = 1
    var files = arrayListOf<SocketShareAckBodyItem>()
}
