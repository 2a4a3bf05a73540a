/*
 * Runs a resumable file push between two devices over the shared socket layer, with one singleton
 * acting as either sender or receiver. The sender stores the files it offers, opens a channel and
 * sends an info request. The receiver answers with each item's id, received length and installed
 * flag, taken from its silentData. The sender keeps the items that are not installed and still
 * short, then streams each one from the reported offset in 512000-byte packets on the socket send
 * pool. The receiver appends each packet body to a .tmp file, renames it when the end packet
 * arrives and notifies its listener.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.socket.BytePacket
import com.cylerix.android.keepdrop.socket.OnReceiveDataListener
import com.cylerix.android.keepdrop.socket.SocketManager
import com.cylerix.android.keepdrop.socket.model.body.SocketSlienceGetInfoAckBody
import com.cylerix.android.keepdrop.socket.model.body.SocketSlienceGetInfoAckBodyItem
import com.cylerix.android.keepdrop.socket.model.header.SocketFileBodyHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketHeadCommon
import com.cylerix.android.keepdrop.socket.model.header.SocketSlienceGetInfoAckHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketSlienceGetInfoHeader
import com.cylerix.android.keepdrop.thread.ThreadPoolManager
import com.cylerix.android.keepdrop.util.ByteUtil
import com.cylerix.android.keepdrop.util.FileUtils
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.ShareFileUtil
import java.io.File
import java.io.FileInputStream

object SocketSilenceTransferApi {
    val TAG = this::class.java.name

    /**
     * Files offered by the last silentTransfer call; they are matched by id against the receiver's
     * ack.
     */
    private var readyToSendDatas = ArrayList<SilenceTransferItem>()
    /**
     * Channel of the last incoming info request. Both channels start at 0, so until they are set,
     * traffic on channel 0 passes these checks.
     */
    private var receiveChannel = 0
    /**
     * Channel opened by silentTransfer; acks arriving on any other channel are ignored.
     */
    private var sendChannel = 0
    //split send datas
    private var sendingDatas = ArrayList<SilenceTransferItem>()


    /**
     * Source of the items the receiver reports in its ack; setReceiveData replaces it.
     */
    private var silentData = SilentData()
    private var silenceReceiveListener: SilenceReceiveListener? = null

    /**
     * Registering here attaches the listener once, on first access to the object, before either
     * side's methods run.
     */
    init {
        initListener()
    }

    fun initListener() {
        val onReceiveDataListener = object : OnReceiveDataListener {
            override fun onReceiveFileData(
                channel: Int,
                headMap: HashMap<String, Any>,
                headLength: Int,
                pkgData: ByteArray
            ) {
                // File data is written only when it arrives on the channel that sent the last info
                // request. The file bytes start after the 4-byte length field and the head.
                if (channel == receiveChannel) {
                    LogUtil.i(TAG, "receive silence body")
                    // 4 bytes of body length precede the head
                    handleReceiveBody(headMap, headLength + 4, pkgData);
                }
            }

            override fun onReceiveData(
                channel: Int,
                socketHeadCommon: SocketHeadCommon,
                head: String,
                bodyByteData: ByteArray
            ) {
                when (socketHeadCommon.cmdType) {
                    23 -> {
                        LogUtil.i(TAG, "receive silence")
                        // Remembered so onReceiveFileData knows which channel's file packets to
                        // save.
                        receiveChannel = channel
                        sendGetSlienceInfoAck(channel);
                    }
                    24 -> {
                        if(channel == sendChannel) {
                            val body = String(bodyByteData)
                            LogUtil.i(TAG, "receive silence ack, body为$body")
                            val slienceInfoAckBody =
                                JsonUtil.pareModel(SocketSlienceGetInfoAckBody::class.java, body)
                            // Every ack item is compared with every offered item. A pair is kept
                            // when the ids match, the item is not installed and the receiver holds
                            // fewer bytes than the local file. For example, 100000 of 1300000
                            // bytes resumes sending at byte 100000; an equal or larger count drops
                            // the item.
                            for (info in slienceInfoAckBody.items) {
                                for (data in readyToSendDatas) {
                                    if (info.id == data.id &&
                                        !info.isInstalled &&
                                        info.receivedLength < File(data.filePath).length()
                                    ) {
                                        // sendingDatas is reset only in silentTransfer, so entries
                                        // from several acks add up until the next transfer.
                                        sendingDatas.add(
                                            SilenceTransferItem().apply {
                                                this.id = info.id
                                                this.fileName = data.fileName
                                                this.filePath = data.filePath
                                                this.fileOffset = info.receivedLength
                                            })
                                    }
                                }
                            }
                            LogUtil.i(TAG, "send文件,数据为:${JsonUtil.toJson(sendingDatas)}")
                            // Sending runs on the socket send pool, off the receive callback.
                            ThreadPoolManager.pushSocketSendRunable(Runnable {
                                sendFileBody(channel)
                            })
                        }
                    }
                }
            }
        }
        SocketManager.addReceiveListener(onReceiveDataListener)
    }

    //发送者调用
    fun silentTransfer(
        ip: String,
        port: Int,
        config: SilenceTransferConfig
    ) {
        LogUtil.i(TAG, "传输,config的值为:${JsonUtil.toJson(config)}")
        // A new list is taken from config.items, and sendingDatas is emptied so the coming ack
        // starts from nothing.
        readyToSendDatas = ArrayList(config.items);
        sendingDatas = ArrayList();

        // The returned channel both filters incoming acks and carries the request.
        var channel = SocketConnectApi.connectDeviceSocket(ip, port);
        sendChannel = channel
        sendGetSilenceInfo(channel);
    }

    //接收方调用
    fun setReceiveData(listener: SilenceReceiveListener?, silentData: SilentData) {
        LogUtil.i(TAG, "接收方添加数据:${JsonUtil.toJson(silentData)}")
        // This must be set before the sender's request arrives, because the ack is built from
        // silentData at that moment.
        this.silentData = silentData
        this.silenceReceiveListener = listener
    }

    /**
     * Sends a head-only packet with no body.
     */
    private fun sendGetSilenceInfo(channel: Int) {
        LogUtil.i(TAG, "sendGetSilenceInfo")
        var getInfoSocketHead = SocketSlienceGetInfoHeader();
        val pkgHeaderAndHeadBufferArray =
            BytePacket.returnPkgHeaderAndHeadBufferArray(JsonUtil.toJson(getInfoSocketHead))
        SocketManager.sendPacket(channel, pkgHeaderAndHeadBufferArray)
    }

    /**
     * Replies with one ack item per silentData entry. The JSON body follows the head, and the
     * head's bodyLength holds the body's byte count.
     */
    fun sendGetSlienceInfoAck(channel: Int) {
        LogUtil.i(TAG, "sendGetSlienceInfoAck")
        var header = SocketSlienceGetInfoAckHeader()
        var body = SocketSlienceGetInfoAckBody()
        for (socketSlienceGetInfo in silentData.items) {
            body.items.add(SocketSlienceGetInfoAckBodyItem().apply {
                this.id = socketSlienceGetInfo.id
                this.receivedLength = socketSlienceGetInfo.receivedLength
                this.isInstalled = socketSlienceGetInfo.isInstalled
            })
        }
        val bodyByteArray = JsonUtil.toJson(body).toByteArray()
        header.bodyLength = bodyByteArray.size.toLong()
        val pkgHeaderAndHeadBufferArray =
            BytePacket.returnPkgHeaderAndHeadBufferArray(JsonUtil.toJson(header))
        SocketManager.sendPacket(
            channel, ByteUtil.comBineByteArray(pkgHeaderAndHeadBufferArray, bodyByteArray)
        )
    }

    /**
     * For each item, sends whole 512000-byte chunks and then one final packet flagged end.
     * Example: a 1300000-byte file at offset 100000 gives (1300000−100000)/512000 = 2 full chunks
     * (1024000 bytes), then a last packet of 176000 bytes. If the remainder divides exactly, the
     * last packet carries 0 bytes but still marks the end.
     */
    fun sendFileBody(channel: Int) {
        for (item in sendingDatas) {
            LogUtil.i(TAG, "sendFileBody,开始单个文件的传输")
            val file = File(item.filePath)
            val header = SocketFileBodyHeader().apply {
                this.end = false
                this.fileId = item.id
                this.fileName = item.fileName
            }
            val byteArray = ByteArray(512000)
            val length =
                (file.length() - item.fileOffset) / 512000L
            val fileInputStream = FileInputStream(file);
            try {
            LogUtil.e(TAG, "sendFileBody,跳过字节数${item.fileOffset}")
            // Skipping to the receiver's reported length makes sending resume where its .tmp file
            // stops.
            fileInputStream.skip(item.fileOffset)

            header.bodyLength = 512000L
            // The head is built once and reused for every full chunk, since end and bodyLength
            // stay the same for all of them.
            val headByteArray =
                BytePacket.returnPkgHeaderAndHeadBufferArray(JsonUtil.toJson(header))
            LogUtil.i(TAG, "文件传输,head size : ${headByteArray.size}")
            for (l in 1 until length + 1) {
                LogUtil.i(TAG, "文件传输,第${l}块")
                val read = fileInputStream.read(byteArray)
                val sendByteArray = ByteArray(headByteArray.size + read)
                headByteArray.copyInto(sendByteArray)
                byteArray.copyInto(sendByteArray, headByteArray.size)
                SocketManager.sendPacket(channel, sendByteArray);
            }
            // send the last part
            val lastBodyArray = ByteArray(512000)
            // coerceAtLeast(0) turns the -1 returned at end of stream into an empty last body.
            val len = fileInputStream.read(lastBodyArray).coerceAtLeast(0)
            val byteArrayPart = lastBodyArray.sliceArray(0 until len)
            LogUtil.i(TAG, "最后一块，长度为:$len")

            // The same header object is switched to end with the real remaining length, so the
            // receiver can finish the file.
            header.end = true
            header.bodyLength = len.toLong()

            val lastHeadByteArray =
                BytePacket.returnPkgHeaderAndHeadBufferArray(JsonUtil.toJson(header))
            val lastSendByteArray = ByteArray(lastHeadByteArray.size + len)
            lastHeadByteArray.copyInto(lastSendByteArray)
            byteArrayPart.copyInto(lastSendByteArray, lastHeadByteArray.size)
            SocketManager.sendPacket(channel, lastSendByteArray);
            } finally {
                // The stream is closed even if a read or send throws.
                fileInputStream.close()
            }
        }
    }

    fun handleReceiveBody(
        headMap: HashMap<String, Any>,
        notFileLength: Int,
        pkgByteData: ByteArray
    ) {
        // These casts throw if a key is missing or holds another type, ending the call before
        // anything is written.
        val bodyLength = headMap["body_length"] as Int
        val endValue = headMap["end"] as Boolean
        val fileName = headMap["file_name"] as String
        val fileId = headMap["file_id"] as String
        // Data goes to a .tmp name first; the final name is used only when the end packet arrives.
        val filePath = PathConstants.SAVE_SILENCE_PATH + fileName + ".tmp"
        // Both the temporary path and the final path must resolve inside the save folder. A name
        // such as "../x" resolves outside it, so the packet is dropped.
        if (!isInsideSaveFolder(filePath) ||
            !isInsideSaveFolder(PathConstants.SAVE_SILENCE_PATH + fileName)
        ) {
            LogUtil.e(TAG, "handleReceiveBody,invalid file name:$fileName")
            return
        }
        // A zero-length body, such as the end packet after an exact number of chunks, writes
        // nothing.
        if (bodyLength != 0) {
            // Only the bytes after the length field and head, that is pkgByteData from
            // notFileLength on, are passed for saving.
            ShareFileUtil.saveFile(pkgByteData, filePath, true, notFileLength, pkgByteData.size - notFileLength)
        }

        // On the end packet, rename is called with the bare file name, the .tmp path is deleted
        // and the listener receives the id.
        if (endValue) {
            LogUtil.e(TAG, "重命名:$filePath to $fileName")
            FileUtils.rename(filePath, fileName);
            FileUtils.delete(filePath);
            LogUtil.e(TAG, "handleReceiveBody,回调onComplete,$fileId")
            silenceReceiveListener?.onComplete(fileId)
        }
    }

    private fun isInsideSaveFolder(path: String): Boolean {
        val base = File(PathConstants.SAVE_SILENCE_PATH).canonicalPath
        val target = File(path).canonicalPath
        // Adding the separator rejects the base folder itself and any sibling folder whose name
        // starts with the same text.
        return target.startsWith(base + File.separator)
    }
}
