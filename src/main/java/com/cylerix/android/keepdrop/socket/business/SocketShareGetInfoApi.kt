/*
 * Fetches a peer's share-area info over sockets and answers such requests from peers. The
 * requester opens a channel with getShareInfo, stores a listener for it and sends a header-only
 * request. A command 11 request gets a reply carrying the current share info after the header,
 * then thumbnails. A command 12 reply is parsed, passed to that channel's listener, and then the
 * channel is closed.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.manager.ShareInfoManager
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.socket.BytePacket
import com.cylerix.android.keepdrop.socket.OnReceiveDataListener
import com.cylerix.android.keepdrop.socket.SocketManager
import com.cylerix.android.keepdrop.socket.model.body.SocketShareAckBody
import com.cylerix.android.keepdrop.socket.model.header.SocketHeadCommon
import com.cylerix.android.keepdrop.socket.model.header.SocketShareAckHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketShareHeader
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil

/**
 * 获得共享区的请求和分享信息 API
 */
object SocketShareGetInfoApi {

    val TAG = SocketShareGetInfoApi::class.java.name

    //channelId and Listener
    private val channelListenerMap = HashMap<Int, SocketShareGetInfoListener>()

    init {
        // Runs once, when the object is first used, so replies can be received before any request
        // is sent.
        initListener()
    }

    fun initListener() {
        SocketManager.addReceiveListener(object : OnReceiveDataListener {
            override fun onReceiveData(channel: Int, socketHeadCommon: SocketHeadCommon, head: String, bodyByteData: ByteArray) {
                when (socketHeadCommon.cmdType) {
                    // share request
                    11 ->{
                        LogUtil.i(TAG,"receive share")
                        sendShareInfoAck(channel)
                        sendThumbData(socketHeadCommon)
                    }
                    // share ack
                    12 -> {
                        LogUtil.i(TAG,"receive share ack")
                        // Replies only take effect on channels registered by getShareInfo; a
                        // command 12 reply on any other channel is ignored and that channel stays
                        // open.
                        channelListenerMap[channel]?.let {
                            val shareAckBody = JsonUtil.parseList(SocketShareAckBody::class.java,String(bodyByteData))
                            LogUtil.i(TAG,"共享区Info回调,"+String(bodyByteData))
                            it.onGetShareInfo(shareAckBody)
                            // Removing the listener and closing the channel makes each
                            // getShareInfo call one-shot.
                            channelListenerMap.remove(channel)
                            SocketManager.close(channel)
                        }
                    }
                }
            }
        })
    }

    /**
     * 获得对方的Share Info
     * ip 与 port 为对方socket
     */
    fun getShareInfo(ip: String, port: Int, listener: SocketShareGetInfoListener) {
        //建立连接
        val channel = SocketConnectApi.connectDeviceSocket(ip,port)
        // The listener is stored before the request goes out, so the reply on this channel can
        // find it.
        channelListenerMap[channel] = listener
        sendShareInfoReq(channel)
    }



    private fun sendThumbData(socketHeadCommon : SocketHeadCommon){
        // If the sender's device id gives no transfer group member, no thumbnails are sent, but
        // the share info reply has already gone out.
        val member = SocketConnectApi.getTransferGroupMember(socketHeadCommon.fromDeviceId)
        if (member!=null){
            val deviceUserModel = DeviceUserModel(member)
            val thumbModels = ArrayList<SocketThumbnailModel>()
            // Flattens every file of every share entry into one thumbnail list; the map results
            // are discarded and only the iteration matters.
            ShareInfoManager.currentShareInfo.map {
                it.files.map {
                    val model = SocketThumbnailModel().apply {
                        this.thumbFileId = it.thumbFileId
                        this.thumbnailPath = it.thumbFilePath
                    }
                    thumbModels.add(model)
                }
            }
            // Thumbnails go to the member's own ip and port, not back over the request channel.
            SocketThumbnailApi.sendThumbnail(deviceUserModel.ip, deviceUserModel.port, 3, thumbModels)
        }
    }

    /**
     * 请求 分享区内容
     */
    private fun sendShareInfoReq(channel: Int){
        // The request is a header with no body.
        val packageBodyStr = SocketShareHeader()
        val packageBodyJson = JsonUtil.toJson(packageBodyStr)
        LogUtil.i(TAG, "share包headjson为:" + packageBodyJson)
        val returnData = BytePacket.returnPkgHeaderAndHeadBufferArray(packageBodyJson)
        SocketManager.sendPacket(channel, returnData)
    }

    /**
     * 回复分享区
     */
    private fun sendShareInfoAck(channel: Int){
        val shareInfo = ShareInfoManager.currentShareInfo
        val shareInfoStr = JsonUtil.toJson(shareInfo)
        val shareData = shareInfoStr.toByteArray()
        // bodyLength is the byte count of the encoded JSON, not its character count, so the
        // receiver can read exactly the body.
        val packageBodyStr = SocketShareAckHeader().apply { bodyLength = shareData.size.toLong() }
        val packageBodyJson = JsonUtil.toJson(packageBodyStr)
        val returnData = BytePacket.returnPkgHeaderAndHeadBufferArray(packageBodyJson)
        // The packet is the header buffer followed by the body. For example, a 40-byte header and
        // a 100-byte body give 140 bytes, with the body starting at offset 40.
        val packetData = ByteArray(returnData.size + shareData.size)
        System.arraycopy(returnData, 0, packetData, 0, returnData.size)
        System.arraycopy(shareData, 0, packetData, returnData.size, shareData.size)
        SocketManager.sendPacket(channel, packetData)
    }
}
