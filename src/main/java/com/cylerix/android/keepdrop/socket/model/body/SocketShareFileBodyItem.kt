/*
 * Identifies one shared file; fileId is the only field it holds.
 */
package com.cylerix.android.keepdrop.socket.model.body

class SocketShareFileBodyItem {
    var fileId = ""
}
