/*
 * Handles the authorization handshake between devices over the socket layer, both as receiver and
 * as sender. On first use it registers a listener with SocketManager. That listener forwards
 * incoming auth requests to SocketConnectApi and turns incoming auth acks into the shared
 * SocketConnectApi.currentTransferGroup. The two send methods build the same wire layout: JSON
 * header bytes from BytePacket, then the JSON body bytes. sendAuthAck reads currentTransferGroup,
 * so that group must hold the intended users before it is called.
 */
package com.cylerix.android.keepdrop.socket.basic

import com.cylerix.android.keepdrop.data.socket.SocketBroadcast
import com.cylerix.android.keepdrop.socket.BytePacket
import com.cylerix.android.keepdrop.socket.OnReceiveDataListener
import com.cylerix.android.keepdrop.socket.SocketManager
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.socket.model.TransferGroup
import com.cylerix.android.keepdrop.socket.model.body.SocketFileAuthAckBody
import com.cylerix.android.keepdrop.socket.model.body.SocketFileAuthAckBodyUser
import com.cylerix.android.keepdrop.socket.model.body.SocketFileAuthBody
import com.cylerix.android.keepdrop.socket.model.header.SocketFileAuthAckHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketFileAuthHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketHeadCommon
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil

object SocketAuthApi {
    val TAG = javaClass.name

    /**
     * A Kotlin object's init runs once, on first access, so incoming auth packets are dispatched
     * only after some code has referenced SocketAuthApi.
     */
    init {
        LogUtil.i(TAG, "SocketAuthApi初始化调用")
        initListener()
    }

    private fun initListener() {
        SocketManager.addReceiveListener(object : OnReceiveDataListener {
            // Called for every received packet; any cmdType other than 9 or 10 falls through the
            // when and is ignored.
            override fun onReceiveData(channel: Int, socketHeadCommon: SocketHeadCommon, head: String, bodyByteData: ByteArray) {
                when (socketHeadCommon.cmdType) {
                    // auth request
                    9 -> {
                        LogUtil.i(TAG, "receive type auth")
                        SocketConnectApi.notifyAuthRequest(channel, String(bodyByteData), socketHeadCommon.fromDeviceId)
                    }
                    // auth ack
                    10 -> {
                        LogUtil.i(TAG, "receive auth ack,包内容为:${String(bodyByteData)}")
                        val body = JsonUtil.pareModel(SocketFileAuthAckBody::class.java, String(bodyByteData))
                        val group = TransferGroup()
                        group.id = body.transferGroupId
                        group.userList = body.users.mapTo(ArrayList()) { SocketBroadcast(it) }
                        // For each user, scans every broadcast entry with a matching uuid and
                        // copies its deviceType; if several match, the last one wins, and users
                        // with no match keep the value SocketBroadcast(it) set.
                        group.userList.forEach { user ->
                            SocketConnectApi.broadcastDataList.forEach {
                                if (it.uuid == user.uuid) {
                                    user.deviceType = it.deviceType
                                }
                            }
                        }
                        // Replaces the shared group that sendAuthAck later reads its user list
                        // from.
                        SocketConnectApi.currentTransferGroup = group
                    }
                }
            }
        })
    }

    /**
     * Serializes the body, sizes the header from it, and sends header bytes followed by body bytes
     * as one packet.
     */
    fun sendAuth(channel: Int, body: SocketFileAuthBody) {
        val jsonBody = JsonUtil.toJson(body)
        val bodyByteData = jsonBody.toByteArray()
        val head = SocketFileAuthHeader()
        // Byte count after encoding, not character count: a body string with two three-byte UTF-8
        // characters adds 6, not 2.
        head.bodyLength = bodyByteData.size.toLong()
        val jsonHeader = JsonUtil.toJson(head)
        LogUtil.i(TAG, "发送auth包headjson为:$jsonHeader")
        val headbyteDate = BytePacket.returnPkgHeaderAndHeadBufferArray(jsonHeader)

        val listByte = ArrayList<Byte>()
        listByte.addAll(headbyteDate.asIterable())
        listByte.addAll(bodyByteData.asIterable())
        SocketManager.sendPacket(channel, listByte.toByteArray())
    }

    fun sendAuthAck(channel: Int, agree: Boolean) {
        LogUtil.i(TAG, "sendAuthAck,传送门为${SocketConnectApi.currentTransferGroup}")
        val authBody = SocketFileAuthAckBody()
        // The group id is the current epoch time in milliseconds.
        authBody.transferGroupId = "${System.currentTimeMillis()}"
        SocketConnectApi.currentTransferGroup.userList.forEach {
            authBody.users.add(SocketFileAuthAckBodyUser(it))
        }
        val bodyJson = JsonUtil.toJson(authBody)
        val bodyByteData = bodyJson.toByteArray()
        val authAckHeader = SocketFileAuthAckHeader()
        if (agree) {
            authAckHeader.agree = SocketFileAuthAckHeader.AGREE_OK
        } else {
            authAckHeader.agree = SocketFileAuthAckHeader.AGREE_DENY
        }
        authAckHeader.bodyLength = bodyByteData.size.toLong()
        val headerbodyJson = JsonUtil.toJson(authAckHeader)
        val headbyteDate = BytePacket.returnPkgHeaderAndHeadBufferArray(headerbodyJson)
        // Same header-then-body layout as sendAuth, copied directly into one preallocated array.
        val headerBodyByte = ByteArray(headbyteDate.size + bodyByteData.size)
        headbyteDate.copyInto(headerBodyByte)
        bodyByteData.copyInto(headerBodyByte, headbyteDate.size)
        SocketManager.sendPacket(channel, headerBodyByte)
    }
}
