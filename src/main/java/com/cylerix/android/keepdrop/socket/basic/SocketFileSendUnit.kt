/*
 * Sends a batch of files to one peer over a numbered socket channel as a step-by-step exchange.
 * start() sends one transfer packet that describes every file, grouped by type. The handle methods
 * then move the exchange on as each reply arrives: an accepting ack sends a sync header for the
 * current file, a sync ack streams that file's body in chunks, and a fin moves to the next pending
 * file or sends the transfer end. currentSendFileList and currentSendIndex are the shared state,
 * and file statuses decide which file comes next and whether a send stops early.
 */
package com.cylerix.android.keepdrop.socket.basic

import android.os.Handler
import android.os.Looper

import com.cylerix.android.keepdrop.socket.BytePacket
import com.cylerix.android.keepdrop.socket.OnSocketStatusLitener
import com.cylerix.android.keepdrop.socket.SocketManager
import com.cylerix.android.keepdrop.socket.business.FileSendException
import com.cylerix.android.keepdrop.socket.business.FileSendListener
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.socket.model.SendFileModel
import com.cylerix.android.keepdrop.socket.model.body.FileGroup
import com.cylerix.android.keepdrop.socket.model.body.FileGroupFile
import com.cylerix.android.keepdrop.socket.model.body.SocketFileTransferBody
import com.cylerix.android.keepdrop.socket.model.header.SocketFileBodyHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketFileSyncHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketFileTransferAckHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketFileTransferEndHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketFileTransferHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketHeadCommon
import com.cylerix.android.keepdrop.thread.ThreadPoolManager
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil

import java.io.File
import java.io.FileInputStream
import java.util.ArrayList

import kotlin.collections.copyInto
import kotlin.collections.sliceArray

class SocketFileSendUnit(channel: Int, deviceId: String, list: List<SendFileModel>, fileSendListener: FileSendListener) {

    private var deviceId = ""
    private var channel = 0
    private var fileSendListener: FileSendListener? = null
    /**
     * The caller's list is copied into this one, but the SendFileModel objects are shared, so
     * status changes made here are visible to anyone holding them.
     */
    private val currentSendFileList = ArrayList<SendFileModel>()
    /**
     * Index of the file whose sync and body are being sent. It starts at 0, and only
     * handleReceiveFin moves it, to the first file still in STATUS_NORMAL.
     */
    private var currentSendIndex = 0
    /**
     * Callbacks carry a channel id, so only events for this unit's channel take effect. Each
     * failure path unregisters this listener and reports onException, then onComplete; here the
     * exception has no deviceId set.
     */
    private val socketListener = object : OnSocketStatusLitener {
        override fun onConnected(channel: Int) {

        }

        override fun onDisConnected(channelId: Int) {
            if (this@SocketFileSendUnit.channel == channelId) {
                LogUtil.e(TAG, "onDisConnected回调,channelId为$channelId")
                SocketManager.removeSocketStatusListener(this)
                val ex = FileSendException()
                this@SocketFileSendUnit.fileSendListener?.onException(ex)
                this@SocketFileSendUnit.fileSendListener?.onComplete()
            }
        }

        override fun onChannelError(channelId: Int, errorNo: Int) {
            if (this@SocketFileSendUnit.channel == channelId) {
                LogUtil.e(TAG, "onChannelError回调,channelId为$channelId")
                SocketManager.removeSocketStatusListener(this)
                val ex = FileSendException()
                this@SocketFileSendUnit.fileSendListener?.onException(ex)
                this@SocketFileSendUnit.fileSendListener?.onComplete()
            }
        }
    }

    companion object {
        const val TAG = "SocketFileSendUnit"
    }

    init {
        this.channel = channel
        this.deviceId = deviceId
        currentSendFileList.addAll(list)
        LogUtil.i(TAG, "send file${currentSendFileList}")
        this.fileSendListener = fileSendListener
    }

    fun start() {
        LogUtil.i(TAG, "channel${channel}启动")
        sendTransfer()
        // The listener is registered only after the transfer packet has been handed to
        // SocketManager.
        SocketManager.addSocketStatusListener(socketListener)
    }

    /**
     * Builds the opening packet: the JSON of a transfer header whose bodyLength is the byte count
     * of the JSON body, followed directly by that body.
     */
    fun sendTransfer() {
        val transferBody = SocketFileTransferBody()
        transferBody.count = currentSendFileList.size
        var size = 0L
        currentSendFileList.forEach {
            val transferFile = FileGroupFile()
            transferFile.fileId = it.fileId
            transferFile.thumbFileId = it.thumbFileId
            transferFile.fileName = it.fileName
            transferFile.fileSize = it.fileSize
            transferFile.fileMd5 = it.fileMd5
            transferFile.fileType = it.fileType
            transferFile.duration = it.duration
            //判断是否有相同type的Group
            var contain = false
            // A linear search keeps one group per fileType, in first-seen order; for example,
            // files typed image, video, image yield two groups, and the first holds both images.
            for (group in transferBody.fileGroups) {
                if (group.type == transferFile.fileType) {
                    group.files.add(transferFile)
                    contain = true
                    break
                }
            }
            if (!contain) {
                //新建Group
                val group = FileGroup()
                group.type = transferFile.fileType
                group.files.add(transferFile)
                transferBody.fileGroups.add(group)
            }
            // The announced total is the plain sum of fileSize over all files in the list,
            // whatever their status.
            size += it.fileSize
        }
        transferBody.fromName = SocketConnectApi.getSelfDevice().name
        transferBody.size = size
        val body = JsonUtil.toJson(transferBody).toByteArray()
        val header = SocketFileTransferHeader()
        header.bodyLength = body.size.toLong()
        val raw = BytePacket.returnPkgHeaderAndHeadBufferArray(JsonUtil.toJson(header))
        val rtn = ByteArray(raw.size + body.size)
        raw.copyInto(rtn, 0, 0, raw.size)
        body.copyInto(rtn, raw.size, 0, body.size)
        LogUtil.i(TAG, "发送transfer包为:${String(rtn)}")
        SocketManager.sendPacket(this@SocketFileSendUnit.channel, rtn)
    }

    fun handleTransferAck(header: SocketFileTransferAckHeader, socketHeadCommon: SocketHeadCommon) {
        // A refusal is handled after a 1000 ms delay on the main thread: the exception carries
        // this unit's deviceId, endUnit reports completion and closes the channel, and then the
        // channel is closed again.
        if (header.status == SocketFileTransferAckHeader.STATUS_REFUSE) {
            //被拒绝,回调
            LogUtil.e(TAG, "被拒绝,发送端回调异常")
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(Runnable {
                val ex = FileSendException()
                ex.deviceId = deviceId
                fileSendListener?.onException(ex)
                endUnit(socketHeadCommon)
                SocketManager.close(channel)
            }, 1000)
        } else {
            // Any status other than STATUS_REFUSE counts as acceptance and starts the sync for the
            // file at currentSendIndex.
            sendFileSync()
        }
    }

    fun handleFileSyncAck() {
        // Reading and sending the body runs on the socket send pool, so the caller returns at
        // once.
        ThreadPoolManager.pushSocketSendRunable(Runnable {
            startSendFileBody()
        })
    }

    /**
     * Marks the current file complete, then moves currentSendIndex to the first file still in
     * STATUS_NORMAL, skipping cancelled and completed files. When none remain, the transfer end
     * packet is sent instead.
     */
    fun handleReceiveFin() {
        currentSendFileList[currentSendIndex].status = SendFileModel.STATUS_COMPLETE
        var finish = true
        currentSendFileList.forEach {
            if (it.status == SendFileModel.STATUS_NORMAL) {
                finish = false
            }
        }
        if (!finish) {
            for (index in 0 until currentSendFileList.size) {
                if (currentSendFileList[index].status == SendFileModel.STATUS_NORMAL) {
                    currentSendIndex = index
                    break
                }
            }
            sendFileSync()
        } else {
            sendTransferEnd()
        }
    }

    fun endUnit(socketHeadCommon: SocketHeadCommon) {
        LogUtil.i(TAG, "channel${channel}退出")
        fileSendListener?.onComplete()
        LogUtil.i(TAG, "发送端回调，完成")
        SocketManager.removeSocketStatusListener(socketListener)
        SocketManager.close(channel)
    }

    /**
     * Cancelling only sets the matching files to STATUS_CANCEL. A file in the middle of its body
     * stops at its next chunk check, and a file not yet reached is skipped by handleReceiveFin.
     */
    fun handleCancel(fileId: String) {
        cancelFile(fileId)
        fileSendListener?.onCancel(fileId)
    }

    fun cancelFile(fileId: String) {
        currentSendFileList.forEach {
            if (it.fileId == fileId) {
                it.status = SendFileModel.STATUS_CANCEL
            }
        }
    }

    /**
     * Sends a header-only packet that describes the current file; the body follows only after
     * handleFileSyncAck.
     */
    private fun sendFileSync() {
        val body = SocketFileSyncHeader()
        val currentFile = currentSendFileList[currentSendIndex]
        body.fileId = currentFile.fileId
        body.fileMD5 = currentFile.fileMd5
        body.fileName = currentFile.fileName
        body.fileSize = currentFile.fileSize
        LogUtil.i(TAG, "send file sync,md5为${body.fileMD5}")
        val raw = BytePacket.returnPkgHeaderAndHeadBufferArray(JsonUtil.toJson(body))
        SocketManager.sendPacket(this@SocketFileSendUnit.channel, raw)
    }

    private fun startSendFileBody() {
        val currentSend = currentSendFileList[currentSendIndex]
        LogUtil.i(TAG, "startSendFileBody")
        val file = File(currentSend.filePath)
        // A missing file is logged and the method returns without sending anything or moving to
        // the next file.
        if (!file.exists()) {
            LogUtil.e(TAG, "startSendFileBody不存在,文件地址为" + file.absolutePath)
            return
        }
        // Packet budget; each chunk reserves twice the header size for its header
        val BUFF_SIZE = 1024 * 500L
        val header = SocketFileBodyHeader()
        header.end = false
        val headBuffer = BytePacket.returnPkgHeaderAndHeadBufferArray(JsonUtil.toJson(header))
        // The chunk payload is the 500 KiB budget minus twice the header size; for example, a
        // 100-byte header gives 512000 - 200 = 511800 bytes.
        val realSize = (BUFF_SIZE - headBuffer.size * 2).toInt()
        val data = ByteArray(realSize)
        // Number of full chunks; for example, a 1,200,000-byte file with 511800-byte chunks gives
        // 2 full chunks and leaves 176,400 bytes for the last one.
        val size = file.length() / realSize
        val inputStream = FileInputStream(file)
        LogUtil.i(TAG, "文件传输,head size : " + headBuffer.size)
        header.bodyLength = realSize.toLong()
        // Every full chunk has the same header, so it is serialized once before the loop, with
        // bodyLength set to realSize.
        var raw = BytePacket.returnPkgHeaderAndHeadBufferArray(JsonUtil.toJson(header))
        for (i in 1..size) {
            // Cancelling the file being sent closes the stream and goes through handleReceiveFin,
            // which marks this file complete and syncs the next pending one.
            if (currentSend.status == SendFileModel.STATUS_CANCEL) {
                inputStream.close()
                handleReceiveFin()
                LogUtil.e(TAG, "文件取消，结束发送，发送下一个")
                return
            }
            LogUtil.i(TAG, "文件传输,第" + i + "块")
            val read = inputStream.read(data)
            val rawHeaderAndBody = ByteArray(raw.size + read)
            raw.copyInto(rawHeaderAndBody, 0, 0, raw.size)
            data.copyInto(rawHeaderAndBody, raw.size, 0, data.size)
            SocketManager.sendPacket(this@SocketFileSendUnit.channel, rawHeaderAndBody)
            // Progress is the chunk number times the bytes read, divided by fileSize; for example,
            // chunk 2 of 511800 bytes in a 1,200,000-byte file reports about 0.853.
            LogUtil.i(TAG, "发送端回调，fileId为${currentSend.fileId},进度为:${i * read / currentSend.fileSize.toFloat()}")
            fileSendListener?.onProgress(currentSend.fileId, deviceId, i * read / currentSend.fileSize.toFloat())
        }
        //最后一个
        val lastData = ByteArray(realSize)
        // read returns -1 at the end of the stream, and this clamps it to 0. When the file length
        // is an exact multiple of realSize, the range 0..-1 is empty, so an end packet with a
        // zero-length body is still sent.
        val lastSize = inputStream.read(lastData).coerceAtLeast(0)
        inputStream.close()
        val newLastData = lastData.sliceArray(IntRange(0, lastSize - 1))
        LogUtil.i(TAG, "最后一块，长度为:" + lastSize)
        // Only this final packet has end set, and its bodyLength is the real number of remaining
        // bytes.
        header.end = true
        header.bodyLength = lastSize.toLong()
        raw = BytePacket.returnPkgHeaderAndHeadBufferArray(JsonUtil.toJson(header))
        val rawHeaderAndBody = ByteArray(raw.size + lastSize)
        raw.copyInto(rawHeaderAndBody, 0, 0, raw.size)
        newLastData.copyInto(rawHeaderAndBody, raw.size, 0, newLastData.size)
        SocketManager.sendPacket(this@SocketFileSendUnit.channel, rawHeaderAndBody)
        fileSendListener?.onProgress(currentSend.fileId, deviceId, 1f)
        LogUtil.i(TAG, "发送端回调，fileId为${currentSend.fileId},进度为:1")
    }

    /**
     * The end packet carries only a header and is sent once no file is left in STATUS_NORMAL.
     */
    private fun sendTransferEnd() {
        LogUtil.i(TAG, "send transfer end")
        val header = SocketFileTransferEndHeader()
        val raw = BytePacket.returnPkgHeaderAndHeadBufferArray(JsonUtil.toJson(header))
        SocketManager.sendPacket(this@SocketFileSendUnit.channel, raw)
    }

}
