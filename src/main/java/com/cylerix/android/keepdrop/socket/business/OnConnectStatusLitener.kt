/*
 * Callbacks for an incoming connection request, which carries the channel to answer on, and for a
 * device disconnecting.
 */
package com.cylerix.android.keepdrop.socket.business

interface OnConnectStatusLitener {
    //收到连接请求，channel为回传内容对应的socketId，autuBody为出示的验证码
    fun onReceiveConnectRequest(channel: Int, autuBody: String, deviceId: String)

    //设备断开socket连接，devicesId为断开设备的id
    fun onDisConnected(devicesId: String)
}
