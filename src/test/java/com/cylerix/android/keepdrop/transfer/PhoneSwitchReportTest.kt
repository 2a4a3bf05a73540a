/*
 * Drives the new phone's report screen under Robolectric, using two files written into the receive
 * folders: a contacts card and a plain text file. It builds the report's grouped list from those
 * files and starts the report with the totals and groups as extras. It then finds each category's
 * row by file type and checks that only the contacts row offers import. Tapping import is checked
 * through the contact operations the content resolver recorded, and tapping the files row must
 * open the local file browser. Every started controller and written file is recorded so that
 * close() tears them down after the test.
 */
package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.keepdrop.texts
import com.cylerix.android.keepdrop.views
import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.WRITE_CONTACTS
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.local.LocalFileActivity
import com.cylerix.android.keepdrop.model.ContactFileModel
import com.cylerix.android.keepdrop.model.ContactModel
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.MachineUtil
import com.cylerix.android.keepdrop.util.TransferBusinessUtil
import com.cylerix.android.keepdrop.widget.L3_1_3View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration
import java.io.Serializable

/** The new phone's report after a phone switch, its contacts import and the received lists it opens. */
@RunWith(RobolectricTestRunner::class)
class PhoneSwitchReportTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Controllers of the activities this test starts, closed after each test so their activities
     * are torn down.
     */
    private val started = ArrayList<ActivityController<*>>()
    /**
     * Files written by received(), deleted after each test so the receive folders do not keep
     * them.
     */
    private val made = ArrayList<File>()

    @After
    fun close() {
        started.forEach { it.close() }
        made.forEach { it.delete() }
    }

    /**
     * Creates any missing parent folders, writes the text, records the file for deletion and
     * returns it so callers can read its name, path and length.
     */
    private fun received(dir: String, name: String, text: String) = File(dir, name).apply {
        parentFile!!.mkdirs(); writeText(text); made += this
    }


    /** The list's row at this adapter position, scrolled into view. */
    private fun row(rv: RecyclerView, p: Int): View {
        // Scrolling first makes the list lay out a holder for p even when it sits below the
        // visible rows; idling the main looper for 200 ms lets the scroll and layout pass run.
        rv.scrollToPosition(p)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // A position that was not laid out has no holder, and the failure names the adapter's item
        // count.
        return rv.findViewHolderForAdapterPosition(p)?.itemView ?: throw AssertionError("row $p of ${rv.adapter!!.itemCount} not laid out")
    }

    @Test
    fun reportImportsReceivedContactsAndOpensReceivedFiles() {
        // Both contact permissions are granted so the import tap can write contacts without a
        // permission request.
        shadowOf(app).grantPermissions(READ_CONTACTS, WRITE_CONTACTS)
        // The card is a ContactModel serialised with JsonUtil, holding the one name and one number
        // that the import is later checked for.
        val card = received(PathConstants.SAVE_CONTACT_PATH, "d4-ann.kcf",
            JsonUtil.toJson(ContactModel(ContactFileModel("Ann Lee", arrayListOf("5550100")))))
        val doc = received(PathConstants.SOCKET_RECEIVE_PATH, "d4-notes.txt", "notes")
        // as ChangeMachineNewTransferActivity starts it when the last file has landed
        // the contacts card as the receiver records it (type 5), the other files as their paths give them
        val contact = FileGroupModel().apply { fileId = "d4-ann"; fileType = 5; ext = "kcf"; fileName = card.name; filePath = card.path; fileSize = card.length() }
        // The contacts entry goes first, followed by the file groups built from the notes path;
        // fileListToMachineList turns the combined list into what the report receives as
        // machine_list_value.
        val groups = MachineUtil.fileListToMachineList(ArrayList(listOf(contact) + TransferBusinessUtil.pathListToFileGroupList(listOf(doc.path))))
        // file_size is the sum of both files' lengths, with the notes file adding 5 bytes;
        // file_count is 2 and total_time is 1000 ms.
        val report = Robolectric.buildActivity(ChangeMachineNewReportActivity::class.java,
            android.content.Intent(app, ChangeMachineNewReportActivity::class.java)
                .putExtra("file_size", card.length() + doc.length()).putExtra("file_count", 2).putExtra("total_time", 1000L)
                .putExtra("machine_list_value", groups as Serializable)).setup().also { started += it }.get()
        // Idling runs any work the report posts during setup before its views are read.
        shadowOf(Looper.getMainLooper()).idle()

        val list = report.findViewById<RecyclerView>(R.id.rvMachineNewReport)
        val rows = report.adapter
        // Adapter positions count header rows before data rows, so the data index of the first
        // group of the given type is offset by headerLayoutCount; single() requires exactly one
        // L3_1_3View among that row's views.
        fun typeRow(type: Int) = views(row(list, rows.headerLayoutCount + rows.data.indexOfFirst { it.fileType == type })).filterIsInstance<L3_1_3View>().single()
        val contacts = typeRow(5)
        // The contacts row's texts include the contact label followed by its count in brackets,
        // here one card.
        assertTrue(texts(contacts).contains(app.getString(R.string.text_contact) + "(1)"))
        assertEquals(View.VISIBLE, contacts.findViewById<View>(R.id.tvInput).visibility)
        val files = typeRow(6)
        // Only the contacts row shows the import button, and the files row hides it.
        assertEquals(View.GONE, files.findViewById<View>(R.id.tvInput).visibility)

        // The contacts row is looked up again because the earlier view may have been rebound after
        // scrolling to the files row.
        typeRow(5).findViewById<View>(R.id.tvInput).performClick()
        // Robolectric's shadow content resolver keeps the batch operations applied to the contacts
        // authority; joining their string forms lets the name and number be searched and printed
        // on failure.
        val added = shadowOf(app.contentResolver).getContentProviderOperations(ContactsContract.AUTHORITY).joinToString("\n")
        assertTrue(added, added.contains("Ann Lee") && added.contains("5550100"))

        typeRow(6).performClick()
        // The activity started by tapping the files row is read from the application's shadow.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(LocalFileActivity::class.java.name, opened.component!!.className)
        // The browser is built from the captured intent so it opens whatever that intent names,
        // and its listing must include the notes file.
        val browser = Robolectric.buildActivity(LocalFileActivity::class.java, opened).setup().also { started += it }.get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(browser.findViewById(R.id.rvLocalFileList)).contains(doc.name))
    }
}
