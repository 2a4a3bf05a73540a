package com.cylerix.android.keepdrop.socket

import com.cylerix.android.keepdrop.data.socket.SocketBroadcast
import com.cylerix.android.keepdrop.home.Start
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.manager.WifiInfoManager
import com.cylerix.android.keepdrop.socket.business.OnConnectDeviceFileListener
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.socket.model.header.SocketHeadCommon
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest.Companion.PEER
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest.Companion.announce
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest.Companion.app
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest.Companion.onWifi
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest.Companion.peerAnswers
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest.Companion.run
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest.Companion.wifi
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

/**
 * The socket services phone-to-phone connect and transfer rest on (the facade, discovery/auth/group/heartbeat,
 * ids and addresses), with the other phone as a second use of the same code on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneSocketServicesTest {
    companion object {
        /**
         * Reads Start.server once for the class, only for its side effect of starting it.
         */
        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }
    }

    /**
     * Typed Any because it holds both kinds of SocketManager listener; tearDown sorts them by
     * type.
     */
    private val listeners = ArrayList<Any>()

    @Before
    fun setUp() = PhoneConnectSendTest.setUpHost()

    @After
    fun tearDown() {
        // Removed after each test so a listener from one test never records the next test's
        // traffic.
        listeners.forEach {
            if (it is OnReceiveDataListener) SocketManager.removeReceiveListener(it)
            if (it is OnSocketStatusLitener) SocketManager.removeSocketStatusListener(it)
        }
        // Also runs when a test failed between starting and stopping the heartbeat.
        SocketConnectApi.stopHearbeat()
        PhoneConnectSendTest.tearDownHost()
    }

    /**
     * The header bytes come from BytePacket and the body is appended unchanged, so a body longer
     * than body_length can be sent.
     */
    private fun frame(head: String, body: ByteArray) = BytePacket.returnPkgHeaderAndHeadBufferArray(head) + body

    @Test
    fun facadeConnectsCarriesFramesAndCloses() {
        val events = Collections.synchronizedList(ArrayList<String>())
        val got = Collections.synchronizedList(ArrayList<Pair<Int, String>>())
        val raw = Collections.synchronizedList(ArrayList<ByteArray>())
        SocketManager.addSocketStatusListener(object : OnSocketStatusLitener {
            override fun onChannelError(channelId: Int, errorNo: Int) { events.add("error $channelId") }
            override fun onDisConnected(channel: Int) { events.add("closed $channel") }
            override fun onConnected(channel: Int) { events.add("open $channel") }
        }.also { listeners.add(it) })
        SocketManager.addReceiveListener(object : OnReceiveDataListener {
            override fun onReceiveData(channel: Int, socketHeadCommon: SocketHeadCommon, headByte: String, bodyByteData: ByteArray) {
                if (socketHeadCommon.cmdType == 77) got.add(channel to socketHeadCommon.fromDeviceId + ":" + String(bodyByteData))
            }
            override fun onReceiveFileData(channel: Int, headMap: HashMap<String, Any>, headLegth: Int, pkgData: ByteArray) {
                if (headMap["file_id"] == "q1-file") raw.add(pkgData)
            }
        }.also { listeners.add(it) })
        // Nobody listening: no channel.
        val dead = ServerSocket(0).use { it.localPort }
        // The port came from a ServerSocket that is already closed, so nothing listens and connect
        // returns 0, meaning no channel.
        assertEquals(0, SocketManager.connect(WifiInfoManager.getIp(), "127.0.0.1", dead))
        val channel = SocketManager.connect(WifiInfoManager.getIp(), "127.0.0.1", 8222)
        assertTrue(channel > 0)
        // A framed packet: the listener side gets the parsed header and exactly body_length bytes.
        SocketManager.sendPacket(channel, frame("{\"cmd_type\":77,\"body_length\":5,\"from_device_id\":\"q1\"}", "hello+extra".toByteArray()))
        // Body packets (cmd_type 3) skip header parsing and arrive whole.
        val body = frame("{\"cmd_type\":3,\"body_length\":4,\"file_id\":\"q1-file\"}", byteArrayOf(1, 2, 3, 4))
        SocketManager.sendPacket(channel, body)
        assertTrue("received", run(10) { got.isNotEmpty() && raw.isNotEmpty() })
        // The receive callback reports the accepting side's channel, which differs from the one
        // connect returned.
        val accepted = got[0].first
        assertNotEquals(channel, accepted)
        assertEquals("q1:hello", got[0].second)
        // pkgData is the whole frame, header included, not just the 4 body bytes.
        assertArrayEquals(body, raw[0])
        SocketManager.close(channel)
        // Closing one end makes both channels report closed.
        assertTrue("both ends closed", run(10) { events.contains("closed $channel") && events.contains("closed $accepted") })
        assertTrue(events.contains("open $accepted"))
    }

    @Test
    fun discoveryShowsOnlyVisibleRolesAndDropsEnded() {
        SocketConnectApi.joinMulticast(app, SocketBroadcast.SINGLE_SENDER)
        fun others() = SocketConnectApi.getWifiAvaliableOtherDevices()!!.map { it.uuid }.sorted()
        // The announcements are repeated on every poll until all six ids, this phone's included,
        // appear in broadcastDataList.
        assertTrue("all heard", run(10) {
            announce("RCV0000001", 2); announce("GRPRCV0001", 6, inGroup = true); announce("RCVINGROUP", 2, inGroup = true)
            announce("OLDPHONE01", 3); announce("SENDER0001", 1)
            SocketConnectApi.broadcastDataList.map { it.uuid }.containsAll(listOf(IdManager.getTranferId(), "RCV0000001", "GRPRCV0001",
                "RCVINGROUP", "OLDPHONE01", "SENDER0001")) })
        // Self is never listed; a sender sees free receivers and group receivers.
        assertEquals(listOf("GRPRCV0001", "RCV0000001"), others())
        // An announcement with end set removes that device from the list.
        announce("RCV0000001", 2, end = true)
        assertTrue("ended one dropped", run(10) { others() == listOf("GRPRCV0001") })
    }

    @Test
    fun authAckGroupHeartbeatAndLeave() {
        val groupCmds = Collections.synchronizedList(ArrayList<String>())
        SocketManager.addReceiveListener(object : OnReceiveDataListener {
            override fun onReceiveData(channel: Int, socketHeadCommon: SocketHeadCommon, headByte: String, bodyByteData: ByteArray) {
                // Only commands 20 and 21 are recorded, each with the sender's id.
                if (socketHeadCommon.cmdType in 20..21) groupCmds.add("${socketHeadCommon.cmdType} ${socketHeadCommon.fromDeviceId}")
            }
        }.also { listeners.add(it) })
        // This phone asks; the other phone agrees, tells its members the group (cmd 20) and sends it
        // back with the answer (itself and this phone).
        val heard = peerAnswers(agree = true)
        val answer = AtomicInteger()
        // 1 means success, a failure stores the negated reason (reason 3 gives -3), and 0 means no
        // answer yet.
        SocketConnectApi.connectDeviceFile(app, "127.0.0.1", 8222, object : OnConnectDeviceFileListener {
            override fun onConnectSuccess() = answer.set(1)
            override fun onConnectFail(reason: Int) = answer.set(-reason)
        })
        assertTrue(run(10) { answer.get() != 0 })
        assertEquals(1, answer.get())
        assertEquals(IdManager.getTranferId(), heard[0])
        // The group holds this phone and PEER, so without self only PEER is left.
        assertTrue(run(5) { SocketConnectApi.getTransferGroupMembersNotSelf().map { it.uuid } == listOf(PEER) })
        assertEquals(2, SocketConnectApi.getTransferGroupMembers().size)
        // (sent from a pool thread: its header may carry either id of this one process)
        assertTrue(run(5) { groupCmds.any { it.startsWith("20 ") } })
        // Heartbeat: keep-alive datagrams to the members' addresses on UDP 8222.
        SocketConnectApi.offlineTsMap.remove(IdManager.getTranferId())
        SocketConnectApi.startHearbeat()
        assertTrue("keep-alive heard", run(10) { SocketConnectApi.offlineTsMap[IdManager.getTranferId()] != null })
        SocketConnectApi.stopHearbeat()
        // Leaving: the group is cleared here and the member is told (cmd 21, received on 127.0.0.1).
        SocketConnectApi.exitTransferGroup()
        // After leaving, the group id is the empty string and the member list is empty.
        assertEquals("", SocketConnectApi.currentTransferGroup.id)
        assertTrue(SocketConnectApi.getTransferGroupMembers().isEmpty())
        assertTrue("leave heard", run(5) { groupCmds.contains("21 ${IdManager.getTranferId()}") })
    }

    @Test
    fun idsAndAddresses() {
        val id = IdManager.getTranferId()
        // The transfer id is 10 characters, and generating again keeps the stored one.
        assertEquals(10, id.length)
        IdManager.generateTransferId()
        assertEquals(id, IdManager.getTranferId())
        // The PC id is the transfer id reversed, for example "ABCDEFGHIJ" gives "JIHGFEDCBA".
        assertEquals(id.reversed(), IdManager.getTranferIdPC())
        // The Wi-Fi address, lowest byte first; no hotspot here.
        assertFalse(WifiInfoManager.isApEnabled())
        assertEquals("127.0.0.1", WifiInfoManager.getIp())
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setInetAddress(InetAddress.getByAddress(byteArrayOf(10, 1, 2, 3)))
        shadowOf(wifi).setConnectionInfo(info)
        assertEquals("10.1.2.3", WifiInfoManager.getIp())
        onWifi("HomeNet")
        // After onWifi("HomeNet"), the self device reports 127.0.0.1.
        assertEquals("127.0.0.1", SocketConnectApi.getSelfDevice().ip)
    }
}
