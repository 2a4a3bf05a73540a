/*
 * Robolectric tests follow the invitation flow as a user's taps would. They cover the invite
 * screen's share action, the hotspot guide that waits for location and the fine-location
 * permission, and the share screen that shows the hotspot details and serves a download page with
 * the app's own APK over HTTP on port 9999. Each screen is built by a Robolectric controller, the
 * intent it starts is read from its shadow, and that intent is then used to build the next screen.
 * The private get helper speaks raw HTTP/1.1 over a socket and checks the announced Content-Length
 * against the body it read.
 */
package com.cylerix.android.keepdrop.invitation

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.service.LocalHotService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.Socket
import java.time.Duration

/** The invite screen, the hotspot guide and the download page a phone without the app gets on 9999. */
@RunWith(RobolectricTestRunner::class)
class InviteShareTest {

    /**
     * A getter, so each use reads the application Robolectric set up for the running test rather
     * than one captured once.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * setup() creates, starts, resumes and shows the activity, so its views exist and take clicks
     * when a test looks them up.
     */
    private fun invitation() = Robolectric.buildActivity(InvitationActivity::class.java, Intent(app, InvitationActivity::class.java)).setup()

    @Test
    fun moreSharesTheInstalledApkThroughTheFileProvider() {
        val invite = invitation().get()
        invite.findViewById<View>(R.id.ll_more_share).performClick()
        val share = shadowOf(invite).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The canonical form is used because the file provider resolves files by their canonical
        // path, and a path reached through a symlink would give a different URI; Uri.encode keeps
        // the slashes, so each path segment follows the root prefix unchanged.
        val apk = File(invite.packageResourcePath).canonicalPath
        assertEquals(Uri.parse("content://${app.packageName}.fileprovider/root" + Uri.encode(apk, "/")),
                share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun hotspotGuideListsTheMissingStepsAndGoesOnOnceTheyAreDone() {
        val location = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // Both location providers are off and fine location is denied, so the guide must show both
        // steps as still to do.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

        val invite = invitation().get()
        invite.findViewById<View>(R.id.wifi_share).performClick()
        val guide = Robolectric.buildActivity(CreateWifiApGuide::class.java, shadowOf(invite).nextStartedActivity).setup()
        val next = guide.get().findViewById<View>(R.id.nextCreateWifAp)
        // The test relies on window focus as the point where the guide re-checks its steps; idling
        // three seconds lets any delayed check on the main looper run before the state is read.
        guide.windowFocusChanged(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // With no step done, the next button stays disabled and both prompts stay visible.
        assertFalse(next.isEnabled)
        assertEquals(View.VISIBLE, guide.get().findViewById<View>(R.id.openLocation).visibility)
        assertEquals(View.VISIBLE, guide.get().findViewById<View>(R.id.openGps).visibility)

        guide.get().findViewById<View>(R.id.openGps).performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(guide.get()).nextStartedActivity.action)

        // Back from the settings with location on and the permission given.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Losing and then regaining focus mimics returning from the settings screen, which should
        // make the guide re-check and mark both steps finished.
        guide.windowFocusChanged(false).windowFocusChanged(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(next.isEnabled)
        assertEquals(View.VISIBLE, guide.get().findViewById<View>(R.id.gpsFinish).visibility)
        assertEquals(View.VISIBLE, guide.get().findViewById<View>(R.id.locationFinish).visibility)

        next.performClick()
        // Next opens the share screen and finishes the guide, so back does not return to it.
        assertEquals(WifiShareActivity::class.java.name, shadowOf(guide.get()).nextStartedActivity.component!!.className)
        assertTrue(guide.get().isFinishing)
    }

    @Test
    fun phoneWithoutTheAppGetsTheDownloadPageAndTheApkOn9999() {
        // 40,000 bytes cycle through 0 to 240 (byte 241 is 0 again), so a truncated or shifted
        // download would not match; the file is then registered under current_apk_path as the APK
        // to share.
        val apk = File(Environment.getExternalStorageDirectory(), "own.apk").apply { writeBytes(ByteArray(40_000) { (it % 241).toByte() }) }
        SPHelper.getInstance().setString("current_apk_path", apk.path)
        val share = Robolectric.buildActivity(WifiShareActivity::class.java, Intent(app, WifiShareActivity::class.java)).setup()
        try {
            // The hotspot service reports the local-only hotspot it opened.
            val started = shadowOf(app).nextStartedService
            assertEquals(LocalHotService::class.java.name, started.component!!.className)
            // The service is built from the same intent the screen started, and its sendBroadcast
            // reports the start state, an SSID and a password as if the hotspot had come up.
            Robolectric.buildService(LocalHotService::class.java, started).create().get()
                    .sendBroadcast(LocalHotService.START_STATE, "AndroidShare_L_1234", "pw123456")
            shadowOf(Looper.getMainLooper()).idle()
            // The address line must end in port 9999, and the password line must include the
            // password the service broadcast.
            assertEquals("http://192.168.43.1:9999", share.get().findViewById<TextView>(R.id.tv_ip).text.toString())
            assertTrue(share.get().findViewById<TextView>(R.id.tv_password).text.contains("pw123456"))

            // Resolved against the directory the tests run in; the served page, stylesheet and
            // icon must match these asset files byte for byte.
            val assets = File("src/main/assets/share")
            val until = System.currentTimeMillis() + 10_000
            // Polls every 50 ms for up to ten seconds until a connection to port 9999 succeeds,
            // since the server may not be listening yet when the screen has updated.
            while (runCatching { Socket("127.0.0.1", 9999).close() }.isFailure) {
                assertTrue("server on 9999", System.currentTimeMillis() < until)
                Thread.sleep(50)
            }
            val page = get("/")
            assertEquals("text/html", page.first.substringBefore(';'))
            assertArrayEquals(File(assets, "download.html").readBytes(), page.second)
            // Collects every absolute src or href value in page order; the page must link exactly
            // the stylesheet, the icon and the APK, and each link is then fetched.
            val links = Regex("(?:src|href)=\"(/[^\"]+)\"").findAll(String(page.second)).map { it.groupValues[1] }.toList()
            assertEquals(listOf("/download.css", "/ic_launcher_round.png", "/KeepDrop.apk"), links)
            assertArrayEquals(File(assets, "download.css").readBytes(), get("/download.css").second)
            assertArrayEquals(File(assets, "ic_launcher_round.png").readBytes(), get("/ic_launcher_round.png").second)
            val download = get("/KeepDrop.apk")
            assertEquals("application/octet-stream", download.first.substringBefore(';'))
            assertArrayEquals(apk.readBytes(), download.second)
        } finally {
            // Runs even when an assertion fails, so the share screen does not outlive this test.
            share.pause().stop().destroy()
        }
    }

    /** GET on 9999: the content type and the body, whose length is the one announced. */
    private fun get(path: String): Pair<String, ByteArray> = Socket("127.0.0.1", 9999).use { socket ->
        socket.soTimeout = 20_000
        // No Connection header is sent; readBytes below reads until the server closes the stream,
        // and the 20 s timeout ends a read that never closes.
        socket.getOutputStream().apply { write("GET $path HTTP/1.1\r\nHost: 192.168.43.1:9999\r\n\r\n".toByteArray()); flush() }
        val all = socket.getInputStream().readBytes()
        // Index of the first CRLF CRLF, the end of the headers; first throws if there is none. For
        // a response "HTTP/1.1 200 OK\r\n\r\nab", split is 15 and the body starts at 19.
        val split = (0 until all.size - 3).first { String(all, it, 4) == "\r\n\r\n" }
        // The status line is dropped, header names are lowercased so lookups ignore case, and each
        // value is the trimmed text after the first colon.
        val headers = String(all, 0, split).split("\r\n").drop(1).associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        val body = all.copyOfRange(split + 4, all.size)
        // The path is the failure message, so a mismatch names the resource whose body length
        // differed from its Content-Length.
        assertEquals(path, headers["content-length"]!!.toInt(), body.size)
        Pair(headers["content-type"]!!, body)
    }
}
