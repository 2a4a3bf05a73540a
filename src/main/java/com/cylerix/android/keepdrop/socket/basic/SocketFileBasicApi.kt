/*
 * Sends and receives one file over a numbered socket channel using a handshake. The sender sends a
 * sync header carrying the id, name, size and MD5. The receiver deletes any earlier file with that
 * name and replies with a sync ack. On the ack, the sender streams the file as header-prefixed
 * chunks, and the last chunk is flagged end. The receiver appends each body to a file under the
 * receive path; on end it notifies listeners, unregisters itself and sends a fin, which triggers
 * the sender's listener. The receive listener is registered in init and only handles packets whose
 * channel equals the constructor channel.
 */
package com.cylerix.android.keepdrop.socket.basic

import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.socket.BytePacket
import com.cylerix.android.keepdrop.socket.OnReceiveDataListener
import com.cylerix.android.keepdrop.socket.SocketManager
import com.cylerix.android.keepdrop.socket.business.SocketFileTransferApi
import com.cylerix.android.keepdrop.socket.model.SendFileModel
import com.cylerix.android.keepdrop.socket.model.header.SocketFileBodyHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketFileFinHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketFileSyncAckHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketFileSyncHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketHeadCommon
import com.cylerix.android.keepdrop.thread.ThreadPoolManager
import com.cylerix.android.keepdrop.util.FileUtils
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.Md5CaculateUtil
import com.cylerix.android.keepdrop.util.ShareFileUtil
import java.io.File
import java.io.FileInputStream
import java.util.HashMap

/**
 * 提供基本的socket文件传输服务
 */
class SocketFileBasicApi(initChannel: Int) {
    val TAG = javaClass.name

    /**
     * Set by sendFile and called only when a fin arrives; it stays null on an instance that never
     * sent a file.
     */
    private var socketFileBasicSendListener: SocketFileBasicSendListener? = null

    /**
     * handleReceiveBody iterates over a copy of this list, so a listener may remove itself inside
     * onComplete.
     */
    private val fileReceiveListenerList = ArrayList<SocketFileBasicReceiveListener>()

    /**
     * Read again by startSendFileBody when the ack arrives, so calling sendFile again before that
     * changes which file gets streamed.
     */
    var filePath = ""

    var fileId = ""

    /**
     * Only fileName is used: it is set by the sync handler and forms the save path for every later
     * body.
     */
    var currentReceiveFileModel = SendFileModel()

    /**
     * Outgoing packets use this field, which sendFile may change, while incoming packets are still
     * filtered by the constructor channel.
     */
    var channel = initChannel

    /**
     * 发送文件
     */
    fun sendFile(
        channel: Int,
        filePath: String,
        fileId: String,
        socketFileBasicSendListener: SocketFileBasicSendListener
    ) {
        // The fields are stored before the sync goes out because sendFileSync reads fileId and the
        // later ack handler reads filePath.
        this.socketFileBasicSendListener = socketFileBasicSendListener
        this.channel = channel
        this.fileId = fileId
        this.filePath = filePath
        sendFileSync(channel, filePath)
    }

    /**
     * 接收文件
     */
    fun addFileReceiveListener(listener: SocketFileBasicReceiveListener) {
        fileReceiveListenerList.add(listener)
    }

    /**
     * 移除接收
     */
    fun removeFileReceiveListener(listener: SocketFileBasicReceiveListener) {
        fileReceiveListenerList.remove(listener)
    }

    /**
     * 第一次同步，发送名字，大小
     */
    private fun sendFileSync(channel: Int, filePath: String) {
        val syncHead = SocketFileSyncHeader()
        val file = File(filePath)
        syncHead.fileId = fileId
        val fileMd5 = Md5CaculateUtil.getFileMD5(file)
        // If the MD5 is null, the header keeps its default fileMD5.
        fileMd5?.let {
            syncHead.fileMD5 = fileMd5
        }
        syncHead.fileName = file.name
        syncHead.fileSize = file.length()
        LogUtil.i(TAG, "send file sync,md5为${syncHead.fileMD5}")
        val syncBuffer = BytePacket.returnPkgHeaderAndHeadBufferArray(
            JsonUtil.toJson(
                syncHead
            )
        )
        SocketManager.sendPacket(
            channel,
            syncBuffer
        )

    }

    /**
     * 对（即将作为接收方）方同步进行回复，ACK，表明可以开始传输数据
     */
    fun sendFileSyncAck(head: String) {
        LogUtil.i(TAG, "send file sync ack")
        // The parsed sync is only logged; the ack carries none of its fields.
        val syncHead = JsonUtil.pareModel(SocketFileSyncHeader::class.java, head)
        LogUtil.i(TAG, "receive file sync,file md5:${syncHead.fileMD5}")
        val syncAckHead = SocketFileSyncAckHeader()
        val sendBuffer = BytePacket.returnPkgHeaderAndHeadBufferArray(
            JsonUtil.toJson(
                syncAckHead
            )
        )
        SocketManager.sendPacket(
            channel,
            sendBuffer
        )
    }

    /**
     * 开始文件传输
     */
    fun startSendFileBody() {
        LogUtil.i(TAG, "start file transfer")

        val file = File(filePath)
        // On a missing file the method only logs, and no chunk is sent.
        if (!file.exists()) {
            LogUtil.e(TAG, "start file transfer不存在,文件地址为${file.absolutePath}")
            return
        }

        // 计算头长度
        val bodyHeadCommon = SocketFileBodyHeader()
        bodyHeadCommon.bodyLength = file.length()
        bodyHeadCommon.end = false
        val headBuffer = BytePacket.returnPkgHeaderAndHeadBufferArray(
            JsonUtil.toJson(
                bodyHeadCommon
            )
        )

        // 每块数据大小，预留头部空间
        val bufferSize = (2 * 250 * 1024 - headBuffer.size * 2)

        val sendBuffer = ByteArray(bufferSize)

        // This counts the full chunks only: 1,200,000 bytes with 511880-byte chunks gives 2 full
        // chunks, and the remaining 176,240 bytes go in the last packet.
        val fileLength = file.length() / bufferSize

        val fis = FileInputStream(file)

        LogUtil.i(TAG, "文件传输,head size : ${headBuffer.size}")

        // All full chunks share one prebuilt header with end=false.
        bodyHeadCommon.bodyLength = bufferSize.toLong()
        val sendHeadBuffer = BytePacket.returnPkgHeaderAndHeadBufferArray(
            JsonUtil.toJson(
                bodyHeadCommon
            )
        )

        // The range is empty when the file is smaller than one chunk, and then only the final
        // packet is sent.
        for (index in 1..fileLength) {
            LogUtil.i(TAG, "文件传输,第$index" + "块")
            val len = fis.read(sendBuffer)
            val packetBuffer = ByteArray(sendHeadBuffer.size + len)
            sendHeadBuffer.copyInto(packetBuffer)
            sendBuffer.copyInto(packetBuffer, sendHeadBuffer.size)

            // Full chunks are sent on the calling thread, while the final packet is queued as a
            // separate task on the send pool.
            SocketManager.sendPacket(channel, packetBuffer)
        }
        // 最后一块
        val lastBuffer = ByteArray(bufferSize)
        // read returns -1 at end of stream, so a file that is an exact multiple of the chunk size
        // gets an empty final body instead of a negative range.
        val lastLen = fis.read(lastBuffer).coerceAtLeast(0)
        fis.close()
        val lastBufferSubArray = lastBuffer.sliceArray(0 until lastLen)

        LogUtil.i(TAG, "最后一块，长度为:$lastLen")
        // The final header reuses the same object with end=true and the real remaining length.
        bodyHeadCommon.end = true
        bodyHeadCommon.bodyLength = lastLen.toLong()
        val lastSendHeadBuffer =
            BytePacket.returnPkgHeaderAndHeadBufferArray(JsonUtil.toJson(bodyHeadCommon))
        val lastPacketBuffer = lastSendHeadBuffer + lastBufferSubArray
        ThreadPoolManager.pushSocketSendRunable {
            SocketManager.sendPacket(channel, lastPacketBuffer)
        }
    }

    /**
     * 发送结束，给对方发送FIN，表示连接结束
     */
    private fun sendFileFin() {
        LogUtil.i(TAG, "send file fin")
        val finHead = SocketFileFinHeader()
        val finBuffer = BytePacket.returnPkgHeaderAndHeadBufferArray(
            JsonUtil.toJson(finHead)
        )
        SocketManager.sendPacket(channel, finBuffer)
    }

    /**
     * 处理接收的文件体
     */
    fun handleReceiveBody(headMap: HashMap<String, Any>, notFileLength: Int, pkgByteData: ByteArray) {
        // Both keys must be present with these exact types, otherwise the cast throws.
        val bodyLength = headMap["body_length"] as Int
        val end = headMap["end"] as Boolean
        val saveName =
            PathConstants.SOCKET_RECEIVE_PATH + currentReceiveFileModel.fileName
        // A zero-length body, such as the empty final chunk, writes nothing but is still checked
        // for end.
        if (bodyLength != 0) {
            ShareFileUtil.saveFile(
                pkgByteData,
                saveName,
                off = notFileLength, len = pkgByteData.size - notFileLength //文件传输长度
            )
        }

        if (end) {
            val listeners = ArrayList(fileReceiveListenerList)
            listeners.forEach {
                it?.onComplete(saveName)
            }
            // After this, the instance receives nothing more from SocketManager, so it cannot take
            // a second file.
            SocketManager.removeReceiveListener(onReceiveDataListener)
            val md5 = Md5CaculateUtil.getFileMD5(File(saveName))
            LogUtil.i(TAG, "最后接收到的文件，md5为:$md5")
            // The fin goes out only after the listeners have run and the MD5 has been logged.
            sendFileFin()
        }
    }

    /**
     * 接收监听
     */
    var onReceiveDataListener: OnReceiveDataListener = object : OnReceiveDataListener {

        override fun onReceiveFileData(
            channel: Int,
            headMap: HashMap<String, Any>,
            headLength: Int,
            pkgData: ByteArray
        ) {
            // The filter uses the constructor channel, not the mutable channel field.
            if (initChannel != channel) {
                return
            }
            LogUtil.i(
                SocketFileTransferApi.TAG,
                "receive file body,文件专属通道,对象为${this@SocketFileBasicApi}"
            )
            // The 4 bytes ahead of the header are skipped along with it, so only file bytes reach
            // the saver.
            handleReceiveBody(headMap, headLength + 4, pkgData)
        }

        override fun onReceiveData(
            channel: Int,
            socketHeadCommon: SocketHeadCommon,
            head: String,
            bodyByteData: ByteArray
        ) {
            if (initChannel != channel) {
                return
            }

            when (socketHeadCommon.cmdType) {
                1 -> {
                    LogUtil.i(TAG, "receive file sync")
                    val syncModel =
                        JsonUtil.pareModel(SocketFileSyncHeader::class.java, head)
                    // Taking File.name drops any directory part, so "a/b.txt" becomes "b.txt"; a
                    // null name becomes "" and is rejected below.
                    val receiveFileName = File(syncModel.fileName ?: "").name
                    if (receiveFileName.isEmpty() || receiveFileName == "." || receiveFileName == "..") {
                        LogUtil.e(TAG, "receive file sync,invalid file name:${syncModel.fileName}")
                        return
                    }
                    // The name is stored before the delete because the delete and every later
                    // write build the same path from it.
                    currentReceiveFileModel.fileName = receiveFileName
                    FileUtils.delete(PathConstants.SOCKET_RECEIVE_PATH + currentReceiveFileModel.fileName)
                    sendFileSyncAck(head)
                }
                2 -> {
                    LogUtil.i(TAG, "receive file sync ack")
                    // Streaming runs on the send pool rather than inside the receive callback.
                    ThreadPoolManager.pushSocketSendRunable {
                        startSendFileBody()
                    }
                }
                4 -> {
                    LogUtil.i(TAG, "receive file fin")
                    socketFileBasicSendListener?.onComplete()
                }
            }
        }
    }

    /**
     * onReceiveDataListener is declared above this block, so it is already initialized when it is
     * registered.
     */
    init {
        SocketManager.addReceiveListener(onReceiveDataListener)
    }
}
