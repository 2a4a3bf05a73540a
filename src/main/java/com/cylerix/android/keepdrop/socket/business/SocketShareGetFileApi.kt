/*
 * Serves requests for shared files between devices. On the asking side, getShareInfoFile opens a
 * channel on a ThreadPoolManager worker and sends a request whose JSON body lists the wanted file
 * ids. On the serving side, a SocketManager receive listener registered on first use handles
 * cmdType 17. It acks at once, matches the requested ids against ShareInfoManager.currentShareInfo
 * and reports the matches to every ShareGetFileSendListener through onFileDescription. It then
 * hands them to SocketFileTransferApi.sendFile, forwarding progress, errors and completion to the
 * same listeners. A cmdType 10 ack is only logged.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.manager.ShareInfoManager
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.socket.BytePacket
import com.cylerix.android.keepdrop.socket.OnReceiveDataListener
import com.cylerix.android.keepdrop.socket.SocketManager
import com.cylerix.android.keepdrop.socket.model.SendFileModel
import com.cylerix.android.keepdrop.socket.model.SendFileModelShare
import com.cylerix.android.keepdrop.socket.model.body.SocketShareFileBody
import com.cylerix.android.keepdrop.socket.model.body.SocketShareFileBodyItem
import com.cylerix.android.keepdrop.socket.model.header.SocketHeadCommon
import com.cylerix.android.keepdrop.socket.model.header.SocketShareGetFileAckHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketShareGetFileHeader
import com.cylerix.android.keepdrop.thread.ThreadPoolManager
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil

object SocketShareGetFileApi {
    val TAG = SocketShareGetFileApi.javaClass.name

    init {
        initListener()
    }

    private fun initListener() {
        SocketManager.addReceiveListener(object : OnReceiveDataListener {
            override fun onReceiveData(channel: Int, socketHeadCommon: SocketHeadCommon, head: String, bodyByteData: ByteArray) {
                // Any other cmdType falls through and is ignored by this listener.
                when (socketHeadCommon.cmdType) {
                    // 10: ack for a share file request
                    10 -> {
                        LogUtil.i(TAG, "receive share file ack")
                    }
                    // 17: share file request
                    17 -> {
                        LogUtil.i(TAG, "receive share file")
                        // The ack goes out before the body is parsed or any file is matched.
                        sendGetShareFileAck(channel)
                        val body = JsonUtil.pareModel(SocketShareFileBody::class.java, String(bodyByteData))
                        val fileIds = ArrayList<String?>()
                        body.files.forEach {
                            fileIds.add(it.fileId)
                        }
                        val sendFileInfo = SendFileModelShare()
                        sendFileInfo.fromUUid = socketHeadCommon.fromDeviceId
                        val sendFileModelList = ArrayList<SendFileModel>()
                        val netShareBodyList = ShareInfoManager.currentShareInfo
                        // Every share entry is scanned, so an id present in two entries yields two
                        // SendFileModel items. Requested ids not currently shared are dropped
                        // without notice, and if none match, an empty list still goes on to
                        // sendFile.
                        netShareBodyList.forEach { netShareBody ->
                            netShareBody.files.forEach { item ->
                                if (fileIds.contains(item.fileId)) {
                                    val info = SendFileModel()
                                    info.fileId = item.fileId
                                    info.filePath = item.filePath
                                    info.thumbFileId = item.thumbFileId
                                    info.duration = item.duration
                                    info.fileType = item.fileType
                                    info.thumbFilePath = item.thumbFilePath
                                    sendFileModelList.add(info)
                                    // The same SendFileModel object goes into both the transfer
                                    // list and the description given to listeners.
                                    sendFileInfo.modelList.add(info)
                                }
                            }
                        }

                        // Listeners are notified from a copy, so they may register or unregister
                        // during the callback.
                        val listenerList = ArrayList<ShareGetFileSendListener>(fileSendListenerList)
                        listenerList.forEach {
                            it.onFileDescription(sendFileInfo)
                        }

                        val deviceUserModel = SocketConnectApi.getTransferGroupMember(socketHeadCommon.fromDeviceId)
                        // If the requesting device is not found in the transfer group, nothing is
                        // sent, although listeners have already received onFileDescription.
                        deviceUserModel?.let {
                            SocketFileTransferApi.sendFile(socketHeadCommon.fromDeviceId, it.ip, it.port, sendFileModelList, object : FileSendListener {
                                override fun onProgress(fileId: String, deviceId: String, progress: Float) {
                                    // The listener list is copied again on each callback, so
                                    // listeners added after the request began still receive later
                                    // progress.
                                    val listeners = ArrayList<ShareGetFileSendListener>(fileSendListenerList)
                                    listeners.forEach {
                                        it.onProgress(fileId, deviceId, progress)
                                    }
                                }

                                override fun onException(e: FileSendException) {
                                    val listeners = ArrayList<ShareGetFileSendListener>(fileSendListenerList)
                                    listeners.forEach {
                                        it.onException(e)
                                    }
                                }

                                override fun onCancel(fileId: String) {

                                }

                                override fun onComplete() {
                                    val listeners = ArrayList<ShareGetFileSendListener>(fileSendListenerList)
                                    listeners.forEach {
                                        // Completion reports the requester's device id taken from
                                        // the original request header, not a per-file id.
                                        it.onComplete(socketHeadCommon.fromDeviceId)
                                    }
                                }

                            })
                        }
                    }
                }
            }
        })
    }


    //主动发起
    fun getShareInfoFile(device: DeviceUserModel, fileIdList: ArrayList<String>) {
        ThreadPoolManager.pushSocketOther(Runnable {
            // A new connection is opened on every call; unlike message sending, no channel cache
            // is consulted.
            val channel = SocketConnectApi.connectDeviceSocket(device.ip, device.port)
            sendGetShareFile(channel, fileIdList)
        })
    }


    fun addShareGetFileSendListener(shareGetFileSendListener: ShareGetFileSendListener) {
        fileSendListenerList.add(shareGetFileSendListener)
    }

    fun removeShareGetFileSendListener(shareGetFileSendListener: ShareGetFileSendListener) {
        fileSendListenerList.remove(shareGetFileSendListener)
    }

    /**
     * Listeners for the serving side of a share request; no duplicate check is made when adding
     * them.
     */
    private var fileSendListenerList = ArrayList<ShareGetFileSendListener>()


    /**
     * Builds the request body with one item per id, keeping the list's order and setting only
     * fileId on each item.
     */
    internal fun sendGetShareFile(channel: Int, fileIdList: ArrayList<String>) {
        val body = SocketShareFileBody()
        fileIdList.forEach {
            val item = SocketShareFileBodyItem()
            item.fileId = it
            body.files.add(item)
        }

        val bodyData = JsonUtil.toJson(body)
        val bodyByteData = bodyData.toByteArray()

        val header = SocketShareGetFileHeader()
        // The length is the byte count of the encoded body, not its character count.
        header.bodyLength = bodyByteData.size.toLong()

        val headerStr = JsonUtil.toJson(header)
        val headArray = BytePacket.returnPkgHeaderAndHeadBufferArray(headerStr)

        // The bytes are copied into a boxed list and back, which gives the header buffer followed
        // by the body, the same frame that direct concatenation would produce.
        val byteList = ArrayList<Byte>()
        byteList.addAll(headArray.asList())
        byteList.addAll(bodyByteData.asList())

        SocketManager.sendPacket(channel, byteList.toByteArray())
    }

    /**
     * The ack is a header-only packet: no body bytes follow the header buffer.
     */
    internal fun sendGetShareFileAck(channel: Int) {
        val header = SocketShareGetFileAckHeader()
        val headArray = BytePacket.returnPkgHeaderAndHeadBufferArray(JsonUtil.toJson(header))
        SocketManager.sendPacket(channel, headArray)
    }

}
