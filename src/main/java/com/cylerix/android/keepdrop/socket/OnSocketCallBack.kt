/*
 * Dispatches socket-layer events to the listener lists held in SocketManager and keeps
 * SocketConnectApi.broadcastDataList in step with multicast announcements. Status callbacks run
 * their listeners synchronously on the calling thread, while onReceive and onUdp first hand their
 * work to ThreadPoolManager. onReceive splits each packet into a 4-byte big-endian head length, a
 * UTF-8 JSON head and a body of body_length bytes, and it drops packets whose lengths do not fit.
 * Every loop walks an ArrayList copy, so entries added or removed during dispatch do not disturb
 * the iteration.
 */
package com.cylerix.android.keepdrop.socket

import android.util.JsonReader

import com.cylerix.android.keepdrop.data.socket.SocketBroadcast
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.socket.model.header.SocketHeadCommon
import com.cylerix.android.keepdrop.thread.ThreadPoolManager
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil

import java.io.ByteArrayInputStream
import java.io.InputStreamReader

class OnSocketCallBack {
    /*
       通道出错
    */
    fun onChannelError(channelId: Int, errorNo: Int) {
        // Iterating a copy lets a listener register or unregister itself from inside its callback
        // without a ConcurrentModificationException.
        for (litener in ArrayList(SocketManager.onSocketStatusLitenerList)) {
            litener.onChannelError(channelId, errorNo)
        }
    }

    /*
    用户断开连接
 */
    fun onDisConnected(channel: Int) {
        for (litener in ArrayList(SocketManager.onSocketStatusLitenerList)) {
            litener.onDisConnected(channel)
        }
    }

    /*
        用户已连接
     */
    fun onConnected(channel: Int) {
        for (litener in ArrayList(SocketManager.onSocketStatusLitenerList)) {
            litener.onConnected(channel)
        }
    }


    /*
    广播UDP数据包获取UDP回调数据
 */
    fun onMulticast(content: ByteArray) {
        var contentText : String ?= null
        try {
            // Decodes with the platform default charset.
            contentText = String(content)
        }catch (e : Exception){
            LogUtil.i("iggsocket","字符串解析有误")
            e.printStackTrace()
        }

        if (contentText != null){
            val currentModel = JsonUtil.pareModel(SocketBroadcast::class.java,contentText)
            // 是否是自己发出的广播（结果未被使用）
            val isMine = if (currentModel.uuid == IdManager.getTranferId())true else false
            var isFind = false
            // A model with end false is an announcement. It replaces the stored entry with the
            // same uuid, moving it to the end of the list, or it is appended when none matches.
            if (!currentModel.end){
                for (it in ArrayList(SocketConnectApi.broadcastDataList)){
                    if (it.uuid == currentModel.uuid){
                        isFind = true
                        SocketConnectApi.broadcastDataList.remove(it)
                        SocketConnectApi.broadcastDataList.add(currentModel)
                        break
                    }
                }
                if (!isFind){
                    //新增
                    LogUtil.i("iggsocket","onMulticast新增,currentModel为"+currentModel)
                    SocketConnectApi.broadcastDataList.add(currentModel)
                }
            }else{
                //删除
                for (it in ArrayList(SocketConnectApi.broadcastDataList)){
                    // There is no break here, so every entry with that uuid is removed.
                    if (it.uuid == currentModel.uuid){
                        LogUtil.i("iggsocket","onMulticast删除")
                        SocketConnectApi.broadcastDataList.remove(it)
                    }
                }
            }
        }

        LogUtil.i("Multicast",
            "Java,onMulticast:"+ contentText
                +",广播的数量为:"+ SocketConnectApi.broadcastDataList.size
                +",数据为:${JsonUtil.toJson(SocketConnectApi.broadcastDataList)}")
    }

    fun onUdp(content: ByteArray) {
        // The UDP payload goes to listeners unparsed.
        ThreadPoolManager.pushSocketReceiveRunable(Runnable {
            for (litener in ArrayList(SocketManager.onReceiveListenerList)) {
                litener?.onUdp(content)
            }
        })

    }

    fun onReceive(channel:Int,data: ByteArray) {
        ThreadPoolManager.pushSocketReceiveRunable(Runnable {
            LogUtil.i("iggsocket","channel:"+channel+",收到的字符串为:"+String(data))
            // Shorter data cannot hold the length prefix, and readInt32 would throw.
            if (data.size < 4) {
                LogUtil.i("iggsocket","数据长度不足,忽略")
                return@Runnable
            }
            val headLength = BytePacket.readInt32(data,0)
            LogUtil.i("iggsocket","headLength为:"+headLength)
            // The head must fit after the prefix: with 10 bytes of data, a headLength of 6 passes
            // and 7 is rejected.
            if (headLength < 0 || headLength > data.size - 4) {
                LogUtil.i("iggsocket","headLength超出范围,忽略")
                return@Runnable
            }
            val headJson1 = String(data,4,headLength,charset("UTF-8"))
            LogUtil.i("iggsocket","headJson1为:"+ headJson1)
            // Snapshot taken once and shared by both dispatch branches.
            val listeners = ArrayList(SocketManager.onReceiveListenerList)
            // A malformed head, or a field of the wrong type, throws from the reader and drops the
            // packet here.
            val map = try {
                parseTypeByReaderMap(headJson1.toByteArray(Charsets.UTF_8))
            } catch (e: Exception) {
                LogUtil.i("iggsocket","头部解析失败,忽略")
                return@Runnable
            }
            LogUtil.i("iggsocket","map解析,为:"+headJson1)
            // The map holds a boxed Int, so equality compares values. A head without cmd_type
            // yields null and falls through to the else branch.
            if (map["cmd_type"] == CmdType.TYPE_BODY){
                for (listener in listeners) {
                    // File-data listeners get the whole packet and headLength, so they locate the
                    // body themselves at offset 4 plus headLength.
                    listener?.onReceiveFileData(channel,map,headLength,data)
                }
            }else{
                val socketHead = parseTypeByReader(headJson1.toByteArray(Charsets.UTF_8))
                LogUtil.i("iggsocket","解析完毕")
                // With 20 bytes of data and a headLength of 6, bodyLength may be at most 10.
                if (socketHead.bodyLength < 0 || socketHead.bodyLength > data.size - 4 - headLength) {
                    LogUtil.i("iggsocket","bodyLength超出范围,忽略")
                    return@Runnable
                }
                // The range end is exclusive: for a headLength of 6 and a bodyLength of 10, this
                // copies bytes 10 through 19.
                val bodyByte = data.slice((4+headLength) until (4+headLength)+(socketHead.bodyLength)).toByteArray()
                for (listener in listeners) {
                    listener?.onReceiveData(channel,socketHead,headJson1,bodyByte)
                }
            }
        })
    }

    /**
     * Reads only six known keys, each with its expected type, and skips every other value. nextInt
     * or nextBoolean on a mismatched value throws to the caller.
     */
    private fun parseTypeByReaderMap(headByte : ByteArray) : HashMap<String,Any>{
        val mHashMap = hashMapOf<String,Any>()
        val jsonReader = JsonReader(InputStreamReader(ByteArrayInputStream(headByte)))
        jsonReader.beginObject()
        while (jsonReader.hasNext()) {
            val name = jsonReader.nextName()
            if ("body_length" == name) {
                mHashMap["body_length"] = jsonReader.nextInt()
            } else if ("cmd_type" == name) {
                mHashMap["cmd_type"] = jsonReader.nextInt()
            } else if ("from_device_id" == name) {
                mHashMap["from_device_id"] = jsonReader.nextString()
            } else if ("end" == name) {
                mHashMap["end"] = jsonReader.nextBoolean()
            } else if ("file_name" == name) {
                mHashMap["file_name"] = jsonReader.nextString()
            } else if ("file_id" == name) {
                mHashMap["file_id"] = jsonReader.nextString()
            } else {
                jsonReader.skipValue()
            }
        }
        return mHashMap
    }

    private fun parseTypeByReader(headByte : ByteArray) : SocketHeadCommon{
        return JsonUtil.pareModel(SocketHeadCommon::class.java,String(headByte))
    }
}
