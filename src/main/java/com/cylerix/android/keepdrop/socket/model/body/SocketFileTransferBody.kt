/*
 * Describes a file transfer between sender and recipient, with count and size fields alongside the
 * file groups.
 */
package com.cylerix.android.keepdrop.socket.model.body

class SocketFileTransferBody : SocketBodyBase() {
    var count: Int=0
    var size: Long=0
    var fromName = ""
    var fromUid = ""
    var toDeviceId = ""
    var toUid = ""
    var fileGroups = arrayListOf<FileGroup>()
}
