/*
 * Runs four library modules under Robolectric and checks what each one hands to the outside world.
 * The feedback activity's WebView URL and its decrypted token are checked, along with how its file
 * chooser answers a PDF-only request. The grade view is checked for when it hides and shows again
 * after being closed, and for the store intent it starts. An RSA round trip must succeed, and a
 * statistics post must reach the local server. The tests share only the application context and
 * the server touched once in the companion; each test builds its own activities and keys.
 */
package com.syvitia.libs.feedback.ticket

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.cylerix.android.keepdrop.home.Start
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.syvitia.common.DeviceUtil
import com.syvitia.libs.base.common.SharedPref
import com.syvitia.libs.base.http.OkHttpUtility
import com.syvitia.libs.base.utils.RSAUtils
import com.syvitia.libs.grade.GradeView
import com.syvitia.libs.statistics.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.URLDecoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** Library modules shipped without a caller in the app: the ticket feedback page, the grade card, RSA, the statistics HTTP helper. */
@RunWith(RobolectricTestRunner::class)
class ShippedLibraryModulesTest {
    companion object {
        /**
         * Reading Start.server once before any test runs its initialization up front rather than
         * inside a test; the statistics test later posts to its port and reads what it stored.
         */
        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }
    }

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun ticketFeedbackPageOpensTheQuestionWithAnEncryptedUserToken() {
        // A bare Activity is enough as the caller because only the Intent it starts is read back
        // from its shadow.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        TicketFeedbackConst.startTicketFeedbackActivity(caller, "u42", "g7", "1.3.5", "en", "q9")
        // The captured Intent is replayed into the feedback activity so it is created with the
        // extras given at the call above.
        val page = Robolectric.buildActivity(TicketFeedbackActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        // Walks the view tree level by level: each step maps a level to the children of its
        // ViewGroups, and ifEmpty { null } ends the sequence at the first childless level; first()
        // throws if no WebView exists.
        val web = generateSequence(listOf(page.window.decorView)) { level ->
            level.flatMap { v -> if (v is android.view.ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null }
        }.flatten().filterIsInstance<WebView>().first()
        val url = shadowOf(web).lastLoadedUrl
        assertTrue(url, url.startsWith(TicketFeedbackConst.TICKER_URL + "g7?auth_token="))
        // endsWith pins the exact order of the query parameters, so reordering them in the URL
        // builder fails this check even if every value is right.
        assertTrue(url, url.endsWith("&game_ver=1.3.5&l=en&login=1&user_id=u42&method=detail&question_id=q9"))
        // The ticket server's side: the token is the AES-encrypted {user_id, game_id, time}.
        val token = URLDecoder.decode(url.substringAfter("auth_token=").substringBefore('&'), "UTF-8")
        // Decrypting with TICKER_KEY's bytes means the key must be 16, 24 or 32 bytes long,
        // otherwise init throws before any claim is read.
        val aes = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(TicketFeedbackConst.TICKER_KEY.toByteArray(), "AES")) }
        val claims = JsonParser.parseString(String(aes.doFinal(Base64.decode(token, Base64.NO_WRAP)))).asJsonObject
        assertEquals("u42", claims["user_id"].asString)
        assertEquals("g7", claims["game_id"].asString)
        // A file input that takes no image opens no picker, so the page's callback is answered empty.
        var answered: Array<Uri>? = arrayOf(Uri.EMPTY)
        shadowOf(web).webChromeClient!!.onShowFileChooser(web, { answered = it }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("application/pdf")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        })
        // Runs anything the chooser posted to the main looper before the answer is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, answered)
    }

    @Test
    fun gradeCardBacksOffAfterEachCloseAndOpensTheStorePage() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val grade = GradeView(host)
        // Each call asks the view to show itself again and reports whether it ended up visible, so
        // every check reapplies the back-off rule to the current stored close time.
        fun shown(): Boolean { grade.show(true, true); return grade.visibility == View.VISIBLE }
        fun close() = grade.findViewById<View>(R.id.iv_del).performClick()
        // Backdates the stored close time instead of waiting: after one close, 4 days is past the
        // 3-day pause; after two closes, 6 days is within the 7-day pause and 8 is past it; after
        // three, even 100 days stays hidden.
        fun closedDaysAgo(days: Long) = SharedPref.putLong(host, GradeView.GRADE_CLOSE_TIME, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days))
        grade.show(false)
        assertEquals(View.VISIBLE, grade.visibility)
        assertTrue(shown())
        // Closed once: hidden for 3 days; twice: 7 days; three times: for good.
        close()
        assertFalse(shown())
        closedDaysAgo(4)
        assertTrue(shown())
        close()
        closedDaysAgo(6)
        assertFalse(shown())
        closedDaysAgo(8)
        assertTrue(shown())
        close()
        closedDaysAgo(100)
        assertFalse(shown())
        grade.findViewById<View>(R.id.btn_go_gp).performClick()
        assertTrue(shadowOf(app).nextStartedActivity.dataString!!.endsWith("details?id=${app.packageName}"))
    }

    @Test
    fun rsaEncryptsForThePublicKeyOnly() {
        val keys = RSAUtils.generateKeyPair()
        val public = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
        val secret = "device-guid-123".toByteArray()
        val sealed = RSAUtils.encrypt(secret, public)
        assertTrue(!sealed.contentEquals(secret))
        // Only the matching private key may give back the exact bytes, which makes this a full
        // encrypt-then-decrypt round trip.
        assertArrayEquals(secret, RSAUtils.decrypt(sealed, keys.private))
        // Another key pair cannot open it.
        assertTrue(runCatching { RSAUtils.decrypt(sealed, RSAUtils.generateKeyPair().private).contentEquals(secret) }.getOrDefault(false).not())
    }

    @Test
    fun statisticsHelperPostsEventsWithTheDeviceBase() {
        val events = JsonArray().apply { add(JsonObject().apply { addProperty("event", "lib_probe"); addProperty("timestamp", 1L) }) }
        // After a restart the ID saved in the preferences is the one sent.
        app.getSharedPreferences("DeviceID", 0).edit().putString("DeviceID", "0123456789abcdef0123456789abcdef").commit()
        // Clearing the static cached ID through reflection forces DeviceUtil to read the
        // preference again, as after a restart.
        DeviceUtil::class.java.getDeclaredField("DeviceID").apply { isAccessible = true }.set(null, null)
        // The callback runs on an OkHttp thread; await() both waits for it and makes the code it
        // wrote visible to this thread.
        val answered = CountDownLatch(1)
        var code = 0
        OkHttpUtility.sendPostRequest(app, events, "http://127.0.0.1:${Start.server.port}/cm/api/", object : Callback {
            // Failure also releases the latch so the test fails fast on the status check, with
            // code still 0, instead of timing out.
            override fun onFailure(call: Call, e: IOException) = answered.countDown()
            override fun onResponse(call: Call, response: Response) { code = response.code(); response.close(); answered.countDown() }
        })
        assertTrue(answered.await(20, TimeUnit.SECONDS))
        assertEquals(200, code)
        // Picks the most recent stored post whose body mentions lib_probe, skipping other events
        // the server holds; last() throws if none matched.
        val post = Start.server.stored("events").asJsonArray.map { it.asJsonObject["body"] }.last { it.isJsonObject && it.toString().contains("lib_probe") }.asJsonObject
        assertEquals(events, post["events"])
        assertEquals(1, post["base"].asJsonObject["os"].asInt)
        assertEquals("0123456789abcdef0123456789abcdef", post["base"].asJsonObject["device_id"].asString)
    }
}
