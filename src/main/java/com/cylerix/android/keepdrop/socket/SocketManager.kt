/*
 * Wraps a native socket library, which is loaded when the object initializes. It exposes JNI calls
 * for connecting, sending, listening and multicast, and holds listener lists for received data and
 * socket status. initSDK prepares a log directory, starts the native library with that path, then
 * initializes the business API objects. joinMulticast picks the mask and broadcast values from the
 * access point state before handing off to native code.
 */
package com.cylerix.android.keepdrop.socket

import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.manager.WifiInfoManager
import com.cylerix.android.keepdrop.socket.basic.SocketAuthApi
import com.cylerix.android.keepdrop.socket.business.SocketAvatarApi
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.socket.business.SocketFileTransferApi
import com.cylerix.android.keepdrop.socket.business.SocketMessageApi
import com.cylerix.android.keepdrop.socket.business.SocketShareGetFileApi
import com.cylerix.android.keepdrop.socket.business.SocketShareGetInfoApi
import com.cylerix.android.keepdrop.socket.business.SocketSilenceTransferApi
import com.cylerix.android.keepdrop.socket.business.SocketThumbnailApi
import com.cylerix.android.keepdrop.socket.business.SocketTransferGroupControllApi
import com.cylerix.android.keepdrop.util.LogUtil

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

object SocketManager {
    const val TAG = "iggsocket"
    const val TAG_BROADCAST = "Multicast"
    const val LISTEN_PORT = 8222

    /**
     * Copy-on-write lists let listeners be added or removed while another thread iterates them,
     * and iteration sees a snapshot. add does not check for duplicates, so a listener added twice
     * stays in the list after one remove.
     */
    var onReceiveListenerList = CopyOnWriteArrayList<OnReceiveDataListener>()
    var onSocketStatusLitenerList = CopyOnWriteArrayList<OnSocketStatusLitener>()

    /**
     * Runs on first access to SocketManager, so the library named by TAG is loaded before any
     * external function below can be called through this object.
     */
    init {
        System.loadLibrary(TAG)//加载so库

    }

    fun initSDK() {
        val file = File(PathConstants.SOCKET_LOG_PAGH)
        // mkdirs also creates missing parent folders. Its result is only logged, and native init
        // proceeds even if it returned false.
        if (!file.exists()) {
            val mkdirs = file.mkdirs()
            LogUtil.i(TAG, "initSDK，新建的结果为" + mkdirs)
        }
        // Native init happens after the directory step and before the API objects below are
        // touched.
        initSDK(PathConstants.SOCKET_LOG_PAGH)//初始化 c c++ 库
        // Referencing each API object forces its initialization
        SocketAuthApi//鉴权
        SocketAvatarApi//头像
        SocketConnectApi//连接
        SocketFileTransferApi//文件传输
        SocketShareGetFileApi//文件分享
        SocketShareGetInfoApi//文件Shareid
        SocketThumbnailApi//缩略图
        SocketTransferGroupControllApi//文件分组
        SocketSilenceTransferApi//文件静默
        SocketMessageApi

    }

    fun addReceiveListener(onReceiveDataListener: OnReceiveDataListener) {
        onReceiveListenerList.add(onReceiveDataListener)
    }

    fun removeReceiveListener(onReceiveDataListener: OnReceiveDataListener) {
        onReceiveListenerList.remove(onReceiveDataListener)
    }

    fun addSocketStatusListener(onSocketStatusLitener: OnSocketStatusLitener) {
        onSocketStatusLitenerList.add(onSocketStatusLitener)
    }

    fun removeSocketStatusListener(onSocketStatusLitener: OnSocketStatusLitener) {
        onSocketStatusLitenerList.remove(onSocketStatusLitener)
    }

    /**
     * Unlike removeSocketStatusListener, this clears every status listener at once; receive
     * listeners are kept.
     */
    fun removeSocketStatusAll() {
        onSocketStatusLitenerList.clear()
    }

    /**
     * 连接
     * */
    fun connect(localIp: String, ip: String, port: Int): Int {
        // Passes straight through to the native call and returns its int result unchanged.
        return connectNative(localIp, ip, port)
    }

    /**
     * 发送消息
     * */
    fun sendPacket(channel: Int, byteArray: ByteArray) {
        // Delegates to the native send, so no result or error comes back to the caller.
        sendPacketNative(channel, byteArray)
    }

    /**
     * 关闭channel
     * */
    external fun close(channel: Int)

    /**
     * 网络改变
     * */
    external fun netWorkChange()

    /**
     * 禁止监听
     * */
    external fun disableListen()

    /**
     * 打开监听
     * */
    external fun enableListen()

    /**
     *开启监听
     * */
    external fun listen(port: Int)

    /**
     * 初始化 c c++库，并设置日志文件
     * */
    private external fun initSDK(logPath: String)

    /**
     * 连接到特定的ip和端口
     * */
    external fun connectNative(localIp: String, ip: String, port: Int): Int

    /**
     * 发送数据
     * */
    external fun sendPacketNative(channel: Int, byteArray: ByteArray)


    /**
     * 加入特定多播组
     * */
    external fun joinMulticastNative(byteArray: ByteArray, ip: String, mask: String, multicast: String)

    /**
     *退出多播组
     * */
    external fun exitMulticast(byteArray: ByteArray)

    /**
     * 更新组播信息
     * */
    external fun updateMulticast(byteArray: ByteArray)

    /**
     * 给特定地址发送组播消息
     * */
    external fun sendUdp(ipArrayLength: Int, ipArray: Array<String>, byteArray: ByteArray)

    /**
     * 加入特定多播组
     * 开启热点时使用热点网段的掩码和广播地址
     * */
    fun joinMulticast(byteArray: ByteArray, ip: String) {
        // The fixed hotspot mask and broadcast address are used only when the access point is on,
        // whatever ip is passed. Otherwise both go to native code as empty strings.
        var mask = ""
        var multicast = ""
        if (WifiInfoManager.isApEnabled()) {
            mask = "255.255.255.0"
            multicast = "192.168.43.255"
        }
        joinMulticastNative(byteArray, ip, mask, multicast)
    }
}
