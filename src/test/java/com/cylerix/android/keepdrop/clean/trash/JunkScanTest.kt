/*
 * Robolectric tests of the junk scan screen that the clean hub's junk button opens, the cleaning
 * animation and the result screen, plus the rule that counts useless APK files. Files are made
 * under external storage with CleanHost; the list screen's presenter runs the scan and its
 * currStatus and groupList are read. Two tests swap RxJava's io and new-thread schedulers for a
 * TestScheduler so queued work runs only when the test triggers it, and each resets the handlers
 * in finally. next() and tap() read the shadow application's queue of started intents, next()
 * consuming one intent, tap() only peeking.
 */
package com.cylerix.android.keepdrop.clean.trash

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.clean.CleanHost
import com.cylerix.android.keepdrop.clean.TrashCleanActivity
import com.cylerix.android.keepdrop.home.Start
import com.cylerix.android.keepdrop.util.CleanUnitUtil
import com.cylerix.android.keepdrop.util.CleanUtils
import com.cylerix.android.keepdrop.util.StorageUtil
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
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
import java.time.Duration

/** The junk scan and list, the cleaning animation and result: from the clean hub's junk button. */
@RunWith(RobolectricTestRunner::class)
class JunkScanTest {
    private val app = RuntimeEnvironment.getApplication()
    private val started = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() = CleanHost.setUp()

    @After
    fun tearDown() {
        started.forEach { it.close() }
        CleanHost.tearDown()
    }

    /**
     * Takes the next started intent, fails unless it targets type, and builds that activity
     * through setup(), keeping the controller for tearDown.
     */
    private fun <T : Activity> next(type: Class<T>): ActivityController<T> {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return Robolectric.buildActivity(type, intent).setup().also { started += it }
    }

    /** The app drops a second tap within its double-click time; its clock may carry an earlier test's last tap. */
    private fun tap(view: View) {
        view.performClick()
        // peekNextStartedActivity leaves the queue as it is; 2 s of looper time are run before the
        // second tap so it falls outside the double-click time.
        if (shadowOf(app).peekNextStartedActivity() == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            view.performClick()
        }
    }

    @Test
    fun junkScanListsEachApkOnceAndCleaningFreesWhatWasSelected() {
        // Two archives, one a folder deeper, and a 3000-byte log are junk; notes.txt is made only
        // to check that it is kept.
        val apks = listOf(CleanHost.apk("junktool", "Download/junk-tool.apk"), CleanHost.apk("idleapp", "Download/old/idle.apk"))
        val log = CleanHost.text("Download/debug.log", "x".repeat(3000))
        CleanHost.text("Download/notes.txt", "kept")

        val hub = Robolectric.buildActivity(TrashCleanActivity::class.java, Intent(app, TrashCleanActivity::class.java)).setup().also { started += it }
        hub.get().findViewById<View>(R.id.trashFileScan).performClick()
        val list = next(TrashListActivity::class.java)
        val presenter = list.get().mPresenter
        // currStatus reaching 2 is taken as the scan's end; the wait allows up to 60.
        assertTrue("scan completes", Start.runUntil(60) { presenter.currStatus == 2 })

        val groups = presenter.groupList
        // The APK group must list each archive exactly once, with a total equal to the sum of
        // their sizes.
        val apkGroup = groups.single { it.type == 4 }
        assertEquals(apks.map { it.path }.sorted(), apkGroup.childList.map { it.path }.sorted())
        assertEquals(apks.sumOf { it.length() }, apkGroup.totalSize)
        // The log must sit, already selected, in the group of type 3.
        assertTrue(groups.single { it.type == 3 }.childList.any { it.isSelect && it.fileList.contains(log.path) })
        // The selected total is read before cleaning and later compared with the size the result
        // screen receives.
        val selected = presenter.trashSize
        assertTrue(selected >= log.length())

        // The clean button hands the selection to the animation, which deletes it and opens the result
        tap(list.get().findViewById(R.id.layout_func))
        val anim = next(TrashCleanAnimationActivity::class.java)
        // deleting runs beside the count-down, which moves on only once the deletion has reported back
        val until = System.currentTimeMillis() + 10_000
        // Polls in real time, up to 10 s every 20 ms, since the deletion runs off the main looper.
        while ((apks + log).any { it.exists() } && System.currentTimeMillis() < until) Thread.sleep(20)
        assertTrue("result opens", Start.runUntil(30) { shadowOf(app).peekNextStartedActivity() != null })
        (apks + log).forEach { assertFalse(it.path, it.exists()) }
        // The plain text file outside the selection must survive the clean.
        assertTrue(CleanHost.file("Download/notes.txt").exists())
        assertTrue(anim.get().isFinishing)
        val result = next(TrashCleanResultActivity::class.java)
        // The result screen receives the selected total under intent_trash_result_size.
        assertEquals(selected, result.intent.getLongExtra("intent_trash_result_size", 0))
        val size = StorageUtil.convertStorageSize(selected)
        // The result text is the resource string, a space, the decimal value and the unit suffix
        // of the converted size.
        assertEquals(app.getString(R.string.JunkFiles_CleaningResultContent) + " " + CleanUnitUtil.decimal(size) + size.suffix,
            result.get().findViewById<TextView>(R.id.trash_size).text.toString())
    }

    /** A deletion that reports back only after the count-down has ended still opens the result. */
    @Test
    fun slowDeletionOpensTheResultOnceItReportsBack() {
        val log = CleanHost.text("Download/debug.log", "x".repeat(3000))
        val hub = Robolectric.buildActivity(TrashCleanActivity::class.java, Intent(app, TrashCleanActivity::class.java)).setup().also { started += it }
        hub.get().findViewById<View>(R.id.trashFileScan).performClick()
        val list = next(TrashListActivity::class.java)
        assertTrue("scan completes", Start.runUntil(60) { list.get().mPresenter.currStatus == 2 })
        // With io work held in this TestScheduler the deletion stays queued until triggerActions
        // is called.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            tap(list.get().findViewById(R.id.layout_func))
            val anim = next(TrashCleanAnimationActivity::class.java)
            // 3 s of looper time lets the count-down end while the deletion is still held.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            assertTrue("count-down over, deletion still pending", log.exists() && !anim.get().isFinishing)
            // Running the held deletion and then idling the main looper lets its report reach the
            // animation, which must then finish and open the result.
            io.triggerActions()
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(log.exists())
            assertTrue("result opens", anim.get().isFinishing)
            next(TrashCleanResultActivity::class.java)
        } finally {
            // The handler is reset even when an assertion fails, so later tests get the real io
            // scheduler.
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
    }

    /** A list closed by the system mid-scan (not finished by the user) stops its loading dots. */
    @Test
    fun listDestroyedWhileScanningStopsItsLoadingDots() {
        val held = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { held }
        // Holding both io and new-thread work keeps the scan from ever finishing, so currStatus
        // stays at 1.
        RxJavaPlugins.setNewThreadSchedulerHandler { held }
        try {
            val hub = Robolectric.buildActivity(TrashCleanActivity::class.java, Intent(app, TrashCleanActivity::class.java)).setup().also { started += it }
            hub.get().findViewById<View>(R.id.trashFileScan).performClick()
            val list = next(TrashListActivity::class.java)
            assertEquals(1, list.get().mPresenter.currStatus)
            val dots = list.get().findViewById<TextView>(R.id.tv_func_loading)
            // The controller is paused, stopped and destroyed without finish(), as when the system
            // closes it; it is removed from started so tearDown does not close it again.
            list.pause().stop().destroy()
            started.remove(list)
            val shown = dots.text.toString()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // If the dots were still animating, one second of looper time would change their text.
            assertEquals(shown, dots.text.toString())
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null)
            RxJavaPlugins.setNewThreadSchedulerHandler(null)
        }
    }

    /** The useless-APK rule: every archive once, whether the media store lists it or only the walk finds it; unparseable or upper-case ones left out. */
    @Test
    fun uselessApksAreCountedOnceWithTheirOwnSizes() {
        val listed = CleanHost.apk("junktool", "Download/junk-tool.apk")
        val walked = CleanHost.apk("idleapp", "Backups/old/idle.apk")
        CleanHost.text("Download/broken.apk", "not an archive")
        // broken.apk is not a valid archive and SHOUT.APK has an upper-case extension; neither
        // must be counted.
        CleanHost.apk("usedapp", "Download/SHOUT.APK")
        // the walk finds the one under Backups/ too; the media store leaves that folder out
        CleanHost.file("Backups/.nomedia").writeText("")
        // Only the junktool and idle archives are expected, each once, with a total equal to their
        // two sizes.
        val apks = CleanUtils.getUselessApk(true)
        assertEquals(listOf(listed.path, walked.path).sorted(), apks.apkList.map { it.path }.sorted())
        assertEquals(listed.length() + walked.length(), apks.totalSize)
        // The app name comes from the archive's own label.
        assertEquals("Junk Tool", apks.apkList.single { it.path == listed.path }.appName)
    }
}
