/*
 * Exercises the video feature under Robolectric against the back end: the video tab and its
 * categories, the channel manager, feed cards, the detail page, likes and reports queued while the
 * server can't be reached, and the recently watched list. Each test starts after an auto-login.
 * close destroys the activities newest first, removes the preference keys the tests write and
 * clears sticky EventBus events, so nothing carries into the next test. Server effects are read
 * from the back end's stored sections. Because results arrive later, most checks poll with
 * Start.runUntil.
 */
package com.cylerix.android.keepdrop.vedio

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.data.RetrofitManager
import com.cylerix.android.keepdrop.data.net.model.RecommendVedioModel
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel
import com.cylerix.android.keepdrop.fragment.MyVedioLikeListFragment
import com.cylerix.android.keepdrop.home.MainActivity
import com.cylerix.android.keepdrop.home.Start
import com.cylerix.android.keepdrop.manager.AutoLoginListener
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.manager.User
import com.cylerix.android.keepdrop.manager.UserManager
import com.cylerix.android.keepdrop.recommend.activity.ChannelManagerActivity
import com.cylerix.android.keepdrop.vedio.fragment.AbstractVideoFragment
import com.cylerix.android.keepdrop.vedio.fragment.RecentPlayVedioActivity
import com.cylerix.android.keepdrop.vedio.fragment.VideoDetailActivity
import com.cylerix.android.keepdrop.vedio.fragment.VideoDetailFragment
import com.cylerix.android.keepdrop.vedio.fragment.VideoPagerFragment
import com.cylerix.android.keepdrop.vedio.util.VideoApi
import com.cylerix.android.keepdrop.vedio.util.VideoFavSP
import com.cylerix.android.keepdrop.vedio.util.VideoFavTaskMgr
import com.cylerix.android.keepdrop.vedio.util.VideoReportTaskMgr
import com.cylerix.android.keepdrop.widget.GameAlbumView
import com.cylerix.android.keepdrop.widget.Post_1_View
import com.google.gson.Gson
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.syvitia.libs.statistics.IGGAgent
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.lang.reflect.Proxy
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The video tab, channel manager, feed card, detail page, likes with offline retry, reports, recently watched. */
@RunWith(RobolectricTestRunner::class)
class VideoFeedTest {
    companion object {
        /** The back-end stand-in, which keepdrop.server points at for the JVM. */
        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val sp = SPHelper.getInstance()
    /**
     * Controllers of every activity this test built, closed newest first in close.
     */
    private val started = ArrayList<ActivityController<*>>()

    @Before
    fun login() {
        Start.rest()
        // Waits up to 30 seconds for a user, since likes are checked on the server under the user
        // id.
        val done = CountDownLatch(1)
        UserManager.autoLogin(object : AutoLoginListener {
            override fun onLoginCompleted(user: User) = done.countDown()
        })
        assertTrue(done.await(30, TimeUnit.SECONDS))
        // Keeps the app from treating the launches below as its first open.
        sp.setBoolean("is_first_open_app", false)
    }

    @After
    fun close() {
        started.reversed().forEach { it.close() }
        // Removes every key the tests write, including the like and report queues, so a task
        // queued in one test is not sent in another.
        for (key in listOf("RECOMMEND_VEDIO_CATETGORY", "RECENT_PLAY_VEDIO", "FAV_TASK_STRING", "REPORT_TASKS", "is_first_open_app", "MY_VEDIO_LOVE_IS_SHOW_RED_POINT", "recommend_install_post5", "receive_silence_json")) sp.remove(key)
        EventBus.getDefault().removeAllStickyEvents()
    }

    /**
     * Moves the main looper's clock on by ms and runs what falls due, including delayed posts.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T =
            Robolectric.buildActivity(cls, intent).setup().also { started += it }.get()

    /**
     * Takes the next started intent, checks that it targets cls, and builds that activity from it.
     */
    private fun <T : Activity> next(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return start(cls, intent)
    }

    /**
     * Both controllers of the launch pair go into started for close; the second is MainActivity.
     */
    private fun home(): ActivityController<MainActivity> = Start.launch().let { started += it.toList(); it.second }

    /** The ids of the video rows the adapter holds (bound or not). */
    private fun items(f: AbstractVideoFragment<*>) =
            f.adapter?.dataList.orEmpty().filterIsInstance<VedioPageModel.VedioItem>().map { it.id }

    private fun card(rv: RecyclerView, position: Int = 0): Post_1_View {
        // Scrolling and idling first lets the row be bound, otherwise the holder is null and the
        // !! throws.
        rv.scrollToPosition(position)
        idle()
        return rv.findViewHolderForAdapterPosition(position)!!.itemView as Post_1_View
    }

    private fun detail(category: String, id: String): VideoDetailActivity {
        // A plain Activity serves only as the context that startDetailActivity starts from.
        val host = Robolectric.buildActivity(Activity::class.java).setup().also { started += it }.get()
        VideoApi.startDetailActivity(host, category, id)
        return next(VideoDetailActivity::class.java)
    }

    private fun detailList(page: FragmentActivity) =
            page.supportFragmentManager.fragments.filterIsInstance<VideoDetailFragment>().single()

    /**
     * Depth-first search for the first TextView whose text equals text exactly.
     */
    private fun findText(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { findText(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /**
     * A section of the back end's stored data as JSON objects; anything that isn't an array gives
     * an empty list.
     */
    private fun stored(section: String) = Start.rest().stored(section).let { if (it.isJsonArray) it.asJsonArray.map { e -> e.asJsonObject } else emptyList() }

    private fun videoLikedOnServer(id: String): Boolean {
        // Favorites are stored per user id as a log of changes. The last entry with this id and
        // type 2 decides, and delete_flag 0 means liked; no log or no such entry counts as not
        // liked.
        val log = Start.rest().stored("favorites").let { if (it.isJsonObject) it.asJsonObject[UserManager.getUserId()] else null } ?: return false
        return log.asJsonArray.map { it.asJsonObject }.lastOrNull { it["id"].asString == id && it["type"].asInt == 2 }
                ?.let { it["delete_flag"].asInt == 0 } ?: false
    }

    /** Runs block while the back end can't be reached: HTTP goes through a proxy on a closed loopback port. */
    private fun <T> serverDown(block: () -> T): T {
        val keys = listOf("http.proxyHost", "http.proxyPort", "http.nonProxyHosts")
        val old = keys.map { System.getProperty(it) }
        // The port of a socket that use has already closed, so connections to it are refused.
        val closed = ServerSocket(0).use { it.localPort }
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "$closed")
        // An empty nonProxyHosts keeps loopback hosts from bypassing the proxy.
        System.setProperty("http.nonProxyHosts", "")
        (RetrofitManager.retrofit.callFactory() as OkHttpClient).connectionPool().evictAll()
        try {
            return block()
        } finally {
            // Restores each property, clearing any that had been unset, even when block throws.
            keys.zip(old).forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
        }
    }

    /** The overflow menu's popup entry at position. */
    private fun overflow(card: Post_1_View, position: Int) {
        card.findViewById<View>(R.id.menu).performClick()
        idle()
        val popup = shadowOf(app).latestPopupWindow
        // Walks the popup's views level by level and takes the first AbsListView.
        val list = generateSequence(listOf(popup.contentView)) { vs -> vs.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null } }
                .flatten().filterIsInstance<AbsListView>().first()
        // performItemClick with a fresh row view fires the item listener as a tap would.
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        idle()
    }

    /** Chooses the report reason at index in the report dialog and confirms. */
    private fun reportReason(page: FragmentActivity, index: Int) {
        // The most recently added DialogFragment is taken as the report dialog.
        val dialog = page.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        // Uses the fragment's view, or the window's decor view when the fragment has none.
        val root = dialog.view ?: dialog.dialog!!.window!!.decorView
        val reasons = root.findViewById<RecyclerView>(R.id.rv)
        // Lets the reasons list lay out so the holder at index exists.
        idle()
        reasons.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        root.findViewById<View>(R.id.btnRight).performClick()
        idle()
    }

    @Test
    fun videoTabOpensTheNotifiedCategoryAndLoadsMoreAtTheEnd() {
        val controller = home()
        val main = controller.get()
        // Delivers MainActivity a new intent with the notification extras that ask for video
        // category 3.
        controller.newIntent(Intent(main, MainActivity::class.java)
                .putExtra(MainActivity.INTENT_FROM, MainActivity.INTENT_FROM_NOTIFICATION_VIDEO_CATETORY)
                .putExtra(MainActivity.INTENT_VIDEO_CATETORY_ID, "3"))
        val tabs = main.recommendVeidoFragment!!
        assertTrue(Start.runUntil(20) { tabs.vedioTitleTabs.size == 2 })
        // Only type 0 categories are tabs; Football is for other languages.
        assertEquals(listOf("Music", "Funny"), tabs.vedioTitleTabs.map { it.name })
        // The tab strip shows the category names.
        assertTrue(findText(tabs.magicIndicator!!, "Funny") != null)
        val pager = tabs.viewPager!!
        // The notified category becomes the selected tab, the second one.
        assertTrue(Start.runUntil(10) { pager.currentItem == 1 })
        // A lambda, so each call asks the adapter for the page's current fragment rather than
        // keeping one instance.
        val page = { (pager.adapter as FragmentStatePagerAdapter).instantiateItem(pager, 1) as VideoPagerFragment }
        assertTrue(Start.runUntil(20) { items(page()) == listOf("v6", "v8", "v9") })

        // Dragging up at the end of the list loads the next page into it.
        val rv = page().rv!!
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        idle()
        val refresh = page().view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // The list's end has the loading footer the app's refresh texts are set for.
        assertTrue(refresh.refreshFooter is ClassicsFooter)
        // Down at 80% of the height, fifteen moves 40 px apart every 16 ms (600 px up in all),
        // then up at 300 ms: a drag up past the list's end.
        val x = refresh.width / 2f
        val y = refresh.height * 0.8f
        val t = SystemClock.uptimeMillis()
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..15) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16L, MotionEvent.ACTION_MOVE, x, y - i * 40f, 0))
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 600f, 0))
        // The next page appends v10.
        assertTrue(Start.runUntil(20) { items(page()) == listOf("v6", "v8", "v9", "v10") })

        // Closing the game album (the second row) takes only its own row: the one below moves up.
        rv.scrollToPosition(1)
        idle()
        // This holder is taken before the close click; it then reports position 1, so only the
        // album's row was removed.
        val below = rv.findViewHolderForAdapterPosition(2)!!
        ((rv.findViewHolderForAdapterPosition(1)!!.itemView as GameAlbumView).getChildAt(0)).performClick()
        assertEquals(1, below.bindingAdapterPosition)
    }

    @Test
    fun channelManagerMovesACategoryAndTheTabsFollow() {
        val main = home().get()
        // Opens the video tab from the bottom bar.
        main.findViewById<View>(R.id.vedioLl).performClick()
        val tabs = main.recommendVeidoFragment!!
        assertTrue(Start.runUntil(20) { tabs.vedioTitleTabs.size == 2 })
        // The more icon opens the channel manager.
        tabs.view!!.findViewById<View>(R.id.moreRecommemdVedioIv).performClick()
        val manager = next(ChannelManagerActivity::class.java)
        val list = manager.findViewById<RecyclerView>(R.id.channelRecycleview)
        idle()
        // allDatas mixes category items with other rows, so Music's position is searched for;
        // scrolling binds its row.
        val music = manager.allDatas.indexOfFirst { it is RecommendVedioModel.RecommendVedioItem && it.name == "Music" }
        list.scrollToPosition(music)
        idle()
        // The delete control changes Music's stored type from 0 to 1, and only type 0 categories
        // become tabs.
        list.findViewHolderForAdapterPosition(music)!!.itemView.findViewById<View>(R.id.channelDeleteLl).performClick()
        idle()
        val stored = sp.getObject("RECOMMEND_VEDIO_CATETGORY", RecommendVedioModel::class.java)!!
        assertEquals(1, stored.items.single { it.name == "Music" }.type)
        // Leaving the screen tells the video tab, which rebuilds its tabs from the stored list.
        val managerController = started.last()
        // Destroyed here by hand and taken out of started so close does not close it a second
        // time.
        managerController.pause().stop().destroy()
        started.remove(managerController)
        idle()
        // Only Funny remains as a tab.
        assertTrue(Start.runUntil(10) { tabs.vedioTitleTabs.map { it.name } == listOf("Funny") })
    }

    @Test
    fun feedCardLikesSharesOpensDetailAndReportsPlayAndPlayerErrors() {
        val main = home().get()
        main.findViewById<View>(R.id.vedioLl).performClick()
        val tabs = main.recommendVeidoFragment!!
        assertTrue(Start.runUntil(20) { tabs.viewPager?.adapter != null })
        val page = { (tabs.viewPager!!.adapter as FragmentStatePagerAdapter).instantiateItem(tabs.viewPager!!, 0) as VideoPagerFragment }
        // The first tab's page holds v5 as its only video.
        assertTrue(Start.runUntil(20) { items(page()) == listOf("v5") })
        // The first video row need not be position 0, so its position is searched for.
        val card = card(page().rv!!, page().adapter!!.dataList.indexOfFirst { it is VedioPageModel.VedioItem })
        assertEquals("Piano evening", card.findViewById<TextView>(R.id.title).text.toString())

        // A like shows locally at once and reaches the server later; the second click undoes both.
        card.findViewById<View>(R.id.ivFav).performClick()
        assertTrue(VideoFavSP.contains("v5"))
        assertTrue(Start.runUntil(20) { videoLikedOnServer("v5") })
        card.findViewById<View>(R.id.ivFav).performClick()
        assertFalse(VideoFavSP.contains("v5"))
        assertTrue(Start.runUntil(20) { !videoLikedOnServer("v5") })

        card.findViewById<View>(R.id.share).performClick()
        // Share goes through a chooser, so the send intent sits in EXTRA_INTENT.
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("http://app-link.example/"))

        // The feed card opens the detail page, where it plays in place.
        card.findViewById<View>(R.id.cover).performClick()
        val detail = next(VideoDetailActivity::class.java)
        val list = detailList(detail)
        assertTrue(Start.runUntil(20) { items(list).firstOrNull() == "v5" })
        val playing = card(list.rv!!, 0)
        playing.findViewById<View>(R.id.btnPlay).performClick()
        assertEquals(View.GONE, playing.findViewById<View>(R.id.cover).visibility)
        // A YouTubePlayer proxy that answers false for boolean methods and null for the rest,
        // enough for the listener calls below.
        val player = Proxy.newProxyInstance(YouTubePlayer::class.java.classLoader, arrayOf(YouTubePlayer::class.java)) { _, m, _ ->
            if (m.returnType == java.lang.Boolean.TYPE) false else null
        } as YouTubePlayer
        // Splitting the stored events text on the marker gives one more piece than there are
        // matches; the play must raise that count.
        val before = Start.server.stored("events").toString().split("\"browse_type\":2").size
        // Playing, progress from 0 to 12 seconds, then pause: the pause brings the cover back and
        // the play is reported.
        playing.playerListener.onStateChange(player, PlayerConstants.PlayerState.PLAYING)
        playing.playerListener.onCurrentSecond(player, 0f)
        playing.playerListener.onCurrentSecond(player, 12f)
        playing.playerListener.onStateChange(player, PlayerConstants.PlayerState.PAUSED)
        assertEquals(View.VISIBLE, playing.findViewById<View>(R.id.cover).visibility)
        assertTrue(Start.runUntil(30) {
            // Flushes the statistics agent's buffer on each poll so its events are sent.
            IGGAgent.getIGGAgent().cleanBuffer()
            Start.server.stored("events").toString().split("\"browse_type\":2").size > before
        })
        // A VIDEO_NOT_FOUND error is stored in player_errors for v5 with error_code 2.
        playing.playerListener.onError(player, PlayerConstants.PlayerError.VIDEO_NOT_FOUND)
        assertTrue(Start.runUntil(20) { stored("player_errors").any { it["id"].asString == "v5" && it["error_code"].asInt == 2 } })
    }

    @Test
    fun detailShowsTheVideoThenTheRestOfItsCategory() {
        val page = detail("3", "v8")
        val list = detailList(page)
        // v8 comes first, then the rest of category 3 without it; only that first item is marked
        // isDetailMan.
        assertTrue(Start.runUntil(20) { items(list) == listOf("v8", "v6", "v9", "v10") })
        assertTrue(list.adapter!!.dataList.filterIsInstance<VedioPageModel.VedioItem>().first().isDetailMan)
        // The detail page starts the first video by itself, which records it as watched.
        assertTrue(Start.runUntil(5) { sp.getString("RECENT_PLAY_VEDIO", "").contains("\"v8\"") })
    }

    @Test
    fun likeMadeWhileTheServerIsDownIsSentAtTheNextStart() {
        val page = detail("2", "v5")
        val list = detailList(page)
        assertTrue(Start.runUntil(20) { items(list).firstOrNull() == "v5" })
        val card = card(list.rv!!, 0)
        // Makes sure v5 starts unliked, so the offline like below is a change; the poll's result
        // is not asserted.
        if (VideoFavSP.contains("v5")) card.findViewById<View>(R.id.ivFav).performClick()
        Start.runUntil(10) { !videoLikedOnServer("v5") }
        serverDown {
            // Offline, the like still shows locally, and the failed request is stored under
            // FAV_TASK_STRING.
            card.findViewById<View>(R.id.ivFav).performClick()
            assertTrue(VideoFavSP.contains("v5"))
            assertTrue(Start.runUntil(20) { sp.getString("FAV_TASK_STRING", "").contains("v5") })
        }
        // Nothing reached the server while it was down.
        assertFalse(videoLikedOnServer("v5"))
        // Next start (after the task manager's 3 s pause that follows a failure, timed by the wall clock):
        // the application hands the stored tasks to the task manager again.
        Thread.sleep(3100)
        VideoFavTaskMgr.onCreate()
        // The resent like arrives, and the queue is emptied once it has.
        assertTrue(Start.runUntil(20) { videoLikedOnServer("v5") })
        assertTrue(Start.runUntil(5) { sp.getString("FAV_TASK_STRING", null).isNullOrEmpty() })
        card.findViewById<View>(R.id.ivFav).performClick()
        assertTrue(Start.runUntil(20) { !videoLikedOnServer("v5") })

        // A like queued while the server is down and undone once it is back (after the pause) leaves
        // nothing stored for the next start to send again.
        serverDown {
            card.findViewById<View>(R.id.ivFav).performClick()
            assertTrue(Start.runUntil(20) { sp.getString("FAV_TASK_STRING", "").contains("v5") })
        }
        Thread.sleep(3100)
        // The undo, made with the server back, must leave nothing under FAV_TASK_STRING.
        card.findViewById<View>(R.id.ivFav).performClick()
        assertFalse(VideoFavSP.contains("v5"))
        assertTrue(Start.runUntil(20) { sp.getString("FAV_TASK_STRING", null).isNullOrEmpty() })
    }

    @Test
    fun notInterestedAndReportLeaveTheListAndAReportIsQueuedWhileTheServerIsDown() {
        // Football (v7) is shown to other languages only, so no other list depends on it.
        val first = detail("4", "v7")
        val list = detailList(first)
        assertTrue(Start.runUntil(20) { items(list) == listOf("v7") })
        // Overflow entry 0 takes the video out of the list at once and sends a report with type 1
        // and report_type 0.
        overflow(card(list.rv!!, 0), 0)
        assertTrue(items(list).isEmpty())
        assertTrue(Start.runUntil(20) { stored("video_reports").any { it["id"].asString == "v7" && it["type"].asInt == 1 && it["report_type"].asInt == 0 } })

        // A new detail page for the same video, since the first list is now empty.
        val second = detail("4", "v7")
        val list2 = detailList(second)
        assertTrue(Start.runUntil(20) { items(list2) == listOf("v7") })
        // The report count before going offline, to show that the offline report did not arrive.
        val reports = stored("video_reports").size
        serverDown {
            // Entry 1 and the reason at index 2 confirm a report; the row still leaves the list
            // and the report is queued under REPORT_TASKS.
            overflow(card(list2.rv!!, 0), 1)
            reportReason(second, 2)
            assertTrue(items(list2).isEmpty())
            assertTrue(Start.runUntil(20) { sp.getString("REPORT_TASKS", "").contains("v7") })
        }
        assertEquals(reports, stored("video_reports").size)
        // At the next start the queued report is sent.
        VideoReportTaskMgr.requestAllTasks()
        // The queued report arrives with type 2, and the reason at index 2 is sent as report_type
        // 3.
        assertTrue(Start.runUntil(20) { stored("video_reports").any { it["id"].asString == "v7" && it["type"].asInt == 2 && it["report_type"].asInt == 3 } })
    }

    @Test
    fun notInterestedInAVideoBelowTheAdTakesThatVideosRow() {
        // A received app that is not installed is the ad, in the detail list's second row.
        sp.setString("recommend_install_post5", "1")
        sp.setString("receive_silence_json", Gson().toJson(listOf(mapOf("id" to 1, "name" to "Notes", "package_name" to "org.example.notes", "os" to 1))))
        // Deleted in finally so the ad does not show up in later tests.
        val apk = File(PathConstants.SAVE_SILENCE_PATH, "org_example_notes.apk").apply { parentFile!!.mkdirs(); writeText("apk") }
        try {
            val list = detailList(detail("1", "v4"))
            // Waits for the ad and at least three videos, so row 3 exists.
            assertTrue(Start.runUntil(20) { list.adapter!!.ad != null && items(list).size >= 3 })
            val removed = ArrayList<Int>()
            // Records the start position of each removal the adapter announces.
            list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { removed += positionStart }
            })
            // Row 3 is a video below the ad; not interested on it must remove only that row.
            val row = card(list.rv!!, 3)
            val id = row.videoItem!!.id
            overflow(row, 0)
            assertFalse(items(list).contains(id))
            // The list is told that the fourth row went, not the ad's.
            assertEquals(listOf(3), removed)
        } finally {
            apk.delete()
        }
    }

    @Test
    fun recentlyWatchedListsPlayedVideosNewestFirst() {
        // Opens and plays v5, then v9; each play records the video as watched.
        for ((cat, id) in listOf("2" to "v5", "3" to "v9")) {
            val list = detailList(detail(cat, id))
            assertTrue(Start.runUntil(20) { items(list).firstOrNull() == id })
            card(list.rv!!, 0).findViewById<View>(R.id.btnPlay).performClick()
        }
        val recent = start(RecentPlayVedioActivity::class.java, Intent(app, RecentPlayVedioActivity::class.java))
        idle()
        val fragment = recent.supportFragmentManager.fragments.filterIsInstance<MyVedioLikeListFragment>().single()
        // Newest first: v9 before v5.
        assertEquals(listOf("v9", "v5"), items(fragment))
        // Opening one from the list goes to its detail page.
        card(fragment.rv!!, 0).findViewById<View>(R.id.cover).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, intent.component!!.className)
        // The detail page is opened with the video's id in the id extra.
        assertEquals("v9", intent.getStringExtra("id"))
    }
}
