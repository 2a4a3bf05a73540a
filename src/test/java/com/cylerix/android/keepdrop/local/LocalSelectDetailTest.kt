/*
 * Robolectric tests write real files into the receive folder and open the received-files screens,
 * then follow their result-based flows. The multi-select, file-detail and image-pager screens are
 * started for a result, send through SendReadyActivity, delete files and hand their result back so
 * the list drops removed entries. Each controller open builds and each file received writes is
 * recorded, and close() tears them down after every test. The tests read each started intent from
 * the shadows and use it to build the next screen.
 */
package com.cylerix.android.keepdrop.local

import com.cylerix.android.keepdrop.row
import com.cylerix.android.keepdrop.texts
import com.cylerix.android.keepdrop.views
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.transfer.SendReadyActivity
import com.cylerix.android.keepdrop.util.JsonUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Multi-select send/delete and file / image detail, opened from the received-files screens. */
@RunWith(RobolectricTestRunner::class)
class LocalSelectDetailTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every controller open() built, closed after each test so no activity outlives it.
     */
    private val started = ArrayList<ActivityController<*>>()
    /**
     * Files received() wrote, deleted after each test; deleting one the test already removed just
     * returns false.
     */
    private val made = ArrayList<File>()

    @After
    fun close() {
        started.forEach { it.close() }
        made.forEach { it.delete() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Writes a small text file into SOCKET_RECEIVE_PATH, creating the folders first, so the
     * received-files screens list it.
     */
    private fun received(name: String) = File(PathConstants.SOCKET_RECEIVE_PATH, name).apply {
        parentFile!!.mkdirs(); writeText("content of $name"); made += this
    }

    /**
     * Builds and shows the activity, then idles the main looper so work posted during its start
     * has run before the test reads the screen.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup().also { started += it; idle() }

    /** What the activity started for a result (also taken off the application's list of started activities). */
    private fun requested(from: Activity): Intent = shadowOf(from).nextStartedActivityForResult.intent.also { shadowOf(app).nextStartedActivity }

    /**
     * Presses OK on the most recent dialog, then idles so the deletion it triggers is done before
     * the files are checked.
     */
    private fun confirm() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_ok).performClick()
        idle()
    }

    /** The files a started send screen was given. */
    private fun sent(): String {
        val send = shadowOf(app).nextStartedActivity
        assertEquals(SendReadyActivity::class.java.name, send.component!!.className)
        // The single_value extra is turned into JSON text, so the tests only check whether each
        // path appears inside it.
        return JsonUtil.toJson(send.getSerializableExtra("single_value"))
    }

    @Test
    fun selectFilesToSendOrDeleteAndHandTheListBack() {
        val a = received("h4-a.txt")
        val b = received("h4-b.txt")
        val files = open(LocalFileActivity::class.java, Intent(app, LocalFileActivity::class.java))
        // The header row starts the multi-select screen for a result, and its intent is kept as
        // request so the result can be returned later.
        files.get().headView.findViewById<View>(R.id.llLocalHead).performClick()
        val request = requested(files.get())
        val select = open(LocalSelectActivity::class.java, request).get()
        val rv = select.findViewById<RecyclerView>(R.id.rvLocalList)

        // nothing chosen: no send screen
        select.findViewById<View>(R.id.llSend).performClick()
        // With nothing chosen, send starts no activity.
        assertEquals(null, shadowOf(app).nextStartedActivity)
        // every row chosen one by one: the title button then clears the choice
        for (i in 0 until rv.adapter!!.itemCount) {
            // Each click is followed by idle so the selection change is applied before the next
            // row is clicked.
            rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            idle()
        }
        select.findViewById<View>(R.id.p_title_bar_right_btn).performClick()
        idle()
        select.findViewById<View>(R.id.llSend).performClick()
        assertEquals(null, shadowOf(app).nextStartedActivity)
        // Choosing only a's row makes the send screen receive a's path but not b's.
        row(rv, a.name).performClick()
        idle()
        select.findViewById<View>(R.id.llSend).performClick()
        val paths = sent()
        assertTrue(paths.contains(a.path))
        assertFalse(paths.contains(b.path))

        // Delete asks for confirmation, and after OK only the chosen file is gone, both from disk
        // and from the list.
        select.findViewById<View>(R.id.llDelete).performClick()
        confirm()
        assertFalse(a.exists())
        assertTrue(b.exists())
        assertFalse(texts(rv).contains(a.name))

        // Back finishes the select screen with a result, which receiveResult passes to the file
        // list as the framework would; the list must then show b and not a.
        select.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(select.isFinishing)
        shadowOf(files.get()).receiveResult(request, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        idle()
        val left = texts(files.get().findViewById(R.id.rvLocalFileList))
        assertTrue(left.contains(b.name))
        assertFalse(left.contains(a.name))
    }

    @Test
    fun fileDetailSendsOrDeletesAndImagePagerSendsOrDeletes() {
        val doc = received("h5-doc.txt")
        val files = open(LocalFileActivity::class.java, Intent(app, LocalFileActivity::class.java))
        val list = files.get().findViewById<RecyclerView>(R.id.rvLocalFileList)
        // The row's selection icon opens a popup whose play entry starts the detail screen for a
        // result.
        row(list, doc.name).findViewById<ImageView>(R.id.ivSelImg).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tvPlay).performClick()
        val request = requested(files.get())
        val detail = open(LocalFileDetailActivity::class.java, request).get()
        assertTrue(texts(detail.window.decorView).contains(doc.name))

        detail.findViewById<View>(R.id.p_title_bar_right_btn).performClick()
        // The detail's title button opens a popup each time it is pressed; send starts
        // SendReadyActivity with the document's path, and delete removes the file and finishes the
        // detail screen.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tvSend).performClick()
        assertTrue(sent().contains(doc.path))
        detail.findViewById<View>(R.id.p_title_bar_right_btn).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tvDelete).performClick()
        assertFalse(doc.exists())
        assertTrue(detail.isFinishing)
        // Handing the detail's result back makes the list drop the deleted document.
        shadowOf(files.get()).receiveResult(request, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        idle()
        assertFalse(texts(list).contains(doc.name))

        val photo = received("h5-photo.jpg")
        val images = open(LocalImageActivity::class.java, Intent(app, LocalImageActivity::class.java))
        // The first image view in the grid opens the pager for a result.
        views(images.get().findViewById(R.id.rvLocalImageList)).first { it.id == R.id.ivLocalImage }.performClick()
        val pager = open(LocalImageDetailActivity::class.java, requested(images.get())).get()
        pager.findViewById<View>(R.id.llSend).performClick()
        assertTrue(sent().contains(photo.path))
        pager.findViewById<View>(R.id.llDelete).performClick()
        confirm()
        assertFalse(photo.exists())
        // After the delete the pager's adapter holds no pages, so the photo was the only image
        // listed.
        assertEquals(0, pager.adapter.data.size)
    }
}
