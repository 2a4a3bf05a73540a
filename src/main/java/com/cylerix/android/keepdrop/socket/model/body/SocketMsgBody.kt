/*
 * Carries one text message as msgId, msgContent and msgTime, plus the base's fromDeviceId.
 */
package com.cylerix.android.keepdrop.socket.model.body

class SocketMsgBody : SocketBodyBase() {
    var msgTime: Long = 0
    var msgId = ""
    var msgContent = ""
}
