package com.cylerix.android.keepdrop.transfer

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.data.socket.SocketBroadcast
import com.cylerix.android.keepdrop.home.Start
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.model.FileFileModel
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.qrcode.CaptureActivity
import com.cylerix.android.keepdrop.service.LocalHotService
import com.cylerix.android.keepdrop.socket.SocketManager
import com.cylerix.android.keepdrop.socket.business.OnConnectDeviceFileListener
import com.cylerix.android.keepdrop.socket.business.OnConnectStatusLitener
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.socket.model.TransferGroup
import com.cylerix.android.keepdrop.util.JsonUtil
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.util.ReflectionHelpers
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger

/**
 * Phone-to-phone connect, sender side, from the Send tab's start. The other phone is
 * a second use of the app's own socket code on 127.0.0.1: it announces on UDP 8223 and requests
 * or answers through SocketConnectApi, under its own transfer id.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneConnectSendTest {
    companion object {
        /**
         * The other phone's transfer id, used both in its announcements and as TRANSFER_ID while
         * asPeer runs.
         */
        const val PEER = "PEERPHONE1"
        const val PEER_NAME = "Peer phone"

        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }

        /**
         * Every controller built by start, destroyed newest first by tearDownHost so no screen
         * keeps its listeners or animations into the next test.
         */
        private val controllers = ArrayList<ActivityController<out Activity>>()
        /**
         * Animator duration scale and choreographer pause as found before setUpHost, put back by
         * tearDownHost.
         */
        private var scale = 1f
        private var paused = false

        val app: Application get() = RuntimeEnvironment.getApplication()
        /**
         * Listeners added by peerAnswers; tearDownHost removes any whose request never came.
         */
        private val peerListeners = ArrayList<OnConnectStatusLitener>()
        val wifi: WifiManager get() = app.getSystemService(Context.WIFI_SERVICE) as WifiManager

        /** The host as a phone on Wi-Fi 127.0.0.1, Bluetooth and location on, the socket layer listening. */
        fun setUpHost() {
            Start.rest()
            // Granted up front so the screens' permission checks find them already granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            wifi.setWifiEnabled(true)
            onWifi("HomeNet")
            // An empty scan, so no hotspot is listed unless a test sets scan results.
            shadowOf(wifi).setScanResults(emptyList())
            val network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
            ReflectionHelpers.setField(network, "mTypeName", "WIFI")
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(network)
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
            val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
            // The current scale is saved, then set to 1 so animations run for their real
            // durations.
            scale = ValueAnimator.getDurationScale()
            setScale(1f)
            // Frames only as the clock is advanced, so the endless search animation lets the looper idle.
            paused = ShadowChoreographer.isPaused()
            ShadowChoreographer.setPaused(true)
            SocketManager.initSDK()
            SocketConnectApi.listen()
            // Runs after listen, so whatever an earlier test left in the static lists, group and
            // own announcement is cleared.
            resetSockets()
            // Auto-accept is the default for every test; tests that want the confirm dialog set it
            // true themselves.
            SPHelper.getInstance().setBoolean("connect_before_agree", false)
        }

        fun tearDownHost() {
            // runCatching so a screen that fails to tear down, for example one already finished,
            // does not stop the others.
            controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
            controllers.clear()
            peerListeners.forEach { SocketConnectApi.removeConnectStatusLitener(it) }
            peerListeners.clear()
            SPHelper.getInstance().setBoolean("connect_before_agree", false)
            SocketConnectApi.exitMulticast(app)
            resetSockets()
            setScale(scale)
            ShadowChoreographer.setPaused(paused)
        }

        private fun setScale(value: Float) {
            // setDurationScale is hidden from the SDK, so it is called by reflection as a static
            // method with a null receiver.
            ValueAnimator::class.java.getMethod("setDurationScale", Float::class.javaPrimitiveType).invoke(null, value)
        }

        private fun resetSockets() {
            // All three are static in SocketConnectApi and are replaced with empty values.
            SocketConnectApi.broadcastDataList.clear()
            SocketConnectApi.currentTransferGroup = TransferGroup()
            SocketConnectApi.selfBroadcastData = SocketBroadcast()
        }

        /** Joined to the named Wi-Fi with address 127.0.0.1. */
        fun onWifi(ssid: String) {
            val info = ShadowWifiInfo.newInstance()
            shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress())
            shadowOf(info).setSSID(ssid)
            shadowOf(wifi).setConnectionInfo(info)
        }

        /**
         * The controller is recorded before setup, so tearDownHost destroys it even if setup
         * throws.
         */
        fun <A : Activity> start(cls: Class<A>, intent: Intent): ActivityController<A> =
            Robolectric.buildActivity(cls, intent).also { controllers.add(it) }.setup()

        /** The next activity started (for result or not) of that class, dropping others before it. */
        fun started(cls: Class<*>): Intent? {
            // Started activities of other classes are consumed; null when the queue is empty, so a
            // call can also prove no such start happened.
            while (true) {
                val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
                if (next.component?.className == cls.name) return next
            }
        }

        /**
         * Polls done until it is true or the seconds run out, returning whether it became true.
         */
        fun run(seconds: Int, done: () -> Boolean) = Start.runUntil(seconds, done)

        /** Draws the screen as a frame does, which steps view animations (the connect screen's rocket). */
        fun drawn(activity: Activity): Boolean {
            // Draws only once laid out, since a bitmap cannot be created with zero width or
            // height.
            val v = activity.window.decorView
            if (v.width > 0 && v.height > 0) v.draw(Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)))
            // Always false, so it can stand ahead of the real check in an or inside run without
            // deciding the result.
            return false
        }

        /** The other phone's announcement, as SocketConnectApi.joinMulticast builds it, on UDP 8223. */
        fun announce(uuid: String, role: Int, name: String = PEER_NAME, inGroup: Boolean = false, end: Boolean = false) {
            // Port 8222 is the one peerRequest also connects to; the peer is always announced at
            // loopback.
            val b = SocketBroadcast().also { it.uuid = uuid; it.ip = "127.0.0.1"; it.port = 8222; it.name = name
                it.role = role; it.inGroup = inGroup; it.end = end }
            val bytes = JsonUtil.toJson(b).toByteArray()
            // Sent unicast to loopback port 8223 from a fresh datagram socket that use closes
            // afterwards.
            DatagramSocket().use { it.send(DatagramPacket(bytes, bytes.size, InetAddress.getLoopbackAddress(), 8223)) }
        }

        /** Runs the block as the other phone: its transfer id is PEER meanwhile. */
        fun <T> asPeer(block: () -> T): T {
            // The host's id is saved first and restored in finally, even when block throws.
            val own = IdManager.getTranferId()
            SPHelper.getInstance().setString("TRANSFER_ID", PEER)
            try { return block() } finally { SPHelper.getInstance().setString("TRANSFER_ID", own) }
        }

        /** The other phone asks this one to connect; the value becomes 1 on agree, -reason on refusal. */
        fun peerRequest(): AtomicInteger {
            // Stays 0 until a callback arrives, possibly on another thread, so callers poll it for
            // nonzero.
            val answer = AtomicInteger()
            asPeer {
                // Connects to this host's own 8222, so the request reaches the host's listening
                // code as if from another phone.
                SocketConnectApi.connectDeviceFile(app, "127.0.0.1", 8222, object : OnConnectDeviceFileListener {
                    override fun onConnectSuccess() = answer.set(1)
                    override fun onConnectFail(reason: Int) = answer.set(-reason)
                })
            }
            return answer
        }

        /** The other phone answers the next request it gets; returns the requester's id once answered. */
        fun peerAnswers(agree: Boolean): Array<String?> {
            // A one-element array lets the callback hand back the requester's id; it stays null
            // until a request arrives.
            val from = arrayOfNulls<String>(1)
            SocketConnectApi.addConnectStatusLitener(object : OnConnectStatusLitener {
                // Registered in peerListeners as it is built, so tearDownHost can remove it if no
                // request arrives.
                init { peerListeners.add(this) }
                override fun onReceiveConnectRequest(channel: Int, autuBody: String, deviceId: String) {
                    // Removes itself before answering, so only the first request is answered;
                    // confirmConnect runs as PEER so the reply carries the other phone's id.
                    SocketConnectApi.removeConnectStatusLitener(this)
                    asPeer { SocketConnectApi.confirmConnect(channel, autuBody, deviceId, agree) }
                    from[0] = deviceId
                }
                override fun onDisConnected(devicesId: String) {}
            })
            return from
        }

        /** LocalHotService's own result broadcast, as after the local-only hotspot started. */
        fun hotspotStarted(ssid: String, pwd: String) {
            // setupService builds a fresh LocalHotService on each call and only its broadcast is
            // used.
            Robolectric.setupService(LocalHotService::class.java).sendBroadcast(LocalHotService.START_STATE, ssid, pwd)
        }

        /**
         * Null when there is no dialog; otherwise the first view whose text matches exactly.
         */
        fun textOf(dialog: Dialog?, text: String): View? = dialog?.window?.decorView?.let { find(it, text) }

        private fun find(view: View, text: String): View? {
            if (view is TextView && view.text.toString() == text) return view
            // Depth first in child order, returning at the first match found in any subtree.
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
            return null
        }

        fun clickDialog(textRes: Int) {
            // Looks only at the latest dialog and asserts the button exists before clicking it.
            val button = textOf(ShadowDialog.getLatestDialog(), app.getString(textRes))
            assertNotNull("dialog button ${app.getString(textRes)}", button)
            button!!.performClick()
        }

        /**
         * Transfer ids of the users the file module lists as connected.
         */
        fun connectedUsers(): List<String> = CoreService.getInstance().fileModule.connectUserList.map { it.uuid }
    }

    @Before
    fun setUp() = setUpHost()

    @After
    fun tearDown() = tearDownHost()

    /**
     * The extras the Send tab gives the checklist: not single, from_intent_value 5.
     */
    private fun sendTab() = Intent(app, SendReadyActivity::class.java).putExtra("trnasfer_single", false).putExtra("from_intent_value", 5)

    /** SendActivity as SendReadyActivity opens it from the Send tab, with the files chosen there if any. */
    private fun searchScreen(chosen: PortalContentModel? = null): ActivityController<SendActivity> {
        // With everything ready, as setUpHost makes it, SendReadyActivity forwards at once, so its
        // SendActivity start is taken and built; chosen may be null.
        start(SendReadyActivity::class.java, sendTab().putExtra("single_value", chosen))
        return start(SendActivity::class.java, started(SendActivity::class.java)!!)
    }

    /**
     * Five slots in findCenter; index 4 also acts as the more entry once more than five receivers
     * are heard.
     */
    private fun slot(send: SendActivity, i: Int): View =
        send.findViewById<View>(R.id.findCenter).findViewById(listOf(R.id.ivReceive1, R.id.ivReceive2, R.id.ivReceive3, R.id.ivReceive4, R.id.ivReceive5)[i])

    @Test
    fun sendReadinessSwitchesRadiosOnOrSkipsItself() {
        // All ready: the checklist forwards at once.
        start(SendReadyActivity::class.java, sendTab())
        // Taken from the queue, since setUpHost left every radio ready.
        val direct = started(SendActivity::class.java)!!
        assertEquals(5, direct.getIntExtra("from_intent_value", 0))
        assertFalse(direct.getBooleanExtra("trnasfer_single", true))
        // Wi-Fi and Bluetooth off: both are switched on, then Next opens the search.
        wifi.setWifiEnabled(false)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val ready = start(SendReadyActivity::class.java, sendTab()).get()
        val next = ready.findViewById<View>(R.id.tvSendNext)
        // Until the radios are on, Next is disabled and nothing has forwarded to SendActivity.
        assertFalse(next.isEnabled)
        assertNull(started(SendActivity::class.java))
        // The checklist turns both radios on by itself, polled for up to 8 seconds.
        assertTrue("radios switched on", run(8) { next.isEnabled })
        assertTrue(wifi.isWifiEnabled && BluetoothAdapter.getDefaultAdapter().isEnabled)
        next.performClick()
        assertEquals(5, started(SendActivity::class.java)!!.getIntExtra("from_intent_value", 0))
    }

    @Test
    fun receiverOnSubnetIsListedConnectedAndAgreeOpensPortal() {
        val send = searchScreen().get()
        // Only receivers are listed to a sender: an old-phone announcement stays hidden.
        assertTrue("receiver listed", run(10) { announce(PEER, 2); announce("OLDPHONE01", 3, "Old"); slot(send, 0).visibility == View.VISIBLE })
        // Only one receiver is listed, so the second slot stays gone.
        assertEquals(View.GONE, slot(send, 1).visibility)
        // Armed before the tap so the request the click sends is agreed.
        val peerHeard = peerAnswers(agree = true)
        slot(send, 0).performClick()
        // By the time the click returns, the connect intent (is_connect true) is queued and PEER
        // is a connected user.
        val connect = started(FileConnectActivity::class.java)!!
        assertEquals(PEER, connect.getStringExtra("uuid_value"))
        assertTrue(connect.getBooleanExtra("is_connect", false))
        assertTrue(PEER in connectedUsers())
        val screen = start(FileConnectActivity::class.java, connect).get()
        // drawn steps the rocket animation each poll; when it ends the portal opens and keeps
        // from_intent_value 5.
        assertTrue("portal opened", run(15) { drawn(screen) || started(PortalActivity::class.java)?.also {
            assertEquals(5, it.getIntExtra("from_intent_value", 0)) } != null })
        // The other phone heard the request from this phone's own transfer id.
        assertEquals(IdManager.getTranferId(), peerHeard[0])
        assertTrue(screen.isFinishing)
    }

    @Test
    fun connectHandshakeRefusedUnreachableAndRouted() {
        // Intent for the requesting side (is_connect true) toward a peer on loopback at the given
        // port.
        fun connecting(port: Int) = Intent(app, FileConnectActivity::class.java).putExtra("ip_value", "127.0.0.1")
            .putExtra("port_value", port).putExtra("name_value", PEER_NAME).putExtra("uuid_value", PEER)
            .putExtra("is_connect", true).putExtra("from_intent_value", 5).putExtra("trnasfer_uuid", "")
        // Refused: the "refused" dialog, whose button closes the screen.
        peerAnswers(agree = false)
        val refused = start(FileConnectActivity::class.java, connecting(8222)).get()
        assertTrue("refused dialog", run(10) { textOf(ShadowDialog.getLatestDialog(), app.getString(R.string.tip_refuse_connect)) != null })
        clickDialog(R.string.text_got_it)
        assertTrue(refused.isFinishing)
        assertNull(started(PortalActivity::class.java))
        // Nobody listening: 7 tries, then "reload" and the screen closes.
        val dead = ServerSocket(0).use { it.localPort }
        val failed = start(FileConnectActivity::class.java, connecting(dead)).get()
        // 20 seconds leaves room for all the retries before the screen finishes.
        assertTrue("gave up", run(20) { failed.isFinishing })
        assertEquals(6, failed.connectCount)
        assertNotNull(ShadowToast.getLatestToast())
        // Accepted screens (is_connect false) route by from_intent_value.
        for ((from, target) in listOf(3 to ChangeMachineOldListActivity::class.java, 4 to ChangeMachineNewTransferActivity::class.java,
                6 to PortalActivity::class.java)) {
            val routed = start(FileConnectActivity::class.java, Intent(app, FileConnectActivity::class.java).putExtra("is_connect", false)
                .putExtra("from_intent_value", from).putExtra("uuid_value", PEER).putExtra("hot_name", "AndroidShare_Q_7")).get()
            // drawn steps the rocket each poll until the target screen starts.
            assertTrue("from $from", run(6) { drawn(routed) || started(target) != null })
        }
    }

    @Test
    fun bluetoothAnnouncedHotspotIsJoinedAndUnannouncedAsksPassword() {
        // The other phone (a receiver below Q) writes its hotspot link into its Bluetooth name.
        val receiver = start(ReceiveActivity::class.java, Intent(app, ReceiveActivity::class.java).putExtra("from_intent_value", 2))
        hotspotStarted("AndroidShare_Q_1111", "pw1111")
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // Only the name's length is checked, not its content.
        assertTrue("announced", run(10) { adapter.name?.length ?: 0 > 40 })
        // Kept before the receiver is destroyed, because leaving the receive screen puts the
        // user's name back.
        val announced = adapter.name
        receiver.pause().stop().destroy()
        // Dropped from controllers so tearDownHost does not destroy it a second time.
        controllers.remove(receiver)
        // This phone scans it, sees both hotspots in the Wi-Fi scan, and finds the name.
        shadowOf(wifi).setScanResults(listOf(scan("AndroidShare_Q_1111"), scan("AndroidShare_Q_2222")))
        // from_intent_value 1 opens the search screen directly, without the checklist.
        val send = start(SendActivity::class.java, Intent(app, SendActivity::class.java).putExtra("from_intent_value", 1)).get()
        // A remote device carrying the announced name is reported through ACTION_FOUND, as a
        // Bluetooth scan would report it.
        val found = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(found).setName(announced)
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found))
        assertTrue("both hotspots listed", run(10) { slot(send, 1).visibility == View.VISIBLE })
        // mapBluetooth is keyed by SSID and holds the link read from the device's name.
        assertEquals("AndroidShare_Q_1111", send.mapBluetooth["AndroidShare_Q_1111"]?.wifi)
        // The announced one is joined with its password, not sent to the password screen.
        val announcedSlot = (0..1).first { (slot(send, it) as com.cylerix.android.keepdrop.widget.FindAroundItemView).deviceUser?.wifi == "AndroidShare_Q_1111" }
        slot(send, announcedSlot).performClick()
        assertNull(started(QRCodeConnectActivity::class.java))
        // WifiManager keeps SSID and key in quotes, so the comparisons include them.
        val joined = wifi.configuredNetworks.single { it.SSID == "\"AndroidShare_Q_1111\"" }
        assertEquals("\"pw1111\"", joined.preSharedKey)
        // Reporting the phone as joined lets the screen go on to connect.
        onWifi("AndroidShare_Q_1111")
        // Once joined, the connect screen opens for the announced receiver.
        val link = send.mapBluetooth["AndroidShare_Q_1111"]!!
        assertTrue("connect screen", run(8) { started(FileConnectActivity::class.java)?.also {
            assertEquals(link.uuid, it.getStringExtra("uuid_value"))
            assertEquals(link.ip, it.getStringExtra("ip_value"))
            assertTrue(it.getBooleanExtra("is_connect", false)) } != null })
        // The other one asks for its password; an empty password does nothing.
        slot(send, 1 - announcedSlot).performClick()
        // The unannounced hotspot's name is passed to the password screen.
        val ask = started(QRCodeConnectActivity::class.java)!!
        assertEquals("AndroidShare_Q_2222", ask.getStringExtra("intent_hot_name"))
        val pwd = start(QRCodeConnectActivity::class.java, ask).get()
        pwd.findViewById<View>(R.id.tvConnect).performClick()
        assertFalse(pwd.isFinishing)
        pwd.findViewById<EditText>(R.id.etHotPwd).setText("secret22")
        pwd.findViewById<View>(R.id.tvConnect).performClick()
        // A non-empty password finishes the screen with a success result and configures the
        // network with that key.
        assertTrue(pwd.isFinishing)
        assertTrue(shadowOf(pwd).resultIntent.getBooleanExtra("result_isconnect_success", false))
        assertEquals("\"secret22\"", wifi.configuredNetworks.single { it.SSID == "\"AndroidShare_Q_2222\"" }.preSharedKey)
    }

    /**
     * The BSSID ends with the SSID's last character, so the two results differ.
     */
    private fun scan(ssid: String) = ScanResult().also { it.SSID = ssid; it.BSSID = "02:00:00:00:00:0" + ssid.last() }

    @Test
    fun scannedReceiverCodeJoinsItsHotspotAndConnects() {
        val controller = searchScreen()
        val send = controller.get()
        // tvQrCode starts CaptureActivity for result; the test builds and runs it itself.
        send.findViewById<View>(R.id.tvQrCode).performClick()
        val scan = shadowOf(send).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scan.intent.component?.className)
        val capture = start(CaptureActivity::class.java, scan.intent).get()
        // The receiver's code (QRCodeShowActivity's text); this phone then is on that hotspot.
        val code = "http://share.transfer.example?flag=8#EF!&wifi=AndroidShare_Q_3333&ip=127.0.0.1&port=8222&os=1&uuid=$PEER&pass=pw3333&name=Peer"
        // Already on the code's hotspot before decoding, so the capture screen can finish without
        // waiting for a join.
        onWifi("AndroidShare_Q_3333")
        capture.handleDecode(Result(code, null, null, BarcodeFormat.QR_CODE), null)
        assertTrue("hotspot joined", run(5) { capture.isFinishing })
        val result = shadowOf(capture).resultIntent
        assertEquals(PEER, result.getStringExtra(CaptureActivity.RESULT_UUID))
        // Handing the capture result back makes SendActivity open the connect screen with the
        // code's uuid, ip and port.
        shadowOf(send).receiveResult(scan.intent, Activity.RESULT_OK, result)
        assertTrue("connect screen", run(8) { started(FileConnectActivity::class.java)?.also {
            assertEquals(PEER, it.getStringExtra("uuid_value"))
            assertEquals("127.0.0.1", it.getStringExtra("ip_value"))
            assertEquals(8222, it.getIntExtra("port_value", 0))
            assertTrue(it.getBooleanExtra("is_connect", false)) } != null })
    }

    @Test
    fun moreDevicesListPicksOne() {
        val send = searchScreen().get()
        // Six receivers, announced again on every poll; with five slots the fifth becomes the more
        // entry once listData holds all six.
        val peers = (1..6).map { "MOREPEER0$it" }
        assertTrue("more entry", run(10) { peers.forEach { announce(it, 2, "Phone $it") }; slot(send, 4).visibility == View.VISIBLE &&
            send.listData.size == 6 })
        slot(send, 4).performClick()
        // The more entry starts ConnectUserDialogActivity for result.
        val more = shadowOf(send).nextStartedActivityForResult
        val dialog = start(ConnectUserDialogActivity::class.java, more.intent).get()
        val list = dialog.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rcConnectUser)
        assertTrue("rows shown", run(3) { list.childCount > 0 })
        // The last row is picked, so the check does not pass just by taking the first one.
        val row = list.getChildAt(list.childCount - 1)
        val picked = (row.findViewById<TextView>(R.id.tvConnectName)).text.toString()
        row.findViewById<View>(R.id.tvConnectBtn).performClick()
        assertTrue(dialog.isFinishing)
        shadowOf(send).receiveResult(more.intent, Activity.RESULT_OK, shadowOf(dialog).resultIntent)
        // The connect screen is opened for the picked name.
        assertEquals(picked, started(FileConnectActivity::class.java)!!.getStringExtra("name_value"))
    }

    @Test
    fun inviteOpensHotspotAcceptsThenHotspotCardAccepts() {
        val chosen = PortalContentModel().apply {
            // Files that only need to ride along to the portal; their paths are never opened here.
            for (name in listOf("a.txt", "b.txt")) fileList.add(FileFileModel(name, 5, "txt", name, 1, "", "", "/sdcard/$name", 0, 1, 0, true, 0f, false))
            fileCount = 2; fileSize = 2
        }
        val controller = searchScreen(chosen)
        val send = controller.get()
        // Confirm: the invite screen opens the hotspot and shows it.
        send.findViewById<View>(R.id.tvConnect).performClick()
        clickDialog(R.string.text_confirm)
        val invite = shadowOf(send).nextStartedActivityForResult
        assertEquals(InviteDialogActivity::class.java.name, invite.intent.component?.className)
        val inviteScreen = start(InviteDialogActivity::class.java, invite.intent)
        val dialog = inviteScreen.get()
        hotspotStarted("AndroidShare_Q_4444", "pw4444")
        // Waits two seconds so the hotspot broadcast reaches the invite screen.
        run(2) { false }
        assertEquals("AndroidShare_Q_4444", dialog.findViewById<TextView>(R.id.tvWifiName).text.toString())
        // The other phone (not on the list) asks: it is answered agree and this phone connects.
        val answer = peerRequest()
        assertTrue("agree received", run(10) { answer.get() != 0 })
        assertEquals(1, answer.get())
        // An agreed request makes this phone the accepted side (is_connect false).
        assertFalse(started(FileConnectActivity::class.java)!!.getBooleanExtra("is_connect", true))
        assertTrue(dialog.isFinishing)
        // Handing the invite result back lets the search screen show the hotspot's name and
        // password.
        shadowOf(send).receiveResult(invite.intent, Activity.RESULT_OK, shadowOf(dialog).resultIntent)
        inviteScreen.pause().stop().destroy()
        // Dropped from controllers since it was destroyed here.
        controllers.remove(inviteScreen)
        assertEquals("AndroidShare_Q_4444", send.findViewById<TextView>(R.id.tvWifiName).text.toString())
        assertEquals("pw4444", send.findViewById<TextView>(R.id.tvWifiPassword).text.toString())
        // The next tap shows the hotspot card; a request confirmed there gets agree, and this screen connects.
        SPHelper.getInstance().setBoolean("connect_before_agree", true)
        // With the hotspot already up, the tap starts the hotspot card instead of the invite.
        send.findViewById<View>(R.id.tvConnect).performClick()
        val card = shadowOf(send).nextStartedActivityForResult
        assertEquals(InviteReceiveDialogActivity::class.java.name, card.intent.component?.className)
        val shown = start(InviteReceiveDialogActivity::class.java, card.intent).get()
        assertEquals("pw4444", shown.findViewById<TextView>(R.id.tvWifiPassword).text.toString())
        val second = peerRequest()
        assertTrue("asked", run(10) { textOf(ShadowDialog.getLatestDialog(), app.getString(R.string.tip_connecting_confirm)) != null })
        // Confirm in the connecting dialog answers agree to the second request.
        clickDialog(R.string.text_confirm)
        assertTrue("agree received", run(10) { second.get() != 0 })
        assertEquals(1, second.get())
        assertTrue(shown.isFinishing)
        shadowOf(send).receiveResult(card.intent, Activity.RESULT_OK, shadowOf(shown).resultIntent)
        // Taking the card's result closes the search screen.
        assertTrue(send.isFinishing)
        // The chosen files go on to the portal.
        val connect = start(FileConnectActivity::class.java, started(FileConnectActivity::class.java)!!).get()
        assertTrue("portal opened", run(6) { drawn(connect) || started(PortalActivity::class.java)?.also {
            // The chosen files travel to the portal in single_value, in the order chosen.
            assertEquals(listOf("a.txt", "b.txt"), (it.getSerializableExtra("single_value") as PortalContentModel?)?.fileList?.map { f -> f.fileName })
        } != null })
    }
}
