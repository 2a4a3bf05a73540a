/*
 * Sends thumbnail files to another device over the socket layer, and turns incoming thumbnail
 * packets into saved files and callbacks. Its init block runs on first access to the object and
 * registers a SocketManager listener. That listener stores each thumbnail body under the thumb
 * receive path and reports a SocketThumbnailModel to every registered receiver. Sending runs on
 * the socket send pool and writes one header-plus-body packet per file over a single channel.
 */
package com.cylerix.android.keepdrop.socket.business

import android.os.Handler
import android.os.Looper
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.socket.BytePacket
import com.cylerix.android.keepdrop.socket.OnReceiveDataListener
import com.cylerix.android.keepdrop.socket.SocketManager
import com.cylerix.android.keepdrop.socket.model.header.SocketHeadCommon
import com.cylerix.android.keepdrop.socket.model.header.SocketThumbnailHeader
import com.cylerix.android.keepdrop.thread.ThreadPoolManager
import com.cylerix.android.keepdrop.util.FileUtils
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.ShareFileUtil
import com.blankj.utilcode.util.StringUtils
import java.io.File
import java.io.FileInputStream

/**
 * 缩略图发送和接收
 */
object SocketThumbnailApi {
    val TAG = SocketThumbnailApi::class.java.name

    /**
     * Receivers told of each stored thumbnail; delivery loops over a copy, so a receiver may add
     * or remove itself during its own callback.
     */
    private var receiveList = ArrayList<SocketThumbnailReceiveListener>()

    init {
        initListener()
    }

    /**
     * Already called by init, so an extra call registers a second SocketManager listener, and each
     * thumbnail is then saved and reported once per registration.
     */
    fun initListener() {
        val onReceiveDataListener = object : OnReceiveDataListener {
            override fun onReceiveData(
                channel: Int,
                socketHeadCommon: SocketHeadCommon,
                head: String,
                bodyByteData: ByteArray
            ) {
                //缩略图命令
                if (socketHeadCommon.cmdType == 19) {
                    LogUtil.e(TAG, "receive send thumb")
                    val bodyModel = JsonUtil.pareModel(SocketThumbnailHeader::class.java, head)
                    // The id becomes part of a file path, so an id holding a path separator or NUL
                    // is dropped before anything is written.
                    if (!isPlainFileName(bodyModel.thumbFileId)) {
                        LogUtil.e(TAG, "invalid thumb file id")
                        return
                    }
                    val model = SocketThumbnailModel()
                    model.thumbFileId = bodyModel.thumbFileId

                    //保存附件
                    val receiveBodyFilePath =
                        PathConstants.SOCKET_RECEIVE_THUMB_PATH + bodyModel.thumbFileId + "@thumb"
                    // For example, id "abc" is written to SOCKET_RECEIVE_THUMB_PATH followed by
                    // "abc@thumb", holding the body bytes exactly as received.
                    ShareFileUtil.saveFile(bodyByteData, receiveBodyFilePath, false)
                    model.thumbnailPath = receiveBodyFilePath

                    LogUtil.i(TAG, "回调值为:$model")

                    //接收到后回调
                    val listener = ArrayList(receiveList)
                    for (item in listener) {
                        item.onReceiveThubnail(model)
                    }
                }
            }

        }
        SocketManager.addReceiveListener(onReceiveDataListener)
    }

    /**
     * 发送缩略图
     * thumbnailList 需要传递的数组列表
     */
    fun sendThumbnail(
        ip: String,
        port: Int,
        transferType: Int,
        thumbnailList: ArrayList<SocketThumbnailModel>
    ) {
        LogUtil.i(TAG, "sendThumbnail调用,ip为" + ip)
        ThreadPoolManager.pushSocketSendRunable(Runnable {
            val channel = SocketConnectApi.connectDeviceSocket(ip, port)
            LogUtil.i(TAG, "sendThumbnail调用，连接通道为" + channel)
            for (item in thumbnailList) {
                // Items with an empty path or a file that no longer exists are skipped without
                // notice, so the receiver gets only the rest.
                if (!StringUtils.isEmpty(item.thumbnailPath) && FileUtils.isFileExists(item.thumbnailPath)) {
                    val fileToSend = File(item.thumbnailPath)
                    // The file is read whole because its size must go into the header before the
                    // body is sent.
                    val body = FileInputStream(fileToSend).use { it.readBytes() }
                    val thumbFileId = item.thumbFileId
                    val head = SocketThumbnailHeader()
                    head.transferType = transferType
                    head.bodyLength = body.size.toLong()
                    head.end = true
                    head.thumbFileId = thumbFileId
                    val headBytes = BytePacket.returnPkgHeaderAndHeadBufferArray(JsonUtil.toJson(head))
                    val list = ArrayList<Byte>()
                    list.addAll(headBytes.asList())
                    list.addAll(body.asList())
                    // The packet is the framed JSON header followed directly by the file bytes; a
                    // 2048-byte thumbnail gives bodyLength 2048 and a packet 2048 bytes longer
                    // than headBytes.
                    val data = list.toByteArray()

                    SocketManager.sendPacket(channel, data)
                    LogUtil.i(TAG, "sendThumbnail调用，发送的数据为" + String(data))
                }
            }
            Handler(Looper.getMainLooper()).postDelayed(Runnable {

            }, 10000)
        })
    }


    private fun isPlainFileName(name: String?): Boolean {
        if (name == null) return false
        // Only slashes, backslashes and NUL are refused: "a.jpg" passes, while "a/b.jpg" and a
        // null id fail.
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\u0000') < 0
    }

    fun addSocketThumbnailReceiveListener(listener: SocketThumbnailReceiveListener) {
        receiveList.add(listener)
    }

    fun removeSocketThumbnailReceiveListener(listener: SocketThumbnailReceiveListener) {
        receiveList.remove(listener)
    }
}
