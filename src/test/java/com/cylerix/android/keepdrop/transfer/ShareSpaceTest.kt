/*
 * Drives the share-space screens under Robolectric against the back end that Start.server brings
 * up. Files chosen through the Flutter chooser are stored as JSON under trnasfer_share_file, and
 * ShareInfoManager.setShare turns that stored list into the shareNum the self device announces.
 * Each test starts and ends with an empty stored list and a rebuilt share state. The chooser is
 * driven by calling its method channel as if Dart had answered. Each later screen is opened by
 * replaying the intent the screen before it started.
 */
package com.cylerix.android.keepdrop.transfer

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.file.FileChooseActivity
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.manager.ShareInfoManager
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import com.cylerix.android.keepdrop.home.Start
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** My share space: files chosen into it, the count announced to peers, per-type lists and removal. */
@RunWith(RobolectricTestRunner::class)
class ShareSpaceTest {
    /**
     * Touching Start.server once per class brings the back end up before any activity is built;
     * the value itself is not used.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }
    }

    /**
     * A getter, so each use reads the current test application rather than one captured when the
     * instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every controller built by start, kept so tearDown can wind the activities down newest first.
     */
    private val controllers = ArrayList<ActivityController<out Activity>>()

    @Before
    fun setUp() {
        Start.rest()
        // setShare reads the stored list, so clearing it first and rebuilding afterwards gives
        // each test a share count of zero.
        SPHelper.getInstance().setString("trnasfer_share_file", "")
        ShareInfoManager.setShare()
    }

    @After
    fun tearDown() {
        // runCatching keeps one activity that fails to pause, stop or destroy from skipping the
        // others and the reset below.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        // Same reset as setUp, so no stored files reach other tests that read this key, such as
        // the More screen test.
        SPHelper.getInstance().setString("trnasfer_share_file", "")
        ShareInfoManager.setShare()
    }

    /**
     * Runs the full setup with the given intent and registers the controller so tearDown can close
     * the activity.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).also { controllers.add(it) }.setup().get()

    /**
     * Writes each named file into the app cache with non-empty text, so its length is above zero,
     * and returns the files in argument order.
     */
    private fun files(vararg names: String) = names.map { File(app.cacheDir, it).apply { writeText("content of $it") } }

    /** The Flutter chooser started by the caller, with the Dart side answering the given files. */
    private fun choose(intent: Intent, files: List<File>): FileChooseActivity = start(FileChooseActivity::class.java, intent).also {
        // Calls method_file_choose on method_channel_general with the paths under the key pathes,
        // as Dart would; the chooser must be set up first, hence the non-null engine, and Ignore
        // drops the reply.
        it.flutterEngine!!.dartExecutor.invokeFromDart("method_channel_general", "method_file_choose", mapOf("pathes" to files.map { f -> f.path }), Ignore)
    }

    /**
     * An empty string, as left by setUp, gives an empty list without going through Gson.
     */
    private fun stored(): List<FileGroupModel> = SPHelper.getInstance().getString("trnasfer_share_file", "")
        .let { if (it.isEmpty()) emptyList() else Gson().fromJson(it, object : TypeToken<List<FileGroupModel>>() {}.type) }

    /**
     * Lays the list out at a fixed 1080 by 4000 pixels so rows get bound; without a layout pass
     * findViewHolderForAdapterPosition returns null and the !! throws.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun chosenFilesBecomeTheShareSpaceAndItsCountIsAnnounced() {
        // More tools opens the add screen while nothing is shared.
        val add = start(ShareSpaceAddActivity::class.java, Intent(app, ShareSpaceAddActivity::class.java))
        // The add button starts the chooser; replaying that intent into a real chooser stores both
        // picks in order and raises the announced count to 2.
        add.findViewById<View>(R.id.tvShareSpaceAdd).performClick()
        val firstPick = files("e1-a.txt", "e1-b.pdf")
        val chooser = choose(shadowOf(add).nextStartedActivity, firstPick)
        assertEquals(firstPick.map { it.path }, stored().map { it.filePath })
        assertEquals(2, SocketConnectApi.getSelfDevice().shareNum)

        // After the pick, the chooser started the list screen, and its intent opens the list here.
        val list = start(ShareSpaceListActivity::class.java, shadowOf(chooser).nextStartedActivity)
        list.findViewById<View>(R.id.ivAddImg).performClick()
        // The add icon starts the chooser for a result and passes the current paths in
        // INTENT_PARAM_FILE, so they start out chosen.
        val more = shadowOf(list).nextStartedActivityForResult
        assertEquals(firstPick.map { it.path }, more.intent.getStringArrayListExtra(FileChooseActivity.INTENT_PARAM_FILE))
        // The chooser comes back with what stays chosen plus one more file.
        val again = choose(more.intent, firstPick + files("e1-c.txt"))
        assertEquals(Activity.RESULT_OK, shadowOf(again).resultCode)
        assertEquals(3, stored().size)
        assertEquals(3, SocketConnectApi.getSelfDevice().shareNum)
    }

    @Test
    fun shareSpaceListsFilesByTypeAndRemovedFilesLeaveIt() {
        val chosen = files("e2-a.txt", "e2-b.txt", "e2-c.txt")
        // Seeds three files that share fileType 6, so the list screen shows a single group;
        // setShare must run after this write for the count to include them.
        SPHelper.getInstance().setString("trnasfer_share_file", Gson().toJson(chosen.mapIndexed { i, f ->
            FileGroupModel().apply { fileId = "e2-$i"; fileName = f.name; filePath = f.path; fileSize = f.length(); fileType = 6; ext = "txt" }
        }))
        ShareInfoManager.setShare()
        assertEquals(3, SocketConnectApi.getSelfDevice().shareNum)

        val space = start(ShareSpaceListActivity::class.java, Intent(app, ShareSpaceListActivity::class.java))
        assertEquals(1, space.list.size)
        // Groups follow fileType: three files of type 6 make one group of type 6 with count 3.
        assertEquals(6 to 3, space.list[0].type to space.list[0].count)
        // The row's l3View opens that group's file list for a result.
        space.findViewById<RecyclerView>(R.id.rvSpaceList).row(0).findViewById<View>(R.id.l3View).performClick()
        val opened = shadowOf(space).nextStartedActivityForResult
        val files = start(ShareSpaceFileListActivity::class.java, opened.intent)
        assertEquals(3, files.list.size)

        files.findViewById<View>(R.id.p_title_bar_right_btn).performClick()
        val editStarted = shadowOf(files).nextStartedActivityForResult
        val edit = start(ShareSpaceEditListActivity::class.java, editStarted.intent)
        // Selects the second row, e2-b.txt, and deletes it; the stored list keeps the other two in
        // their order.
        edit.findViewById<RecyclerView>(R.id.rvFileList).row(1).findViewById<View>(R.id.l3View).performClick()
        edit.findViewById<View>(R.id.tvSpaceDel).performClick()
        assertEquals(listOf("e2-a.txt", "e2-c.txt"), stored().map { it.fileName })
        edit.finish()
        // Robolectric delivers no result by itself: passing the edit screen's code and intent to
        // receiveResult is what lets the file list drop e2-b.txt.
        shadowOf(files).receiveResult(editStarted.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        assertEquals(listOf("e2-a.txt", "e2-c.txt"), files.list.map { it.fileName })

        // Back on the home screen (MainActivity.onResume) the share groups are rebuilt from the stored list.
        ShareInfoManager.setShare()
        // The count follows the stored list: 3 minus the deleted file gives 2.
        assertEquals(2, SocketConnectApi.getSelfDevice().shareNum)
    }

    /**
     * Discards the reply from the method channel; the tests check the stored list instead.
     */
    private object Ignore : MethodChannel.Result {
        override fun success(result: Any?) {}
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
        override fun notImplemented() {}
    }
}
