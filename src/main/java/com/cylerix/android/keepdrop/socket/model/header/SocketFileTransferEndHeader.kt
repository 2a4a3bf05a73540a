/*
 * Command-15 header with no fields beyond the base fields and its cmdType.
 */
package com.cylerix.android.keepdrop.socket.model.header

class SocketFileTransferEndHeader: SocketHeadBase() {
    var cmdType = 15
}
