/*
 * Open class that repeats the common header fields, with cmdType defaulting to -1.
 */
package com.cylerix.android.keepdrop.socket.model.header

open class SocketHeadCommon {
    var bodyLength: Int = 0
    var version = "1.1"
    var fromDeviceId = ""
    var cmdType: Int = -1
}
