/*
 * Opens the Local hub and the screens it starts, and checks the hub's entries, the category lists
 * built from received files, and the hot-apps pages. Start.server is read once per class and
 * Start.rest runs before each test. hub() builds LocalHistoryActivity; fromHub clicks a row by its
 * label and takes the intent Robolectric recorded, and open() builds that intent's activity. Every
 * controller and file a test creates goes into a list that close() tears down afterwards.
 */
package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.keepdrop.row
import com.cylerix.android.keepdrop.texts
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.download.activity.DownloadCenterActivity
import com.cylerix.android.keepdrop.file.FileChooseActivity
import com.cylerix.android.keepdrop.home.Start
import com.cylerix.android.keepdrop.local.LocalAppActivity
import com.cylerix.android.keepdrop.local.LocalAudioActivity
import com.cylerix.android.keepdrop.local.HotAppsPagerFragment
import com.cylerix.android.keepdrop.local.LocalConnectUserActivity
import com.cylerix.android.keepdrop.local.LocalFileActivity
import com.cylerix.android.keepdrop.local.LocalHotAppsActivity
import com.cylerix.android.keepdrop.local.LocalImageActivity
import com.cylerix.android.keepdrop.local.LocalVideoActivity
import org.junit.After
import org.junit.Assert.assertEquals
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

/** The "Local" hub, the category browsers it opens and the popular-apps ranking it opens. */
@RunWith(RobolectricTestRunner::class)
class LocalHubTest {
    companion object {
        /**
         * Reads Start.server once before any test in the class; the value is not used, only the
         * access.
         */
        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every built activity, so close() can shut each one down after the test.
     */
    private val started = ArrayList<ActivityController<*>>()
    /**
     * Files made by received(), deleted after each test so later tests do not list them.
     */
    private val made = ArrayList<File>()

    @Before
    fun rest() { Start.rest() }

    @After
    fun close() {
        started.forEach { it.close() }
        made.forEach { it.delete() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Writes a small text file into the receive folder, where the category browsers look, and
     * records it for deletion.
     */
    private fun received(name: String) = File(PathConstants.SOCKET_RECEIVE_PATH, name).apply {
        parentFile!!.mkdirs(); writeText("content of $name"); made += this
    }

    /**
     * Loads the target class named in the intent, builds it with that intent and runs it through
     * setup, then idles so posted work has finished.
     */
    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().also { started += it; idle() }.get()

    private fun hub(): Pair<Activity, RecyclerView> {
        // The controller is recorded so close() shuts down the hub as well.
        val hub = Robolectric.buildActivity(LocalHistoryActivity::class.java).setup().also { started += it }.get()
        idle()
        return hub to hub.findViewById(R.id.rvLocalHistory)
    }

    /** The hub's entry for this name, clicked: the intent of the screen it starts. */
    private fun fromHub(rv: RecyclerView, name: Int): Intent {
        // Each click starts one activity, and nextStartedActivity takes the latest one off
        // Robolectric's record, so successive calls return their own intents.
        row(rv, app.getString(name)).performClick()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun hubListsEachKindAndOpensItsScreen() {
        val (_, rv) = hub()
        val entries = listOf(R.string.text_videos to LocalVideoActivity::class.java, R.string.text_photos to LocalImageActivity::class.java,
            R.string.text_apps to LocalAppActivity::class.java, R.string.text_audio to LocalAudioActivity::class.java,
            R.string.text_others to LocalFileActivity::class.java, R.string.text_download_center to DownloadCenterActivity::class.java,
            R.string.text_hot_apps to LocalHotAppsActivity::class.java, R.string.text_connected_device to LocalConnectUserActivity::class.java)
        // Compares the first text of each visible row with the labels in this exact order, so both
        // the set of entries and their order are checked.
        assertEquals(entries.map { app.getString(it.first) }, (0 until rv.childCount).map { texts(rv.getChildAt(it)).first() })
        for ((name, screen) in entries) {
            assertEquals(screen.name, fromHub(rv, name).component!!.className)
        }
    }

    @Test
    fun categoryBrowsersListReceivedFilesOfTheirKind() {
        val song = received("h3-song.mp3")
        val notes = received("h3-notes.txt")
        val photo = received("h3-photo.jpg")
        val clip = received("h3-clip.mp4")
        // An APK that cannot be read; the apps screen must leave it out.
        received("h3-broken.apk")
        val (_, rv) = hub()

        val audio = open(fromHub(rv, R.string.text_audio))
        assertTrue(texts(audio.findViewById(R.id.rvLocalAudioList)).contains(song.name))
        val files = open(fromHub(rv, R.string.text_others))
        val fileTexts = texts(files.findViewById(R.id.rvLocalFileList))
        assertTrue(fileTexts.contains(notes.name))
        assertTrue(fileTexts.none { it == song.name || it == photo.name || it == clip.name })
        files.findViewById<View>(R.id.l3Head).performClick()
        // The header click starts a screen whose route extra asks for single-category choice of
        // files.
        assertEquals("page_file_choose_single_cate?catetory=file", shadowOf(app).nextStartedActivity.getStringExtra("route"))

        // Cast so the adapter's grouped data can be read directly instead of through views.
        val images = open(fromHub(rv, R.string.text_photos)) as LocalImageActivity
        assertTrue(images.adapter.data.flatMap { it.list }.map { it.filePath }.contains(photo.path))
        val videos = open(fromHub(rv, R.string.text_videos))
        assertTrue(texts(videos.findViewById(R.id.rvLocalList)).contains(clip.name))
        // an APK that can't be read is left out: the list shows its empty view under the header
        val apps = open(fromHub(rv, R.string.text_apps))
        // With the only APK unreadable, the list shows its "No history" empty view.
        assertTrue(texts(apps.findViewById(R.id.rvLocalAppList)).contains("No history"))
    }

    @Test
    fun hotAppsShowGamesThenAppsFromTheBackEnd() {
        val (_, rv) = hub()
        val hot = open(fromHub(rv, R.string.text_hot_apps)) as LocalHotAppsActivity
        // Switches to the second page so that page is shown as well.
        hot.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        // getOrNull gives null while a page's fragment is not attached yet, so shown returns an
        // empty list instead of failing.
        fun page(i: Int) = hot.supportFragmentManager.fragments.filterIsInstance<HotAppsPagerFragment>().getOrNull(i)?.view
        fun shown(i: Int) = page(i)?.let { p -> texts(p.findViewById(R.id.recyclerView)) } ?: emptyList()
        // The pages fill from the back end, so Start.runUntil is given 20 and a check that both
        // pages list rows.
        assertTrue(Start.runUntil(20) { shown(0).isNotEmpty() && shown(1).isNotEmpty() })
        assertTrue(shown(0).containsAll(listOf("Block Stack", "Road Racer")))
        // The games page lists no entries from the apps page.
        assertTrue(shown(0).none { it == "Notes" || it == "Weather" })
        assertTrue(shown(1).containsAll(listOf("Notes", "Weather")))
        // The apps page also shows the download label on its rows.
        assertTrue(shown(1).contains(app.getString(R.string.text_download)))
    }
}
