/*
 * Command-23 header with an explicitly typed Int cmdType and no other fields.
 */
package com.cylerix.android.keepdrop.socket.model.header

class SocketSlienceGetInfoHeader: SocketHeadBase() {
    var cmdType: Int = 23
}
