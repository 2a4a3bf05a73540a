/*
 * Describes one group member by device, user, name, address, port, role and shareNum.
 */
package com.cylerix.android.keepdrop.socket.model.body

class SocketTransferGroupUpdateBodyItem {
    var deviceId = ""
    var userId = ""
    var name = ""
    var ip = ""
    var port = 0
    var role = 0
    var shareNum = 0
}
