/*
 * Robolectric tests of the app's file-cleaning screens over real files made under external
 * storage, with the media store answering queries from those files. Most tests first run the app's
 * media index through index(), then open a screen with open(), find list rows by their shown text
 * with row(), and confirm deletions through dialogView(). Scan results live in process-wide fields
 * of DataUtil, FileScanManager, CleanUtils and AppUtil, so setUp resets the DataUtil ones before
 * each test. Screens started by the app are read back from the shadow application's queue of
 * started intents, which open() consumes one at a time.
 */
package com.cylerix.android.keepdrop.clean

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.clean.cleantrash.util.AppUtil
import com.cylerix.android.keepdrop.clean.file.LargeFileCleanActivity
import com.cylerix.android.keepdrop.clean.file.LargeFileCleanNewActivity
import com.cylerix.android.keepdrop.clean.file.LargeFileVideoViewActivity
import com.cylerix.android.keepdrop.data.net.model.FavoriteModel
import com.cylerix.android.keepdrop.home.Start
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.manager.FileScanManagerListener
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterImageInfo
import com.cylerix.android.keepdrop.search.util.DataUtil
import com.cylerix.android.keepdrop.util.CleanUtils
import com.cylerix.android.keepdrop.util.FileSizeUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The media index, large-file scan, file-clean hub, large files (new layout), duplicate
 * files, APK cleaner and media preview: files made under external storage, the media store
 * answering from them.
 */
@RunWith(RobolectricTestRunner::class)
class FileCleanTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every controller built by open() is kept so tearDown can close the activity before CleanHost
     * removes the files.
     */
    private val started = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        CleanHost.setUp()
        // the scan results are process-wide: start as a fresh process does
        DataUtil.isStartScan = false; DataUtil.isLoadComplete = false; DataUtil.isFindSameFileEnd = false; DataUtil.isStopScanFiles = false
        // The collections are cleared as well as the flags; otherwise duplicates or files from an
        // earlier test would carry into this one.
        DataUtil.allNewDatas.clear(); DataUtil.sameFileSizeMap.clear(); DataUtil.sameFileMap.clear(); DataUtil.sameFileBeans.clear()
    }

    @After
    fun tearDown() {
        started.forEach { it.close() }
        CleanHost.tearDown()
    }

    /**
     * By default the intent is taken from the queue of started activities, consuming it; the
     * assertion fails when nothing was started or another screen was.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = shadowOf(app).nextStartedActivity): T {
        assertEquals(type.name, intent?.component?.className)
        return Robolectric.buildActivity(type, intent).setup().also { started += it }.get()
    }

    /**
     * Runs main-looper tasks due within 600 ms of looper time, enough for posted dialogs and list
     * updates.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /** The app's media index, as its start runs it. */
    private fun index() {
        // done is set only by the listener's onComplete; the wait also needs
        // DataUtil.isLoadComplete, so both the callback and the flag must be reached.
        var done = false
        FileScanManager.scanFiles(app, object : FileScanManagerListener { override fun onComplete() { done = true } })
        assertTrue("media index", Start.runUntil(30) { done && DataUtil.isLoadComplete })
    }

    /** Lays the list out tall enough for every row, and returns the row showing `text`. */
    private fun row(list: RecyclerView, text: String): View {
        // A 6000-pixel-tall exact layout binds every row, so the search below sees all of them and
        // not just the visible ones.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 6000)
        // A view shows the text if it is a TextView with exactly that text, or a group with such a
        // view anywhere under it; the match is exact, not a substring.
        fun shows(v: View): Boolean = v is TextView && v.text.toString() == text || v is ViewGroup && (0 until v.childCount).any { shows(v.getChildAt(it)) }
        // first throws NoSuchElementException when no row shows the text, which fails the test.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { shows(it) }
    }

    private fun dialogView(activity: Activity): View {
        idle()
        // idle() first lets the fragment transaction commit; the most recently added
        // DialogFragment is taken as the one just opened.
        return (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
    }

    @Test
    fun mediaIndexFindsEachKindAndResumesFromItsCache() {
        // The two camera images are drawn with different patterns, so their contents differ.
        val camera = listOf(CleanHost.image("DCIM/Camera/a.jpg", 40, 30) { x, _ -> x * 5 }, CleanHost.image("DCIM/Camera/b.png", 40, 30) { _, y -> y * 7 })
        val gallery = CleanHost.image("Pictures/Trips/c.jpg", 20, 20) { _, _ -> 0x336699 }
        val video = CleanHost.text("Movies/clip.mp4", "not really a video")
        val song = CleanHost.text("Music/song.mp3", "not really a song")
        val doc = CleanHost.text("Documents/notes.txt", "notes")
        val zip = CleanHost.text("Download/pack.zip", "zip")
        val book = CleanHost.text("Books/story.epub", "book")
        val apk = CleanHost.apk("junktool", "Download/junk-tool.apk")
        // A zero-length text file is made so the document assertion below, which lists only
        // notes.txt, shows empty files are left out.
        CleanHost.text("Documents/empty.txt", "")
        index()

        assertEquals(camera.map { it.path }.toSet(), FileScanManager.imageData.cameraData.values.flatten().toSet())
        assertEquals(listOf(gallery.path), FileScanManager.imageData.galleryData["Trips"])
        assertEquals(listOf(video.path), FileScanManager.videoData.items.map { it.filePath })
        assertEquals(listOf(song.path), FileScanManager.audioData.items.map { it.filePath })
        assertEquals(listOf(doc.path), FileScanManager.documentData.items.map { it.path })
        assertEquals(listOf(zip.path), FileScanManager.zipData.items.map { it.path })
        assertEquals(listOf(book.path), FileScanManager.epumData.items.map { it.path })
        // The loose junktool archive is read as a user APK named by its package; its size becomes
        // the total.
        assertEquals(listOf("com.example.junktool"), FileScanManager.apkDataAll.userItems.map { it.packageName })
        assertEquals(apk.length(), FileScanManager.apkDataAll.allSize)
        assertEquals(listOf(apk.path), AppUtil.hasNotInstalledApks.map { it.path })

        // the next start shows the last index at once
        assertTrue(FileScanManager.hasCacheData())
        // Replacing imageData with an empty object proves the camera paths below come back from
        // resumeSpCache and not from the earlier scan.
        FileScanManager.imageData = FlutterImageInfo()
        FileScanManager.resumeSpCache()
        assertEquals(camera.map { it.path }.toSet(), FileScanManager.imageData.cameraData.values.flatten().toSet())
    }

    @Test
    fun largeFileScanHandsOverToTheFileCleanHubWhichCountsEachKind() {
        // 12L shl 20 is 12 MiB and 20L shl 20 is 20 MiB; these sparse files take no disk space.
        val big = listOf(CleanHost.sparse("Movies/long.mp4", 12L shl 20), CleanHost.sparse("Download/disk.img", 20L shl 20))
        // A 10 MiB file is expected to stay out of the large-file lists below.
        CleanHost.sparse("Download/small.bin", 10L shl 20)
        // "same words" and the other.txt text "other word" are both 10 bytes, so only content, not
        // size, tells the true duplicates from other.txt.
        val same = listOf(CleanHost.text("Documents/a.txt", "same words"), CleanHost.text("Download/a copy.txt", "same words"))
        CleanHost.text("Documents/other.txt", "other word")
        val apk = CleanHost.apk("junktool", "Download/junk-tool.apk")
        index()

        open(LargeFileCleanActivity::class.java, Intent(app, LargeFileCleanActivity::class.java))
        // peekNextStartedActivity does not consume the intent, so open() below can still take it.
        assertTrue("hub opens", Start.runUntil(30) { shadowOf(app).peekNextStartedActivity() != null })
        // Large files are split into video and other lists; together they must hold exactly the
        // two big files.
        assertEquals(big.map { it.path }.sorted(), CleanUtils.largeFiles.otherList.plus(CleanUtils.largeFiles.videoList).map { it.path }.sorted())
        assertEquals(big.sumOf { it.length() }, CleanUtils.largeFiles.totalSize)
        // The total is also stored under "large_file_size": 12 MiB + 20 MiB = 33,554,432 bytes.
        assertEquals(big.sumOf { it.length() }, SPHelper.getInstance().getLong("large_file_size", 0))

        // Without an intent argument this opens the screen LargeFileCleanActivity just started,
        // and fails if it started another.
        val hub = open(FileCleanActivity::class.java)
        assertEquals(String.format(app.getString(R.string.tip_apk_trash_num), 1), hub.findViewById<TextView>(R.id.appNeedClearTv).text.toString())
        assertEquals(FileSizeUtil.getSize(apk.length()), hub.findViewById<TextView>(R.id.appFileAllSize).text.toString())
        assertEquals(String.format(app.getString(R.string.tip_files_trash_num), 2), hub.findViewById<TextView>(R.id.canCleanFile).text.toString())
        assertEquals(same.map { it.path }.sorted(), DataUtil.sameFileBeans.map { it.filePath }.sorted())
        // The hub's total is 32 MiB of large files plus the APK plus the two 10-byte duplicates,
        // followed by the can_clean text.
        assertEquals(FileSizeUtil.getSize(big.sumOf { it.length() } + apk.length() + same.sumOf { it.length() }) + app.getString(R.string.can_clean),
            hub.findViewById<TextView>(R.id.allFilesSize).text.toString())
        for ((button, screen) in listOf(R.id.sameFile to RepeatFileActivity::class, R.id.largeFile to LargeFileCleanNewActivity::class,
                R.id.cleanInstallPackage to InstallPackageCleanActivity::class)) {
            hub.findViewById<View>(button).performClick()
            assertEquals(screen.java.name, shadowOf(app).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun largeFilesNewLayoutPreviewsAndDeletes() {
        val photo = CleanHost.sparse("Pictures/huge.jpg", 11L shl 20)
        val video = CleanHost.sparse("Movies/long.mp4", 12L shl 20)
        val disk = CleanHost.sparse("Download/disk.img", 20L shl 20)
        // The large-file lists are filled directly here, without the media index.
        CleanUtils.getLargeFiles(false)

        val screen = open(LargeFileCleanNewActivity::class.java, Intent(app, LargeFileCleanNewActivity::class.java))
        idle()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)

        // Media preview: a photo opens in the pager and a video in the player; each one's delete removes the file and the row
        row(list, app.getString(R.string.Largefile_picture)).performClick()
        // row() lays the list out again on each call, so rows that appear after the category row
        // is clicked are found.
        row(list, photo.name).performClick()
        val pager = open(PhotoBrowseActivity::class.java)
        pager.findViewById<View>(R.id.btnDel).performClick()
        // Deleting needs the confirm button of the dialog the pager shows.
        dialogView(pager).findViewById<View>(R.id.btn_confirm).performClick()
        assertFalse(photo.exists())
        assertTrue(pager.isFinishing)
        row(list, app.getString(R.string.Largefile_video)).performClick()
        row(list, video.name).performClick()
        val player = open(LargeFileVideoViewActivity::class.java)
        player.findViewById<View>(R.id.btn_delete).performClick()
        dialogView(player).findViewById<View>(R.id.btn_confirm).performClick()
        assertFalse(video.exists())
        assertTrue(player.isFinishing)
        idle()
        // Only the 20 MiB disk image is left, so that is the new total.
        assertEquals(disk.length(), CleanUtils.largeFiles.totalSize)

        // Large files: select the rest, clean, confirm
        row(list, app.getString(R.string.Largefile_other)).findViewById<View>(R.id.choose_all).performClick()
        // idle() lets the selection update before the clean button is pressed.
        idle()
        screen.findViewById<View>(R.id.btn_clean).performClick()
        // This confirmation is a plain Dialog, not a DialogFragment, so it is taken from
        // ShadowDialog and not through dialogView().
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue("deleted", Start.runUntil(20) { !disk.exists() && screen.isFinishing })
        assertEquals(0L, CleanUtils.largeFiles.totalSize)
    }

    @Test
    fun duplicateFilesAreFoundByContentAndTheCheckedOnesDeleted() {
        // b.txt's "same-sized" is 10 bytes like "same words" but differs in content, so it must
        // not be listed as a duplicate.
        val same = listOf(CleanHost.text("Documents/a.txt", "same words"), CleanHost.text("Download/a copy.txt", "same words"))
        CleanHost.text("Documents/b.txt", "same-sized")
        // Both pictures are drawn with the same size and colour, so the encoder writes the same
        // bytes twice.
        val pictures = listOf(CleanHost.image("DCIM/Camera/p.jpg", 20, 20) { _, _ -> 0x336699 }, CleanHost.image("Pictures/Trips/p copy.jpg", 20, 20) { _, _ -> 0x336699 })
        index()
        // getAllNewDatas collects the indexed files, then getSameFileSizeMap finds the duplicates;
        // it is expected to set isFindSameFileEnd when done.
        DataUtil.getAllNewDatas()
        DataUtil.getSameFileSizeMap()
        assertTrue(DataUtil.isFindSameFileEnd)

        val screen = open(RepeatFileActivity::class.java, Intent(app, RepeatFileActivity::class.java))
        // The list holds exactly the four files from the two pairs, so b.txt was left out.
        assertEquals((same + pictures).map { it.path }.sorted(), screen.searchBeans.map { it.filePath }.sorted())
        assertTrue(Start.runUntil(10) { screen.isComplete })
        val list = screen.findViewById<RecyclerView>(R.id.repeatFileRv)
        // Only the second file of each pair is checked, so one copy of each is kept.
        row(list, same[1].name).findViewById<View>(R.id.checkboxLl).performClick()
        row(list, pictures[1].name).findViewById<View>(R.id.checkboxLl).performClick()
        screen.findViewById<View>(R.id.deleteSameFile).performClick()
        dialogView(screen).findViewById<View>(R.id.btn_confirm).performClick()
        assertFalse(same[1].exists() || pictures[1].exists())
        assertTrue(same[0].exists())
        // After deletion each pair keeps just its remaining file in sameFileBeans.
        assertEquals(listOf(same[0].path, pictures[0].path).sorted(), DataUtil.sameFileBeans.map { it.filePath }.sorted())
        // The image left opens the preview with itself alone.
        row(list, pictures[0].name).performClick()
        val preview = shadowOf(app).nextStartedActivity
        // The preview gets a one-item list holding the remaining picture's path, and index 0.
        assertEquals(listOf(pictures[0].path), (preview.getSerializableExtra("favorite_image_group_list") as List<*>).map { (it as FavoriteModel.Image).urls?.full })
        assertEquals(0, preview.getIntExtra("favorite_image_group_index", -1))
    }

    @Test
    fun apkCleanerSplitsInstalledFromNotInstalledAndDeletes() {
        // The installed usedapp's source is a separate cache copy, so the Download copy below is a
        // distinct file of the same package.
        val used = File(app.cacheDir, "usedapp.apk").apply { writeBytes(CleanHost::class.java.getResourceAsStream("usedapp.apk")!!.use { it.readBytes() }) }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.usedapp"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.usedapp"; sourceDir = used.path }
        })
        // A loose archive whose package is installed goes to hasInstalledApks; junktool, not
        // installed, goes to hasNotInstalledApks.
        val installed = CleanHost.apk("usedapp", "Download/used-app.apk")
        val loose = CleanHost.apk("junktool", "Download/junk-tool.apk")
        index()

        val screen = open(InstallPackageCleanActivity::class.java, Intent(app, InstallPackageCleanActivity::class.java))
        assertEquals(listOf(loose.path), AppUtil.hasNotInstalledApks.map { it.path })
        assertEquals(listOf(installed.path), AppUtil.hasInstalledApks.map { it.path })
        val list = screen.findViewById<RecyclerView>(R.id.notInstallRv)
        // The row is found by the label read from the junktool archive, not by its file name.
        row(list, "Junk Tool").findViewById<View>(R.id.deleteButton).performClick()
        dialogView(screen).findViewById<View>(R.id.btn_confirm).performClick()
        assertFalse(loose.exists())
        assertTrue(installed.exists())
        // Deleting the only not-installed archive leaves that list empty while the installed copy
        // stays on disk.
        assertTrue(AppUtil.hasNotInstalledApks.isEmpty())
    }
}
