/*
 * Serializable record of a device, built empty, from a SocketBroadcast, from a name alone, or from
 * uuid, ip, port and name. Equality and hash both use uuid alone, so models with the same uuid
 * count as one device in sets and maps.
 */
package com.cylerix.android.keepdrop.model

import com.cylerix.android.keepdrop.data.socket.SocketBroadcast

import java.io.Serializable

class DeviceUserModel : Serializable {
    var avatar: String = ""
    //协议版本号
    var version: String = "1.0"
    //设备id
    var uuid: String = ""
    var ip: String = ""
    var port = 0
    var name: String = ""
    //是否可以参加连接   1 是 0否
    var role: Int = 1
    var shareNum = 0
    var end = false
    var avatarFilePath : String = ""
    var wifi: String = ""
    var pass: String = ""

    /**
     * Skipped by Java serialization, which also skips this class's field initializers, so a
     * deserialized copy reads false here.
     */
    @Transient
    var isSelf = true
    var deviceType = 1 //用于显示的 Android投射/iOS投射

    constructor() {}

    /**
     * Copies only the broadcast's fields; avatar, avatarFilePath, wifi and pass keep their empty
     * defaults.
     */
    constructor(model: SocketBroadcast) {
        version = model.version
        uuid = model.uuid
        ip = model.ip
        port = model.port
        name = model.name
        shareNum = model.shareNum
        role = model.role
        end = model.end
        isSelf = model.isSelf
        deviceType = model.deviceType


    }

    constructor(apName: String) {
        name = apName
    }

    /**
     * Null strings become empty, and the device is marked as not self.
     */
    constructor(strUuid: String?, strIp: String?, intPort: Int, strName: String?) {
        uuid = strUuid?:""
        ip = strIp?:""
        port = intPort
        name = strName?:""
        isSelf = false
    }

    override fun equals(obj: Any?): Boolean {
        if (obj == null)
            return false
        return (obj as DeviceUserModel).uuid == uuid
    }

    override fun hashCode(): Int {
        return uuid.hashCode()
    }
}
