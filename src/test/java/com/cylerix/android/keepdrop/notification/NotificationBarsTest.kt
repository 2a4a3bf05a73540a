/*
 * Robolectric tests check what each notification posts and which screen its taps start. They cover
 * FCMService push messages, ShareTipService's foreground quick-action bar, the RemoteViewManager
 * transfer notification and the update notification. A tap is replayed by sending the
 * PendingIntent the notification holds: its contentIntent, or, for a button in a custom view, the
 * intent found by reflection among the RemoteViews actions. Each MainActivity that main() builds
 * is closed in reverse order after the test, and the portal flag is reset.
 */
package com.cylerix.android.keepdrop.notification

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.account.TransmissionMoreActivity
import com.cylerix.android.keepdrop.clean.TrashCleanActivity
import com.cylerix.android.keepdrop.file.FileChooseActivity
import com.cylerix.android.keepdrop.fragment.MyImageActivity
import com.cylerix.android.keepdrop.home.MainActivity
import com.cylerix.android.keepdrop.home.Start
import com.cylerix.android.keepdrop.invitation.InvitationActivity
import com.cylerix.android.keepdrop.manager.AutoLoginListener
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.manager.User
import com.cylerix.android.keepdrop.manager.UserManager
import com.cylerix.android.keepdrop.service.FCMService
import com.cylerix.android.keepdrop.service.ShareTipService
import com.cylerix.android.keepdrop.transfer.LocalHistoryActivity
import com.cylerix.android.keepdrop.transfer.PortalActivity
import com.cylerix.android.keepdrop.transfer.ReceiveReadyActivity
import com.cylerix.android.keepdrop.transfer.SendReadyActivity
import com.cylerix.android.keepdrop.transfer.ShareSpaceAddActivity
import com.cylerix.android.keepdrop.ui.browser.BrowserWebActivity
import com.cylerix.android.keepdrop.ui.dialog.UpdateDialog
import com.cylerix.android.keepdrop.util.UserAvatarUtil
import com.cylerix.android.keepdrop.vedio.fragment.VideoDetailActivity
import com.google.firebase.messaging.RemoteMessage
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
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Notifications: what each posts and where its taps lead, against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
class NotificationBarsTest {
    companion object {
        /**
         * Start.server is read before any test of the class, since pushes point their page and
         * picture URLs at its port.
         */
        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val started = ArrayList<ActivityController<*>>()

    /**
     * Each test begins after Start.rest(), with is_first_open_app stored as false before any home
     * screen is built.
     */
    @Before
    fun rest() {
        Start.rest()
        SPHelper.getInstance().setBoolean("is_first_open_app", false)
    }

    @After
    fun close() {
        // Closed newest first, so a screen started on top is torn down before the one under it.
        started.reversed().forEach { it.close() }
        // The portal flag is set through a static call and would otherwise carry into later tests.
        UserAvatarUtil.setPortalCreate(false)
    }

    /**
     * Runs the main looper's due tasks, or those due within d when a duration is given.
     */
    private fun idle(d: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(d)

    private fun main(intent: Intent = Intent(app, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { started += it }

    /**
     * Taps a button of a notification's custom view: the view the status bar inflates has a click
     * handler there, which sends the PendingIntent the RemoteViews holds for it; the activity it starts.
     */
    private fun tap(n: Notification, id: Int): Intent? {
        // Inflating the custom view first shows that the button exists and has a click handler,
        // not just a recorded action.
        assertTrue(n.contentView.apply(app, FrameLayout(app)).findViewById<View>(id).hasOnClickListeners())
        // mActions is RemoteViews' private list of recorded actions; the click action is matched
        // by its class's simple name and view id, and its PendingIntent is read through the nested
        // response.
        val actions = field(n.contentView, "mActions") as List<*>
        val click = actions.first { it!!.javaClass.simpleName == "SetOnClickResponse" && field(it, "mViewId") == id }!!
        (field(field(click, "mResponse")!!, "mPendingIntent") as PendingIntent).send()
        // Idling delivers the start before the shadow is read, and null means the intent started
        // no activity.
        idle()
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Searches the class and then each superclass, since declaredFields lists only a class's own
     * fields; error throws with the field name when no class has it.
     */
    private fun field(o: Any, name: String): Any? {
        var type: Class<*>? = o.javaClass
        while (type != null) {
            type.declaredFields.firstOrNull { it.name == name }?.let { return it.apply { isAccessible = true }.get(o) }
            type = type.superclass
        }
        error(name)
    }

    /**
     * The intent saved in the shadow of the notification's contentIntent, which is the screen a
     * tap on the notification body opens.
     */
    private fun opened(n: Notification) = shadowOf(n.contentIntent).savedIntent

    @Test
    fun pushMessagesPostTheirNotificationAndOpenTheirPage() {
        // Logging in first gives UserManager the user id that the uploaded push token is stored
        // under.
        val done = CountDownLatch(1)
        UserManager.autoLogin(object : AutoLoginListener {
            override fun onLoginCompleted(user: User) = done.countDown()
        })
        assertTrue(done.await(30, TimeUnit.SECONDS))
        val fcm = Robolectric.buildService(FCMService::class.java).create().get()
        fcm.onNewToken("push-token-1")
        val user = UserManager.getUserId()
        // Waits up to 30 s until the server's push_tokens store maps the user id to the new token,
        // which shows that onNewToken reached the server.
        assertTrue(Start.runUntil(30) {
            Start.rest().stored("push_tokens").let { it.isJsonObject && it.asJsonObject[user]?.asJsonObject?.get("token")?.asString == "push-token-1" }
        })

        // redirectPage -> notification id, page opened (and the MainActivity tab asked for).
        val kinds = listOf(Triple("video_detail", 108, VideoDetailActivity::class.java), Triple("video_category", 109, MainActivity::class.java),
                Triple("game_center", 110, MainActivity::class.java), Triple("game_detail", 111, BrowserWebActivity::class.java),
                Triple("home", 112, MainActivity::class.java), Triple("file_select", 113, FileChooseActivity::class.java),
                Triple("local", 114, LocalHistoryActivity::class.java), Triple("invite", 115, InvitationActivity::class.java),
                Triple("transfer_plus", 116, TransmissionMoreActivity::class.java), Triple("video", 117, MainActivity::class.java),
                Triple("share_space", 118, ShareSpaceAddActivity::class.java), Triple("clean", 119, TrashCleanActivity::class.java),
                Triple("me", 120, MainActivity::class.java), Triple("hot_image", 121, MyImageActivity::class.java))
        // Pages that open MainActivity must also set INTENT_FROM to the number given here; pages
        // not in the map skip that check.
        val tabs = mapOf("video_category" to 5, "game_center" to 2, "home" to 1, "video" to 3, "me" to 4)
        for ((page, id, target) in kinds) {
            // Every message carries the same fields apart from redirectPage, title and picture,
            // and both URLs point at the local server so the picture fetch can complete.
            val data = mapOf("redirectPage" to page, "title" to "Title $page", "content" to "Body", "param1" to "v2", "param2" to "1",
                    "redirectUrl" to "http://127.0.0.1:${Start.server.port}/media/g1.html", "imgUrl" to "http://127.0.0.1:${Start.server.port}/media/push-$page.png")
            // Messages arrive on a worker thread, where the picture is fetched.
            val worker = Thread { fcm.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build()) }
            worker.start()
            // Joins the worker by polling, with the page name as the failure message, so the
            // notification is read only after onMessageReceived has returned.
            assertTrue(page, Start.runUntil(30) { !worker.isAlive })
            val n = shadowOf(nm).getNotification(id)
            assertNotNull(page, n)
            assertEquals(target.name, opened(n).component!!.className)
            // For redirectPage "home", for example, the opened intent must carry INTENT_FROM 1.
            tabs[page]?.let { assertEquals(page, it, opened(n).getIntExtra(MainActivity.INTENT_FROM, -1)) }
        }

        // The home push brings the send tab forward.
        val home = main()
        val m = home.get()
        // The game tab is shown first so that the home push's effect, bringing the main fragment
        // back, can be seen.
        m.findViewById<View>(R.id.gameLl).performClick()
        idle()
        // Delivers the home push's intent to the running MainActivity, as a tap does while it is
        // already open.
        home.newIntent(opened(shadowOf(nm).getNotification(112)))
        idle()
        assertTrue(m.mainFragment!!.isVisible)
        assertFalse(m.gameFragment!!.isVisible)
    }

    @Test
    fun foregroundQuickActionBarButtonsOpenTheirScreens() {
        main()
        // Five seconds of idling lets any delayed work of the home screen run, including the start
        // of ShareTipService.
        idle(Duration.ofSeconds(5))
        // generateSequence ends at the first null, so first throws if ShareTipService was never
        // started.
        val start = generateSequence { shadowOf(app).nextStartedService }.first { it.component!!.className == ShareTipService::class.java.name }
        val service = Robolectric.buildService(ShareTipService::class.java, start).create().startCommand(0, 1)
        // The foreground bar replaces the one posted under the same id by the home screen.
        val bar = shadowOf(service.get()).lastForegroundNotification
        assertEquals(FastNoticeViewManager.NOTI_CTRL_ID_FAST, shadowOf(service.get()).lastForegroundNotificationId)
        // Each button is paired with the screen its PendingIntent must start.
        val buttons = listOf(R.id.ll_send to SendReadyActivity::class.java, R.id.llReceive to ReceiveReadyActivity::class.java,
                R.id.llLocal to LocalHistoryActivity::class.java, R.id.llClean to TrashCleanActivity::class.java)
        // The ?. chain turns a tap that starts nothing into a null mismatch instead of a thrown
        // exception.
        for ((button, screen) in buttons) assertEquals(screen.name, tap(bar, button)?.component?.className)
        service.destroy()

        // While a portal is open every button returns to it.
        UserAvatarUtil.setPortalCreate(true)
        // Only create() runs on the second instance, so its foreground bar must already be posted
        // by onCreate, this time with the portal open.
        val again = Robolectric.buildService(ShareTipService::class.java, start).create()
        val portalBar = shadowOf(again.get()).lastForegroundNotification
        for ((button, _) in buttons) assertEquals(PortalActivity::class.java.name, tap(portalBar, button)?.component?.className)
        again.destroy()
    }

    @Test
    fun portalNotificationReturnsToThePortalUntilCleared() {
        // showRamView posts the transfer notification under NOTI_CTRL_ID_TRANS.
        RemoteViewManager.showRamView()
        val n = shadowOf(nm).getNotification(RemoteViewManager.NOTI_CTRL_ID_TRANS)
        // The notification cancels on tap and is not ongoing, so the user can dismiss it.
        assertTrue(n.flags and Notification.FLAG_AUTO_CANCEL != 0)
        assertEquals(0, n.flags and Notification.FLAG_ONGOING_EVENT)
        // Tapping llNoticeBar returns to PortalActivity, with intent_param_from marking the start
        // as coming from the notice.
        val back = tap(n, R.id.llNoticeBar)!!
        assertEquals(PortalActivity::class.java.name, back.component!!.className)
        assertEquals("intent_param_from_notice", back.getStringExtra("intent_param_from"))
        // Clearing by id removes it from the manager's list of posted notifications.
        RemoteViewManager.clearNotificationBar(app, RemoteViewManager.NOTI_CTRL_ID_TRANS)
        assertNull(shadowOf(nm).getNotification(RemoteViewManager.NOTI_CTRL_ID_TRANS))
    }

    @Test
    fun updateNotificationTapChecksForTheUpdateEvenWhenIgnored() {
        // "Next time" was chosen for the waiting version: the start's own check posts the notification but no prompt.
        SPHelper.getInstance().putStringSet("ignore_version", setOf("1.3.6"))
        val first = main()
        // Waits up to 30 s for the start's own update check to post the notification.
        assertTrue(Start.runUntil(30) { shadowOf(nm).getNotification(UpdateNotificationHelper.NOTI_CTRL_ID_UPDATE) != null })
        // A predicate that is never true makes runUntil wait its full two seconds, giving a prompt
        // that would follow time to appear.
        Start.runUntil(2) { false }
        // The update prompt is looked up by a fragment tag equal to UpdateDialog's class name.
        fun prompt(a: Activity) = (a as MainActivity).supportFragmentManager.findFragmentByTag(UpdateDialog::class.java.name)
        assertNull(prompt(first.get()))

        // Sending the contentIntent replays a tap, which must start MainActivity with
        // EXTRA_CHECK_UPGRADE set to true.
        shadowOf(nm).getNotification(UpdateNotificationHelper.NOTI_CTRL_ID_UPDATE).contentIntent.send()
        idle()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertTrue(open.getBooleanExtra(MainActivity.EXTRA_CHECK_UPGRADE, false))
        // The tap recreates the home screen with the extra (CLEAR_TOP), or hands it to the one on top.
        val second = main(Intent(open))
        // The ignore list holds back only the automatic prompt: with the extra, both a new home
        // screen and the running one given the intent by newIntent show the prompt.
        assertTrue(Start.runUntil(30) { prompt(second.get())?.isVisible == true })
        first.newIntent(Intent(open))
        assertTrue(Start.runUntil(30) { prompt(first.get())?.isVisible == true })

        // Type 2 opens the store page instead.
        UpdateNotificationHelper.show(2, 0)
        // The notification is reposted under the same id, and a tap on it now opens the store
        // listing for the app's own package.
        shadowOf(nm).getNotification(UpdateNotificationHelper.NOTI_CTRL_ID_UPDATE).contentIntent.send()
        idle()
        assertEquals("market://details?id=${app.packageName}", shadowOf(app).nextStartedActivity.dataString)
    }
}
