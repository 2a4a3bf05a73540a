/*
 * Robolectric tests of the game centre in MainActivity and the screens it opens, run against the
 * StubServer. Tests switch to the game tab, wait with Start.runUntil for the list to load, then
 * follow each click: next() pops the started intent, checks its target class and builds that
 * activity from it. A game page is checked through its single WebView's last loaded URL and its
 * title, and a played game through the RECENT_PLAY_GAME preference. The network state captured
 * when the test instance is created is restored after each test, and RECENT_PLAY_GAME, the
 * first-open flag and sticky EventBus events are all cleared.
 */
package com.cylerix.android.keepdrop.game

import com.cylerix.android.keepdrop.texts
import com.cylerix.android.keepdrop.views
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.fragment.GameNoNetFragment
import com.cylerix.android.keepdrop.home.MainActivity
import com.cylerix.android.keepdrop.home.Start
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.ui.browser.BrowserWebActivity
import com.cylerix.android.keepdrop.widget.PortalBottomView
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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

/** The game tab and its offline pane, a category's list, the in-app game page, recently played, the list from a transfer screen. */
@RunWith(RobolectricTestRunner::class)
class GameCentreTest {
    companion object {
        /** The back-end stand-in, which keepdrop.server points at for the JVM. */
        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val sp = SPHelper.getInstance()
    private val started = ArrayList<ActivityController<*>>()
    private val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Captured when JUnit builds this test instance, before any test sets the network to null, so
     * close() can put it back.
     */
    private val online = connectivity.activeNetworkInfo

    @Before
    fun rest() {
        Start.rest()
        sp.setBoolean("is_first_open_app", false)
        sp.remove("RECENT_PLAY_GAME")
    }

    @After
    fun close() {
        // Closed in reverse so activities opened later are destroyed before the ones that opened
        // them.
        started.reversed().forEach { it.close() }
        shadowOf(connectivity).setActiveNetworkInfo(online)
        sp.remove("RECENT_PLAY_GAME")
        sp.remove("is_first_open_app")
        // Sticky events stay on the default bus across tests unless removed here.
        EventBus.getDefault().removeAllStickyEvents()
    }

    /**
     * Unlike SendTabTest's idle, this moves the main looper's clock forward, 100 ms by default, so
     * delayed tasks run.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * setup() creates, starts and resumes the activity; its controller is recorded for close().
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T =
            Robolectric.buildActivity(cls, intent).setup().also { started += it }.get()

    /**
     * Builds the activity from the started intent itself, so any extras the click put on it reach
     * the new screen.
     */
    private fun <T : Activity> next(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return start(cls, intent)
    }

    /**
     * Throws NoSuchElementException when no TextView has exactly this text.
     */
    private fun withText(root: View, text: String) = views(root).filterIsInstance<TextView>().first { it.text.toString() == text }

    /** The row of a list that shows text. */
    private fun row(list: RecyclerView, text: String): View {
        var v: View = withText(list, text)
        // Climbs from the text view to the ancestor that is a direct child of this list, which is
        // its item view.
        while (v.parent !== list) v = v.parent as View
        return v
    }

    private fun gameTab(): MainActivity {
        val main = Start.launch().let { started += it.toList(); it.second.get() }
        // Switches to the game tab by its bottom-bar button.
        main.findViewById<View>(R.id.gameLl).performClick()
        idle()
        return main
    }

    private fun centreList(main: MainActivity) = main.gameFragment!!.gameCenterView!!.findViewById<RecyclerView>(R.id.recyclerview)

    private fun loadedCentre(main: MainActivity): RecyclerView {
        val list = centreList(main)
        // Each step idles a further 100 ms besides runUntil's own step; loading counts as done
        // once the "Puzzle" category appears, for up to about 20 s.
        assertTrue(Start.runUntil(20) { idle(); texts(list).contains("Puzzle") })
        return list
    }

    private fun gamePage(browser: Intent, title: String, url: String): BrowserWebActivity {
        assertEquals(BrowserWebActivity::class.java.name, browser.component!!.className)
        val page = start(BrowserWebActivity::class.java, browser)
        val web = views(page.window.decorView).filterIsInstance<WebView>().single()
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertTrue(texts(page.window.decorView).contains(title))
        return page
    }

    /**
     * The port is the REST server's from Start.rest(), so the URLs match what the list items
     * served from there carry.
     */
    private fun media(name: String) = "http://127.0.0.1:${Start.rest().port}/media/$name"

    @Test
    fun gameTabShowsTheOfflinePaneThenTheCentreWhenTheNetworkReturns() {
        // Set to no network before launch so the game tab starts in its offline pane.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val main = gameTab()
        val games = main.gameFragment!!
        assertEquals(View.VISIBLE, games.gameFrameLayout!!.visibility)
        assertEquals(View.GONE, games.gameCenterView!!.visibility)
        assertTrue(games.childFragmentManager.fragments.any { it is GameNoNetFragment && it.isVisible })

        shadowOf(connectivity).setActiveNetworkInfo(online)
        // Restoring the network info is not announced by itself; the test sends the connectivity
        // broadcast to move the tab out of the offline pane.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val list = loadedCentre(main)
        assertEquals(View.VISIBLE, games.gameCenterView!!.visibility)
        assertEquals(View.GONE, games.gameFrameLayout!!.visibility)
        // Banners first, then the categories with their games.
        assertTrue(Start.runUntil(10) { idle(); texts(list).containsAll(listOf("Road Racer", "Puzzle", "Block Stack", "Tile Match")) })
    }

    @Test
    fun categoryListPagesThroughItsGamesAndOpensOneInTheGamePage() {
        val main = gameTab()
        val centre = loadedCentre(main)
        // The category row's rl_more button opens that category's full list.
        row(centre, "Puzzle").findViewById<View>(R.id.rl_more).performClick()
        // A short screen, so that the stand-in's pages of three games fill it and the list can be scrolled.
        RuntimeEnvironment.setQualifiers("+h260dp")
        val category = next(GameCenterListActivity::class.java)
        val list = views(category.window.decorView).filterIsInstance<RecyclerView>().first()
        // page_size 3: the first page, then the rest when the list is scrolled to its end.
        assertTrue(Start.runUntil(20) { list.adapter?.itemCount == 3 })
        idle()
        // Scrolling 2000 px down reaches the end of the three-item list, which triggers loading of
        // the next page.
        list.scrollBy(0, 2000)
        assertTrue(Start.runUntil(20) { list.adapter!!.itemCount == 4 })
        // The fourth item is scrolled into view so that its text is laid out before texts() reads
        // it.
        list.scrollToPosition(3)
        idle()
        assertTrue(texts(list).contains("Number Slide"))

        list.scrollToPosition(0)
        idle()
        row(list, "Block Stack").performClick()
        gamePage(shadowOf(app).nextStartedActivity, "Block Stack", media("g1.html"))
    }

    @Test
    fun gamePageLoadsTheGameFromTheTabAndRecordsItAsPlayed() {
        val main = gameTab()
        val centre = loadedCentre(main)
        val banner = row(centre, "Road Racer")
        // The banner's cl_game_banner area opens the game, unlike category rows, which are clicked
        // whole.
        banner.findViewById<View>(R.id.cl_game_banner).performClick()
        gamePage(shadowOf(app).nextStartedActivity, "Road Racer", media("g5.html"))
        assertTrue(sp.getString("RECENT_PLAY_GAME", "").contains("Road Racer"))
    }

    @Test
    fun recentlyPlayedListsTheLastGameFirstAndReopensIt() {
        val main = gameTab()
        val centre = loadedCentre(main)
        for (game in listOf("Tile Match", "Word Grid")) {
            // Stops at the first RecyclerView ancestor, whatever list it is, unlike row(), which
            // must reach the outer list; this reaches items that sit inside a nested list.
            withText(centre, game).let { v -> var r: View = v; while (r.parent !is RecyclerView) r = r.parent as View; r }.performClick()
            // Popping the intent leaves the queue empty for the next click; the game page is not
            // built here.
            assertNotNull(shadowOf(app).nextStartedActivity)
        }
        val recent = start(RecentPlayGameActivity::class.java, Intent(app, RecentPlayGameActivity::class.java))
        val list = recent.findViewById<RecyclerView>(R.id.recyclerview)
        idle()
        // The later-played "Word Grid" must come before "Tile Match".
        assertEquals(listOf("Word Grid", "Tile Match"), texts(list).filter { it == "Tile Match" || it == "Word Grid" })
        row(list, "Tile Match").findViewById<View>(R.id.btn_play).performClick()
        gamePage(shadowOf(app).nextStartedActivity, "Tile Match", media("g2.html"))

        // Offline the screen closes at once.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // With no network the screen finishes during setup(), so isFinishing is already true.
        assertTrue(start(RecentPlayGameActivity::class.java, Intent(app, RecentPlayGameActivity::class.java)).isFinishing)
    }

    @Test
    fun transferScreenHandsItsRecommendedGamesToTheGameList() {
        // A plain Activity only hosts the PortalBottomView under test.
        val host = Robolectric.buildActivity(Activity::class.java).setup().also { started += it }.get()
        val bottom = PortalBottomView(host)
        host.setContentView(bottom)
        // The portal's recommendation (position 1 of the stand-in: games).
        val games = ApiManager.getRecommandList(1).blockingFirst().data.gameItems
        bottom.setGameList(games, PortalBottomView.FROM_INTENT_PORTAL)
        idle()
        // tvMore opens the transfer screen's game list.
        bottom.findViewById<View>(R.id.tvMore).performClick()
        val list = next(TransGameCenterListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.tras_recyclerview)
        idle()
        // The list must show exactly the recommended games, in the order they were handed over.
        assertEquals(games.map { it.name }, texts(rows).filter { t -> games.any { it.name == t } })
        row(rows, games[0].name!!).performClick()
        gamePage(shadowOf(app).nextStartedActivity, games[0].name!!, games[0].url!!)
        // Opening a game from this list records it as played too.
        assertTrue(sp.getString("RECENT_PLAY_GAME", "").contains(games[0].name!!))
    }
}
