/*
 * Lists the files in a share, identifying each one only by its fileId.
 */
package com.cylerix.android.keepdrop.socket.model.body

class SocketShareFileBody : SocketBodyBase() {
    var files = ArrayList<SocketShareFileBodyItem>()
}
