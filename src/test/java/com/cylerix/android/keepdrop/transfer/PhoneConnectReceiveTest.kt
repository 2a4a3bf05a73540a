/*
 * Tests the receiving phone's connect screens: the readiness checklist, ReceiveActivity's
 * announcements and sender list, answering connect requests through a dialog or automatically, and
 * the QR code and hotspot-card screens that close once a request is accepted. The sending phone is
 * played through PhoneConnectSendTest's companion helpers, which share SocketConnectApi's static
 * state with the app, so setUpHost and tearDownHost bracket every test. hotspotSwitchedOn swaps
 * WifiManager's binder for a proxy and tearDown puts the saved binder back, so the next test sees
 * the real one again.
 */
package com.cylerix.android.keepdrop.transfer

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.socket.business.OnConnectDeviceFileListener
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest.Companion.PEER
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest.Companion.PEER_NAME
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest.Companion.announce
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest.Companion.app
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest.Companion.clickDialog
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest.Companion.connectedUsers
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest.Companion.hotspotStarted
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest.Companion.peerRequest
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest.Companion.run
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest.Companion.start
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest.Companion.started
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest.Companion.textOf
import com.cylerix.android.keepdrop.transfer.PhoneConnectSendTest.Companion.wifi
import com.cylerix.android.keepdrop.home.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy

/**
 * Phone-to-phone connect, receiver side, from the Receive entries. The sending phone is a
 * second use of the app's own socket code on 127.0.0.1 (PhoneConnectSendTest's helpers).
 */
@RunWith(RobolectricTestRunner::class)
class PhoneConnectReceiveTest {
    /**
     * Brings up Start's back end once for the class, as the other connect tests do.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }
    }

    /**
     * WifiManager's original binder, saved on the first switch so hotspotSwitchedOn(false) and
     * tearDown can put it back; null means it was never swapped.
     */
    private var wifiService: Any? = null

    @Before
    fun setUp() = PhoneConnectSendTest.setUpHost()

    @After
    fun tearDown() {
        // Restores only if a swap happened, before the host teardown runs.
        wifiService?.let { ReflectionHelpers.setField(wifi, "mService", it) }
        PhoneConnectSendTest.tearDownHost()
    }

    /** The system's hotspot state as the app reads it (WifiManager.getWifiApState), switched on or back. */
    private fun hotspotSwitchedOn(on: Boolean) {
        // Saves the binder only once, so a second switch-on never records the proxy as the
        // original.
        if (wifiService == null) wifiService = ReflectionHelpers.getField(wifi, "mService")
        if (!on) { ReflectionHelpers.setField(wifi, "mService", wifiService); return }
        // IWifiManager is a hidden interface reached by name; the proxy answers
        // getWifiApEnabledState with 13 and hands every other call to the saved binder, passing an
        // empty array when a call has no arguments.
        val service = Class.forName("android.net.wifi.IWifiManager")
        ReflectionHelpers.setField(wifi, "mService", Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, m, args ->
            if (m.name == "getWifiApEnabledState") 13 else m.invoke(wifiService, *(args ?: arrayOf()))
        })
    }

    /** What the app's own announcements on UDP 8223 say about this phone. */
    private fun announcedRole(): Int? =
        SocketConnectApi.broadcastDataList.lastOrNull { it.uuid == IdManager.getTranferId() && !it.end }?.role

    @Test
    fun receiveFromMoreChecksReadinessThenAnnouncesAsReceiver() {
        // TransmissionMoreActivity's start: no extras. On Q+ the checklist wants the hotspot on.
        val bluetooth = BluetoothAdapter.getDefaultAdapter().apply { name = "My Phone" }
        val ready = start(ReceiveReadyActivity::class.java, Intent(app, ReceiveReadyActivity::class.java)).get()
        val next = ready.findViewById<View>(R.id.tvNext)
        // Next stays disabled while the hotspot reads as off.
        assertFalse(next.isEnabled)
        hotspotSwitchedOn(true)
        // The checklist is read again on window focus, so focus is reported after the switch.
        ready.onWindowFocusChanged(true)
        assertTrue(next.isEnabled)
        next.performClick()
        val receive = started(ReceiveActivity::class.java)!!
        // The receive screen gets 2 from this entry; the role it announces below is also 2, the
        // single-receiver role.
        assertEquals(2, receive.getIntExtra("from_intent_value", 0))
        // The hotspot's fixed address is not used on this host: back to the Wi-Fi at 127.0.0.1.
        hotspotSwitchedOn(false)
        val screen = start(ReceiveActivity::class.java, receive).get()
        assertTrue("announced as single receiver", run(10) { announcedRole() == 2 })
        // The hotspot comes up: the adapter's name becomes the Base64 share link; leaving puts the user's name back.
        hotspotStarted("AndroidShare_Q_7777", "pw7777")
        // Only a change of name is checked, not its content.
        assertTrue("share link in the Bluetooth name", run(10) { bluetooth.name != "My Phone" })
        // The back key finishes the screen and, as asserted, restores the user's adapter name at
        // once.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(screen.isFinishing)
        assertEquals("My Phone", bluetooth.name)
    }

    @Test
    fun receiverListsSenderRefusesOrAcceptsRequests() {
        // As ReceiveReadyActivity forwards from the Send tab's receive button.
        val receive = start(ReceiveActivity::class.java, Intent(app, ReceiveActivity::class.java).putExtra("trnasfer_single", false)
            .putExtra("from_intent_value", 6).putExtra("intent_suffix", "CGP")).get()
        val list = receive.findViewById<View>(R.id.llReceiveUser)
        // Announces a role-1 sender and a role-2 receiver on every poll until the list shows; only
        // the sender ends up in listData, so receivers are not listed to a receiver.
        assertTrue("sender listed", run(10) { announce(PEER, 1); announce("OTHERRCV01", 2, "Receiver"); list.visibility == View.VISIBLE })
        assertEquals(listOf(PEER_NAME), receive.listData.map { it.name })
        // With from_intent_value 6 this phone announces role 6.
        assertEquals(6, announcedRole())
        // Asked first: "Cancel" answers a refusal.
        SPHelper.getInstance().setBoolean("connect_before_agree", true)
        // peerRequest returns an AtomicInteger set from a socket callback; polling for nonzero
        // waits for the answer, and Cancel yields the negated reject reason.
        val refused = peerRequest()
        assertTrue("asked", run(10) { textOf(ShadowDialog.getLatestDialog(), app.getString(R.string.tip_connecting_confirm)) != null })
        clickDialog(R.string.text_cancel)
        assertTrue(run(10) { refused.get() != 0 })
        assertEquals(-OnConnectDeviceFileListener.FAIL_REASON_REJECT, refused.get())
        // A refusal keeps the receive screen open for further requests.
        assertFalse(receive.isFinishing)
        // Auto-accept: agree, the connected user is stored and the connect screen opens.
        SPHelper.getInstance().setBoolean("connect_before_agree", false)
        // With connect_before_agree false no dialog is shown and the request is agreed at once,
        // setting the value to 1.
        val accepted = peerRequest()
        assertTrue(run(10) { accepted.get() != 0 })
        assertEquals(1, accepted.get())
        val connect = started(FileConnectActivity::class.java)!!
        assertEquals(PEER, connect.getStringExtra("uuid_value"))
        // is_connect false marks this side as the accepted one; the PEER id and from_intent_value
        // 6 are passed on and trnasfer_uuid is empty.
        assertFalse(connect.getBooleanExtra("is_connect", true))
        assertEquals("", connect.getStringExtra("trnasfer_uuid"))
        assertEquals(6, connect.getIntExtra("from_intent_value", 0))
        assertTrue(PEER in connectedUsers())
        assertTrue(receive.isFinishing)
    }

    /** ReceiveActivity with its hotspot reported started by LocalHotService. */
    private fun receiverWithHotspot(ssid: String, pwd: String): ReceiveActivity {
        // tvConnect turns enabled once the hotspot details arrive, which is the signal this helper
        // waits for.
        val receive = start(ReceiveActivity::class.java, Intent(app, ReceiveActivity::class.java).putExtra("from_intent_value", 2)).get()
        hotspotStarted(ssid, pwd)
        assertTrue("hotspot shown", run(10) { receive.findViewById<View>(R.id.tvConnect).isEnabled })
        return receive
    }

    @Test
    fun qrCodeTapShowsCodeAndAcceptedRequestConnects() {
        val receive = receiverWithHotspot("AndroidShare_Q_5555", "pw5555")
        // Tapping the code view starts QRCodeShowActivity for result; the test runs it itself.
        receive.findViewById<View>(R.id.qRCodeView).performClick()
        val show = shadowOf(receive).nextStartedActivityForResult
        assertEquals(QRCodeShowActivity::class.java.name, show.intent.component?.className)
        val code = start(QRCodeShowActivity::class.java, show.intent).get()
        // The code image may appear after setup, so it is polled for up to 5 seconds.
        assertTrue(run(5) { code.findViewById<ImageView>(R.id.ivQRCodePic).drawable != null })
        assertEquals("AndroidShare_Q_5555", code.findViewById<TextView>(R.id.tvQRCodeWifi).text.toString())
        assertEquals("pw5555", code.findViewById<TextView>(R.id.tvQRCodePsd).text.toString())
        val answer = peerRequest()
        // Auto-accept from setUpHost agrees, and the code screen finishes with a result.
        assertTrue(run(10) { answer.get() != 0 && code.isFinishing })
        assertEquals(1, answer.get())
        // The result carries RESULT_ISFINISH and the requester's id; handed back to
        // ReceiveActivity, it opens FileConnectActivity as the accepted side with the hotspot
        // name.
        val result = shadowOf(code).resultIntent
        assertTrue(result.getBooleanExtra(QRCodeShowActivity.RESULT_ISFINISH, false))
        assertEquals(PEER, result.getStringExtra(QRCodeShowActivity.RESULT_DEVICEID))
        shadowOf(receive).receiveResult(show.intent, Activity.RESULT_OK, result)
        val connect = started(FileConnectActivity::class.java)!!
        assertFalse(connect.getBooleanExtra("is_connect", true))
        assertEquals("AndroidShare_Q_5555", connect.getStringExtra("hot_name"))
    }

    @Test
    fun hotspotCardFromReceiveAcceptsAndConnects() {
        val receive = receiverWithHotspot("AndroidShare_Q_6666", "pw6666")
        // tvConnect, enabled by the hotspot, starts InviteReceiveDialogActivity for result, which
        // shows the hotspot's name.
        receive.findViewById<View>(R.id.tvConnect).performClick()
        val card = shadowOf(receive).nextStartedActivityForResult
        assertEquals(InviteReceiveDialogActivity::class.java.name, card.intent.component?.className)
        val shown = start(InviteReceiveDialogActivity::class.java, card.intent).get()
        assertEquals("AndroidShare_Q_6666", shown.findViewById<TextView>(R.id.tvWifiName).text.toString())
        val answer = peerRequest()
        // An auto-accepted request finishes the card with a result that is passed back to the
        // receive screen.
        assertTrue(run(10) { answer.get() != 0 && shown.isFinishing })
        assertEquals(1, answer.get())
        shadowOf(receive).receiveResult(card.intent, Activity.RESULT_OK, shadowOf(shown).resultIntent)
        assertNotNull(started(FileConnectActivity::class.java))
        // Returning the card's result both opens the connect screen and closes ReceiveActivity.
        assertTrue(receive.isFinishing)
    }
}
