/*
 * Sends the sender's name and shareNum, along with fromDeviceId from the base class.
 */
package com.cylerix.android.keepdrop.socket.model.body

class SocketUserInfoBody : SocketBodyBase() {
    var shareNum = 0
    var name = ""
}
