package com.cylerix.android.keepdrop.data

import com.cylerix.android.keepdrop.BuildConfig
import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.data.net.model.GameAlbumModel
import com.cylerix.android.keepdrop.data.net.model.ResponseUser
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel
import com.cylerix.android.keepdrop.data.net.model.VersionModel
import com.cylerix.android.keepdrop.manager.AutoLoginListener
import com.cylerix.android.keepdrop.manager.User
import com.cylerix.android.keepdrop.manager.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.google.gson.JsonParser
import com.cylerix.android.keepdrop.home.Start
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The app's REST calls against the stand-in back end on 127.0.0.1, pointed at by keepdrop.server. */
@RunWith(RobolectricTestRunner::class)
class BackendStandInTest {

    companion object {
        /** The stand-in the app reaches: RetrofitManager reads keepdrop.server once per JVM, whichever class ran first. */
        private val server get() = Start.rest()

        @BeforeClass @JvmStatic
        fun start() { Start.server }
    }

    @Test
    fun loginKeepsTheTokenAndFavouritesFollowIt() {
        val done = CountDownLatch(1)
        UserManager.autoLogin(object : AutoLoginListener {
            override fun onLoginCompleted(user: User) = done.countDown()
        })
        assertTrue(done.await(30, TimeUnit.SECONDS))
        assertFalse(UserManager.getUserToken().isEmpty())

        assertEquals(0, ApiManager.addFavVedio("v1").blockingFirst().code)
        val favourites = ApiManager.getFavVideoList(0).blockingFirst().data.items
        assertEquals(listOf("v1"), favourites.filter { it.delete_flag == 0L }.map { it.id })

        assertEquals(0, ApiManager.removeFavVedio("v1").blockingFirst().code)
        assertTrue(ApiManager.getFavVideoList(0).blockingFirst().data.items.none { it.id == "v1" && it.delete_flag == 0L })
    }

    @Test
    fun favouritesRefuseAnUnknownToken() {
        UserManager.saveDataTosp(ResponseUser().apply { userId = "0"; token = "unknown" })
        // The callers take only code 0 as done (VideoFavTaskMgr) and stop on missing data (VideoApi.requestFavVideos).
        assertNotEquals(0, ApiManager.addFavVedio("v2").blockingFirst().code)
        assertNull(ApiManager.getFavVideoList(0).blockingFirst().data)
    }

    @Test
    fun videoFeedPagesThroughACategoryAndOpensOnADetail() {
        // page_size 3: category 1 holds v1..v4, so page 1 has more and page 2 is the last (next_page == page).
        val first = ApiManager.getVideoPage("1", null, 1, 1).blockingFirst().data
        assertTrue(first.isHasMoreData)
        assertEquals(listOf("v1", "v2", "v3"), first.items.map { it.id })
        // The app puts the game album at the server's game_pos (2), its games tagged with the feed's category.
        val album = first.allItems[1] as GameAlbumModel
        assertEquals(listOf(first.items[0], album, first.items[1], first.items[2]), first.allItems)
        assertEquals(listOf("1", "1"), album.game_items!!.map { it.category_id })
        assertEquals("http://127.0.0.1:${server.port}/media/v1-s.jpg", first.items[0].thumbnails.defaultX.url)

        val next = ApiManager.getVideoPage("1", null, 2, 2).blockingFirst().data
        assertFalse(next.isHasMoreData)
        assertEquals(listOf("v4" to 2), next.items.map { it.id to it.page })

        assertEquals(listOf("v5" to "2"), ApiManager.getVideoPage("2", null, 1, 1).blockingFirst().data.items.map { it.id to it.category_id })

        // A video's own page: its detail first, then the others of its category, without the game album.
        val detail = ApiManager.getVideoPage(null, "v2", 1, 1).blockingFirst().data.allItems.map { it as VedioPageModel.VedioItem }
        assertEquals(listOf("v2", "v1", "v3", "v4"), detail.map { it.id })
        assertTrue(detail[0].isDetailMan)
    }

    @Test
    fun updateCheckComparesTheInstalledVersionWithTheLatest() {
        val latest = JsonParser.parseString(File("stubs/server/data.json").readText()).asJsonObject["update"].asJsonObject
        assertTrue(BuildConfig.VERSION_CODE < latest["version_code"].asInt)
        val answer = ApiManager.update().blockingFirst()
        assertEquals(0, answer.code)
        // What MainActivity.requestUpdate and UpdateDialog read: not the latest, an in-app update
        // (notification), not forced (the ignored-version list applies, the dialog can be closed).
        with(answer.data) {
            assertFalse(isLastest)
            assertEquals(VersionModel.UPDATE_TYPE_APP, updateType)
            assertEquals(VersionModel.FORCE_TYPE_NONE, forceType)
            assertFalse(forceUpdate)
            assertEquals(latest["version"].asString, version)
            assertEquals(latest["comment"].asString, comment)
        }
        // The version the app sends is the installed one: at the latest it is up to date, below force_below forced.
        val installed = shadowOf(ShareApplication.application!!.packageManager).getInternalMutablePackageInfo(BuildConfig.APPLICATION_ID)
        installed.versionCode = latest["version_code"].asInt
        assertTrue(ApiManager.update().blockingFirst().data.isLastest)
        installed.versionCode = latest["force_below"].asInt - 1
        with(ApiManager.update().blockingFirst().data) {
            assertTrue(forceUpdate)
            assertEquals(VersionModel.FORCE_TYPE_FULL, forceType)
        }
    }
}
