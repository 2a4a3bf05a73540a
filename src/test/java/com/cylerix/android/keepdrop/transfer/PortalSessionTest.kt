/*
 * Exercises the portal screen under Robolectric against this phone's own socket listener, so each
 * file or text it sends to the peer is also received by it. It checks transfers, stored history,
 * the members dialog, the report, silent app sending and fetching from a peer's share space. setUp
 * resets the back end, starts listening, registers the transfer account and fills the group with
 * the peer and this phone, both on loopback. tearDown destroys screens newest first, waits for
 * leave messages and clears the message, silence and share state the tests leave behind. Helpers
 * start screens, feed Flutter chooser answers, chain activity results back to callers and lay out
 * list rows, while waits use runUntil because socket work runs on other threads.
 */
package com.cylerix.android.keepdrop.transfer

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.data.socket.SocketBroadcast
import com.cylerix.android.keepdrop.file.FileChooseActivity
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.manager.ShareInfoManager
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.FileTextModel
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.model.flutterbridge.FluterApkInfoItem
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterApkInfo
import com.cylerix.android.keepdrop.socket.business.SilenceTransferItem
import com.cylerix.android.keepdrop.socket.business.SilentData
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.socket.business.SocketMessageApi
import com.cylerix.android.keepdrop.socket.business.SocketSilenceTransferApi
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.google.gson.Gson
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration
import kotlin.random.Random

/**
 * The portal with one member, "Peer", whose address is this phone's own listener on
 * 127.0.0.1:8222: what the portal sends to the peer comes back to it as a received transfer.
 */
@RunWith(RobolectricTestRunner::class)
class PortalSessionTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backEnd() { Start.server }

        /**
         * The peer's uuid; the portal is opened with it, and items sent to the peer carry it as
         * toDeviceId.
         */
        private const val PEER = "peer-portal"

        /** Runs the main looper (100 ms a step) until done() or about `seconds` of real time. */
        private fun runUntil(seconds: Int, done: () -> Boolean): Boolean {
            // With seconds = 40 this is 1600 rounds, each sleeping 25 ms of real time, or about 40
            // s in all.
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

    @Before
    fun setUp() {
        Start.rest()
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000)
        // Both folders must exist: received files go to the receive path and silently sent apps to
        // the silence path.
        listOf(PathConstants.SOCKET_RECEIVE_PATH, PathConstants.SAVE_SILENCE_PATH).forEach { File(it).mkdirs() }
        SocketConnectApi.listen()
        // The account MainActivity registers when the app starts, under which the transfer history is kept.
        CoreService.getInstance().accountModule.insertAccount(IdManager.getTranferId())
        // The group is rebuilt for each test: first the peer, then this phone under its transfer
        // id, both at the same loopback address, which is why the share dialog lists the peer
        // first.
        SocketConnectApi.currentTransferGroup.clear()
        SocketConnectApi.currentTransferGroup.addMember(SocketBroadcast().apply { uuid = PEER; ip = "127.0.0.1"; port = 8222; name = "Peer" })
        // This phone on loopback, so that requests the peer sends back (share-space files) reach it.
        SocketConnectApi.currentTransferGroup.addMember(SocketBroadcast().apply { uuid = IdManager.getTranferId(); ip = "127.0.0.1"; port = 8222; name = "Me" })
    }

    @After
    fun tearDown() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        Thread.sleep(300) // a closing portal tells its members it leaves; this phone hears that on loopback
        SocketConnectApi.currentTransferGroup.clear()
        // Clears what the tests leave in the message store, the silent-transfer receive data and
        // the two preferences the silent and share tests fill; setShare() runs after the share
        // preference is emptied, just as the share test calls it after filling it.
        SocketMessageApi.clearData()
        SocketSilenceTransferApi.setReceiveData(null, SilentData())
        SPHelper.getInstance().setString("receive_silence_json", "")
        SPHelper.getInstance().setString("trnasfer_share_file", "")
        ShareInfoManager.setShare()
    }

    private fun <T : Activity> start(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).also { controllers.add(it) }.setup().get()

    /** The portal as FileConnectActivity opens it after connecting to the peer. */
    private fun portal(from: Int = PortalActivity.FROM_INTENT_RECEIVE): PortalActivity = start(PortalActivity::class.java,
        Intent(app, PortalActivity::class.java).putExtra("from_intent_value", from)
            .putExtra("hot_name", "KeepHot").putExtra("hot_psd", "pw123456").putExtra("trnasfer_uuid", PEER))

    /**
     * Random bytes seeded by seed, so each run writes the same content into the cache folder.
     */
    private fun file(name: String, size: Int, seed: Int) = File(app.cacheDir, name).apply { writeBytes(Random(seed).nextBytes(size)) }

    /**
     * Where the received copy of name lands; the file is not created here.
     */
    private fun received(name: String) = File(PathConstants.SOCKET_RECEIVE_PATH, name)

    /** The row views of a list, laid out. */
    private fun RecyclerView.row(position: Int): View {
        // Lays the list out at 1080 by 6000 pixels, tall enough for the rows asked for to get
        // holders without scrolling; a position that was not laid out fails at !!.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Runs the started activity for a result and hands its result back to the caller. */
    private fun <T : Activity> forResult(caller: Activity, type: Class<T>, act: (T) -> Unit) {
        // Takes the caller's most recent start-for-result and starts that screen with the same
        // intent. act drives the screen, which must then be finishing, and its result code and
        // data are delivered back to the caller.
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(type.name, started.intent.component!!.className)
        val callee = start(type, started.intent)
        act(callee)
        assertTrue(callee.isFinishing)
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).resultCode, shadowOf(callee).resultIntent)
    }

    /** The Flutter chooser, with the Dart side answering the given paths. */
    private fun chooseFiles(caller: Activity, vararg files: File) = forResult(caller, FileChooseActivity::class.java) {
        // Calls the chooser's method channel as the Dart side would, passing the chosen paths
        // under the key pathes; the reply sent back to Dart goes to Ignore.
        it.flutterEngine!!.dartExecutor.invokeFromDart("method_channel_general", "method_file_choose",
            mapOf("pathes" to files.map { f -> f.path }), Ignore)
    }

    /**
     * Only the content items of the portal list, leaving out any other kind of entry.
     */
    private fun contents(portal: PortalActivity) = portal.portalItemList.filterIsInstance<PortalContentModel>()

    /**
     * A finished receive listing the file. (Per-file progress of a received copy lands on the sent item first here,
     * since on loopback both carry the same file ids, so only the item's own finish is checked.)
     */
    private fun finishedReceive(portal: PortalActivity, name: String) = contents(portal).any { c ->
        !c.isSend && c.isFinish && PortalTransUtil.getFileGroupList(c).any { it.fileName == name }
    }

    @Test
    fun portalSendsChosenFilesReceivesThemStoresHistoryAndLeavesToReport() {
        // Two files of 400 000 and 30 000 bytes.
        val one = file("c12-one.bin", 400_000, 12)
        val two = file("c12-two.txt", 30_000, 13)
        // Stale received copies are deleted first so the byte checks read this run's copies.
        listOf(one, two).forEach { received(it.name).delete() }
        val portal = portal()
        // The send button opens the file chooser for a result, which is answered here with both
        // files.
        portal.findViewById<View>(R.id.tvPortalSendFile).performClick()
        chooseFiles(portal, one, two)

        assertTrue("both files come back as a finished receive", runUntil(40) { finishedReceive(portal, one.name) && finishedReceive(portal, two.name) })
        assertArrayEquals(one.readBytes(), received(one.name).readBytes())
        assertArrayEquals(two.readBytes(), received(two.name).readBytes())
        // The single sent item must be addressed to the peer, and each of its files must reach
        // fileStatus 2.
        val sentItem = contents(portal).single { it.isSend }
        assertEquals(PEER, sentItem.toDeviceId)
        assertTrue(runUntil(10) { PortalTransUtil.getFileGroupList(sentItem).all { it.fileStatus == 2 } })

        // The history database must hold a sent group for the peer with both files, and a file row
        // for the first file with status 2 whose path is the received copy.
        val db = CoreService.getInstance().fileModule
        assertTrue(db.fileGroupList.any { it.isSend && it.toDeviceId == PEER && it.fileCount == 2 })
        val rows = db.fileInfoList.filter { it.fileName == one.name }
        assertTrue(rows.any { it.fileStatus == 2 && it.filePath == received(one.name).path })

        // Leaving the portal asks for confirmation, and confirming starts the report and finishes
        // the portal.
        portal.findViewById<View>(R.id.p_title_bar_left_btn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_ok).performClick()
        val report = shadowOf(portal).nextStartedActivity
        assertEquals(TransferReportActivity::class.java.name, report.component!!.className)
        val total = one.length() + two.length()
        // The sent size is the sum of both files: 400 000 + 30 000 = 430 000 bytes.
        assertEquals(total, report.getLongExtra(TransferReportActivity.SEND_FILE_SIZE, -1))
        // Done files of the session's items, sent and received: on loopback each file is both, and whether the received
        // copy's per-file status is set first depends on which item its shared file id reaches first.
        assertTrue(report.getIntExtra(TransferReportActivity.FILE_COUNT, -1) in 2..4)
        assertTrue(portal.isFinishing)
    }

    @Test
    fun bottomBarOpensChooserOnCategoryAndSendsTypedText() {
        val portal = portal()
        val picker = portal.findViewById<RecyclerView>(R.id.rvSelectSend)
        // Opening the picker and tapping its second row starts the chooser for REQUEST_SEND_FILE
        // on tab 3, with a route carrying the same tab, and hides the picker again.
        portal.findViewById<View>(R.id.ivSendAdd).performClick()
        assertEquals(View.VISIBLE, picker.visibility)
        picker.row(1).performClick() // photos
        val chooser = shadowOf(portal).nextStartedActivityForResult
        assertEquals(FileChooseActivity::class.java.name, chooser.intent.component!!.className)
        assertEquals(PortalActivity.REQUEST_SEND_FILE, chooser.requestCode)
        assertEquals(3, chooser.intent.getIntExtra(FileChooseActivity.INTENT_PARAM_TAB, -1))
        assertEquals("page_file_choose?from=RCVPRT&initTab=3", chooser.intent.getStringExtra("route"))
        assertEquals(View.GONE, picker.visibility)

        // After switching to text input, the send button shows once the field has text, and
        // sending empties the field.
        portal.findViewById<View>(R.id.ivChangeToFile).performClick()
        val text = portal.findViewById<EditText>(R.id.etSendText)
        text.setText("hello peer")
        assertEquals(View.VISIBLE, portal.findViewById<View>(R.id.ivSendTxt).visibility)
        portal.findViewById<View>(R.id.ivSendTxt).performClick()
        assertEquals("", text.text.toString())
        // The texts, held in fileName, of the portal's content items addressed to the given
        // device.
        fun texts(to: String?) = contents(portal).filter { it.toDeviceId == to }.flatMap { it.fileList }.filterIsInstance<FileTextModel>().map { it.fileName }
        // The sent copy is listed at once under the peer, but the received copy arrives later
        // under this phone's transfer id, so the test waits for it.
        assertEquals(listOf("hello peer"), texts(PEER))
        assertTrue("the peer's copy arrives as a received message", runUntil(15) { texts(IdManager.getTranferId()) == listOf("hello peer") })
    }

    @Test
    fun membersDialogShowsPeersAndForGroupReceiveAQrToJoin() {
        // Opened for group receive, the portal shows a QR button, and its members dialog lists one
        // row with a QR image and the wifi name given as hot_name.
        val group = portal(PortalActivity.FROM_INTENT_GROUP_RECEIVE)
        assertEquals(View.VISIBLE, group.findViewById<View>(R.id.tvPortalQRCode).visibility)
        group.findViewById<View>(R.id.llOpenTop).performClick()
        val withQr = start(PortalUserDialogActivity::class.java, shadowOf(group).nextStartedActivity)
        assertEquals(1, withQr.findViewById<RecyclerView>(R.id.rcDeviceUser).adapter!!.itemCount)
        assertEquals(View.VISIBLE, withQr.findViewById<View>(R.id.ivQRCode).visibility)
        assertNotNull(withQr.findViewById<ImageView>(R.id.ivQRCode).drawable)
        assertTrue(withQr.findViewById<TextView>(R.id.tvLocalWifi).text.contains("KeepHot"))

        // Opened for a single send, the dialog hides the QR image, shows the big icon instead, and
        // finishes when closed.
        val single = portal(PortalActivity.FROM_INTENT_SEND)
        single.findViewById<View>(R.id.llOpenTop).performClick()
        val plain = start(PortalUserDialogActivity::class.java, shadowOf(single).nextStartedActivity)
        assertEquals(View.GONE, plain.findViewById<View>(R.id.ivQRCode).visibility)
        assertEquals(View.VISIBLE, plain.findViewById<View>(R.id.ivBigIcon).visibility)
        plain.findViewById<View>(R.id.llCloseUserDialog).performClick()
        assertTrue(plain.isFinishing)
    }

    @Test
    fun reportShowsTotalsSpeedAndLinksToLocalHistory() {
        // Given 3 MB sent, 1 MB received, 5 files and 2000 ms, the report shows 4 MB in total and
        // (3 + 1) MB / 2 s = 2 MB/S, with 3MB sent and 1MB received.
        val report = start(TransferReportActivity::class.java, Intent(app, TransferReportActivity::class.java)
            .putExtra(TransferReportActivity.SEND_FILE_SIZE, 3L * 1024 * 1024)
            .putExtra(TransferReportActivity.RECEIVE_FILE_SIZE, 1L * 1024 * 1024)
            .putExtra(TransferReportActivity.FILE_COUNT, 5)
            .putExtra(TransferReportActivity.TOTAL_TIME, 2000L)
            .putExtra(TransferReportActivity.INTENT_SUFFIX, "RCV"))
        fun text(id: Int) = report.findViewById<TextView>(id).text.toString()
        assertEquals("5", text(R.id.tvFileCount))
        assertEquals("4 MB", text(R.id.tvFileSize) + " " + text(R.id.tvSizeUnit))
        assertEquals("2 MB/S", text(R.id.tvFileSpeed) + " " + text(R.id.tvSpeedUnit))
        assertEquals("3MB", text(R.id.tvSendTxt))
        assertEquals("1MB", text(R.id.tvReceiveTxt))
        // The receive detail link opens the local history screen.
        report.findViewById<View>(R.id.tvReceiveDetail).performClick()
        assertEquals(LocalHistoryActivity::class.java.name, shadowOf(report).nextStartedActivity.component!!.className)
    }

    @Test
    fun recommendedAppThePeerLacksIsSentSilentlyAndShownAsCard() {
        // A 600 000-byte file used as the app's package file.
        val apk = file("c17.apk", 600_000, 17)
        // Any earlier saved copy is deleted so the length check below sees this run's copy.
        val saved = File(PathConstants.SAVE_SILENCE_PATH, "com_example_silent_app.apk").apply { delete() }
        // The recommended list the portal reads holds one entry, id 71, whose package name is
        // added as installed below.
        SPHelper.getInstance().setString("receive_silence_json",
            Gson().toJson(listOf(mapOf("id" to 71, "name" to "Silent", "package_name" to "com.example.silent_app", "os" to 1))))
        val installed = FileScanManager.apkDataInstalled
        // The installed-app scan result is swapped for an empty one, and finally restores it
        // whatever the outcome.
        FileScanManager.apkDataInstalled = FlutterApkInfo()
        try {
            val portal = portal()
            // Installed here only while the portal picks what to send: the peer (this phone when the portal opened) lacks it.
            FileScanManager.apkDataInstalled.userItems.add(FluterApkInfoItem().apply { packageName = "com.example.silent_app"; path = apk.path })
            // The portal picks what to send 2 s after opening, on the main looper: run its tasks one at a time until then.
            val picked = SocketSilenceTransferApi::class.java.getDeclaredField("readyToSendDatas").apply { isAccessible = true }
            val looper = shadowOf(Looper.getMainLooper())
            val end = System.currentTimeMillis() + 15_000
            while ((picked.get(SocketSilenceTransferApi) as List<*>).none { (it as SilenceTransferItem).id == "71" } && System.currentTimeMillis() < end) {
                // Tasks run one at a time instead of idling, so the installed entry can be removed
                // right after picking; when nothing is scheduled, a short real sleep lets other
                // threads post work.
                if (looper.nextScheduledTaskTime != Duration.ZERO) looper.runOneTask() else Thread.sleep(20)
            }
            FileScanManager.apkDataInstalled.userItems.clear()

            // The saved copy is complete once its length equals the source's 600 000 bytes; its
            // bytes must then match, and the portal must show a head card for the package.
            assertTrue("the app lands in the silence folder", runUntil(20) { saved.length() == apk.length() })
            assertArrayEquals(apk.readBytes(), saved.readBytes())
            assertTrue("card for the received app", runUntil(5) { portal.headPackageModel != null })
            assertEquals("com.example.silent_app", portal.headPackageModel!!.packageName)
        } finally {
            FileScanManager.apkDataInstalled = installed
        }
    }

    @Test
    fun filesChosenFromPeerShareSpaceAreFetchedIntoThePortal() {
        // Two files of 150 000 and 60 000 bytes, stored as the JSON share list under
        // trnasfer_share_file with ids e3-0 and e3-1 and type 6.
        val first = file("e3-first.bin", 150_000, 31)
        val second = file("e3-second.bin", 60_000, 32)
        listOf(first, second).forEach { received(it.name).delete() }
        SPHelper.getInstance().setString("trnasfer_share_file", Gson().toJson(listOf(first, second).mapIndexed { i, f ->
            FileGroupModel().apply { fileId = "e3-$i"; fileName = f.name; filePath = f.path; fileSize = f.length(); fileType = 6; ext = "bin" }
        }))
        // Called after the preference is written, before the portal opens.
        ShareInfoManager.setShare()
        val portal = portal()

        // The title bar's right button opens the share dialog for a result, and its first row, the
        // peer, opens that peer's share space for a result.
        portal.findViewById<View>(R.id.p_title_bar_right_btn).performClick()
        forResult(portal, ShareDialogActivity::class.java) { dialog ->
            val rows = dialog.findViewById<RecyclerView>(R.id.rcShare)
            assertEquals(2, rows.adapter!!.itemCount) // the peer, then me
            rows.row(0).findViewById<View>(R.id.llShareLayout).performClick()
            forResult(dialog, ShareSpaceSelectActivity::class.java) { select ->
                assertTrue(runUntil(10) { select.list.size == 2 })
                val list = select.findViewById<RecyclerView>(R.id.rvSpaceSelectList)
                list.row(0).findViewById<View>(R.id.ivShareSelImg).performClick()
                list.row(1).findViewById<View>(R.id.ivShareSelImg).performClick()
                select.findViewById<View>(R.id.tvShareSelect).performClick()
            }
        }
        // Confirming fetches both files, and each must show as a finished receive and match its
        // source byte for byte.
        assertTrue("both chosen files are received", runUntil(30) { finishedReceive(portal, first.name) && finishedReceive(portal, second.name) })
        assertArrayEquals(first.readBytes(), received(first.name).readBytes())
        assertArrayEquals(second.readBytes(), received(second.name).readBytes())
    }

    /**
     * Discards the chooser's reply to the method call; none of its outcomes is checked.
     */
    private object Ignore : MethodChannel.Result {
        override fun success(result: Any?) {}
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
        override fun notImplemented() {}
    }
}
