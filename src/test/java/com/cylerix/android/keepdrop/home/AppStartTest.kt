/*
 * Robolectric tests of app start-up against the StubServer: the application's process-wide setup,
 * SplashActivity, MainActivity's tabs, intents and back key, the first-run consent and storage
 * grant, start-up prefetching, the socket SDK and ShareTipService. Statistics events are checked
 * by reading the server's stored "events" and looking only past the count taken when the test
 * instance was built. Started services are read by draining Robolectric's queue, so each read
 * returns only what started since the last read. Every launched controller is closed after its
 * test.
 */
package com.cylerix.android.keepdrop.home

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Notification
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.guide.SplashActivity
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.manager.AutoLoginListener
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.manager.FlutterBridge
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.manager.User
import com.cylerix.android.keepdrop.manager.UserManager
import com.cylerix.android.keepdrop.notification.FastNoticeViewManager
import com.cylerix.android.keepdrop.service.KeepLiveService
import com.cylerix.android.keepdrop.service.ShareTipService
import com.cylerix.android.keepdrop.service.alive.DaemonEnv
import com.cylerix.android.keepdrop.ui.dialog.PermissionMainDialog
import com.cylerix.android.keepdrop.util.LocalManageUtil
import com.cylerix.android.keepdrop.util.SilentTransUtil
import com.cylerix.android.keepdrop.vedio.util.VideoFavSP
import com.github.melvono.contacts.ContactsHelper
import com.google.gson.JsonParser
import com.syvitia.libs.statistics.IGGAgent
import net.gotev.uploadservice.UploadService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
import java.io.File
import java.net.Socket
import java.time.Duration
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** App start: the application, the launcher, the home screen and the work it starts, against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val started = ArrayList<ActivityController<*>>()
    private val sp = SPHelper.getInstance()

    @Before
    fun rest() { Start.rest() }

    /** The app's activities stay registered with process-wide buses until destroyed. */
    @After
    fun close() = started.forEach { it.close() }

    /**
     * Both the launcher and MainActivity controllers are recorded for close(), and the
     * MainActivity one is returned.
     */
    private fun launch(): ActivityController<MainActivity> = Start.launch().let { started += it.toList(); it.second }

    /**
     * With the default Duration.ZERO only tasks already due run; a longer d moves the clock and
     * runs delayed tasks too.
     */
    private fun idle(d: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(d)

    /**
     * nextStartedService removes one intent per call and the sequence stops at the first null, so
     * the queue is emptied with each call.
     */
    private fun startedServices() = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()

    /**
     * When nothing has been stored under "events" the value is not an array and counts as no
     * events; each event becomes its JSON text.
     */
    private fun events() = Start.server.stored("events").let { if (it.isJsonArray) it.asJsonArray.map { e -> e.toString() } else emptyList() }
    /**
     * JUnit builds a new instance for each test, so this is the event count at that test's start.
     */
    private val eventsBefore = events().size

    /** Whether the statistics client has sent the event to the stand-in during this test (asked to send its batch now). */
    private fun reported(event: String) = Start.runUntil(30) {
        IGGAgent.getIGGAgent().cleanBuffer()
        // Matches the serialized "event" field exactly, so only this id counts.
        events().drop(eventsBefore).any { it.contains("\"event\":\"$event\"") }
    }

    @Test
    fun bootstrapPreparesProcessWideServices() {
        assertSame(app, ShareApplication.application)
        assertEquals(LocalManageUtil.getSetLanguageLocale(), Locale.getDefault())
        assertEquals(app.packageResourcePath, sp.getString("current_apk_path", ""))
        assertEquals(app.packageName, UploadService.NAMESPACE)
        assertEquals(10, IdManager.getTranferId().length)
        assertTrue(FlutterBridge.languageMap.isNotEmpty())
        // Only checks that creating the helper does not throw.
        ContactsHelper.getContactsHelper()
        DaemonEnv.startServiceMayBind(KeepLiveService::class.java, "test")
        // The exact list also means no other service intent was queued since the application was
        // created.
        assertEquals(listOf(KeepLiveService::class.java.name), startedServices())

        // A separate activity, so that pausing and stopping it can leave the app in the
        // background.
        val other = Robolectric.buildActivity(Activity::class.java).setup().also { started += it }
        assertFalse(ShareApplication.inBackGround)
        other.pause().stop()
        // The background flag is set only after the looper runs a second of delayed work.
        idle(Duration.ofSeconds(1))
        assertTrue(ShareApplication.inBackGround)
    }

    @Test
    fun launcherLogsOpenStartsHomeAndFinishesAfterASecond() {
        val launcher = Robolectric.buildActivity(SplashActivity::class.java).setup().also { started += it }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Still open at 900 ms and finishing at 1000 ms pins the delay at one second.
        idle(Duration.ofMillis(900))
        assertFalse(launcher.get().isFinishing)
        idle(Duration.ofMillis(100))
        assertTrue(launcher.get().isFinishing)
        // The first event id is expected on a first open; the second once is_first_open_app is
        // false.
        assertTrue(reported("AGID00100001"))

        sp.setBoolean("is_first_open_app", false)
        started += Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertTrue(reported("AGID00100002"))
    }

    @Test
    fun tabsAndNotificationsShowTheirFragmentAndDoubleBackGoesHome() {
        val home = launch()
        val main = home.get()
        // Indexed in bottom-bar order: 0 Send, 1 game, 2 video, 3 me.
        val tabs = listOf(main.mainFragment, main.gameFragment, main.recommendVeidoFragment, main.myFragment)
        for ((tab, shown) in listOf(R.id.gameLl to 1, R.id.vedioLl to 2, R.id.myLl to 3, R.id.sendLl to 0)) {
            main.findViewById<View>(tab).performClick()
            idle()
            // Exactly one fragment is visible after each click.
            assertEquals(listOf(tabs[shown]), tabs.filter { it!!.isVisible })
        }
        // INTENT_FROM values map to tabs: 2 to game, 3 and 5 to video, 4 to me.
        for ((from, shown) in listOf(2 to 1, 3 to 2, 4 to 3, 5 to 2)) {
            // Returning to Send first makes each intent's tab change observable.
            main.findViewById<View>(R.id.sendLl).performClick()
            home.newIntent(Intent(main, MainActivity::class.java).putExtra(MainActivity.INTENT_FROM, from)
                    .putExtra(MainActivity.INTENT_VIDEO_CATETORY_ID, "2"))
            idle()
            assertEquals("INTENT_FROM $from", listOf(tabs[shown]), tabs.filter { it!!.isVisible })
        }

        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first back press is consumed without starting anything.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        // The second press, with no clock advance in between, starts the HOME intent while
        // MainActivity stays open.
        assertTrue(shadowOf(app).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertFalse(main.isFinishing)
    }

    @Test
    fun firstRunConsentThenStorageGrantCreatesFoldersAndScansMedia() {
        // Deleted first so that their existence later is due to this grant.
        val folders = listOf(PathConstants.SOCKET_RECEIVE_PATH, PathConstants.SAVE_IMAGES_PATH, PathConstants.SAVE_CONTACT_PATH,
                PathConstants.SOCKET_PC_RECEIVE_PATH).map { File(it).apply { deleteRecursively() } }
        val main = launch().get()
        val consent = main.supportFragmentManager.fragments.filterIsInstance<PermissionMainDialog>().single()
        assertTrue(consent.isVisible)
        assertTrue(folders.none { it.exists() })

        // The vgDo button accepts consent, dismissing the dialog and recording that the app has
        // been opened.
        consent.view!!.findViewById<View>(R.id.vgDo).performClick()
        idle()
        assertFalse(consent.isAdded)
        assertFalse(sp.getBoolean("is_first_open_app", true))
        // Granted in the shadow before replying, so permission checks after the result also pass.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // The permission request MainActivity started for a result.
        val request = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(0, 0)))
        idle()
        assertTrue(folders.all { it.isDirectory })
        // The media scan runs in the background, so this waits up to about 60 s for its cached
        // data.
        assertTrue(Start.runUntil(60) { FileScanManager.hasCacheData() })
        // The first launch is registered with the statistics back end.
        assertTrue(reported("register"))
    }

    @Test
    fun startupPrefetchFillsTheCachesLaterScreensRead() {
        sp.setBoolean("is_first_open_app", false)
        val login = CountDownLatch(1)
        // Prefetching here needs a signed-in user; the latch waits up to 30 s for the asynchronous
        // login.
        UserManager.autoLogin(object : AutoLoginListener {
            override fun onLoginCompleted(user: User) = login.countDown()
        })
        assertTrue(login.await(30, TimeUnit.SECONDS))
        // A favourite added on the server before launch, expected to reach VideoFavSP through the
        // prefetch.
        ApiManager.addFavVedio("v2").blockingFirst()
        launch()
        val caches = listOf("rating_switch", "receive_silence_json", "receive_recommend_json", "receive_report_json", "receive_video_json", "KEEP_HOME_LANGUAGE")
        // Waits until the favourite and every listed cache are filled, which is what later screens
        // read.
        assertTrue(Start.runUntil(30) { VideoFavSP.contains("v2") && caches.all { sp.getString(it, "") != "" } })
        assertEquals("1", sp.getString("recommend_install_post1", ""))
        assertEquals("1", sp.getString("rating_switch", ""))
        assertEquals(listOf("org.example.notes", "org.example.weather"), SilentTransUtil.getSilentListFormJson().map { it.packageName })
        assertEquals(3, SilentTransUtil.getRecommentModelFormJson("receive_recommend_json")!!.gameItems.size)
        assertEquals(2, SilentTransUtil.getRecommentModelFormJson("receive_report_json")!!.gameItems.size)
        assertEquals(4, JsonParser.parseString(sp.getString("receive_video_json", "")).asJsonArray.size())
        assertEquals("More apps", (sp.getObject("KEEP_HOME_LANGUAGE", HashMap::class.java)!!["en"] as Map<*, *>)["text_keep_family"])
    }

    @Test
    fun storageGrantedStartStartsSocketSdkListeningForPeers() {
        sp.setBoolean("is_first_open_app", false)
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val log = File(PathConstants.SOCKET_LOG_PAGH, "iggsocket.log")
        // Only text appended to the log by this launch is searched, so earlier runs cannot satisfy
        // the check.
        val before = if (log.exists()) log.length().toInt() else 0
        launch()
        val added = log.readText().substring(before)
        assertTrue(added, added.contains("initSDK") && added.contains("listen 8222: listening"))
        // Connecting fails with an exception unless something is listening on port 8222.
        Socket("127.0.0.1", 8222).close()
    }

    @Test
    fun shareTipServiceStartsInForegroundWithQuickActionNotification() {
        launch()
        // The service is not started at launch, but it is after five seconds of looper time.
        assertFalse(startedServices().contains(ShareTipService::class.java.name))
        idle(Duration.ofSeconds(5))
        assertEquals(listOf(ShareTipService::class.java.name), startedServices())

        // Built and started directly, because the queue only holds the start intent and not the
        // running service.
        val service = Robolectric.buildService(ShareTipService::class.java).create().startCommand(0, 1)
        val notification = shadowOf(service.get()).lastForegroundNotification
        assertEquals(FastNoticeViewManager.NOTI_CTRL_ID_FAST, shadowOf(service.get()).lastForegroundNotificationId)
        assertEquals(R.layout.fast_notice, notification.contentView.layoutId)
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        // Destroyed here because this service controller is not in started and close() would not
        // reach it.
        service.destroy()
    }
}
