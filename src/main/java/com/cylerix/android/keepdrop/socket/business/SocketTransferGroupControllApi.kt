/*
 * Keeps transfer group membership in step across devices by sending group updates and exit notices
 * to a peer, and by applying the same two commands when they arrive. The init block, run on first
 * access, registers a SocketManager listener. That listener passes the decoded data to
 * SocketConnectApi and then closes the channel; other command types are ignored here. Both senders
 * run on the pushSocketOther pool and open a fresh channel for each call.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.socket.BytePacket
import com.cylerix.android.keepdrop.socket.OnReceiveDataListener
import com.cylerix.android.keepdrop.socket.SocketManager
import com.cylerix.android.keepdrop.socket.basic.SocketAuthApi
import com.cylerix.android.keepdrop.socket.model.body.SocketTransferGroupUpdateBody
import com.cylerix.android.keepdrop.socket.model.header.SocketExitTransferGroupHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketHeadCommon
import com.cylerix.android.keepdrop.socket.model.header.SocketTransferGroupUpdateHeader
import com.cylerix.android.keepdrop.thread.ThreadPoolManager
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil

/**
 * 传输组控制
 */
object SocketTransferGroupControllApi {

    val TAG = SocketTransferGroupControllApi::class.java.name

    init {
        initListener()
    }

    /**
     * Already called by init; an extra call adds a second listener, so each update or exit would
     * then be applied twice.
     */
    fun initListener() {
        val listener = object : OnReceiveDataListener {
            override fun onReceiveData(
                channel: Int,
                socketHeadCommon: SocketHeadCommon,
                head: String,
                bodyByteData: ByteArray
            ) {
                when (socketHeadCommon.cmdType) {
                    //传输组信息更新
                    20 -> {
                        LogUtil.i(SocketAuthApi.TAG, "receive transfer group info")
                        // The group update travels in the packet body, decoded with the default
                        // charset, whereas the exit notice below is read from the header.
                        val bodyModel = JsonUtil.pareModel(
                            SocketTransferGroupUpdateBody::class.java,
                            String(bodyByteData)
                        )
                        SocketConnectApi.updateTransgroupData(bodyModel)
                        // Closed right after the update is applied; each update arrives on its own
                        // channel, opened per call by updateTransGroupInfo.
                        SocketManager.close(channel)
                    }

                    //有人退出传输组
                    21 -> {
                        LogUtil.i(SocketAuthApi.TAG, "receive exit transfer group")
                        val bodyModel = JsonUtil.pareModel(
                            SocketExitTransferGroupHeader::class.java,
                            head
                        )

                        // Only the header is parsed; its fromDeviceId decides which member
                        // SocketConnectApi drops.
                        SocketConnectApi.removeMemberData(bodyModel.fromDeviceId)
                        SocketManager.close(channel)
                    }
                }
            }

        }

        SocketManager.addReceiveListener(listener)

    }

    /**
     * 更新传输组信息
     */
    fun updateTransGroupInfo(
        device: DeviceUserModel,
        item: SocketTransferGroupUpdateBody
    ) {
        ThreadPoolManager.pushSocketOther(Runnable {
            val channel = SocketConnectApi.connectDeviceSocket(device.ip, device.port)
            // bodyLength counts bytes, not characters: JSON of 40 characters including two Chinese
            // ones becomes 44 UTF-8 bytes.
            val bodyBytes = JsonUtil.toJson(item).toByteArray()
            val head = SocketTransferGroupUpdateHeader()
            head.bodyLength = bodyBytes.size.toLong()
            val headBytes = BytePacket.returnPkgHeaderAndHeadBufferArray(JsonUtil.toJson(head))
            val list = ArrayList<Byte>()
            list.addAll(headBytes.asList())
            list.addAll(bodyBytes.asList())
            val array = list.toByteArray()
            SocketManager.sendPacket(channel, array)
        })
    }


    /**
     * 退出传输组
     */
    fun exitTransGroup(device: DeviceUserModel) {
        ThreadPoolManager.pushSocketOther(Runnable {
            val chanel = SocketConnectApi.connectDeviceSocket(device.ip, device.port)
            val head = SocketExitTransferGroupHeader()
            val headBytes = BytePacket.returnPkgHeaderAndHeadBufferArray(JsonUtil.toJson(head))
            // An exit notice is the header alone, with no body appended.
            SocketManager.sendPacket(chanel, headBytes)
        })
    }


}
