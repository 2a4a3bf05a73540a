/*
 * Robolectric tests of the Send tab in MainActivity, run against the StubServer that Start brings
 * up. Each test reaches the tab through Start.launch(), with first-open already recorded and
 * storage granted. The first test seeds unread files and checks the badge and the screen each
 * button starts. The second stores a received transfer in the signed-in user's database and
 * deletes it through the row's popup and a confirm dialog. Every launched controller is kept in
 * one list and closed after each test, and the unread counts this class adds are cleared then too.
 */
package com.cylerix.android.keepdrop.fragment

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.account.TransmissionMoreActivity
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.home.MainActivity
import com.cylerix.android.keepdrop.home.Start
import com.cylerix.android.keepdrop.invitation.InvitationActivity
import com.cylerix.android.keepdrop.manager.AutoLoginListener
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.manager.User
import com.cylerix.android.keepdrop.manager.UserManager
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.transfer.LocalHistoryActivity
import com.cylerix.android.keepdrop.transfer.ReceiveReadyActivity
import com.cylerix.android.keepdrop.transfer.SendReadyActivity
import com.cylerix.android.keepdrop.transfer.adapter.PortalHistoryAdapter
import com.cylerix.android.keepdrop.util.UnReadFileUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The Send tab's buttons and unread badge, and the transfer-history card under them. */
@RunWith(RobolectricTestRunner::class)
class SendTabTest {
    /**
     * Reading the lazy Start.server creates the server and sets keepdrop.server before any test
     * builds an activity.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds both controllers from each launch so close() can destroy them after the test.
     */
    private val started = ArrayList<ActivityController<*>>()
    private val sp = SPHelper.getInstance()

    @Before
    fun rest() {
        // Forces the lazy REST server, whose port matches RetrofitManager.BASE_URL, before
        // anything calls it.
        Start.rest()
        // AppStartTest shows the consent dialog when this flag is unset, so setting it false lets
        // the tab be reached without that dialog.
        sp.setBoolean("is_first_open_app", false)
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun close() {
        // Unread counts for types 2 and 4, the two types the badge test saves paths under, are
        // cleared so they do not raise the next test's starting count.
        started.forEach { it.close() }
        listOf(2, 4).forEach { UnReadFileUtil.cleanFileCount(it) }
    }

    /**
     * Runs only the tasks already due on the main looper and does not move its clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun launch(): ActivityController<MainActivity> {
        // Both the launcher and MainActivity controllers are recorded, and the MainActivity one is
        // returned.
        val main = Start.launch().let { started += it.toList(); it.second }
        idle()
        // nextStartedActivity removes one queued intent per call, so this empty loop drains every
        // intent launch() produced; each click in the button test then reads only its own intent.
        while (shadowOf(app).nextStartedActivity != null) { }
        return main
    }


    /** The list's row at this adapter position, scrolled into view. */
    private fun row(rv: RecyclerView, p: Int): View {
        // scrollToPosition only asks for a layout, and the 200 ms idle lets that layout pass run
        // before the view holder is looked up.
        rv.scrollToPosition(p)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // A row that was never laid out fails with the adapter's item count rather than a null
        // pointer.
        return rv.findViewHolderForAdapterPosition(p)?.itemView ?: throw AssertionError("row $p of ${rv.adapter!!.itemCount} not laid out")
    }

    @Test
    fun buttonsOpenTheirScreensAndBadgeCountsUnreadFiles() {
        // Unread counts can persist across tests, so the expected badge is taken relative to the
        // count before the two paths are saved.
        val before = UnReadFileUtil.totalCount()
        UnReadFileUtil.saveFilePath("/b1/a.jpg", 2)
        UnReadFileUtil.saveFilePath("/b1/b.mp3", 4)
        val tab = launch().get().mainFragment!!.view!!
        val badge = tab.findViewById<TextView>(R.id.largeLocalTvRank)
        assertEquals(View.VISIBLE, badge.visibility)
        // The badge is capped at 99: with 98 unread before, 98 + 2 = 100 is shown as "99".
        assertEquals("${minOf(before + 2, 99)}", badge.text.toString())

        for ((button, screen) in listOf(R.id.largeSendLl to SendReadyActivity::class.java, R.id.largeReceiveLl to ReceiveReadyActivity::class.java,
                R.id.largeLocalLl to LocalHistoryActivity::class.java, R.id.largeInvateLl to InvitationActivity::class.java,
                R.id.largeMoreLl to TransmissionMoreActivity::class.java)) {
            tab.findViewById<View>(button).performClick()
            idle()
            // Because launch() drained the queue, this is the intent started by this click alone.
            val next = shadowOf(app).nextStartedActivity
            assertEquals(screen.name, next.component!!.className)
            // Send and Receive are told apart by from_intent_value (5 and 6); a missing extra
            // reads as the default 0 and fails.
            if (screen == SendReadyActivity::class.java) assertEquals(5, next.getIntExtra("from_intent_value", 0))
            if (screen == ReceiveReadyActivity::class.java) assertEquals(6, next.getIntExtra("from_intent_value", 0))
        }
    }

    @Test
    fun historyCardListsReceivedTransfersAndDeletesTheirFiles() {
        // the history lives in the signed-in user's database: sign in as the start does, then open the app
        val login = CountDownLatch(1)
        // Login completes asynchronously; the latch lets the test wait up to 30 s, and a timeout
        // fails the assertion below.
        UserManager.autoLogin(object : AutoLoginListener {
            override fun onLoginCompleted(user: User) = login.countDown()
        })
        assertTrue(login.await(30, TimeUnit.SECONDS))
        val main = launch()
        // a transfer lands while the app is open; back on the Send tab the card is rebuilt
        val file = File(PathConstants.SOCKET_RECEIVE_PATH, "b2-notes.txt").apply { parentFile!!.mkdirs(); writeText("notes") }
        val files = CoreService.getInstance().fileModule
        // One transfer from device "dev-b2" holding one FileGroupModel whose path is that file.
        files.insertFileGroup(PortalContentModel(0, "B2 Peer", "dev-b2", "Me", "dev-me", 1, file.length(), false, System.currentTimeMillis(), null, null,
            arrayListOf(FileGroupModel("b2", 6, "txt", file.name, file.length(), "", "", file.path, 1, 1, 2, 0, false, 1f, false))))
        main.pause().resume()
        idle()
        val card = main.get().mainFragment!!.homeFragment!!.view!!.findViewById<RecyclerView>(R.id.homeLocalHistory)
        // Recomputed on every call: the row's adapter index, or -1 once no PortalContentModel from
        // "dev-b2" remains.
        fun mine() = (card.adapter as PortalHistoryAdapter).data.indexOfFirst { it is PortalContentModel && it.fromDeviceId == "dev-b2" }
        // On failure the message shows both the adapter's data and the stored device ids, telling
        // a missing row apart from a missing record.
        assertTrue("no received row in ${(card.adapter as PortalHistoryAdapter).data} (stored: ${files.getPortalList(null).map { it.fromDeviceId }})", mine() >= 0)
        val row = row(card, mine())

        // The row's more button opens a popup, its delete entry opens a dialog, and OK confirms.
        row.findViewById<View>(R.id.ivPortalMore).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tvDelFile).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_ok).performClick()
        idle()
        // Deletion must remove the file on disk, the stored record and the adapter row.
        assertFalse(file.exists())
        assertTrue(files.getPortalList(null).none { it.fromDeviceId == "dev-b2" })
        assertEquals(-1, mine())
    }
}
