/*
 * Drives the photo-cleaning screens end to end under Robolectric. Files planted through CleanHost
 * are scanned from the clean hub, and the test follows each activity the app starts by building it
 * from its intent. It checks which item view each planted file lands in, then deletes from the
 * screenshot list and from the full-size viewer, feeding each screen's result back to its caller
 * by hand. setUp clears the static scan results, and tearDown closes every activity built through
 * open.
 */
package com.cylerix.android.keepclean.ui.imageclean

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.clean.CleanHost
import com.cylerix.android.keepdrop.clean.TrashCleanActivity
import com.cylerix.android.keepdrop.clean.image.ViewImageActivity
import com.cylerix.android.keepdrop.data.ImageCleanFileCache
import com.cylerix.android.keepdrop.home.Start
import com.cylerix.android.keepdrop.widget.ImageCleanItemView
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
import java.io.File
import java.time.Duration

/** The photo scan and its six categories, the per-category list, delete and full view: from the clean hub's photo button. */
@RunWith(RobolectricTestRunner::class)
class PhotoCleanTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds the controllers built by open, which tearDown closes before CleanHost is torn down.
     */
    private val started = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        CleanHost.setUp()
        // The scan writes its results into these static fields; emptying them lets the wait loop
        // in the test tell when this run's duplicates are ready.
        ImageCleanFileCache.repeatFiles = HashMap(); ImageCleanFileCache.bigFiles = ArrayList()
    }

    @After
    fun tearDown() {
        started.forEach { it.close() }
        CleanHost.tearDown()
    }

    /**
     * By default it takes the next activity the app started, which removes it from the queue. The
     * class assertion makes a wrong or missing launch fail here.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = shadowOf(app).nextStartedActivity): ActivityController<T> {
        assertEquals(type.name, intent?.component?.className)
        return Robolectric.buildActivity(type, intent).setup().also { started += it }
    }

    private fun idle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * A RecyclerView has no child rows until it is measured and laid out; a 1080 by 6000 pixel box
     * makes the first rows available to getChildAt.
     */
    private fun laidOut(list: RecyclerView) = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
    }

    /**
     * Idles first so the dialog's fragment transaction runs, then returns the view of the last
     * dialog fragment added.
     */
    private fun dialogView(activity: Activity): View {
        idle()
        return (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
    }

    /**
     * Draws a grey gradient whose level is x*255/400, capped at 255 and copied into red, green and
     * blue. noise adds (x*y % 7)*noise, so at x 200, y 3 and noise 2 the level is 127 + 5*2 = 137
     * instead of 127.
     */
    private fun gradient(path: String, noise: Int = 0) = CleanHost.image(path, 400, 300) { x, y -> val g = (x * 255 / 400 + (x * y % 7) * noise).coerceAtMost(255); (g shl 16) or (g shl 8) or g }

    @Test
    fun photoScanSortsImagesIntoSixCategoriesAndTheListsDelete() {
        val sky = gradient("DCIM/Camera/sky.jpg")
        val copy = CleanHost.file("DCIM/Camera/sky copy.jpg").apply { writeBytes(sky.readBytes()) }
        val backup = CleanHost.file("Backup/Camera/sky.jpg").apply { writeBytes(sky.readBytes()) }   // a copy in another folder joins the group
        // This noisy picture is not byte-identical to sky, so it stays out of the duplicate group
        // checked below.
        val near = gradient("DCIM/Camera/sky near.jpg", noise = 2)
        val small = CleanHost.image("DCIM/Camera/small.png", 100, 100) { _, _ -> 0x808080 }
        // 6L shl 20 is 6 MiB, written sparse; it is the one file expected in the big category.
        val huge = CleanHost.sparse("DCIM/Camera/huge.jpg", 6L shl 20)
        val shots = listOf(CleanHost.image("DCIM/Screenshots/shot1.png", 360, 640) { x, _ -> x }, CleanHost.image("DCIM/Screenshots/shot2.png", 360, 640) { _, y -> y })
        // Text under a .thumbnails folder, expected in the thumbnail category.
        val thumb = CleanHost.text("DCIM/.thumbnails/t1.jpg", "thumb")

        val hub = open(TrashCleanActivity::class.java, Intent(app, TrashCleanActivity::class.java)).get()
        hub.findViewById<View>(R.id.cleanImageScan).performClick()
        open(ImageCleanScanActivity::class.java)
        // the cache loader runs on the app's pool while the scan screen shows for three seconds; duplicates come last
        val until = System.currentTimeMillis() + 20_000
        // Sleeps in real time, 50 ms at a step, for at most 20 s. If nothing arrives, the loop
        // simply ends and the category checks fail instead.
        while (ImageCleanFileCache.repeatFiles.isEmpty() && System.currentTimeMillis() < until) Thread.sleep(50)
        // Peeks without consuming, so open on the next line still takes the queued launch.
        assertTrue("result opens", Start.runUntil(30) { shadowOf(app).peekNextStartedActivity() != null })
        val main = open(ImageCleanMainActivity::class.java)
        // Each container child is one ImageCleanItemView, so each MODE_ constant indexes its
        // category.
        val items = main.get().findViewById<ViewGroup>(R.id.vgContainer).let { c -> (0 until c.childCount).map { c.getChildAt(it) as ImageCleanItemView } }

        fun files(mode: Int) = items[mode].filedata.map { it.name }.toSet()
        assertEquals(shots.map { it.name }.toSet(), files(ImageCleanItemView.MODE_SCREENSHOT))
        assertEquals(setOf(huge.name), files(ImageCleanItemView.MODE_BIG))
        assertEquals(setOf(thumb.name), files(ImageCleanItemView.MODE_THUMB))
        assertTrue(files(ImageCleanItemView.MODE_DIM).contains(small.name) && !files(ImageCleanItemView.MODE_DIM).contains(sky.name))
        // Compared by path, not by name: sky and backup are both named sky.jpg, so a set of names
        // would hide one of them.
        assertEquals(listOf(setOf(sky.path, copy.path, backup.path)), items[ImageCleanItemView.MODE_REPEAT].sortedData.values.map { it.toSet() })
        // similar pictures: their fingerprint needs real pixels, which this host's (legacy) graphics keep only for decoded bitmaps
        assertEquals(app.getString(R.string.Picturecleaning_Similarpictures), items[ImageCleanItemView.MODE_SIMILAR].findViewById<TextView>(R.id.tvName).text.toString())
        // A positive total is needed for the remaining-size text checked after the screenshot
        // delete.
        val total = main.intent.getLongExtra(ImageCleanMainActivity.INTENT_PARAM_TOTAL_SIZE_CACHE, 0)
        assertTrue(total > 0)

        // The duplicates list: the title's select-all chooses every copy, and pressed again clears them
        items[ImageCleanItemView.MODE_REPEAT].performClick()
        val sorted = open(ImageListSortedActivity::class.java, shadowOf(main.get()).nextStartedActivityForResult.intent).get()
        val titleButton = sorted.findViewById<TextView>(R.id.p_title_bar_right_btn)
        titleButton.performClick()
        assertEquals(app.getString(com.example.language.R.string.Cancel), titleButton.text.toString())
        titleButton.performClick()
        assertEquals(app.getString(com.example.language.R.string.Picturecleaning_Recycle_Selectall), titleButton.text.toString())
        assertFalse(sorted.findViewById<View>(R.id.btnClean).isEnabled)

        // The screenshots list; selecting a day selects its pictures; delete through the tip and progress dialogs
        val shotsSize = shots.sumOf { it.length() }
        items[ImageCleanItemView.MODE_SCREENSHOT].performClick()
        // Kept so this same request can be answered with receiveResult once the list returns.
        val toList = shadowOf(main.get()).nextStartedActivityForResult
        val list = open(ImageListActivity::class.java, toList.intent).get()
        laidOut(list.findViewById(R.id.rvGallery)).getChildAt(0).findViewById<ImageView>(R.id.iv_choose).performClick()
        list.findViewById<View>(R.id.btnClean).performClick()
        dialogView(list).findViewById<View>(R.id.btnConfirm).performClick()
        // Deletion runs asynchronously; this waits until both screenshots are gone and no dialog
        // fragment remains.
        assertTrue("deleted", Start.runUntil(20) { shots.none { it.exists() } && list.supportFragmentManager.fragments.none { it is DialogFragment } })
        list.onBackPressed()
        val back = shadowOf(list).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        assertEquals(shots.map { it.path }.toSet(), (back.getSerializableExtra(ImageListActivity.INTENT_RESULT_IMAGE_PATH) as ArrayList<*>).toSet())
        // A missing extra reads as -1, which no file size can equal.
        assertEquals(shotsSize, back.getLongExtra(ImageListActivity.INTENT_RESULT_IMAGE_DELETE_SIZE, -1))
        shadowOf(main.get()).receiveResult(toList.intent, Activity.RESULT_OK, back)
        assertTrue(items[ImageCleanItemView.MODE_SCREENSHOT].filedata.isEmpty())
        // The expected text is the remaining bytes converted to a value and suffix, written with
        // one decimal in the English locale, so a value of 6.04 with suffix MB would read 6.0MB.
        val left = com.cylerix.android.keepdrop.util.StorageUtil.convertStorageSize(total - shotsSize)
        assertEquals(String.format(java.util.Locale.ENGLISH, "%.1f", left.value) + left.suffix,
            com.cylerix.android.keepdrop.manager.SPHelper.getInstance().getString("image_clean_decri_mainactivity", ""))

        // a picture of the big-picture list opens full size; its delete comes back to the list
        items[ImageCleanItemView.MODE_BIG].performClick()
        val bigList = open(ImageListActivity::class.java, shadowOf(main.get()).nextStartedActivityForResult.intent).get()
        // Child 1 is tapped, and the viewer it opens must delete huge, the one big file.
        laidOut(bigList.findViewById(R.id.rvGallery)).getChildAt(1).performClick()
        val toView = shadowOf(bigList).nextStartedActivityForResult
        val view = open(ViewImageActivity::class.java, toView.intent).get()
        view.findViewById<View>(R.id.btnDelete).performClick()
        dialogView(view).findViewById<View>(R.id.btnConfirm).performClick()
        assertFalse(huge.exists())
        assertTrue(view.isFinishing)
        // The viewer's result is passed to the list by hand, because Robolectric does not route it
        // between controllers.
        shadowOf(bigList).receiveResult(toView.intent, shadowOf(view).resultCode, shadowOf(view).resultIntent)
        bigList.onBackPressed()
        assertEquals(listOf(huge.path), shadowOf(bigList).resultIntent.getSerializableExtra(ImageListActivity.INTENT_RESULT_IMAGE_PATH))
    }
}
