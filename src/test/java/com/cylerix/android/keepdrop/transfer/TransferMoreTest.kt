/*
 * Checks the More tools screen under Robolectric: the storage figures it takes from StatFs, the
 * family apps it lists once the back end answers, and the activity or browser intent each button
 * starts. Permissions and external-storage stats are set before each test, because the screen
 * reads them when it is set up in the test body. The share button's target depends on the stored
 * share list, so the test writes trnasfer_share_file itself. close puts back the value that was
 * stored when the test instance was built.
 */
package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.keepdrop.texts
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.account.TransmissionMoreActivity
import com.cylerix.android.keepdrop.clean.TrashCleanActivity
import com.cylerix.android.keepdrop.file.FileChooseActivity
import com.cylerix.android.keepdrop.home.Start
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.qrcode.PcCaptureActivity
import com.cylerix.android.keepdrop.util.StorageUtil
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
import org.robolectric.shadows.ShadowStatFs

/**
 * The "More" transfer tools screen (account.TransmissionMoreActivity; kept in this package so that it runs after
 * BackendStandInTest, which must be the first to point the app's REST client at its server): storage use, the family apps from the back end, and its buttons.
 */
@RunWith(RobolectricTestRunner::class)
class TransferMoreTest {
    /**
     * Brings the back end up once for the class; the family-app rows below come from it.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val sp = SPHelper.getInstance()
    /**
     * JUnit builds a new instance for each test, so this is read before rest runs; close writes it
     * back so other tests see the share list unchanged.
     */
    private val shared = sp.getString("trnasfer_share_file", "")
    /**
     * Stays null until the test builds the screen, so close only closes a screen that was opened.
     */
    private var more: ActivityController<TransmissionMoreActivity>? = null

    @Before
    fun rest() {
        Start.rest()
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
        // 1000 blocks of 4 KiB, 400 free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400)
    }

    @After
    fun close() {
        more?.close()
        sp.setString("trnasfer_share_file", shared)
    }


    private fun click(screen: TransmissionMoreActivity, id: Int): Intent {
        screen.findViewById<View>(id).performClick()
        // Runs posted main-looper work, so a start the click posts rather than performs is
        // recorded before the next started intent is taken.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun showsStorageAndFamilyAppsAndOpensEachTool() {
        // An empty share list makes Share open the add screen, which the loop below checks.
        sp.setString("trnasfer_share_file", "")
        more = Robolectric.buildActivity(TransmissionMoreActivity::class.java).setup()
        val screen = more!!.get()
        // Used space is total minus free blocks, 1000 - 400 = 600 blocks of 4096 bytes. Formatting
        // it with the app's own convertStorage keeps the check independent of the unit text.
        assertEquals(StorageUtil.convertStorage(600L * 4096), screen.findViewById<TextView>(R.id.hasUsedTv).text.toString())
        // The total, 1000 blocks, is shown after a slash.
        assertEquals("/" + StorageUtil.convertStorage(1000L * 4096), screen.findViewById<TextView>(R.id.allSizeTv).text.toString())

        val family = screen.findViewById<RecyclerView>(R.id.keepHomeRecyclerView)
        // The family apps arrive from the back end later, so the check polls until both names
        // show.
        assertTrue(Start.runUntil(20) { texts(family).containsAll(listOf("Phone Cleaner", "Photo Vault")) })
        (0 until family.childCount).map { family.getChildAt(it) }.first { texts(it).contains("Photo Vault") }.performClick()
        val browser = shadowOf(app).nextStartedActivity
        // The tapped family app opens as a VIEW intent on a URL ending in the back end's page
        // path.
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertTrue(browser.dataString!!.endsWith("/media/f2.html"))

        val send = click(screen, R.id.largeSendLl)
        assertEquals(FileChooseActivity::class.java.name, send.component!!.className)
        // Send opens the chooser with this route and marks it as coming from send.
        assertEquals("page_file_choose?from=SND&initTab=2", send.getStringExtra("route"))
        assertEquals("send", send.getStringExtra("intent_param_from"))
        // Each remaining button maps to one activity; both cleaning buttons open
        // TrashCleanActivity.
        for ((button, tool) in listOf(R.id.largeReceiveLl to ReceiveReadyActivity::class.java, R.id.largeLocalLl to PcCaptureActivity::class.java,
                R.id.shareLl to ShareSpaceAddActivity::class.java, R.id.changePhoneLl to ChangeMachineAddActivity::class.java,
                R.id.llClean to TrashCleanActivity::class.java, R.id.llClearCache to TrashCleanActivity::class.java)) {
            assertEquals(tool.name, click(screen, button).component!!.className)
        }
        // with files already in the share space, Share opens their list
        sp.setString("trnasfer_share_file", "[{}]")
        // A single empty entry is enough for Share to open the list instead of the add screen.
        assertEquals(ShareSpaceListActivity::class.java.name, click(screen, R.id.shareLl).component!!.className)
    }
}
