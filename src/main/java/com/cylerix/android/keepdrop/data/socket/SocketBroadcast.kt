/*
 * Holds one device's broadcast record and serializes it with Java serialization. It can be built
 * empty or copied from a file-auth ack user or a file-auth body. Both copying constructors fill
 * the same six fields: uuid, ip, port, shareNum, name and deviceType. They leave version, role,
 * userId, end and inGroup at their defaults. The companion object defines the role codes and, for
 * each role, the roles it can see.
 */
package com.cylerix.android.keepdrop.data.socket

import com.cylerix.android.keepdrop.socket.model.body.SocketFileAuthAckBodyUser
import com.cylerix.android.keepdrop.socket.model.body.SocketFileAuthBody
import java.io.Serializable

/**
 *  effect : 广播socket
 */
class SocketBroadcast : Serializable {
    var version = "1.1"

    var uuid = ""

    var ip = ""

    var name = ""

    var role = 1

    var userId: String = ""

    var deviceType = 1

    @Transient
    var isSelf = true

    var port: Int = 0

    var shareNum = 0

    var end = false

    var inGroup = false

    constructor() {}

    constructor(socketFileAuthAckBodyUser: SocketFileAuthAckBodyUser) {
        // The ack user's deviceId is what becomes uuid here.
        uuid = socketFileAuthAckBodyUser.deviceId
        ip = socketFileAuthAckBodyUser.ip
        port = socketFileAuthAckBodyUser.port
        shareNum = socketFileAuthAckBodyUser.shareNum
        name = socketFileAuthAckBodyUser.name
        deviceType = socketFileAuthAckBodyUser.deviceType
    }

    constructor(socketFileAuthBody: SocketFileAuthBody) {
        uuid = socketFileAuthBody.uuid
        ip = socketFileAuthBody.ip
        port = socketFileAuthBody.port
        shareNum = socketFileAuthBody.shareNum
        name = socketFileAuthBody.name
        deviceType = socketFileAuthBody.deviceType
    }

    override fun toString(): String {
        return "SocketBroadcast(version='$version', uuid='$uuid', ip='$ip', port=$port, name='$name', role=$role, shareNum=$shareNum, userId='$userId', end=$end, deviceType=$deviceType, inGroup=$inGroup, isSelf=$isSelf)"
    }


    companion object {
        /**
         * In visibleMap, each sender role sees both receiver roles and each receiver role sees
         * both sender roles, so single and group mix. For example, visibleMap[SINGLE_SENDER] is
         * [2, 6]. The two phone codes see only each other, and a role absent from the map gets
         * null from a lookup.
         */
        const val GROUP_RECEIVER = 6
        const val GROUP_SENDER = 5

        const val SINGLE_RECEIVER = 2
        const val SINGLE_SENDER = 1

        const val PHONE_OLD = 3
        const val PHONE_NEW = 4

        // Which roles are visible to each role
        val visibleMap: Map<Int, List<Int>> = mapOf(SINGLE_SENDER to listOf(SINGLE_RECEIVER, GROUP_RECEIVER),
                SINGLE_RECEIVER to listOf(SINGLE_SENDER, GROUP_SENDER),
                GROUP_SENDER to listOf(SINGLE_RECEIVER, GROUP_RECEIVER),
                GROUP_RECEIVER to listOf(SINGLE_SENDER, GROUP_SENDER),
                PHONE_OLD to listOf(PHONE_NEW),
                PHONE_NEW to listOf(PHONE_OLD)

        )

    }

}
