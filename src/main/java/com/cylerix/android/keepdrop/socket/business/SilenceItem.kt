/*
 * Mutable record of one item's id, bytes received so far, and installed flag.
 */
package com.cylerix.android.keepdrop.socket.business

class SilenceItem {
    var id: String = ""
    var receivedLength = 0L
    var isInstalled: Boolean = false
}
