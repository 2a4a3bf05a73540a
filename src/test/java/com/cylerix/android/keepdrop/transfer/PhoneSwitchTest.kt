/*
 * Runs the phone-switch flow on one Robolectric host, where the transfer group's single member
 * points at this phone's own socket listener. Because of this, what the old-phone screen sends is
 * received by the new-phone screen in the same process. setUp resets the back end, registers
 * storage space, starts listening and empties the media scan's results; tearDown destroys the
 * screens newest first, waits for their leave messages and restores the scan results saved when
 * the test object was created. One test checks the role screen's two buttons, and the other sends
 * two contacts and three documents and checks both report intents and the received bytes. runUntil
 * alternates main-looper idling with real sleeps because the socket work runs on other threads.
 */
package com.cylerix.android.keepdrop.transfer

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.data.socket.SocketBroadcast
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.model.ChangeMachineFileModel
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterApkInfo
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterAudioInfo
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterDocumentInfo
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterDocumentInfoItem
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterEpumInfo
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterImageInfo
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterVideoInfo
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterZipInfo
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration
import kotlin.random.Random

/**
 * Phone switch. The old phone's peer, "New phone", is this phone's own listener on 127.0.0.1:8222, where
 * the new phone's transfer screen receives what the old phone's list screen sends.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneSwitchTest {
    companion object {
        /**
         * Reads Start.server once before the class's tests; the value is discarded, and only the
         * read matters.
         */
        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }

        /**
         * Checks done() up to seconds*40 times, and each round advances the main looper by 100 ms
         * of fake time and sleeps 25 ms of real time. So 40 seconds gives 1600 rounds and about 40
         * s of real sleep. It returns true as soon as done() holds, and otherwise returns done()'s
         * value after the last round.
         */
        private fun runUntil(seconds: Int, done: () -> Boolean): Boolean {
            repeat(seconds * 40) {
                if (done()) return true
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(25)
            }
            return done()
        }
    }

    /**
     * A getter, so each use reads the application of the current test's environment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every screen started through start(), destroyed newest first in tearDown.
     */
    private val controllers = ArrayList<ActivityController<out Activity>>()
    /**
     * Captured when the test object is created, before setUp replaces the scan results, so
     * tearDown can put them back; tearDown casts by index in this order.
     */
    private val scanned = FileScanManager.run { listOf(imageData, apkDataInstalled, videoData, audioData, documentData, zipData, epumData) }

    @Before
    fun setUp() {
        Start.rest()
        // Registers the external storage volume with Robolectric's StatFs shadow, with half of its
        // blocks free and available, so free-space checks read a nonzero volume.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000)
        // The receive folder must exist before any file lands in it.
        File(PathConstants.SOCKET_RECEIVE_PATH).mkdirs()
        // Starts this phone's listener, which the group member added below points at.
        SocketConnectApi.listen()
        SocketConnectApi.currentTransferGroup.clear()
        SocketConnectApi.currentTransferGroup.addMember(SocketBroadcast().apply { uuid = "peer-switch"; ip = "127.0.0.1"; port = 8222; name = "New phone" })
        // Host set-up: the media scan's results start empty here (Robolectric has no media rows).
        FileScanManager.imageData = FlutterImageInfo(); FileScanManager.apkDataInstalled = FlutterApkInfo()
        FileScanManager.videoData = FlutterVideoInfo(); FileScanManager.audioData = FlutterAudioInfo()
        FileScanManager.documentData = FlutterDocumentInfo(); FileScanManager.zipData = FlutterZipInfo(); FileScanManager.epumData = FlutterEpumInfo()
    }

    @After
    fun tearDown() {
        // Screens are destroyed newest first, and runCatching keeps one failing teardown from
        // stopping the rest.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        Thread.sleep(300) // the closing screens tell the group they leave; this phone hears that on loopback
        SocketConnectApi.currentTransferGroup.clear()
        // Indices follow the order of the scanned list: image, installed apps, video, audio,
        // documents, zip, epum.
        FileScanManager.imageData = scanned[0] as FlutterImageInfo; FileScanManager.apkDataInstalled = scanned[1] as FlutterApkInfo
        FileScanManager.videoData = scanned[2] as FlutterVideoInfo; FileScanManager.audioData = scanned[3] as FlutterAudioInfo
        FileScanManager.documentData = scanned[4] as FlutterDocumentInfo; FileScanManager.zipData = scanned[5] as FlutterZipInfo
        FileScanManager.epumData = scanned[6] as FlutterEpumInfo
    }

    /**
     * The controller is recorded before setup runs, so a screen whose setup throws is still
     * destroyed in tearDown.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).also { controllers.add(it) }.setup().get()

    @Test
    fun roleChoiceOpensSendAsOldPhoneOrReceiveAsNewPhone() {
        val forOld = start(ChangeMachineAddActivity::class.java, Intent(app, ChangeMachineAddActivity::class.java))
        // Either choice finishes the role screen; the old-phone choice opens the send-ready screen
        // with role 3.
        forOld.findViewById<View>(R.id.llOldPhone).performClick()
        val send = shadowOf(forOld).nextStartedActivity
        assertEquals(SendReadyActivity::class.java.name, send.component!!.className)
        assertEquals(3, send.getIntExtra("from_intent_value", 0))
        assertTrue(forOld.isFinishing)

        val forNew = start(ChangeMachineAddActivity::class.java, Intent(app, ChangeMachineAddActivity::class.java))
        // The new-phone choice opens the receive-ready screen with role 4.
        forNew.findViewById<View>(R.id.llNewPhone).performClick()
        val receive = shadowOf(forNew).nextStartedActivity
        assertEquals(ReceiveReadyActivity::class.java.name, receive.component!!.className)
        assertEquals(4, receive.getIntExtra("from_intent_value", 0))
        assertTrue(forNew.isFinishing)
    }

    @Test
    fun oldPhoneSendsEveryCategoryWithContactsAndNewPhoneReceivesAllToReport() {
        // Host set-up: the device's contacts, and the documents the media scan found.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        // Contact permissions are granted so the old-phone screen can read the provider registered
        // above.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        // Three documents of 20 000, 40 000 and 60 000 random bytes, each seeded by its index so
        // the content repeats between runs; they are added to the scan results so the old phone
        // lists them.
        val docs = (1..3).map { i -> File(app.cacheDir, "d2-doc$i.txt").apply { writeBytes(Random(i).nextBytes(20_000 * i)) } }
        docs.forEach { d -> FileScanManager.documentData.items.add(FlutterDocumentInfoItem().apply { fileName = d.name; path = d.path }) }
        (docs.map { it.name } + listOf("Ann Lee.kcf", "Bo Chen.kcf")).forEach { File(PathConstants.SOCKET_RECEIVE_PATH, it).delete() }

        // The new phone's screen, as FileConnectActivity opens it (role 4), then the old phone's (role 3).
        val newPhone = start(ChangeMachineNewTransferActivity::class.java,
            Intent(app, ChangeMachineNewTransferActivity::class.java).putExtra("intent_name", "Old phone"))
        // The extras address the old phone's peer: the group member's uuid and the loopback
        // listener.
        val oldPhone = start(ChangeMachineOldListActivity::class.java, Intent(app, ChangeMachineOldListActivity::class.java)
            .putExtra("intent_uuid", "peer-switch").putExtra("intent_ip", "127.0.0.1").putExtra("intent_port", 8222))
        // Exactly two categories are listed, type 5 and then type 6, and the type 5 group holds
        // two entries, one per provider row.
        assertEquals(listOf(5, 6), oldPhone.selectList.map { it.fileType })
        assertEquals(2, oldPhone.selectList[0].totalList.size)

        oldPhone.l4View.performClick() // select all
        // Selecting all enables the start button, and tapping it begins the transfer.
        assertTrue(oldPhone.findViewById<View>(R.id.tvMachineStart).isEnabled)
        oldPhone.findViewById<View>(R.id.tvMachineStart).performClick()

        // Each screen finishes when it moves on to its report, and up to 40 seconds are allowed.
        assertTrue("both ends reach their report", runUntil(40) { oldPhone.isFinishing && newPhone.isFinishing })
        val oldReport = shadowOf(oldPhone).nextStartedActivity
        assertEquals(ChangeMachineOldReportActivity::class.java.name, oldReport.component!!.className)
        // Five files in all: two contact cards and three documents.
        assertEquals(5, oldReport.getIntExtra("file_count", -1))

        val newReport = shadowOf(newPhone).nextStartedActivity
        assertEquals(ChangeMachineNewReportActivity::class.java.name, newReport.component!!.className)
        assertEquals(5, newReport.getIntExtra("file_count", -1))
        @Suppress("UNCHECKED_CAST")
        val groups = newReport.getSerializableExtra("machine_list_value") as ArrayList<ChangeMachineFileModel>
        // The received groups map type 5 to the two cards and type 6 to the three documents.
        assertEquals(mapOf(5 to 2, 6 to 3), groups.associate { it.fileType to it.totalList.size })
        // Each document arrives byte for byte in the receive folder under its own name.
        docs.forEach { assertArrayEquals(it.readBytes(), File(PathConstants.SOCKET_RECEIVE_PATH, it.name).readBytes()) }
        // Each contact arrives as a card named after the contact, and its JSON holds the name and
        // the number from the provider row.
        val card = File(PathConstants.SOCKET_RECEIVE_PATH, "Ann Lee.kcf").readText()
        assertTrue(card, card.contains("\"name\":\"Ann Lee\"") && card.contains("+1 555 0100"))
    }

    /** Host stand-in for the contacts provider: the data rows the app's contacts query reads. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the uri, selection and order and returns the same two rows for every query. Each
         * row has six values: an id, a name, the phone mimetype, a number, the number 2 and null.
         * The projection must therefore have exactly six columns, or addRow throws, and a null
         * projection fails at !!.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(projection!!).apply {
                val phone = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                addRow(arrayOf<Any?>(1L, "Ann Lee", phone, "+1 555 0100", 2, null))
                addRow(arrayOf<Any?>(2L, "Bo Chen", phone, "+1 555 0101", 2, null))
            }
        override fun getType(uri: Uri): String? = null
        /**
         * Writes are accepted and ignored: insert returns no uri, and delete and update report
         * zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
