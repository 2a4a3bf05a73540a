/*
 * Receives a batch of files from one device over a socket channel, answering each protocol step
 * with an acknowledgement packet and reporting to the registered FileReceiveListeners.
 * handleTransfer records the announced files in order, sends the listeners a description, and
 * answers ready or refuse depending on free storage. handleFileSync then picks which recorded file
 * the following body packets belong to, and handleReceiveBody writes each packet's payload to that
 * file and sends a fin on the end packet. handleTransferEnd acknowledges the end of the batch, and
 * endUnit reports completion and unregisters the socket status listener that handleTransfer
 * registered. cancelFile marks a recorded file so its later packets are ignored.
 */
package com.cylerix.android.keepdrop.socket.basic

import android.os.Handler
import android.os.Looper

import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.socket.BytePacket
import com.cylerix.android.keepdrop.socket.OnSocketStatusLitener
import com.cylerix.android.keepdrop.socket.SocketManager
import com.cylerix.android.keepdrop.socket.business.FileReceiveListener
import com.cylerix.android.keepdrop.socket.business.FileSendException
import com.cylerix.android.keepdrop.socket.model.ReceiveFileModel
import com.cylerix.android.keepdrop.socket.model.ReceiveFileModelFile
import com.cylerix.android.keepdrop.socket.model.SendFileModel
import com.cylerix.android.keepdrop.socket.model.body.SocketFileTransferAckBody
import com.cylerix.android.keepdrop.socket.model.body.SocketFileTransferBody
import com.cylerix.android.keepdrop.socket.model.header.SocketFileFinHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketFileSyncAckHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketFileSyncHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketFileTransferAckHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketFileTransferEndAckHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketHeadCommon
import com.cylerix.android.keepdrop.util.FileUtils
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.Md5CaculateUtil
import com.cylerix.android.keepdrop.util.ShareFileUtil
import com.cylerix.android.keepdrop.util.StorageUtil

import java.io.File
import java.util.ArrayList

/**
 * Holds one receive session for a channel; the listener list passed in is stored as the same
 * object, not copied, so outside changes to it are seen here.
 */
class SocketFileReceiveUnit(
        channel: Int, deviceId: String, list: ArrayList<FileReceiveListener>) {
    private var channel = 0
    private var deviceId = ""
    private var fileReceiveListenerList = ArrayList<FileReceiveListener>()
    /**
     * Files in announced order, flattened across groups; entries are only ever added (in
     * handleTransfer), so a second transfer on the same unit appends after the first.
     */
    private val currentReceiveFileList = ArrayList<SendFileModel>()
    /**
     * Index into currentReceiveFileList of the file that body packets are written to; it starts at
     * 0 until handleFileSync matches a fileId.
     */
    private var currentReceiveIndex = 0

    init {
        this.channel = channel
        this.deviceId = deviceId
        this.fileReceiveListenerList = list
    }

    fun handleTransfer(socketFileTransferBody: SocketFileTransferBody) {
        // Registered again on every call; removed by endUnit or by the listener's own error and
        // disconnect callbacks.
        SocketManager.addSocketStatusListener(socketListener)
        // Listeners are iterated over a snapshot, so callbacks that change fileReceiveListenerList
        // do not disturb the loop.
        val copyFileReceiveListenerList = ArrayList<FileReceiveListener>(fileReceiveListenerList)

        val files = ArrayList<ReceiveFileModelFile>()
        val portalContentModel = ReceiveFileModel()

        var totalFileCount = 0
        var totalFileSize = 0L

        // Each announced file yields two records: one for the description handed to listeners, one
        // that tracks md5, size, id and cancel status while receiving.
        for (fileGroup in socketFileTransferBody.fileGroups) {
            for (file in fileGroup.files) {
                val portalContentModelFile = ReceiveFileModelFile()
                portalContentModelFile.fileId = file.fileId
                portalContentModelFile.fileName = file.fileName
                portalContentModelFile.fileSize = file.fileSize
                portalContentModelFile.fileType = file.fileType
                portalContentModelFile.fileDuration = file.duration
                portalContentModelFile.thumbFileId = file.thumbFileId
                totalFileCount++
                totalFileSize += portalContentModelFile.fileSize
                files.add(portalContentModelFile)

                val fileModel = SendFileModel()
                fileModel.fileMd5 = file.fileMd5
                fileModel.fileName = file.fileName
                fileModel.fileSize = file.fileSize
                fileModel.fileId = file.fileId
                currentReceiveFileList.add(fileModel)
            }
        }

        portalContentModel.fromDeviceId = socketFileTransferBody.fromDeviceId
        portalContentModel.fromName = socketFileTransferBody.fromName
        portalContentModel.fileList = files
        portalContentModel.fileCount = totalFileCount
        portalContentModel.fileSize = totalFileSize

        // Listeners receive the description before the space check, so they see the files even
        // when the transfer is then refused.
        for (fileReceiveListener in copyFileReceiveListenerList) {
            LogUtil.i(TAG, "接收端回调,portalContentModel}")
            fileReceiveListener.onFileDescription(portalContentModel)
        }

        val systemSpaceInfo = StorageUtil.getSystemSpaceInfo()
        // The margin is 20 * 1024 * 1024 = 20,971,520 bytes; with 104,857,600 free the limit is
        // 83,886,080, so a body size of 94,371,840 is refused. The check uses the body's own size
        // field, not totalFileSize.
        if (socketFileTransferBody.size > systemSpaceInfo.free - 20 * 1024 * 1024) {
            LogUtil.e(TAG, "存储空间不够,文件总大小为${socketFileTransferBody.size},free为${systemSpaceInfo.free}")
            sendTransferAck(SocketFileTransferAckHeader.STATUS_REFUSE)
            // Runs on the main thread 1000 ms after the refuse ack; the listener list is copied at
            // that moment, and each listener gets an exception carrying deviceId followed by
            // onComplete.
            Handler(Looper.getMainLooper()).postDelayed({
                LogUtil.e(TAG, "接收端回调异常")
                val copyFileReceiveListenerList = ArrayList<FileReceiveListener>(fileReceiveListenerList)
                for (fileReceiveListener in copyFileReceiveListenerList) {

                    val e = FileSendException()
                    e.deviceId = deviceId
                    fileReceiveListener.onException(e)
                    fileReceiveListener.onComplete(deviceId)
                }
            }, 1000)
        } else {
            sendTransferAck(SocketFileTransferAckHeader.STATUS_READY)
        }
    }

    /**
     * When the path leaves the receive directory the method returns without sending the sync ack.
     */
    fun handleFileSync(head: String) {
        val reqHeader = JsonUtil.pareModel(SocketFileSyncHeader::class.java, head)
        val filePath = receiveFilePath(reqHeader.fileName)
        if (filePath == null) {
            LogUtil.e(TAG, "文件路径不在接收目录内: ${reqHeader.fileName}")
            return
        }
        // The loop does not break, so with duplicate fileIds the last match wins; with no match
        // the index keeps its previous value.
        for (i in 0 until currentReceiveFileList.size) {
            val item = currentReceiveFileList[i]
            if (item.fileId == reqHeader.fileId) {
                currentReceiveIndex = i
            }
        }
        // Any earlier file at this path is deleted before the sync ack, so the data that follows
        // is the only content.
        val tmpFile = File(filePath)
        if (tmpFile.exists()) {
            LogUtil.e(TAG, "文件已存在，先删除")
            FileUtils.delete(tmpFile)
        }
        sendFileSyncAck()
    }

    /**
     * 处理接收到的数据帧
     */
    fun handleReceiveBody(headMap: HashMap<String, Any>, notFileLength: Int,
                          pkgByteData: ByteArray) {
        // For example, an empty list with index 0 gives 0 < 1, so the packet is dropped.
        if (currentReceiveFileList.size < currentReceiveIndex + 1) {
            LogUtil.e(TAG, "handleCancel有误，索引值大于长度")
            return
        }
        val fileModel = currentReceiveFileList[currentReceiveIndex]
        // Cancelled files drop every later packet, including the end packet, so no fin is sent for
        // them.
        if (fileModel.status == SendFileModel.STATUS_CANCEL) {
            LogUtil.e(TAG, "文件处于取消状态，不处理")
            return
        }
        // These casts throw if the key is missing or holds another type.
        val byteSize = headMap["body_length"] as Int
        val isEnd = headMap["end"] as Boolean

        val filePath = receiveFilePath(fileModel.fileName)
        if (filePath == null) {
            LogUtil.e(TAG, "文件路径不在接收目录内: ${fileModel.fileName}")
            return
        }
        // The bytes written are everything after notFileLength in the packet array, not
        // body_length; a zero body_length writes nothing but can still mark the end.
        if (byteSize != 0) {
            // 保存文件
            ShareFileUtil.saveFile(pkgByteData, filePath, off = notFileLength,
                    len = pkgByteData.size - notFileLength)
            val copyFileReceiveListenerList = ArrayList<FileReceiveListener>(fileReceiveListenerList)
            for (fileReceiveListener in copyFileReceiveListenerList) {
                // For example, a length of 5120 after saving over fileSize 10240 gives 0.5.
                // A fileSize of 0 yields Infinity or NaN from float division rather than an
                // exception.
                val size1 = File(filePath).length()
                val progress = size1.toFloat() / fileModel.fileSize
                LogUtil.i(TAG, "size1为" + size1 + ",size2为" + fileModel.fileSize + ",进度为" + progress)
                fileReceiveListener.onProgress(fileModel.fileId, progress)
                LogUtil.i(TAG, "接收端回调,fileId为:${fileModel.fileId},进度为${progress}")
            }
        }
        if (isEnd) {
            // The MD5 of the whole saved file is only logged; the fin is sent in either case.
            val fileMD5 = Md5CaculateUtil.getFileMD5(File(filePath))
            LogUtil.i(TAG, "最后接收到的文件，md5为:$fileMD5")
            sendFileFin()
        }
    }

    /**
     * Only acknowledges; listeners are not notified and the status listener stays registered until
     * endUnit.
     */
    fun handleTransferEnd() {
        LogUtil.i(TAG, "send transfer end ack")
        val fileTransferEndAckHeader = SocketFileTransferEndAckHeader()
        val headMap = JsonUtil.toJson(fileTransferEndAckHeader)
        val packet = BytePacket.returnPkgHeaderAndHeadBufferArray(headMap)
        SocketManager.sendPacket(channel, packet)
    }

    /**
     * Completion is reported with the header's fromDeviceId, while the error paths use the stored
     * deviceId.
     */
    fun endUnit(socketHeadCommon: SocketHeadCommon) {
        LogUtil.i(TAG, "channel" + channel + "退出")
        val copyFileReceiveListenerList = ArrayList<FileReceiveListener>(fileReceiveListenerList)
        for (fileReceiveListener in copyFileReceiveListenerList) {
            LogUtil.i(TAG, "接收端回调，完成")
            fileReceiveListener.onComplete(socketHeadCommon.fromDeviceId)
        }
        SocketManager.removeSocketStatusListener(socketListener)
    }

    fun handleCancel(fileId: String) {
        cancelFile(fileId)
    }

    /**
     * Marks every entry with this fileId; an unknown id changes nothing. Bytes already written
     * stay on disk, and the next body packet for the file is dropped.
     */
    fun cancelFile(fileId: String) {
        for (item in currentReceiveFileList) {
            if (item.fileId == fileId) {
                item.status = SendFileModel.STATUS_CANCEL
            }
        }
    }

    /**
     * The packet is the header bytes (carrying bodyLength) followed by the JSON body; with an
     * n-byte header and m-byte body the buffer holds n + m bytes and the body starts at offset n.
     */
    private fun sendTransferAck(status: Int) {
        val body = SocketFileTransferAckBody()
        val bodyMap = JsonUtil.toJson(body)
        val bodyBuffer = bodyMap.toByteArray()

        val header = SocketFileTransferAckHeader()
        header.status = status
        // bodyLength must be set before the header is serialized, or the sent header would not
        // carry it.
        header.bodyLength = bodyBuffer.size.toLong()
        val headMap = JsonUtil.toJson(header)
        val packet = BytePacket.returnPkgHeaderAndHeadBufferArray(headMap)

        val allBuffer = ByteArray(packet.size + bodyBuffer.size)
        packet.copyInto(allBuffer)
        bodyBuffer.copyInto(allBuffer, packet.size)
        SocketManager.sendPacket(channel, allBuffer)
    }

    /**
     * Resolves the name under the receive directory and returns the path only if its canonical
     * form stays inside; a null name is concatenated as the text "null".
     */
    private fun receiveFilePath(fileName: String?): String? {
        val filePath = PathConstants.SOCKET_RECEIVE_PATH + fileName
        val base = File(PathConstants.SOCKET_RECEIVE_PATH).canonicalFile.path
        // The trailing separator makes a base of /a/recv reject /a/recvX/f, which would otherwise
        // match by plain prefix.
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        // The returned path is the uncanonicalized concatenation, not the resolved one.
        return if (File(filePath).canonicalFile.path.startsWith(prefix)) filePath else null
    }

    /**
     * Sent only after the target file has been cleared in handleFileSync.
     */
    private fun sendFileSyncAck() {
        LogUtil.i(TAG, "send file sync ack")
        val fileSyncAckHeader = SocketFileSyncAckHeader()
        val headMap = JsonUtil.toJson(fileSyncAckHeader)
        val packet = BytePacket.returnPkgHeaderAndHeadBufferArray(headMap)
        SocketManager.sendPacket(channel, packet)
    }

    /**
     * Tells the sender the current file is complete; sent from handleReceiveBody on the end
     * packet.
     */
    private fun sendFileFin() {
        LogUtil.i(TAG, "send file fin")
        val fileFinHeader = SocketFileFinHeader()
        val headMap = JsonUtil.toJson(fileFinHeader)
        val packet = BytePacket.returnPkgHeaderAndHeadBufferArray(headMap)
        SocketManager.sendPacket(channel, packet)
    }


    /**
     * The same object is passed to add and remove, so it must stay this single instance; callbacks
     * for other channels are ignored.
     */
    private val socketListener = object : OnSocketStatusLitener {
        override fun onConnected(channel: Int) {
        }

        // Unregisters itself first, then reports an exception with deviceId and onComplete to each
        // listener.
        override fun onChannelError(channel: Int, tag: Int) {
            if (this@SocketFileReceiveUnit.channel != channel) {
                return
            }
            LogUtil.e(TAG, "onChannelError回调,channelId为" + channel)
            SocketManager.removeSocketStatusListener(this)
            val copyFileReceiveListenerList = ArrayList<FileReceiveListener>(fileReceiveListenerList)
            for (fileReceiveListener in copyFileReceiveListenerList) {

                val e = FileSendException()
                e.deviceId = deviceId
                fileReceiveListener.onException(e)
                fileReceiveListener.onComplete(deviceId)
            }
        }

        // Handled the same way as a channel error: unregister, then exception and onComplete for
        // each listener.
        override fun onDisConnected(channel: Int) {
            if (this@SocketFileReceiveUnit.channel != channel) {
                return
            }
            LogUtil.e(TAG, "onDisConnected回调,channelId为" + channel)
            SocketManager.removeSocketStatusListener(this)
            val receive = FileSendException()
            val copyFileReceiveListenerList = ArrayList<FileReceiveListener>(fileReceiveListenerList)
            for (fileReceiveListener in copyFileReceiveListenerList) {
                val e = FileSendException()
                e.deviceId = deviceId
                fileReceiveListener.onException(e)
                fileReceiveListener.onComplete(deviceId)
            }
        }

    }

    companion object {
        const val TAG = "SocketFileReceiveUnit"
    }
}
