/*
 * Command-13 header whose transfer type defaults to 1 and whose end flag defaults to true.
 */
package com.cylerix.android.keepdrop.socket.model.header

class SocketFileTransferHeader: SocketHeadBase() {
    var cmdType = 13
    var transferType = 1
    var end = true
}
