/*
 * Single callback invoked with an incoming SocketMessage.
 */
package com.cylerix.android.keepdrop.socket.business

interface MessageReceiveListener {
    fun onMessageReceived(message: SocketMessage)
}
