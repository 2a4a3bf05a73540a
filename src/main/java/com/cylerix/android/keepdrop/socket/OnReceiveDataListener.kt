/*
 * Receives decoded socket traffic from OnSocketCallBack on a socket-receive worker thread.
 * onReceiveData gets parsed packets, onReceiveFileData gets TYPE_BODY packets and onUdp gets raw
 * UDP payloads. The last two only log by default.
 */
package com.cylerix.android.keepdrop.socket

import com.cylerix.android.keepdrop.socket.model.header.SocketHeadCommon
import com.cylerix.android.keepdrop.util.LogUtil

interface OnReceiveDataListener {
    fun onReceiveData(
        channel:Int,
        socketHeadCommon: SocketHeadCommon,
        headByte: String,
        bodyByteData: ByteArray)

    fun onReceiveFileData(channel:Int,headMap:HashMap<String,Any>
                          ,headLegth:Int, pkgData: ByteArray) {
        LogUtil.i("","")
    }

    fun onUdp(bodyData : ByteArray){
        LogUtil.i("iggsocket","收到的udp数据为:"+String(bodyData))
    }
}
