/*
 * Connection-status callbacks that OnSocketCallBack forwards to every listener in SocketManager's
 * status list.
 */
package com.cylerix.android.keepdrop.socket

interface OnSocketStatusLitener {
    fun onChannelError(channelId: Int, errorNo: Int)

    fun onConnected(channel: Int)

    fun onDisConnected(channel: Int)
}
