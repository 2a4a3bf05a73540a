/*
 * Drives FileChooseActivity through its Flutter method channel, and the SearchActivity it opens,
 * under Robolectric. Before each test, storage permissions are granted and a StatFs is registered
 * for external storage. Test files are made through file() and deleted in @After, after every
 * controller is closed. chooser() starts the chooser through its own static start methods and
 * builds it from the intent that was captured. dart() sends a call on the channel and returns the
 * reply. The tests check the storage answers, where chosen files go (SendReadyActivity or back to
 * the caller) and search by name.
 */
package com.cylerix.android.keepdrop.file

import com.cylerix.android.keepdrop.texts
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.constant.FileConstants
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.home.Start
import com.cylerix.android.keepdrop.search.activity.SearchActivity
import com.cylerix.android.keepdrop.search.util.DataUtil
import com.cylerix.android.keepdrop.transfer.SendReadyActivity
import com.cylerix.android.keepdrop.util.JsonUtil
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/** The file chooser (its Dart calls delivered through the Flutter stand-in) and the search it opens. */
@RunWith(RobolectricTestRunner::class)
class FileChooserTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every controller built here, closed in close().
     */
    private val started = ArrayList<ActivityController<*>>()
    /**
     * Every file made through file(), deleted in close().
     */
    private val made = ArrayList<File>()

    @Before
    fun storage() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // 1000 blocks in all, 400 of them free and available. With the shadow's 4096-byte blocks,
        // that gives the totals asserted further down.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400)
        // the thumbnail folder MainActivity makes at start
        File(PathConstants.SAVE_SHARE_THUMB_PATH).mkdirs()
    }

    @After
    fun close() {
        started.forEach { it.close() }
        made.forEach { it.delete() }
    }

    /**
     * Runs everything queued on the main looper up to now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The content makes each file non-empty, and parent folders are created first.
     */
    private fun file(dir: String, name: String) = File(dir, name).apply { parentFile!!.mkdirs(); writeText("data of $name"); made += this }


    /** The chooser as a screen of the app starts it: through FileChooseActivity.startActivity(ForResult). */
    private fun chooser(from: String, forResult: Boolean = false): Pair<Activity, ActivityController<FileChooseActivity>> {
        // A plain activity stands in for the screen that starts the chooser, and it is tracked so
        // it gets closed.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().also { started += it }.get()
        // The route expected in the first test carries the suffix "SND", not the "send" passed as
        // from.
        val intent = Intent(caller, FileChooseActivity::class.java).putExtra("intent_param_from", from).putExtra("intent_suffix", "SND")
        val sent = if (forResult) {
            FileChooseActivity.startActivityForResult(caller, intent, 7)
            // Starts made for a result are read from the caller's shadow, where they are stored
            // with request code 7.
            shadowOf(caller).nextStartedActivityForResult.intent
        } else {
            FileChooseActivity.startActivity(caller, intent)
            // Plain starts are read from the application's shadow.
            shadowOf(app).nextStartedActivity
        }
        // Built from the intent the app's own start method produced, so any extras it added are
        // kept.
        return caller to Robolectric.buildActivity(FileChooseActivity::class.java, sent).setup().also { started += it }
    }

    /** A call from the Dart side on the app's channel; its reply. */
    private fun dart(chooser: FileChooseActivity, method: String, args: Any? = null): Any? {
        // Read right after the call, so only a reply given synchronously is returned; a later
        // reply leaves this null.
        var reply: Any? = null
        chooser.flutterEngine!!.dartExecutor.invokeFromDart("method_channel_general", method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            // Error and notImplemented fail the test right away, naming the method.
            override fun error(code: String?, message: String?, details: Any?) = fail("$method: $message")
            override fun notImplemented() = fail("$method not implemented")
        })
        return reply
    }

    @Test
    fun dartReadsStorageAndChosenFilesGoToSendOrBackToTheCaller() {
        val a = file(Environment.getExternalStorageDirectory().path + "/Documents", "h1-a.txt")
        val b = file(Environment.getExternalStorageDirectory().path + "/Documents", "h1-b.jpg")
        val send = chooser("send").second.get()
        assertEquals("page_file_choose?from=SND&initTab=2", send.intent.getStringExtra("route"))
        assertEquals(Environment.getExternalStorageDirectory().path, dart(send, "method_get_sdroot"))
        // 1000 blocks × 4096 = 4,096,000 bytes.
        assertEquals(1000L * 4096, dart(send, "method_get_totalstorage"))
        // (1000 blocks − 400 free) × 4096 = 2,457,600 bytes.
        assertEquals(600L * 4096, dart(send, "method_get_usedstorage"))
        // Nothing has been chosen yet, so the reply is an empty list, not null.
        assertEquals(emptyList<Any>(), dart(send, "method_get_choosed_files"))
        assertTrue((dart(send, "method_get_language") as Map<*, *>).isNotEmpty())

        // The paths go under the key "pathes".
        dart(send, "method_file_choose", mapOf("pathes" to listOf(a.path, b.path)))
        val next = shadowOf(app).nextStartedActivity
        assertEquals(SendReadyActivity::class.java.name, next.component!!.className)
        // The extra is serialized to JSON, and only the presence of both paths is checked.
        val chosen = JsonUtil.toJson(next.getSerializableExtra("single_value"))
        assertTrue(chosen.contains(a.path) && chosen.contains(b.path))
        // Sending from "send" also finishes the chooser.
        assertTrue(send.isFinishing)

        val (_, forPortal) = chooser("portal", forResult = true)
        dart(forPortal.get(), "method_file_choose", mapOf("pathes" to listOf(a.path)))
        assertTrue(forPortal.get().isFinishing)
        // From "portal", started for a result, the choice goes back to the caller as RESULT_OK
        // instead of starting SendReadyActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(forPortal.get()).resultCode)
        assertTrue(JsonUtil.toJson(shadowOf(forPortal.get()).resultIntent.getSerializableExtra(FileChooseActivity.RESULT_PARAMS_CHOOSEDATA)).contains(a.path))
    }

    @Test
    fun searchFindsScannedFilesByNameAndSendsTheChosenOnes() {
        val camera = FileConstants.PATH_DCIM_CAMERA
        // The "h2-" prefix keeps these names apart from other files in the camera folder.
        val sunset = file(camera, "h2-sunset.jpg")
        val sunrise = file(camera, "h2-sunrise.jpg")
        // the search screen starts the scan when none has run in this process yet
        DataUtil.isStartScan = false
        // Cleared as well, so the wait below passes only when this scan finishes, not one from
        // earlier.
        DataUtil.isLoadComplete = false
        val chooser = chooser("send").second.get()
        dart(chooser, "method_to_search")
        // The search screen is built from the intent that method_to_search started.
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(app).nextStartedActivity).setup().also { started += it }.get()
        // Waits up to 60 seconds for the scan to finish.
        assertTrue(Start.runUntil(60) { DataUtil.isLoadComplete })

        val list = search.findViewById<RecyclerView>(R.id.search_recycleview)
        search.findViewById<EditText>(R.id.et_search).setText("h2-sun")
        // Polled, because the list may fill after the text changes; "h2-sun" matches both files.
        assertTrue(Start.runUntil(10) { texts(list).containsAll(listOf(sunset.name, sunrise.name)) })
        search.findViewById<EditText>(R.id.et_search).setText("h2-sunset")
        // "h2-sunset" keeps sunset and drops sunrise.
        assertTrue(Start.runUntil(10) { texts(list).contains(sunset.name) && !texts(list).contains(sunrise.name) })

        search.findViewById<View>(R.id.send).performClick()
        // With nothing selected, send starts nothing.
        assertEquals(null, shadowOf(app).nextStartedActivity)
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(sunset.name) }.performClick()
        // Lets the click's queued work run before the count is read.
        idle()
        assertEquals("1", search.findViewById<TextView>(R.id.selectNums).text.toString())
        search.findViewById<View>(R.id.send).performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(SendReadyActivity::class.java.name, next.component!!.className)
        assertTrue(JsonUtil.toJson(next.getSerializableExtra("single_value")).contains(sunset.path))

        search.findViewById<EditText>(R.id.et_search).setText("")
        // An empty query hides the result list.
        assertEquals(View.GONE, list.visibility)
    }
}
