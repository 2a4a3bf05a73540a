/*
 * Command-7 avatar header that adds only its cmdType to the base fields.
 */
package com.cylerix.android.keepdrop.socket.model.header

class SocketAvatarHeader : SocketHeadBase() {
    var cmdType =
        7
}
