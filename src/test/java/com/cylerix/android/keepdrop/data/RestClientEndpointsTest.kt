package com.cylerix.android.keepdrop.data

import com.cylerix.android.keepdrop.data.net.model.FeedbackModel
import com.cylerix.android.keepdrop.data.net.model.GameCenterCategoryListRequest
import com.cylerix.android.keepdrop.data.net.model.GameCenterGameListRequest
import com.cylerix.android.keepdrop.data.net.model.RequestAddImageModel
import com.cylerix.android.keepdrop.data.net.model.RequestAddImageModelItem
import com.cylerix.android.keepdrop.data.net.model.RequestDeleteImageModel
import com.cylerix.android.keepdrop.data.net.model.RequestFavoriteImageModel
import com.cylerix.android.keepdrop.data.net.model.RequestFileModel
import com.cylerix.android.keepdrop.home.Start
import com.cylerix.android.keepdrop.manager.AutoLoginListener
import com.cylerix.android.keepdrop.manager.User
import com.cylerix.android.keepdrop.manager.UserManager
import com.cylerix.android.keepdrop.model.SetTokenModel
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The REST client's endpoints not covered by BackendStandInTest, grouped: content lists, then what a user sends. */
@RunWith(RobolectricTestRunner::class)
class RestClientEndpointsTest {
    /**
     * Reads Start.server once for the class, before any test runs; only the access matters, the
     * value is dropped.
     */
    companion object {
        /** The back-end stand-in, which keepdrop.server points at for the JVM. */
        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }
    }

    /**
     * Runs before each test; the second test calls it again for the handle whose stored(...) and
     * port it reads.
     */
    @Before
    fun rest() { Start.rest() }

    @Test
    fun contentListsFillTheAppModels() {
        // Config comes as a list of key/value items; associate turns it into a map, and a later
        // duplicate key overwrites an earlier one.
        val config = ApiManager.getAppConfig().blockingFirst().data.items.associate { it.key to it.value }
        assertEquals("1", config["rating_switch"])
        // The language data is a map keyed by language code, and the "en" entry is itself a map of
        // text keys.
        assertEquals("More apps", (ApiManager.launguageList.blockingFirst().data["en"] as Map<*, *>)["text_keep_family"])
        // containsAll still passes if the server lists more packages, or lists them in another
        // order.
        assertTrue(ApiManager.recommandInstallList.blockingFirst().data.items.map { it.packageName }.containsAll(listOf("org.example.notes", "org.example.weather")))
        // Exact list in order: an extra or reordered family entry fails this.
        assertEquals(listOf("Phone Cleaner", "Photo Vault"), ApiManager.familyList.blockingFirst().data.items.map { it.name })
        // first throws if no category has id "1", which fails the test before any assertion runs.
        assertEquals("Popular", ApiManager.recommandVideoCategory.blockingFirst().data.items.first { it.categoryId == "1" }.name)
        // recommend_pos 3 is a video list of 4, pos 1 a game list of 3.
        assertEquals(4, ApiManager.getRecommandList(3).blockingFirst().data.videoItems.size)
        assertEquals(3, ApiManager.getRecommandList(1).blockingFirst().data.gameItems.size)
        assertTrue(ApiManager.hotApps(1).blockingFirst().data.items.isNotEmpty())
        val centre = ApiManager.gameCenterCategoryList(GameCenterCategoryListRequest(1)).blockingFirst().data
        // The !! on categoryItems and bannerItems turns a missing list into a
        // NullPointerException.
        assertEquals(listOf("Puzzle", "Action", "Free play"), centre.categoryItems!!.map { it.categoryName })
        assertTrue(centre.bannerItems!!.isNotEmpty())
        val puzzle = ApiManager.gameCenterGameList(GameCenterGameListRequest(1, 1)).blockingFirst().data
        assertEquals(1, puzzle.categoryId)
        assertTrue(puzzle.gameItems!!.isNotEmpty())
    }

    @Test
    fun userCallsAreStoredUnderTheUserAndBadOnesRefused() {
        val done = CountDownLatch(1)
        UserManager.autoLogin(object : AutoLoginListener {
            // The latch is released only when login completes.
            override fun onLoginCompleted(user: User) = done.countDown()
        })
        // await returns false after 30 seconds, so a login that never completes fails the test
        // instead of hanging it.
        assertTrue(done.await(30, TimeUnit.SECONDS))
        // Read after the latch, so this is the id the server's records below are keyed or tagged
        // by.
        val user = UserManager.getUserId()
        val server = Start.rest()

        // clientRun goes first, because the client_runs entry for this user is read next.
        assertEquals(0, ApiManager.clientRun().blockingFirst().code)
        // Every call carries the device's base header (ShareHeaderInterceptor).
        val base = server.stored("client_runs").asJsonObject[user].asJsonObject["base"].asJsonObject
        assertEquals(10103005, base["app_version"].asInt)
        assertTrue(base["device_id"].asString.isNotEmpty())

        assertEquals(0, ApiManager.pushSetToken(SetTokenModel().apply { platform = 1; token = "fcm-9" }).blockingFirst().code)
        assertEquals("fcm-9", server.stored("push_tokens").asJsonObject[user].asJsonObject["token"].asString)
        // video_reports is an array, and any() matches on id and user, so entries left by other
        // tests don't affect it.
        assertEquals(0, ApiManager.reportVideo("v1", 1, 3).blockingFirst().code)
        assertTrue(server.stored("video_reports").asJsonArray.any { (it as JsonObject)["id"].asString == "v1" && it["user_id"].asString == user })
        assertEquals(0, ApiManager.reportVedioError("v3", 7).blockingFirst().code)
        assertTrue(server.stored("player_errors").asJsonArray.any { (it as JsonObject)["id"].asString == "v3" && it["error_code"].asInt == 7 })
        // The scan is stored under its third argument, "cid-1", together with the scanning user.
        assertEquals(0, ApiManager.qrCodeScan("127.0.0.1", 8222, "cid-1").blockingFirst().code)
        assertEquals(user, server.stored("qr_scans").asJsonObject["cid-1"].asJsonObject["user_id"].asString)

        // Image favourites: added, listed, removed.
        val liked = RequestFavoriteImageModel().apply { page = 1; pageSize = 30; type = 1 }
        assertEquals(0, ApiManager.addFavourite(RequestAddImageModel().apply { ids.add(RequestAddImageModelItem().apply { id = "img1"; type = 1 }) }).blockingFirst().code)
        // An exact one-item list, so any image favourite left over from earlier would fail this.
        assertEquals(listOf("img1"), ApiManager.getFavoriteList(liked).blockingFirst().data.list.map { it.id })
        assertEquals(0, ApiManager.deleteFavoriteList(RequestDeleteImageModel().apply { ids = listOf(RequestDeleteImageModel.Image().apply { id = "img1"; type = 1 }) }).blockingFirst().code)
        assertTrue(ApiManager.getFavoriteList(liked).blockingFirst().data.list.isEmpty())

        assertEquals(0, ApiManager.sendFeedback(FeedbackModel().apply { content = "plain words" }).blockingFirst().code)
        assertTrue(server.stored("feedback").asJsonArray.any { (it as JsonObject)["content"].asString == "plain words" && it["user_id"].asString == user })
        // Refused: an upload record for a file never uploaded, an attachment on this server that is no upload, a favourite without ids.
        assertNotEquals(0, ApiManager.uploadFile(RequestFileModel().apply { content = listOf(RequestFileModel.File().apply { path = "common_dev/NONE.zip"; fileKey = "00" }) }).blockingFirst().code)
        // The attachment points at this server's own port, at a path that was never uploaded.
        assertNotEquals(0, ApiManager.sendFeedback(FeedbackModel().apply { content = "x"; attach = "http://127.0.0.1:${server.port}/common_dev/NONE.zip" }).blockingFirst().code)
        // An empty model, with no ids.
        assertNotEquals(0, ApiManager.addFavourite(RequestAddImageModel()).blockingFirst().code)
    }
}
