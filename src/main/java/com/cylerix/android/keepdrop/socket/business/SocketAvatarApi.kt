package com.cylerix.android.keepdrop.socket.business

import android.text.TextUtils
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.socket.BytePacket
import com.cylerix.android.keepdrop.socket.OnReceiveDataListener
import com.cylerix.android.keepdrop.socket.SocketManager
import com.cylerix.android.keepdrop.socket.basic.SocketFileBasicApi
import com.cylerix.android.keepdrop.socket.basic.SocketFileBasicReceiveListener
import com.cylerix.android.keepdrop.socket.basic.SocketFileBasicSendListener
import com.cylerix.android.keepdrop.socket.model.header.SocketAvatarAckHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketAvatarHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketHeadCommon
import com.cylerix.android.keepdrop.thread.ThreadPoolManager
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil

import java.util.HashMap

object SocketAvatarApi {

    val TAG = this.javaClass.name

    /**
     * Pending callbacks keyed by remote device id; an entry is removed once its avatar has been
     * delivered.
     */
    private var getAvatarListenerMap = HashMap<String, GetAvatarListener>()
    /**
     * Each new request or fetch for a device replaces its entry, so only the api for the latest
     * channel is kept.
     */
    private var uuidBasicFileApiMap = HashMap<String, SocketFileBasicApi>()//传送头像使用的api，使用ID区分

    private var localAvatarPath = ""//自己的头像地址
    private var localAvatarId = ""//自己的头像id

    /**
     * Object initialization runs once, so the receive listener is registered a single time.
     */
    init {
        initListener()
    }

    private fun initListener() {
        SocketManager.addReceiveListener(object : OnReceiveDataListener {
            override fun onReceiveData(channel: Int, socketHeadCommon: SocketHeadCommon, head: String, bodyByteData: ByteArray) {
                when (socketHeadCommon.cmdType) {
                    // The peer wants our avatar: answer with the id if set, otherwise send an ack
                    // carrying a fresh file id and then the file itself.
                    7 -> {//请求头像
                        uuidBasicFileApiMap[socketHeadCommon.fromDeviceId] = SocketFileBasicApi(channel)//获取基本api
                        LogUtil.i(TAG, "receive avatar")
                        if (localAvatarId.isEmpty()) {//如果没有id，检查头像地址
                            LogUtil.i(TAG, "头像id为空")
                            if (localAvatarPath.isEmpty()) {
                                LogUtil.e(TAG, "头像地址也为空，有问题")
                            } else {//有path，那么直接发送头像
                                LogUtil.i(TAG, "发送头像，地址为:$localAvatarPath")
                                // The millisecond timestamp serves as the file id; the ack
                                // carrying it goes out on the channel before the file does.
                                val fileId = System.currentTimeMillis().toString()
                                sendAvatarAckByPath(channel, fileId)//发送头像文件id
                                val basicApi = uuidBasicFileApiMap[socketHeadCommon.fromDeviceId]
                                // The lookup yields a nullable value, hence ?.; completion needs
                                // no handling on the sending side.
                                basicApi?.sendFile(channel, localAvatarPath, fileId, object : SocketFileBasicSendListener {
                                    override fun onComplete() {

                                    }
                                })
                            }
                        } else {//是id，用id做区分
                            LogUtil.i(TAG, "发送头像，id为:$localAvatarId")
                            sendAvatarAckById(channel)
                        }
                    }
                    // Only the id form is resolved here; an ack carrying avatarFileId just logs,
                    // and that avatar arrives through the file receive listener set up in
                    // getAvatar.
                    8 -> {//头像ack
                        val socketAvatarAckHeader = JsonUtil.pareModel(SocketAvatarAckHeader::class.java, head)

                        // A non-empty name means id mode, e.g. defaultAvatarImgName "a1" gives the
                        // caller "id:a1".
                        if (!TextUtils.isEmpty(socketAvatarAckHeader.defaultAvatarImgName)) {//是id，直接返回
                            LogUtil.i(TAG, "getAvatar调用,回调id:${socketAvatarAckHeader.defaultAvatarImgName}")
                            getAvatarListenerMap[socketHeadCommon.fromDeviceId]?.onGetAvatar("id:${socketAvatarAckHeader.defaultAvatarImgName}")
                            // Removing the listener after the call makes a repeated ack from the
                            // same device do nothing.
                            getAvatarListenerMap.remove(socketHeadCommon.fromDeviceId)
                        }

                        LogUtil.i(TAG, "receive avatar ack")
                    }
                }
            }
        })
    }

    /**
     * 设置本地头像地址
     */
    fun setLocalAvatar(localPath: String) {
        this.localAvatarPath = localPath
    }

    /**
     * 设置本地头像ID
     */
    fun setAvatarId(localId: String) {
        this.localAvatarId = localId
    }

    /**
     * 向对方获取头像
     */
    fun getAvatar(deviceId: String, ip: String, port: Int, getAvatarListener: GetAvatarListener) {

        // PC peers get a fixed id at once, on the caller's thread, with no network request.
        if (deviceId == IdManager.getTranferIdPC()) {
            getAvatarListener.onGetAvatar("id:headImagePc")
            return
        }

        // getAvatar returns immediately; connecting and sending happen on a socket pool thread.
        ThreadPoolManager.pushSocketOther {
            val channel = SocketConnectApi.connectDeviceSocket(ip, port)
            LogUtil.i(TAG, "getAvatar调用")
            // The listener is stored before the request is sent, so a fast ack still finds it in
            // the map.
            getAvatarListenerMap[deviceId] = getAvatarListener

            uuidBasicFileApiMap[deviceId] = SocketFileBasicApi(channel)

            uuidBasicFileApiMap[deviceId]?.addFileReceiveListener(object : SocketFileBasicReceiveListener {
                // Path mode: once the file is written, both map entries and this listener are
                // dropped before "path:<filePath>" is delivered.
                override fun onComplete(filePath: String) {//对应接收方发送头像
                    uuidBasicFileApiMap[deviceId]?.removeFileReceiveListener(this)
                    uuidBasicFileApiMap.remove(deviceId)
                    getAvatarListenerMap.remove(deviceId)
                    LogUtil.i(TAG, "getAvatar调用$deviceId,回调path:$filePath")

                    getAvatarListener.onGetAvatar("path:$filePath")
                }
            })

            // A header with default fields forms the request; its JSON is framed by BytePacket and
            // sent on the new channel.
            val socketAvatarHeader = SocketAvatarHeader()
            val headStr = JsonUtil.toJson(socketAvatarHeader)

            val sendBytes = BytePacket.returnPkgHeaderAndHeadBufferArray(headStr)
            SocketManager.sendPacket(channel, sendBytes)
        }

    }

    /**
     * id模式下的头像本地id发送ack
     */
    fun sendAvatarAckById(channel: Int) {
        // Only defaultAvatarImgName is filled, which is what the receiver's cmdType 8 branch
        // checks to take the id path.
        val socketAvatarAckHeader = SocketAvatarAckHeader()
        socketAvatarAckHeader.defaultAvatarImgName = localAvatarId

        val sendBytes = BytePacket.returnPkgHeaderAndHeadBufferArray(JsonUtil.toJson(socketAvatarAckHeader))
        LogUtil.i(TAG, "sendAvatarAckById,值为" + JsonUtil.toJson(socketAvatarAckHeader))

        SocketManager.sendPacket(channel, sendBytes)
    }

    /**
     * path模式下的头像本地发送ack
     */
    fun sendAvatarAckByPath(channel: Int, fileId: String) {
        LogUtil.i(TAG, "sendAvatarAckByPath调用")
        val socketAvatarAckHeader = SocketAvatarAckHeader()
        // Only avatarFileId is filled, so the receiver's name check fails and it waits for the
        // file with this id.
        socketAvatarAckHeader.avatarFileId = fileId

        val sendBytes = BytePacket.returnPkgHeaderAndHeadBufferArray(JsonUtil.toJson(socketAvatarAckHeader))
        LogUtil.i(TAG, "sendAvatarAckByPath,值为" + JsonUtil.toJson(socketAvatarAckHeader))

        SocketManager.sendPacket(channel, sendBytes)
    }
}
