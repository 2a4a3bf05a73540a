/*
 * Exchanges text messages between devices over sockets. When the object is first used, its init
 * block registers a SocketManager receive listener that picks out packets with cmdType 25. For
 * each, it parses the JSON body into a SocketMsgBody and passes a SocketMessage, carrying the
 * sender's device id and name, to every registered MessageReceiveListener. sendMessage runs on a
 * ThreadPoolManager worker: it gets a channel for the device id, either cached in connectMap or
 * newly connected, then sends a length-stamped header followed by the JSON body, and the channel
 * stays cached until clearData.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.socket.BytePacket
import com.cylerix.android.keepdrop.socket.OnReceiveDataListener
import com.cylerix.android.keepdrop.socket.SocketManager
import com.cylerix.android.keepdrop.socket.model.body.SocketMsgBody
import com.cylerix.android.keepdrop.socket.model.header.SocketHeadCommon
import com.cylerix.android.keepdrop.socket.model.header.SocketMsgHeader
import com.cylerix.android.keepdrop.thread.ThreadPoolManager
import com.cylerix.android.keepdrop.util.ByteUtil
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil

/**
 * 发送信息相关
 */
object SocketMessageApi {
    val TAG = SocketMessageApi.javaClass.name

    init {
        initListener()
    }

    fun initListener() {
        SocketManager.addReceiveListener(object : OnReceiveDataListener {
            override fun onReceiveData(channel: Int, socketHeadCommon: SocketHeadCommon, head: String, bodyByteData: ByteArray) {
                // 25: text message
                if (socketHeadCommon.cmdType == 25) {
                    LogUtil.i(TAG, "receive type msg")
                    val body = JsonUtil.pareModel<SocketMsgBody>(SocketMsgBody::class.java, String(bodyByteData))
                    // Iterating a copy means a listener can add or remove listeners inside
                    // onMessageReceived without upsetting this loop.
                    val list = ArrayList(listeners)
                    for (listener in list) {
                        // Each listener gets its own SocketMessage, so one listener changing its
                        // instance does not affect what the others see.
                        val data = SocketMessage(body)
                        data.devicedId = socketHeadCommon.fromDeviceId
                        val broadcast = SocketConnectApi.getTransferGroupMember(data.devicedId)
                        // A sender that is not in the transfer group gets an empty name rather
                        // than null.
                        data.deviceName = broadcast?.name ?: ""
                        listener.onMessageReceived(data)
                    }
                }
            }
        })
    }

    fun sendMessage(ip: String, port: Int, deviceId: String, msgId: String, message: String) {
        ThreadPoolManager.pushSocketOther(Runnable {
            val channel: Int
            if (connectMap.containsKey(deviceId)) {
                LogUtil.i(TAG, "channel有缓存")
                channel = connectMap[deviceId]!!
            } else {
                LogUtil.i(TAG, "channel无缓存,新建立连接")
                // A result of 0 is not cached, so the next send to this device tries to connect
                // again.
                channel = SocketConnectApi.connectDeviceSocket(ip, port)
                if (channel != 0) {
                    connectMap[deviceId] = channel
                }
            }
            val msgBody = SocketMsgBody()
            msgBody.msgContent = message
            msgBody.msgId = msgId
            val bodyStr = JsonUtil.toJson(msgBody)
            val bodyByteArray = bodyStr.toByteArray()
            val msgHeader = SocketMsgHeader()
            // The length is in encoded bytes, not characters; for example a body with one two-byte
            // character and 20 ASCII characters gives 22.
            msgHeader.bodyLength = bodyByteArray.size.toLong()
            val headerStr = JsonUtil.toJson(msgHeader)
            val headArray = BytePacket.returnPkgHeaderAndHeadBufferArray(headerStr)

            // The frame is the header buffer followed directly by the body bytes.
            val finalByteArray = ByteUtil.comBineByteArray(headArray, bodyByteArray)
            SocketManager.sendPacket(channel, finalByteArray)

        })
    }

    private var listeners = ArrayList<MessageReceiveListener>()
    /**
     * Maps a device id to the channel sendMessage last opened for it; entries are only added here
     * and removed only by clearData.
     */
    private var connectMap = HashMap<String, Int>()

    fun addListener(listener: MessageReceiveListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: MessageReceiveListener) {
        listeners.remove(listener)
    }

    /**
     * Only the channel cache is emptied; registered message listeners stay in place.
     */
    fun clearData() {
        connectMap.clear()
    }
}
