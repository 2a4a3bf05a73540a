/*
 * Holds a group id and its members. Assigning userList and both addMember overloads keep at most
 * one member per uuid.
 */
package com.cylerix.android.keepdrop.socket.model

import com.cylerix.android.keepdrop.data.socket.SocketBroadcast
import com.cylerix.android.keepdrop.socket.model.body.SocketFileAuthBody

// 文件传送组
class TransferGroup {
    var id = ""
    var userList: ArrayList<SocketBroadcast> = ArrayList()
        set(value) {
            // Keeps the first item for each uuid, in order; for example, uuids a, b, a yield a, b.
            val list = ArrayList<SocketBroadcast>()
            val idSet = HashSet<Any>()
            value.forEach { item ->
                if (idSet.contains(item.uuid)) {
                    return@forEach
                }
                idSet.add(item.uuid)
                list.add(item)
            }
            field = list
        }

    fun addMember(socketBroadcast: SocketBroadcast) {
        var have = false
        // Scans every member. A uuid match sets have, and the new member is appended only if none
        // matched.
        userList.forEach {
            if (socketBroadcast.uuid == it.uuid) {
                have = true
            }
        }
        if (!have) {
            userList.add(socketBroadcast)
        }

    }


    fun addMember(socketFileAuthBody: SocketFileAuthBody) {

        // The auth body is wrapped as a SocketBroadcast first, so the same uuid check as in the
        // other overload applies.
        val socketBroadcast = SocketBroadcast(
            socketFileAuthBody
        )

        var have = false
        userList.forEach {
            if (socketBroadcast.uuid == it.uuid) {
                have = true
            }
        }
        if (!have) {
            userList.add(socketBroadcast)
        }
    }


    fun clear() {
        // Empties the list in place; id is left unchanged.
        userList.clear()
    }

    override fun toString(): String {
        return "TransferGroup(id='$id', userList=$userList)"
    }
}
