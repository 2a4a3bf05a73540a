/*
 * A Robolectric test seeds the database behind CoreService with one connected device and one file
 * group sent to it. It then follows the UI from the connected-devices list, through a tap on that
 * device's row, to the device's history screen. Finally it clears the history through the title
 * button and its confirm dialog, and checks that both the stored history and the shown list end up
 * empty.
 */
package com.cylerix.android.keepdrop.local

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.chad.library.adapter.base.BaseQuickAdapter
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
import org.robolectric.shadows.ShadowDialog

/** Devices ever connected, then one device's transfer history, which can be cleared. */
@RunWith(RobolectricTestRunner::class)
class ConnectHistoryTest {
    companion object {
        /**
         * Start.server is read once before any test of the class runs, so the server it refers to
         * exists before an activity is built.
         */
        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }
    }

    /**
     * Each test begins after Start.rest(), from whatever state that call leaves.
     */
    @Before
    fun rest() { Start.rest() }

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun connectedDeviceListOpensItsHistoryWhichCanBeCleared() {
        val db = CoreService.getInstance().fileModule
        // What connecting to and sending to "History Peer" leaves in the database.
        db.insertConnectUser(DeviceUserModel("peer-c21", "127.0.0.1", 8222, "History Peer"))
        db.insertFileGroup(PortalContentModel().apply {
            fromDeviceId = "self-c21"; fromName = "Me"; toDeviceId = "peer-c21"; toName = "History Peer"; isSend = true
            fileCount = 1; fileSize = 10
            fileList.add(FileGroupModel().apply { fileId = "c21-file"; fileName = "c21.txt"; fileType = 6; fileSize = 10; fileStatus = 2 })
        })

        val users = Robolectric.buildActivity(LocalConnectUserActivity::class.java, Intent(app, LocalConnectUserActivity::class.java)).setup().get()
        // The device's position in the activity's list is used below to find its row, and it must
        // be 0 because the list puts the most recently saved device first.
        val index = users.list.indexOfFirst { it.uuid == "peer-c21" }
        assertEquals(0, index) // the most recently saved device comes first
        val rows = users.findViewById<RecyclerView>(R.id.rvLocalConnectList)
        // An exact 1080 by 4000 measure and layout lets the RecyclerView bind its rows, so the row
        // at index has a view holder to click.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 4000)
        rows.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.l3View).performClick()
        val opened = shadowOf(users).nextStartedActivity
        // The tapped row passes the device's uuid as INTENT_USER_UUID, and the history screen is
        // built from that intent.
        assertEquals("peer-c21", opened.getStringExtra(LocalConnectHistoryActivity.INTENT_USER_UUID))

        val history = Robolectric.buildActivity(LocalConnectHistoryActivity::class.java, opened).setup().get()
        val shown = (history.findViewById<RecyclerView>(R.id.rvLocalHistory).adapter as BaseQuickAdapter<*, *>).data
        assertEquals(2, shown.size) // the day's header, then the transfer
        assertEquals("c21.txt", (shown[1] as PortalContentModel).fileList.single().fileName)

        // The title bar's right button asks for confirmation, and OK clears that device's stored
        // history and the adapter's list.
        history.findViewById<View>(R.id.p_title_bar_right_btn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_ok).performClick()
        assertTrue(db.getPortalListByUser("peer-c21").isEmpty())
        // shown is the list object the adapter held before the clear, so this passes only if the
        // screen emptied that same list rather than swapping in a new one.
        assertTrue(shown.isEmpty())
    }
}
