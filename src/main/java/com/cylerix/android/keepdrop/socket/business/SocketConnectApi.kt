/*
 * Holds this device's side of peer discovery and of the transfer group in one shared singleton. It
 * builds and updates this device's multicast announcement, opens TCP channels to peers, runs the
 * file-connection handshake and keeps the current group's member list. Incoming UDP keep-alives
 * record when each device was last seen. Two timers started by startHearbeat send keep-alives to
 * the other members and drop members that stay silent and also fail a TCP probe, then notify the
 * connect-status listeners. Call joinMulticast before updateMulticast,
 * updateMulticastWithNetChange or getSelfDevice, because those reuse selfBroadcastData.
 */
package com.cylerix.android.keepdrop.socket.business

import android.content.Context
import android.text.TextUtils
import com.cylerix.android.keepdrop.constant.Constants
import com.cylerix.android.keepdrop.data.socket.SocketBroadcast
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.manager.ShareInfoManager
import com.cylerix.android.keepdrop.manager.WifiInfoManager
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.socket.OnReceiveDataListener
import com.cylerix.android.keepdrop.socket.OnSocketStatusLitener
import com.cylerix.android.keepdrop.socket.SocketManager
import com.cylerix.android.keepdrop.socket.basic.SocketAuthApi
import com.cylerix.android.keepdrop.socket.model.TransferGroup
import com.cylerix.android.keepdrop.socket.model.body.SocketFileAuthBody
import com.cylerix.android.keepdrop.socket.model.body.SocketTransferGroupUpdateBody
import com.cylerix.android.keepdrop.socket.model.body.SocketTransferGroupUpdateBodyItem
import com.cylerix.android.keepdrop.socket.model.header.SocketFileAuthAckHeader
import com.cylerix.android.keepdrop.socket.model.header.SocketHeadCommon
import com.cylerix.android.keepdrop.socket.udp.KeepAlivePkg
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

object SocketConnectApi {
    val TAG = SocketConnectApi::class.java.name
    val TAG_MEMBER = "ConnectMember"
    val TAG_UDP = "UDP_NICE"
    /**
     * Replaced on each startHearbeat call after the old timer is cancelled, so restarting the
     * heartbeat does not leave the previous sender running.
     */
    var udpSendTimer: Timer? = null
    var udpCheckTimer: Timer? = null

    /**
     * Copy-on-write, so the timer thread can take a snapshot of the listeners while other threads
     * add or remove them.
     */
    private var onConnectStatusLitenerList = CopyOnWriteArrayList<OnConnectStatusLitener>()
    /**
     * Announcements seen from other devices. getWifiAvaliableOtherDevices filters this list, and
     * confirmConnect searches it by uuid when the auth data is empty.
     */
    @Volatile
    var broadcastDataList = CopyOnWriteArrayList<SocketBroadcast>()
    /**
     * The last announcement built by joinMulticast. Its role is copied into getSelfDevice and so
     * decides which devices are visible.
     */
    var selfBroadcastData = SocketBroadcast()
    var currentTransferGroup = TransferGroup()
    /**
     * Channel ids opened here. closeAllChannel closes every id in this set and then empties it.
     */
    var channelSet = CopyOnWriteArraySet<Int>()
    /**
     * Maps a device id to the millisecond time of its last UDP packet. It is a plain HashMap, so
     * every access in this object is wrapped in synchronized on the map, because the receive
     * callback and the check timer both touch it.
     */
    var offlineTsMap = HashMap<String,Long>()
    val TIMESTAMP_INTERVAL_UDP_SEND = 3000L
    val TIMESTAMP_INTERVAL_UDP_CHECK = 3000L
    /**
     * With the check running every 3000 ms and a strict "greater than" test, a silent device is
     * noticed between 10 and 13 seconds after its last packet.
     */
    val TIMESTAMP_INTERVAL_UDP_OFFLINE = 10000L

    init {
        // Runs once, on first access to this object. From then on every UDP packet counts as a
        // keep-alive, whatever state the group is in.
        SocketManager.addReceiveListener(object : OnReceiveDataListener {
            override fun onUdp(bodyData: ByteArray) {
                var json = String(bodyData,Charsets.UTF_8)
                LogUtil.i(TAG_UDP,"收到的udp数据为:${json}")
                var udpPkg = JsonUtil.pareModel(KeepAlivePkg::class.java,json)
                // The key is the packet's deviceId. The check timer looks members up by uuid, so
                // only a packet whose deviceId equals a member's uuid keeps that member alive.
                synchronized(offlineTsMap) { offlineTsMap[udpPkg.deviceId] = System.currentTimeMillis() }
            }

            override fun onReceiveData(channel: Int, socketHeadCommon: SocketHeadCommon, head: String, bodyByteData: ByteArray) {

            }

        })
    }

    fun addConnectStatusLitener(onConnectStatusLitener: OnConnectStatusLitener) {
        onConnectStatusLitenerList.add(onConnectStatusLitener)
    }

    fun removeConnectStatusLitener(onConnectStatusLitener: OnConnectStatusLitener) {
        onConnectStatusLitenerList.remove(onConnectStatusLitener)
    }

    /**
     * Starts two timers that both fire immediately and then every 3000 ms. One sends a keep-alive
     * to every other member; the other drops members that have gone quiet.
     */
    fun startHearbeat() {
        udpSendTimer?.cancel()
        udpSendTimer = Timer()
        udpSendTimer?.schedule(object :TimerTask(){
            override fun run() {
                var destAddrList = arrayListOf<String>()
                // Destinations are rebuilt on every tick, so a member added or removed takes
                // effect on the next send.
                getTransferGroupMembersNotSelf().forEach {
                    destAddrList.add(it.ip)
                }
                var pkg = KeepAlivePkg()
                var json = JsonUtil.toJson(pkg)
                LogUtil.i(TAG_UDP,"发送UDP,${destAddrList},数据为${json}")
                SocketManager.sendUdp(destAddrList.size, destAddrList.toTypedArray(), json.toByteArray(Charsets.UTF_8))
            }

        },0,TIMESTAMP_INTERVAL_UDP_SEND)

        udpCheckTimer?.cancel()
        udpCheckTimer = Timer()
        udpCheckTimer?.schedule(object :TimerTask(){
            override fun run() {
                LogUtil.i(TAG_UDP,"检查掉线")
                //检查超时，回调
                //处理掉线
                var lostConnect = arrayListOf<String>()
                getTransferGroupMembersNotSelf().forEach {
                    // The lookup is done under the same lock the UDP callback uses to write.
                    var lastTs = synchronized(offlineTsMap) { offlineTsMap[it.uuid] }
                    //只有出现过才算
                    if (lastTs != null) {
                        var currentTs = System.currentTimeMillis()
                        // Example: last seen at 1000 and checked at 12000 gives 11000 > 10000, so
                        // the member is probed. Checked at 11000 instead, 10000 is not greater, so
                        // it waits for the next tick.
                        if (currentTs - lastTs > TIMESTAMP_INTERVAL_UDP_OFFLINE) {
                            //还得看看是不是TCP也连接不上
                            var channel = connectDeviceSocket(it.ip,it.port)
                            if (channel == 0) {
                                LogUtil.e(TAG_UDP,"TCP保底连接失败")
                                lostConnect.add(it.uuid!!)
                            } else {
                                //添加时间戳
                                synchronized(offlineTsMap) { offlineTsMap[it.uuid] = System.currentTimeMillis() }
                                SocketManager.close(channel)
                                LogUtil.w(TAG_UDP,"TCP保底连接成功")
                            }
                        }
                    }

                }
                //回调
                var onConnectSet = ArrayList<OnConnectStatusLitener>(onConnectStatusLitenerList)
                for(device in lostConnect) {
                    // Members are removed before the listeners are called, so a listener sees the
                    // group without the lost devices.
                    removeMemberData(device)
                }
                for(i in onConnectSet) {
                    for(device in lostConnect) {
                        LogUtil.i(TAG_UDP,"回调掉线,${device}")
                        // Each listener gets one call for each lost device.
                        i.onDisConnected(device)
                    }
                }
            }

        },0,TIMESTAMP_INTERVAL_UDP_CHECK)
    }

    /**
     * Only cancels the timers. The fields keep the cancelled timers until startHearbeat replaces
     * them.
     */
    fun stopHearbeat() {
        udpSendTimer?.cancel()
        udpCheckTimer?.cancel()
    }



    /**
     * Adds a member that stands for the user's PC, using the PC transfer id. Only its name (the
     * stored user name plus "'s PC") and its uuid are filled in.
     */
    fun initTransferGroupPCData() {
        var pcBroadcastData = SocketBroadcast()
        pcBroadcastData.name = SPHelper.getInstance().getString("user_name", Constants.DEFAULT_NAME) +
                "'s PC"
        pcBroadcastData.uuid = IdManager.getTranferIdPC()
        currentTransferGroup.addMember(pcBroadcastData)
    }

    fun connectDeviceSocket(ip: String, port: Int): Int {
        //创建连接
        var localIp = WifiInfoManager.getIp()
        var channelId = SocketManager.connect(localIp, ip, port)
        channelSet.add(channelId)
        return channelId
    }

    /**
     * 连接设备并发送认证包，结果通过监听器回调
     */

    fun connectDeviceFile(context: Context, ip: String, port: Int, onConnectDeviceFileListener: OnConnectDeviceFileListener) {
        LogUtil.i(TAG, "connectDeviceFile调用")
        var localIp = WifiInfoManager.getIp()
        // An all-zero local address means there is no usable network, so the connection fails
        // before any socket is opened.
        if (localIp == "0.0.0.0") {
            LogUtil.e(TAG, "localIp全0,回调Socket连接失败")
            onConnectDeviceFileListener.onConnectFail(OnConnectDeviceFileListener.FAIL_REASON_SOCKET)
            return
        }
        //创建连接
        var connect = SocketManager.connect(localIp, ip, port)


        // On failure the channel is not recorded and no listeners are registered.
        if (connect == 0) {//连接失败
            LogUtil.e(TAG, "回调Socket连接失败")
            onConnectDeviceFileListener.onConnectFail(OnConnectDeviceFileListener.FAIL_REASON_SOCKET)

            return
        }

        channelSet.add(connect)

        //监听结果回调
        val receiveListener = object : OnReceiveDataListener {
            override fun onReceiveData(receiveChannel: Int, socketHeadCommon: SocketHeadCommon, head: String, bodyByteData: ByteArray) {
                LogUtil.i(TAG, "connectDeviceFile,收到包" + head)
                // The receive listener is global, so packets from other channels are ignored here.
                if (connect == receiveChannel) {
                    //判断结果
                    if (socketHeadCommon.cmdType == 10) {
                        var ackHeader = JsonUtil.pareModel(SocketFileAuthAckHeader::class.java, head)
                        // The !! throws if the header cannot be parsed into
                        // SocketFileAuthAckHeader.
                        if (ackHeader!!.agree == SocketFileAuthAckHeader.AGREE_OK) {
                            LogUtil.i(TAG, "connectDeviceFile,回调连接Success")
                            onConnectDeviceFileListener.onConnectSuccess()
                        } else {
                            LogUtil.i(TAG, "connectDeviceFile,回调连接Failure")
                            onConnectDeviceFileListener.onConnectFail(OnConnectDeviceFileListener.FAIL_REASON_REJECT)
                        }
                        // The listener removes itself once a reply is handled, so the caller's
                        // listener is called at most once through this path.
                        SocketManager.removeReceiveListener(this)
                    } else {
                        LogUtil.e(TAG, "auth_ack,channel为" + connect + ",receiveChannel为" + receiveChannel)
                    }
                }

            }

        }
        // The listener is registered before sendAuth, so a fast reply cannot arrive before
        // anything is listening for it.
        SocketManager.addReceiveListener(receiveListener)

        // This drops every socket-status listener registered with SocketManager, including other
        // callers' listeners, so only this handshake's error handler remains.
        SocketManager.removeSocketStatusAll()
        SocketManager.addSocketStatusListener(object : OnSocketStatusLitener {
            override fun onChannelError(channelId: Int, errorNo: Int) {
                // On an error for this channel, both listeners are removed and the caller gets
                // FAIL_REASON_HOTPOT_ERROR. After a successful ack this status listener stays
                // registered until the next removeSocketStatusAll.
                if (channelId == connect) {
                    SocketManager.removeSocketStatusListener(this)
                    SocketManager.removeReceiveListener(receiveListener)
                    onConnectDeviceFileListener.onConnectFail(OnConnectDeviceFileListener.FAIL_REASON_HOTPOT_ERROR)
                }
            }

            override fun onDisConnected(channel: Int) {
            }

            override fun onConnected(channel: Int) {
            }
        })

        //发送认证包
        var fileAuthBody = SocketFileAuthBody()
        fileAuthBody.ip = WifiInfoManager.getIp()
        fileAuthBody.port = SocketManager.LISTEN_PORT
        fileAuthBody.name = SPHelper.getInstance().getString("user_name", Constants.DEFAULT_NAME)
        fileAuthBody.uuid = IdManager.getTranferId()
        fileAuthBody.shareNum = ShareInfoManager.getShareFileNum()
        SocketAuthApi.sendAuth(connect, fileAuthBody)
    }

    /**
     * Closes channels first, then empties the discovery list and the message data held by
     * SocketMessageApi.
     */
    fun clearAllData() {
        //关闭连接
        closeAllChannel()
        //清理数据
        clearBroadcastData()
        SocketMessageApi.clearData()
    }

    fun clearBroadcastData() {
        broadcastDataList.clear()
    }

    private fun closeAllChannel() {
        LogUtil.i(TAG, "关闭所有channel:" + channelSet)
        for (channelId in channelSet) {
            SocketManager.close(channelId)
        }
        channelSet.clear()
    }

    /**
     * 给接收方调用，收到连接请求后回调
     */
    fun notifyAuthRequest(channel: Int, authBody: String, deviceId: String) {
        LogUtil.i(TAG, "回调onReceiveConnectRequest,channel为" + channel)
        var onConsumeSet = ArrayList<OnConnectStatusLitener>(onConnectStatusLitenerList)
        //回调
        for (i in onConsumeSet) {
            i.onReceiveConnectRequest(channel, authBody, deviceId)
        }
    }

    /**
     * If agree is true, adds this device and the requester to the group and sends the new member
     * list to the others. The ack with the agree flag is sent whether or not agree is true, and
     * after the sync.
     */
    fun confirmConnect(channel: Int, authData: String, deviceId: String, agree: Boolean) {
        LogUtil.i(TAG, "confirmConnect调用,channel为" + channel + ",authData为" + authData)
        if (agree) {
            currentTransferGroup.addMember(getSelfDevice())
            // With no auth data, the requester is looked up in broadcastDataList by deviceId.
            // Every matching entry is added, and if nothing matches, only this device joins.
            if (TextUtils.isEmpty(authData)) {
                for (broadcast in broadcastDataList) {
                    if (broadcast.uuid == deviceId) {
                        currentTransferGroup?.addMember(broadcast)
                    }
                }

            } else {
                var json = authData
                // Otherwise the requester's own auth body, the same one built in
                // connectDeviceFile, becomes its member entry.
                var body = JsonUtil.pareModel(SocketFileAuthBody::class.java, json)
                currentTransferGroup?.addMember(body)
            }
            syncMembetToTransferGroup()
        }
        SocketAuthApi.sendAuthAck(channel, agree)
    }

    fun joinMulticast(context: Context,role: Int,inGroup: Boolean = false) {
        //如果0.0.0.0则不发送广播
        var ip = WifiInfoManager.getIp()
        if ("0.0.0.0" == ip) {
            LogUtil.e("Multicast", "发送的广播ip地址无效")
            return
        }
        var selfBroadcast = SocketBroadcast()
        selfBroadcast.ip = ip
        selfBroadcast.port = SocketManager.LISTEN_PORT
        selfBroadcast.name = SPHelper.getInstance().getString("user_name", Constants.DEFAULT_NAME)
        selfBroadcast.uuid = IdManager.getTranferId()
        selfBroadcast.shareNum = ShareInfoManager.getShareFileNum()
        selfBroadcast.role = role
        selfBroadcast.inGroup = inGroup
        var data = JsonUtil.toJson(selfBroadcast)
        LogUtil.i(TAG, "发送的广播为:${data}")
        LogUtil.i("Multicast", "发送的广播:${data}")
        // Stored so that later updates resend the same announcement with only the changed fields.
        selfBroadcastData = selfBroadcast
        SocketManager.joinMulticast(data.toByteArray(Charsets.UTF_8),ip)
    }

    /**
     * Keeps every stored field except the address, which is re-read. netWorkChange is called
     * before the updated announcement is sent.
     */
    fun updateMulticastWithNetChange(context:Context) {
        selfBroadcastData.ip = WifiInfoManager.getIp()
        var data = JsonUtil.toJson(selfBroadcastData)
        SocketManager.netWorkChange()
        LogUtil.i("Multicast", "netWorkChange,更新的广播:${data}")
        SocketManager.updateMulticast(data.toByteArray(Charsets.UTF_8))
    }

    /**
     * Only inGroup changes. The rest of the last joinMulticast announcement is resent as it was.
     */
    fun updateMulticast(context:Context,inGroup:Boolean) {
        selfBroadcastData.inGroup = inGroup
        var data = JsonUtil.toJson(selfBroadcastData)
        LogUtil.i("Multicast", "更新的广播:${data}")
        SocketManager.updateMulticast(data.toByteArray(Charsets.UTF_8))
    }

    /**
     * Builds a fresh announcement with end set to true. Role, shareNum and inGroup keep their
     * defaults, and selfBroadcastData is left as it was.
     */
    fun exitMulticast(context:Context) {
        var selfBroadcast = SocketBroadcast()
        selfBroadcast.ip = WifiInfoManager.getIp()
        selfBroadcast.port = SocketManager.LISTEN_PORT
        selfBroadcast.name = SPHelper.getInstance().getString("user_name", Constants.DEFAULT_NAME)
        selfBroadcast.uuid = IdManager.getTranferId()
        selfBroadcast.end = true
        var data = JsonUtil.toJson(selfBroadcast)
        LogUtil.e("Multicast", "退出广播,发送的广播:${data}")
        LogUtil.e(TAG, "退出广播，发送的广播为:${data}")
        SocketManager.exitMulticast(data.toByteArray(Charsets.UTF_8))
    }

    fun listen() {
        SocketManager.listen(SocketManager.LISTEN_PORT)
    }

    /**
     * Returns a new list and never null, despite the nullable type. A device is listed if it is
     * not this device, its role is visible from this device's role, and it is not in a group or
     * its role is 6.
     */
    fun getWifiAvaliableOtherDevices(): List<SocketBroadcast>? {
        var result = arrayListOf<SocketBroadcast>()
        var selfDevice = getSelfDevice()
        for (broadcast in broadcastDataList) {
            if(selfDevice.uuid == broadcast.uuid) {
                continue
            }
            // visibleMap is keyed by this device's role. A role with no entry gives null, and then
            // no device passes the check.
            var visibleRoles = SocketBroadcast.visibleMap[selfDevice.role]
            if (visibleRoles?.contains(broadcast.role) == true) {
                if (!broadcast.inGroup || broadcast.role == 6) {
                    result.add(broadcast!!)
                }
            }
        }
        return result
    }

    /**
     * Builds a new object on every call, from the current address, name, transfer id and share
     * count. Only the role comes from selfBroadcastData, and inGroup is left at its default.
     */
    fun getSelfDevice(): SocketBroadcast {
        //暂时不支持userId
        var selfBroadcast = SocketBroadcast()
        selfBroadcast.ip = WifiInfoManager.getIp()
        selfBroadcast.port = SocketManager.LISTEN_PORT
        selfBroadcast.name = SPHelper.getInstance().getString("user_name", Constants.DEFAULT_NAME)
        selfBroadcast.uuid = IdManager.getTranferId()
        selfBroadcast.shareNum = ShareInfoManager.getShareFileNum()
        selfBroadcast.role = selfBroadcastData.role
        return selfBroadcast
    }

    //可能包含自己
    fun getTransferGroupMembers(): List<SocketBroadcast> {
        LogUtil.i(TAG_MEMBER,"getTransferGroupMembers调用,传送门成员数量为" + currentTransferGroup.userList.size)
        var userList = currentTransferGroup.userList
        var resultList = ArrayList<SocketBroadcast>()
        for (item in userList) {
            resultList.add(item)
        }
        return resultList
    }

    fun getTransferGroupMembersNotSelf(): List<SocketBroadcast> {
        var userList = currentTransferGroup.userList
        var resultList = ArrayList<SocketBroadcast>()
        for (item in userList) {
            // This device is recognised only by its transfer id, read again for each member.
            if (item.uuid != IdManager.getTranferId()) {
                resultList.add(item)
            }
        }
        LogUtil.i(TAG_MEMBER,"getTransferGroupMembersNotSelf调用,除自己外数量为" + resultList.size + ",除自己外值为" + resultList)
        return resultList
    }

    /**
     * Exit messages are sent before the list is cleared, because the recipients are read from that
     * list.
     */
    fun exitTransferGroup() {
        //发包
        for (member in getTransferGroupMembersNotSelf()) {
            SocketTransferGroupControllApi.exitTransGroup(DeviceUserModel(member))
        }
        currentTransferGroup.id = ""
        //清除list
        currentTransferGroup.clear()
    }

    /**
     * Every other member receives the same body, which lists all members including this device.
     * Example: with members A (self), B and C, both B and C get a body with three items and the
     * current group id.
     */
    fun syncMembetToTransferGroup() {
        LogUtil.i(TAG,"syncMembetToTransferGroup调用")
        //组装发包数据
        var dest = getTransferGroupMembers()
        //除了自己
        var destList = getTransferGroupMembersNotSelf()

        //组装内容
        var itemList = ArrayList<SocketTransferGroupUpdateBodyItem>()
        for(broadcast in dest) {
            var body = SocketTransferGroupUpdateBodyItem()
            itemList.add(body)
            body.deviceId = broadcast.uuid
            body.userId   = broadcast.userId
            body.name     = broadcast.name
            body.shareNum = broadcast.shareNum
            body.ip       = broadcast.ip
            body.port     = broadcast.port
            body.role     = broadcast.role
        }
        var updateBody = SocketTransferGroupUpdateBody()
        updateBody.transferGroupId = currentTransferGroup.id
        updateBody.users = itemList
        for(member in destList) {
            SocketTransferGroupControllApi.updateTransGroupInfo(DeviceUserModel(member),updateBody)
        }
    }

    /**
     * Replaces the id and the whole member list with the received ones. Fields a body item does
     * not carry, such as inGroup, stay at their SocketBroadcast defaults.
     */
    fun updateTransgroupData(socketBody: SocketTransferGroupUpdateBody) {
        //更新组Id
        currentTransferGroup.id = socketBody.transferGroupId
        var userList = ArrayList<SocketBroadcast>()
        for (body in socketBody.users) {
            var socketBroadcast = SocketBroadcast()
            socketBroadcast.uuid =body.deviceId
            socketBroadcast.userId = body.userId
            socketBroadcast.name = body.name
            socketBroadcast.shareNum = body.shareNum
            socketBroadcast.ip = body.ip
            socketBroadcast.port = body.port
            socketBroadcast.role = body.role
            userList.add(socketBroadcast)
        }
        currentTransferGroup.userList = userList
        LogUtil.i(TAG,"updateTransgroupData调用,当前传送门信息为" + currentTransferGroup)
    }

    //删除成员，不管是自己删除还是别人
    fun removeMemberData(devicesId:String ) {
        var iterator = currentTransferGroup.userList.iterator()
        while(iterator.hasNext()) {
            var broadcast = iterator.next()
            if (broadcast.uuid == devicesId) {
                iterator.remove()
            }
        }

        LogUtil.i(TAG,"removeMemberData调用,当前传送门信息为" + currentTransferGroup)
    }

    /**
     * The loop does not stop at a match, so it returns the last entry with this uuid, or null if
     * there is none.
     */
    fun getTransferGroupMember(devicesId:String) : SocketBroadcast? {
        //查出来
        var target: SocketBroadcast? = null
        var iterator = currentTransferGroup.userList.iterator()
        while(iterator.hasNext()) {
            var broadcast = iterator.next()
            if (broadcast.uuid == devicesId) {
                target = broadcast
            }
        }
        return target
    }
}
