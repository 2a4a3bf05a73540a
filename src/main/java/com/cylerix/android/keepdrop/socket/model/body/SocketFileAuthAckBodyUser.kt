/*
 * Describes one user in an authorization acknowledgement; it can be built empty or from the local
 * SocketBroadcast.
 */
package com.cylerix.android.keepdrop.socket.model.body

import com.cylerix.android.keepdrop.data.socket.SocketBroadcast

class SocketFileAuthAckBodyUser() {
    var deviceId = ""
    var userId = ""
    var name = ""
    var ip = ""
    var port: Int = 0
    var deviceType = 1
    var shareNum = 0

    //自己用
    constructor(selfDeviceData: SocketBroadcast) : this() {
        // Copies identity fields from the broadcast and stores its uuid as deviceId; userId and
        // role keep their defaults.
        deviceId = selfDeviceData.uuid
        ip = selfDeviceData.ip
        port = selfDeviceData.port
        shareNum = selfDeviceData.shareNum
        name = selfDeviceData.name
        deviceType = selfDeviceData.deviceType
    }

    var role = 0
}
