/*
 * Callback through which SocketThumbnailApi reports each thumbnail after it has been received and
 * saved.
 */
package com.cylerix.android.keepdrop.socket.business

interface SocketThumbnailReceiveListener {
    fun onReceiveThubnail(model: SocketThumbnailModel)
}
