/*
 * Drives the PC pairing flows end to end under Robolectric: a scanned PC code, or a PC reaching
 * the phone's hotspot, leads through FilePcConnectActivity to PortalActivity, while PcBrowser's
 * get and upload act as the PC against PcService's HTTP server on port 9998. Robolectric records
 * started services without running them, so every step that asks for PcService must be followed by
 * runStartedPcService before any request is made. PcFilePathManager, ResponseJsonUtil, Request and
 * Response keep static state that outlives a test, which is why the @Before and @After methods
 * reset and empty it around every test.
 */
package com.cylerix.android.keepdrop.transfer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.home.Start
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.model.FileFileModel
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.qrcode.PcCaptureActivity
import com.cylerix.android.keepdrop.service.LocalHotService
import com.cylerix.android.keepdrop.service.PcServerSwitch
import com.cylerix.android.keepdrop.service.PcService
import com.cylerix.android.keepdrop.socket.PcBrowser.get
import com.cylerix.android.keepdrop.socket.PcBrowser.upload
import com.cylerix.android.keepdrop.socket.PcFilePathManager
import com.cylerix.android.keepdrop.socket.Request
import com.cylerix.android.keepdrop.socket.Response
import com.cylerix.android.keepdrop.socket.ResponseJsonUtil
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.socket.http.HttpServer
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.net.Socket
import java.time.Duration

/** Pairing with a PC (by its QR code, through the hotspot) and the portal's PC transfers, the PC acted by a plain HTTP client. */
@RunWith(RobolectricTestRunner::class)
class PcConnectTest {
    /**
     * Reads Start.server once before any test so the back end that receives the scan report
     * already exists; the value itself is not kept.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }
    }

    /**
     * A getter rather than a stored value, because Robolectric builds a new Application for every
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun rest() {
        Start.rest()
        PcFilePathManager.checkPcDisconnectTime  // its handler binds to the main looper
        // isFrist is static and an earlier test may have changed it, so it is set back to true to
        // keep one test's PC requests from shaping the next test's first one.
        Response.isFrist = true
    }

    /**
     * Stops the server and switch, detaches the transfer listener and empties the queued-file and
     * downloaded-file lists, so a file queued in one test is never offered by /ping in the next.
     */
    @After
    fun stopServer() {
        HttpServer.stopPcServer()
        PcServerSwitch.closePcServer()
        PcFilePathManager.webTransferListener = null
        PcFilePathManager.clearSendFileModels()
        ResponseJsonUtil.localSendFileModels.clear()
        ResponseJsonUtil.downLoadSuccessFileModels.clear()
        Request.origin = ""
    }

    @Test
    fun scannedPcCodeReachesTheBackEndAndThePortalOpensInPcMode() {
        // Declares a camera and a connected Wi-Fi network, the conditions under which the capture
        // screen and the connect step run here.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val capture = Robolectric.buildActivity(PcCaptureActivity::class.java, Intent(app, PcCaptureActivity::class.java)).setup().get()
        // Calls handleDecode directly with a QR result, skipping the camera; the cid value is the
        // key the back end's scan store is checked under below.
        capture.handleDecode(Result("https://share.qrlink.example/?cid=pc4711&v=2", null, null, BarcodeFormat.QR_CODE), null)
        // The capture screen finishes itself and starts FilePcConnectActivity, whose intent is
        // taken from the queue and built next.
        val connect = shadowOf(capture).nextStartedActivity
        assertTrue(capture.isFinishing)
        assertEquals(FilePcConnectActivity::class.java.name, connect.component!!.className)

        val screen = Robolectric.buildActivity(FilePcConnectActivity::class.java, connect).setup()
        // FilePcConnectActivity asks for PcService; running it here starts the server the scan
        // report refers to.
        runStartedPcService()
        // Polls for up to 10 seconds, since the report reaches the back end only after the screen
        // and service have run.
        assertTrue("qr_code/scan stored", Start.runUntil(10) { Start.rest().stored("qr_scans")?.asJsonObject?.has("pc4711") == true })
        // The stored port equals 9998, the port runStartedPcService waits on, so the phone
        // reported its own PC server port.
        assertEquals(9998, Start.rest().stored("qr_scans")!!.asJsonObject.getAsJsonObject("pc4711").get("port").asInt)

        // /pc serves the bundled client page unchanged; the path is read relative to the test's
        // working directory.
        assertArrayEquals(File("src/main/assets/pc/client.html").readBytes(), get("/pc").body)
        val portal = startedPortal(screen.get())
        // 7 is the value for a portal opened from a scanned PC code; the hotspot test expects 8.
        assertEquals(7, portal.getIntExtra("from_intent_value", 0))
        assertTrue(screen.get().isFinishing)
        // the closed screen no longer hears the PC's connect events
        screen.pause().stop().destroy()
        assertEquals(null, PcFilePathManager.webTransferListener)
    }

    @Test
    fun pcThroughThePhonesHotspotOpensThePortalInHotspotMode() {
        // ConnectPcActivity starts LocalHotService on create; the test builds that service itself
        // and makes it broadcast START_STATE with an SSID and password.
        val screen = Robolectric.buildActivity(ConnectPcActivity::class.java, Intent(app, ConnectPcActivity::class.java)).setup()
        val hotspot = shadowOf(app).nextStartedService
        assertEquals(LocalHotService::class.java.name, hotspot.component!!.className)
        Robolectric.buildService(LocalHotService::class.java, hotspot).create().get()
                .sendBroadcast(LocalHotService.START_STATE, "AndroidShare_7731", "pw998877")
        // Idling the main looper delivers the broadcast to the screen before its text views are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("AndroidShare_7731", screen.get().findViewById<TextView>(R.id.tvPcHot).text.toString())
        assertEquals("pw998877", screen.get().findViewById<TextView>(R.id.tvPcPwd).text.toString())
        // The screen shows the phone's hotspot address with port 9998 and path /pc, the page the
        // PC browser opens.
        assertEquals("http://192.168.43.1:9998/pc", screen.get().findViewById<TextView>(R.id.tvPcConnectUrl).text.toString())

        runStartedPcService()
        // The PC's first request for /pc is what makes the app start FilePcConnectActivity, polled
        // for below.
        assertEquals(200, get("/pc").status)
        var connecting: Intent? = null
        assertTrue(Start.runUntil(5) { connecting = shadowOf(app).nextStartedActivity; connecting != null })
        assertEquals(FilePcConnectActivity::class.java.name, connecting!!.component!!.className)
        val rocket = Robolectric.buildActivity(FilePcConnectActivity::class.java, connecting).setup()
        // 8 marks a portal opened through the phone's hotspot, unlike the 7 of the scanned-code
        // test.
        assertEquals(8, startedPortal(rocket.get()).getIntExtra("from_intent_value", 0))
        screen.pause().stop().destroy()
        assertEquals(null, PcFilePathManager.webTransferListener)
    }

    @Test
    fun portalSendsQueuedFilesToThePcAndSavesItsUploads() {
        // Removes any PC member an earlier test left in the static group, so the check after the
        // server starts proves the server added it.
        SocketConnectApi.currentTransferGroup.userList.removeAll { it.uuid == IdManager.getTranferIdPC() }
        val portal = Robolectric.buildActivity(PortalActivity::class.java,
                Intent(app, PortalActivity::class.java).putExtra("from_intent_value", 7)).setup()
        // openPcServer only asks for PcService; runStartedPcService then runs it.
        PcServerSwitch.openPcServer()
        runStartedPcService()
        assertTrue(SocketConnectApi.currentTransferGroup.userList.any { it.uuid == IdManager.getTranferIdPC() })
        Start.runUntil(2) { false }  // the portal's refresh takes the PC in as a member

        // The user picks a file in the chooser and it goes back to the portal.
        portal.get().findViewById<TextView>(R.id.tvSend).performClick()
        // tvSend starts a chooser for result; the test answers it directly instead of running the
        // chooser.
        val choose = shadowOf(portal.get()).nextStartedActivityForResult
        // 50 000 bytes of a repeating 0..238 pattern, so a truncated or shifted download fails the
        // byte comparison below.
        val data = File(Environment.getExternalStorageDirectory(), "report.pdf").apply { writeBytes(ByteArray(50_000) { (it % 239).toByte() }) }
        val picked = PortalContentModel().apply {
            fileList.add(FileFileModel("r1", 5, "pdf", data.name, data.length(), "", "", data.path, 0, 1, 0, true, 0f, false))
            // Count and size match the single written file.
            fileCount = 1; fileSize = data.length()
        }
        // The picked files go back under result_params_choosedata, the key the portal reads them
        // from.
        shadowOf(portal.get()).receiveResult(choose.intent, Activity.RESULT_OK, Intent().putExtra("result_params_choosedata", picked))
        Start.runUntil(2) { false }

        // /ping answers JSON whose data.filelist holds the files the portal queued for the PC;
        // each entry's path is passed back to the download action.
        val list = JSONObject(String(get("/ping").body)).getJSONObject("data").getJSONArray("filelist")
        assertEquals("report.pdf", list.getJSONObject(0).getString("name"))
        assertArrayEquals(data.readBytes(), get("/?action=download&path=" + list.getJSONObject(0).getString("path")).body)

        // 9 000 bytes uploaded as the PC; reply code 0 and an identical file under
        // SOCKET_PC_RECEIVE_PATH show the upload was saved whole.
        val sent = ByteArray(9_000) { (it % 17).toByte() }
        assertEquals(0, JSONObject(String(upload("from-pc.txt", sent, "text/plain").body)).getInt("code"))
        assertArrayEquals(sent, File(PathConstants.SOCKET_PC_RECEIVE_PATH, "from-pc.txt").readBytes())

        // Without pings the 5 s detector drops the PC from the group.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertTrue(SocketConnectApi.currentTransferGroup.userList.none { it.uuid == IdManager.getTranferIdPC() })
        portal.pause().stop().destroy()
    }

    /** Runs the PcService that PcServerSwitch asked for, as the system would, until 9998 answers. */
    private fun runStartedPcService() {
        // Skips services started before PcService, such as LocalHotService in the hotspot test; if
        // the queue runs out, started is null and the check below fails.
        var started: Intent? = null
        while (true) {
            started = shadowOf(app).nextStartedService ?: break
            if (started.component?.className == PcService::class.java.name) break
        }
        assertEquals(PcService::class.java.name, started!!.component!!.className)
        // create then startCommand runs the service as the system would; the listening socket may
        // come up after this returns, hence the loop below.
        Robolectric.buildService(PcService::class.java, started).create().startCommand(0, 1)
        // Tries a plain TCP connect every 50 ms for up to 10 s of wall time; a refused connect
        // throws, so a failed runCatching means the port is not listening yet.
        val until = System.currentTimeMillis() + 10_000
        while (runCatching { Socket("127.0.0.1", 9998).close() }.isFailure) {
            assertTrue("server on 9998", System.currentTimeMillis() < until)
            Thread.sleep(50)
        }
    }

    /** The portal the connecting screen opens once its rocket has flown (3 s). */
    private fun startedPortal(screen: Activity): Intent {
        // Each poll takes the next activity started from this screen, so starts of other classes
        // are consumed and skipped; 10 seconds covers the 3-second rocket.
        var portal: Intent? = null
        assertTrue(Start.runUntil(10) {
            portal = shadowOf(screen).nextStartedActivity
            portal?.component?.className == PortalActivity::class.java.name
        })
        return portal!!
    }
}
