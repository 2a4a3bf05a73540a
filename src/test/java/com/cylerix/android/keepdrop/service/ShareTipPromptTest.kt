/*
 * Runs the share-tip service under Robolectric and checks the prompt it raises for a new file in
 * the download folder. Setup turns the tip switches on, denies usage-stats access, marks the app
 * as in the background and only then creates the service. Each test writes a file into the
 * download folder, polls until a PermissionViewShare is attached to the shadow window manager,
 * then clicks one of its buttons and checks that the float closes and what the preferences now
 * hold. The shared list, the background flag and the current share info are snapshotted when the
 * test instance is built, and they are written back after each test.
 */
package com.cylerix.android.keepdrop.service

import android.app.AppOpsManager
import android.os.Process
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerImpl
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.home.Start
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.manager.ShareInfoManager
import com.cylerix.android.keepdrop.socket.model.body.SocketShareAckBody
import com.cylerix.android.keepdrop.widget.floatwindow.PermissionViewShare
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File

/** The share-tip service's download watcher offers a new file in Download for the share space. */
@RunWith(RobolectricTestRunner::class)
class ShareTipPromptTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sp = SPHelper.getInstance()
    private val made = ArrayList<File>()
    private var service: ServiceController<ShareTipService>? = null
    /**
     * JUnit builds a new instance for every test, so these snapshots are taken before that test's
     * setup changes anything.
     */
    private val wasInBackground = ShareApplication.inBackGround
    private val sharedBefore = sp.getString("trnasfer_share_file", "")
    /**
     * Kept as JSON text, so restore builds a new list from it instead of handing back the object
     * the test ran against.
     */
    private val shareInfoBefore = Gson().toJson(ShareInfoManager.currentShareInfo)

    /**
     * The no-prompt test also calls this directly several times, so it begins by destroying any
     * service an earlier call created.
     */
    @Before
    fun prompts() {
        stop()
        // "1" turns the new-install tip on; restore writes "0", the same value the switched-off
        // case uses.
        sp.setString("new_install_to_share_tips", "1")
        // True is the unmuted state: the mute test expects "don't remind me" to store false here.
        sp.setBoolean("no_tip_share_float", true)
        // no usage access: the prompt shows while the app is in the background
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        ShareApplication.inBackGround = true
        // The watched folder must exist before the service starts and before download() writes
        // into it.
        File(PathConstants.PATH_DOWNLOAD).mkdirs()
        service = Robolectric.buildService(ShareTipService::class.java).create()
    }

    @After
    fun restore() {
        // The service is stopped first, so no prompt is raised while leftover floats are closed
        // and files are deleted.
        stop()
        floats().forEach { it.closeFloatView() }
        made.forEach { it.delete() }
        ShareApplication.inBackGround = wasInBackground
        sp.setString("new_install_to_share_tips", "0")
        sp.setString("trnasfer_share_file", sharedBefore)
        ShareInfoManager.currentShareInfo = Gson().fromJson(shareInfoBefore, object : TypeToken<ArrayList<SocketShareAckBody>>() {}.type)
    }

    /**
     * Null-safe, so it does nothing before the first create or after an earlier stop.
     */
    private fun stop() { service?.destroy(); service = null }

    /**
     * Lists only the prompt views attached through the window manager, so the tests can count the
     * prompts on screen.
     */
    private fun floats() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java) as WindowManagerImpl)
        .views.filterIsInstance<PermissionViewShare>()

    /**
     * Every file written is recorded in made, so restore can delete it.
     */
    private fun download(name: String) = File(PathConstants.PATH_DOWNLOAD, name).apply { writeText("downloaded"); made += this }

    @Test
    fun newDownloadRaisesPromptWhoseConfirmAddsItToTheShareSpace() {
        val file = download("e4-report.pdf")
        assertTrue(Start.runUntil(10) { floats().isNotEmpty() })
        // single() fails if the one download raised more than one prompt.
        val prompt = floats().single()
        assertEquals(file.name, prompt.findViewById<android.widget.TextView>(R.id.tvFileName).text.toString())
        prompt.findViewById<View>(R.id.tvConfirm).performClick()
        assertTrue(floats().isEmpty())
        assertTrue(sp.getString("trnasfer_share_file", "").contains(file.name))
    }

    @Test
    fun noPromptWhenSwitchedOffMutedOrInTheForeground() {
        // Each lambda undoes exactly one of the three conditions that prompts() sets: the tip
        // switch, the unmuted flag, or the background state.
        for (off in listOf<() -> Unit>({ sp.setString("new_install_to_share_tips", "0") },
                { sp.setBoolean("no_tip_share_float", false) }, { ShareApplication.inBackGround = false })) {
            prompts()
            off()
            // The nanoTime suffix gives each pass a new file name, so no pass reuses an earlier
            // file.
            download("e4-${System.nanoTime()}.txt")
            // The condition is never true, so this runs the full limit and gives the watcher time
            // to react.
            Start.runUntil(2) { false }
            assertTrue(floats().isEmpty())
        }
        // "don't remind me" on a shown prompt mutes the later ones
        prompts()
        download("e4-mute.txt")
        assertTrue(Start.runUntil(10) { floats().isNotEmpty() })
        floats().single().findViewById<View>(R.id.tvNoTip).performClick()
        assertTrue(floats().isEmpty())
        // The default of true means false can only come back if the click stored it.
        assertEquals(false, sp.getBoolean("no_tip_share_float", true))
        // Restore does not reset this flag, so the test turns the tip back on itself.
        sp.setBoolean("no_tip_share_float", true)
    }
}
