/*
 * Carries a device's identity for file authorization; it can be built empty or from the local
 * SocketBroadcast.
 */
package com.cylerix.android.keepdrop.socket.model.body

import com.cylerix.android.keepdrop.data.socket.SocketBroadcast

class SocketFileAuthBody() {
    var uuid = ""
    var ip = ""
    var port: Int = 0
    var name = ""
    var userId = ""
    var deviceType = 1
    var shareNum = 0

    //自己用
    constructor(selfDeviceData: SocketBroadcast) : this() {
        // Copies identity fields from the broadcast under the same names; userId and role are not
        // set here, so they keep their defaults.
        uuid = selfDeviceData.uuid
        ip = selfDeviceData.ip
        port = selfDeviceData.port
        shareNum = selfDeviceData.shareNum
        name = selfDeviceData.name
        deviceType = selfDeviceData.deviceType
    }

    /**
     * 鉴权角色
     */
    var role  = 0

}
