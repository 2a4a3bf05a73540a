/*
 * Routes file-transfer protocol traffic between the socket layer and per-channel send and receive
 * units. The first use of the object runs init, which registers one listener with SocketManager.
 * Incoming commands are dispatched by cmdType to the unit stored for that channel. Command 13
 * creates a receive unit, and commands 15 and 16 end units and remove them. sendFile and
 * cancelFile run on a thread pool and open one connection per call. sendFile stores a
 * SocketFileSendUnit under its channel before starting it. Both maps and the listener list are
 * shared between the receive callback and these pooled tasks.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.socket.BytePacket
import com.cylerix.android.keepdrop.socket.OnReceiveDataListener
import com.cylerix.android.keepdrop.socket.SocketManager
import com.cylerix.android.keepdrop.socket.basic.SocketFileReceiveUnit
import com.cylerix.android.keepdrop.socket.basic.SocketFileSendUnit
import com.cylerix.android.keepdrop.socket.model.SendFileModel
import com.cylerix.android.keepdrop.socket.model.body.SocketFileTransferBody
import com.cylerix.android.keepdrop.socket.model.header.SocketFileCancelHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketFileTransferAckHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketHeadCommon
import com.cylerix.android.keepdrop.thread.ThreadPoolManager
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil

import kotlin.text.Charsets

/**
 * P2p服务文件传输对外方法
 */
object SocketFileTransferApi {

    val TAG = javaClass.name

    /**
     * 发送文件通道对应SocketFileSendUnit
     */
    private var channelSendUnitMap = HashMap<Int, SocketFileSendUnit>()

    /**
     * 接收文件通道对应SocketFileReceiveUnit
     */
    private var channelReceiveUnitMap = HashMap<Int, SocketFileReceiveUnit>()

    /**
     * 接收文件监听
     */
    private var fileReceiveListenerList = ArrayList<FileReceiveListener>()

    /**
     * Registers the socket listener as soon as the object is first initialized, for example on the
     * first sendFile call.
     */
    init {
        initListener()
    }

    fun initListener(){

        //添加接收数据监听
        SocketManager.addReceiveListener(object:OnReceiveDataListener{
            // Raw body packets go to the receive unit of their channel, with headLength plus 4
            // passed as the offset. If no unit is registered for the channel, the ?. call does
            // nothing and the packet is dropped.
            override fun onReceiveFileData(channel: Int, headMap: HashMap<String, Any>, headLength: Int, pkgData: ByteArray) {
                var unit = channelReceiveUnitMap[channel]
                LogUtil.i(TAG, "receive file body,文件专属通道")
                unit?.handleReceiveBody(headMap, headLength + 4, pkgData)
            }
            override fun onUdp(bodyData: ByteArray) {
                super.onUdp(bodyData)
            }
            // Sync packets (1) go to the channel's receive unit, while acks (2, 4, 14, 16) go to
            // its send unit. Any other cmdType falls through with no effect.
            override fun onReceiveData(channel: Int, socketHeadCommon: SocketHeadCommon, head: String, bodyByteData:ByteArray) {
                when(socketHeadCommon.cmdType){

                //区分文件传输类型
                //文件同步
                1 ->{
                    LogUtil.i(TAG, "receive file sync")
                    var unit = channelReceiveUnitMap[channel]
                    // A sync that arrives before a transfer signal (13) has no unit to receive it,
                    // so it is ignored.
                    unit?.handleFileSync(head)
                }
                //文件同步反馈
                2 ->{
                    LogUtil.i(TAG, "receive file sync ack")
                    var unit = channelSendUnitMap[channel]
                    unit?.handleFileSyncAck()
                }
                //文件传输结束总同步
                4 ->{
                    LogUtil.i(TAG, "receive file fin")
                    var unit = channelSendUnitMap[channel]
                    unit?.handleReceiveFin()
                }

                //传输信号
                13 ->{
                    LogUtil.i(TAG, "receive type transfer")
                    // A new unit replaces any unit already stored for this channel, and it shares
                    // the registered listener list.
                    var unit = SocketFileReceiveUnit(channel, socketHeadCommon.fromDeviceId, fileReceiveListenerList)
                    channelReceiveUnitMap[channel] = unit
                    // The transfer body is JSON decoded from the UTF-8 body bytes, not from the
                    // head string.
                    val body = JsonUtil.pareModel(SocketFileTransferBody::class.java, bodyByteData.toString(Charsets.UTF_8))
                    unit.handleTransfer(body)
                }
                //传输信息回应
                14 ->{
                    LogUtil.i(TAG, "receive type transfer ack")
                    val header = JsonUtil.pareModel(SocketFileTransferAckHeader::class.java, head)
                    var unit = channelSendUnitMap[channel]
                    unit?.handleTransferAck(header, socketHeadCommon)
                }
                //传输结束
                15 ->{
                    LogUtil.i(TAG, "receive transfer end")
                    var unit = channelReceiveUnitMap[channel]
                    unit?.handleTransferEnd()

                    //结束并移除接收单元
                    var unit2 = channelReceiveUnitMap[channel]
                    // endUnit runs after handleTransferEnd, and then the entry is removed, so
                    // later packets on this channel find no receive unit.
                    unit2?.endUnit(socketHeadCommon)
                    channelReceiveUnitMap.remove(channel)
                }
                //传输结束反馈
                16 ->{
                    LogUtil.i(TAG, "receive transfer end ack")
                    var unit = channelSendUnitMap[channel]
                    unit?.endUnit(socketHeadCommon)
                    channelSendUnitMap.remove(channel)
                }
                //文件取消
                22 ->{
                    // Cancellation is matched only by fileId and is applied to every send and
                    // receive unit on every channel. The registered listeners are told next, and
                    // finally the channel the cancel arrived on is closed.
                    var header = JsonUtil.pareModel(SocketFileCancelHeader::class.java, head)
                    LogUtil.i(TAG, "receive file cancel")

                    //遍历所有通道
                    for (unit in channelSendUnitMap) {
                        unit.value.handleCancel(header.fileId)
                    }
                    for (unit in channelReceiveUnitMap) {
                        unit.value.handleCancel(header.fileId)
                    }
                    // The loop runs over a copy, so a listener can remove itself inside onCancel
                    // while the loop is still going.
                    for (listener in ArrayList<FileReceiveListener>(fileReceiveListenerList)) {
                        listener.onCancel(header.fileId)
                    }

                    SocketManager.close(channel)
                }
            }
            }
        })
    }

    /**
     * 取消文件传输
     */
    fun cancelFile(ip: String, port: Int, fileId:String){
        // Opens its own connection just to carry the cancel header, then cancels the fileId
        // locally in every stored unit.
        ThreadPoolManager.pushSocketOther(Runnable {

            //创建socket连接
            var channel = SocketConnectApi.connectDeviceSocket(ip, port)

            var cancelHeader = SocketFileCancelHeader()
            cancelHeader.fileId = fileId
            val headJson = JsonUtil.toJson(cancelHeader)

            LogUtil.i(TAG, "发送cancelFile包,headjson为:"+headJson)
            // The packet holds only the JSON header, with no body.
            val msgBytes = BytePacket.returnPkgHeaderAndHeadBufferArray(headJson);
            SocketManager.sendPacket(channel, msgBytes)

            //遍历所有通道
            for (unit in channelSendUnitMap) {
                unit.value.cancelFile(fileId)
            }
            for (unit in channelReceiveUnitMap) {
                unit.value.cancelFile(fileId)
            }
        })
    }
    /**
     * 发送文件
     * @param ip 发送目标ip
     * @param port 发送目标port
     * @param list 发送文件集合
     */
    fun sendFile(deviceId: String, ip: String, port: Int, list: List<SendFileModel>, fileSendListener:FileSendListener) {

        ThreadPoolManager.pushSocketOther(Runnable {

                //创建socket连接
                var channel = SocketConnectApi.connectDeviceSocket(ip, port)
                // A channel of 0 is treated as a failed connection, and the listener receives a
                // FileSendException tagged with the deviceId.
                if(channel == 0){
                    LogUtil.e(TAG, "sendFile，channel为0")
                    fileSendListener.onException(FileSendException().apply { this.deviceId = deviceId })
                    return@Runnable
                }

                var socketSendFileUnit = SocketFileSendUnit(channel, deviceId, list, fileSendListener)
                // The unit is stored before start so that acks arriving on this channel can find
                // it.
                channelSendUnitMap[channel] = socketSendFileUnit

                socketSendFileUnit.start()
        })
    }

    /**
     * This list is passed to each SocketFileReceiveUnit created when command 13 arrives.
     */
    fun addFileReceiveListener(listener:FileReceiveListener){
        fileReceiveListenerList.add(listener)
    }
    fun removeFileReceiveListener(listener:FileReceiveListener){
        fileReceiveListenerList.remove(listener)
    }
}
