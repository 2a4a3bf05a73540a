/*
 * Command-24 header with an explicitly typed Int cmdType and no other fields.
 */
package com.cylerix.android.keepdrop.socket.model.header

class SocketSlienceGetInfoAckHeader: SocketHeadBase() {
    var cmdType: Int = 24
}
