package com.cylerix.android.keepdrop.data

import com.cylerix.android.keepdrop.manager.AutoLoginListener
import com.cylerix.android.keepdrop.manager.User
import com.cylerix.android.keepdrop.manager.UserManager
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The app's REST calls against the stand-in back end on 127.0.0.1, pointed at by keepdrop.server. */
@RunWith(RobolectricTestRunner::class)
class BackendStandInTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun start() {
            server = StubServer(0, Files.createTempDirectory("stub-server").toFile(), File("stubs/server/data.json"))
            System.setProperty("keepdrop.server", "http://127.0.0.1:${server.port}/")
        }

        @AfterClass @JvmStatic
        fun stop() {
            server.stop()
            System.clearProperty("keepdrop.server")
        }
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
}
