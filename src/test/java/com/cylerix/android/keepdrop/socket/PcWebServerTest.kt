package com.cylerix.android.keepdrop.socket

import android.content.Intent
import android.os.Environment
import android.os.Looper
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.service.PcServerSwitch
import com.cylerix.android.keepdrop.service.PcService
import com.cylerix.android.keepdrop.socket.business.FileSendException
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.socket.business.WebFileSendListener
import com.cylerix.android.keepdrop.socket.business.WebReceiveModel
import com.cylerix.android.keepdrop.socket.business.WebTransferApi
import com.cylerix.android.keepdrop.socket.business.WebTransferListener
import com.cylerix.android.keepdrop.socket.http.HttpServer
import com.cylerix.android.keepdrop.socket.model.SendFileModel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.cylerix.android.keepdrop.socket.PcBrowser.get
import com.cylerix.android.keepdrop.socket.PcBrowser.upload
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.Socket
import java.time.Duration
import java.util.Collections

/**
 * The phone's PC server on 9998 (PcService ACTION 0 -> HttpServer), asked as the PC browser would
 * with a plain HTTP client on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class PcWebServerTest {

    /**
     * Synchronized because server threads and the test thread both touch it.
     */
    private val events: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val listener = object : WebTransferListener {
        override fun onFileDescription(webReceiveModel: WebReceiveModel) { events += "file ${webReceiveModel.fileName}" }
        override fun onProgress(fileId: String, progress: Float) {}
        override fun onComplete(fileId: String) { events += "complete" }
        override fun onCancel(fileId: String) { events += "cancel" }
        override fun onException(exception: FileSendException) { events += "exception ${exception.errorCode}" }
        override fun onConnectChange(connect: Boolean) { events += "connect $connect" }
    }

    @Before
    fun startServer() {
        // Read only for its side effect, which initializes PcFilePathManager on the test thread
        // before the server runs.
        PcFilePathManager.checkPcDisconnectTime  // its handler binds to the main looper
        Response.isFrist = true
        WebTransferApi.addListener(listener)
        // startCommand(0, 1) passes flags 0 and start id 1; the intent's extra asks for
        // START_WIFIAP.
        Robolectric.buildService(PcService::class.java, Intent().putExtra(PcService.ACTION, PcService.START_WIFIAP)).create().startCommand(0, 1)
        val until = System.currentTimeMillis() + 10_000
        // Polls every 50 ms until a connect succeeds and fails the setup after 10 seconds.
        while (runCatching { Socket("127.0.0.1", 9998).close() }.isFailure) {
            assertTrue("server on 9998", System.currentTimeMillis() < until)
            Thread.sleep(50)
        }
    }

    @After
    fun stopServer() {
        // The server, the switch, the listener and the static lists all outlive a test, so each
        // one is reset here.
        HttpServer.stopPcServer()
        PcServerSwitch.closePcServer()
        WebTransferApi.removeListener(listener)
        PcFilePathManager.clearSendFileModels()
        ResponseJsonUtil.localSendFileModels.clear()
        ResponseJsonUtil.downLoadSuccessFileModels.clear()
        Request.origin = ""
    }

    @Test
    fun pcPageAndItsAssetsComeWholeAndAskOnlyTheServersRoutes() {
        val assets = File("src/main/assets/pc")
        // All three paths must serve the same client.html, byte for byte.
        for (path in listOf("/", "/pc", "/client.html")) {
            val page = get(path)
            assertEquals(200, page.status)
            assertEquals("text/html", page.type())
            assertArrayEquals(path, File(assets, "client.html").readBytes(), page.body)
        }
        // Serving the page fires the connect-true callback.
        assertTrue(events.contains("connect true"))

        val html = String(get("/").body)
        // Collects each absolute src or href in document order; the expected list pins both the
        // order and the count.
        val linked = Regex("(?:src|href)=\"(/[^\"]+)\"").findAll(html).map { it.groupValues[1] }.toList()
        assertEquals(listOf("/favicon.ico", "/css/client.css", "/images/logo.png", "/js/client.js"), linked)
        // The server labels .ico and .png as image/jpeg, and the test expects exactly that.
        val types = mapOf("ico" to "image/jpeg", "css" to "text/css", "png" to "image/jpeg", "js" to "application/javascript")
        for (path in linked) {
            val asset = get(path)
            assertEquals(path, 200, asset.status)
            assertEquals(path, types[path.substringAfterLast('.')], asset.type())
            assertArrayEquals(path, File(assets, path).readBytes(), asset.body)
        }

        // What the page's script asks for are the routes the server answers (each asked in apiRoutes...).
        val js = String(get("/js/client.js").body)
        // Literal fragments of the script, each one tied to a route that
        // apiRoutesAnswerThePcBrowser calls.
        for (route in listOf("'/init'", "r.data.imgheadpath", "'/ping'", "'/' + f.thumb", "'/?action=download&path=' + f.path",
                "'POST', '/upload'", "FormData", "'/cancel'", "'/closeclient'", "r.data.nickname", "r.data.filelist")) {
            assertTrue(route, js.contains(route))
        }
    }

    @Test
    fun apiRoutesAnswerThePcBrowser() {
        val dir = Environment.getExternalStorageDirectory()
        val avatar = File(dir, "me.jpg").apply { writeBytes(ByteArray(3000) { (it * 7).toByte() }) }
        SPHelper.getInstance().setString("user_name", "Ada")
        SPHelper.getInstance().setString("head_portrait_image", avatar.path)

        // init returns the stored user name as the nickname and a path to the avatar that the
        // server then serves.
        val init = JSONObject(String(get("/init").body))
        assertEquals(0, init.getInt("code"))
        assertEquals("Ada", init.getJSONObject("data").getString("nickname"))
        assertArrayEquals(avatar.readBytes(), get(init.getJSONObject("data").getString("imgheadpath")).body)

        val data = File(dir, "notes.txt").apply { writeBytes(ByteArray(70_000) { (it % 251).toByte() }) }
        val thumb = File(dir, "notes.jpg").apply { writeBytes(ByteArray(500) { 1 }) }
        // Queues one file for the PC; the next ping carries it in its filelist.
        WebTransferApi.send(arrayListOf(SendFileModel().apply {
            fileId = "f1"; fileName = data.name; fileSize = data.length(); filePath = data.path; thumbFilePath = thumb.path; fileType = 5
        }), object : WebFileSendListener {
            override fun onProgress(fileId: String, deviceId: String, progress: Float) {}
            override fun onComplete(fileId: String) { events += "sent $fileId" }
            override fun onCancel(fileId: String) {}
            override fun onException(exception: FileSendException) {}
        })
        // The Origin header is sent so the download's CORS reply can be checked against it later.
        val list = JSONObject(String(get("/ping", "Origin: http://192.168.1.5:9998").body)).getJSONObject("data").getJSONArray("filelist")
        assertEquals(1, list.length())
        val item = list.getJSONObject(0)
        assertEquals("notes.txt", item.getString("name"))
        assertEquals(70_000L, item.getLong("size"))
        // A second ping lists nothing, so a queued file is handed out only once.
        assertEquals(0, JSONObject(String(get("/ping").body)).getJSONObject("data").getJSONArray("filelist").length())

        assertArrayEquals(thumb.readBytes(), get("/" + item.getString("thumb")).body)
        val download = get("/?action=download&path=" + item.getString("path"), "Origin: http://192.168.1.5:9998")
        assertEquals(200, download.status)
        assertEquals("attachment; filename=notes.txt", download.headers["content-disposition"])
        // The request's Origin is echoed back as the allowed origin.
        assertEquals("http://192.168.1.5:9998", download.headers["access-control-allow-origin"])
        assertArrayEquals(data.readBytes(), download.body)
        // The sender's completion arrives on another thread after the download ends, so the test
        // polls for it.
        eventually { events.contains("sent f1") }
        // A path that matches no queued file gives 404.
        assertEquals(404, get("/?action=download&path=download999").status)

        // A file as the page's FormData sends it; the server reads the boundary after its last '-'.
        val sent = ByteArray(10_000) { (it % 13).toByte() }
        val up = upload("photo.png", sent)
        assertEquals(0, JSONObject(String(up.body)).getInt("code"))
        assertArrayEquals(sent, File(PathConstants.SOCKET_PC_RECEIVE_PATH, "photo.png").readBytes())
        // The received bytes land under SOCKET_PC_RECEIVE_PATH, and the listener sees the file
        // name and then completion.
        assertTrue(events.contains("file photo.png") && events.contains("complete"))

        assertEquals(0, JSONObject(String(get("/cancel").body)).getInt("code"))
        assertTrue(events.contains("cancel"))

        // Puts the PC into the current group under the reversed id, named after the user with "'s
        // PC".
        SocketConnectApi.initTransferGroupPCData()
        assertTrue(SocketConnectApi.currentTransferGroup.userList.any { it.uuid == IdManager.getTranferIdPC() && it.name == "Ada's PC" })
        assertEquals(0, JSONObject(String(get("/closeclient").body)).getInt("code"))
        // closeclient leads to error code 2 and removes the PC from the group; both happen off the
        // test thread.
        eventually { events.contains("exception 2") }
        eventually { !SocketConnectApi.currentTransferGroup.userList.any { it.uuid == IdManager.getTranferIdPC() } }
    }

    @Test
    fun pingsKeepThePcAndFiveSilentSecondsAfterAPeriodDropIt() {
        get("/ping")
        // Waits until the first ping has posted the periodic check on the main looper.
        eventually { PcFilePathManager.handler.hasCallbacks(PcFilePathManager.checkPcDisconnect) }
        val looper = shadowOf(Looper.getMainLooper())
        // As the test expects, each check marks the period as silent, a ping clears that mark, and
        // a check that finds it still set reports connect false. That gives checks at 5 s and 10 s
        // that stay connected and a drop at 15 s.
        looper.idleFor(Duration.ofSeconds(5))       // first check: pinged this period
        assertTrue(PcFilePathManager.pcIsDisconnect)
        get("/ping")
        eventually { !PcFilePathManager.pcIsDisconnect }
        looper.idleFor(Duration.ofSeconds(5))       // second check: pinged again
        assertFalse(events.contains("connect false"))
        looper.idleFor(Duration.ofSeconds(5))       // a period without a ping
        assertTrue(events.contains("connect false"))
    }

    /**
     * Polls every 20 ms and fails the test if the condition is still false after 5 seconds.
     */
    private fun eventually(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 5_000
        while (!done()) {
            assertTrue(System.currentTimeMillis() < until)
            Thread.sleep(20)
        }
    }
}
