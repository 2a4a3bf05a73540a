/*
 * Checks each request and answer protocol against the same app: multi-file transfer, avatar
 * lookup, thumbnails, text messages, listing and fetching the share space, and silent transfer
 * with resume. setUp registers storage stats, makes the receive folder and starts the listener
 * before each test. tearDown clears the state tests can set: the transfer group, the saved share
 * list, the share info and the avatar. Each test registers a listener that counts down a latch,
 * waits through await while the main looper runs, removes its listener in finally, and then checks
 * the delivered files and callback values.
 */
package com.cylerix.android.keepdrop.socket.business

import android.os.Environment
import android.os.Looper
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.data.socket.SocketBroadcast
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.manager.ShareInfoManager
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.socket.model.ReceiveFileModel
import com.cylerix.android.keepdrop.socket.model.SendFileModel
import com.cylerix.android.keepdrop.socket.model.SendFileModelShare
import com.cylerix.android.keepdrop.socket.model.body.SocketShareAckBody
import com.cylerix.android.keepdrop.util.PersonUtil
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * The socket protocols between the app and its own listener on 127.0.0.1:8222: each call goes out through
 * the app's client side and is answered by the same app's server side, as a second phone would answer it.
 */
@RunWith(RobolectricTestRunner::class)
class SocketProtocolTest {
    /**
     * A getter, so each use reads the current application rather than one captured at
     * construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Because sender and receiver are the same app, the receiving side sees this id as the peer's
     * id.
     */
    private val selfId get() = IdManager.getTranferId()

    @Before
    fun setUp() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000)
        File(PathConstants.SOCKET_RECEIVE_PATH).mkdirs()
        SocketConnectApi.listen()
    }

    @After
    fun tearDown() {
        // Removes members that selfOnLoopback added, so a later test does not find this phone
        // already in the group.
        SocketConnectApi.currentTransferGroup.clear()
        // Empties the saved share list under the key the share test fills, then calls setShare,
        // the same order that test uses after saving.
        SPHelper.getInstance().setString("trnasfer_share_file", "")
        ShareInfoManager.setShare()
        // Empty id and path undo the avatar settings made by the avatar test.
        PersonUtil.setSocketAvatar("", "")
    }

    /**
     * Each seed gives a distinct but repeatable file body, so byte comparisons can tell files
     * apart.
     */
    private fun file(name: String, size: Int, seed: Int) =
        File(app.cacheDir, name).apply { writeBytes(Random(seed).nextBytes(size)) }

    /** Waits for the latch while running the main looper, which some listeners post to. */
    private fun await(latch: CountDownLatch, seconds: Int = 30): Boolean {
        // Deadline in milliseconds; the default of 30 gives 30 000 ms.
        val end = System.currentTimeMillis() + seconds * 1000L
        // Polls every 50 ms and between polls runs main-looper tasks due within 100 ms, because
        // some listeners post there.
        while (!latch.await(50, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // True only if the latch reached zero before the deadline.
        return latch.count == 0L
    }

    /** This phone itself, reachable on loopback, as the group member that requests reach back to. */
    private fun selfOnLoopback() = SocketBroadcast().apply { uuid = selfId; ip = "127.0.0.1"; port = 8222; name = "Self" }

    @Test
    fun transferEngineSendsSeveralFilesEachUnderItsIdWithProgress() {
        val a = file("q3-a.bin", 300_000, 1)
        val b = file("q3-b.bin", 90_000, 2)
        // Removes files earlier runs left in the receive folder, so the byte checks read this
        // run's output.
        listOf("q3-a.bin", "q3-b.bin").forEach { File(PathConstants.SOCKET_RECEIVE_PATH, it).delete() }
        val described = Collections.synchronizedList(ArrayList<String>())
        val doneReceiving = CountDownLatch(1)
        val receiver = object : FileReceiveListener {
            override fun onFileDescription(receiveModel: ReceiveFileModel) {
                receiveModel.fileList.forEach { described.add(it.fileId + "=" + it.fileName) }
            }
            override fun onProgress(fileId: String, progress: Float) {}
            override fun onCancel(fileId: String) {}
            // Counts down only for this phone's id, the id the receiver sees for a sender that is
            // this same app.
            override fun onComplete(deviceId: String) { if (deviceId == selfId) doneReceiving.countDown() }
            override fun onException(e: FileSendException) {}
        }
        SocketFileTransferApi.addFileReceiveListener(receiver)
        val finalProgress = ConcurrentHashMap<String, Float>()
        val sent = CountDownLatch(1)
        try {
            // Two files in one call, each under its own fileId, which progress and the receiver's
            // description must keep apart.
            SocketFileTransferApi.sendFile("peer-q3", "127.0.0.1", 8222, listOf(
                SendFileModel().apply { fileId = "id-a"; filePath = a.path },
                SendFileModel().apply { fileId = "id-b"; filePath = b.path }), object : FileSendListener {
                // Keeps only the latest progress per id, so the later check proves each file
                // reached 1f.
                override fun onProgress(fileId: String, deviceId: String, progress: Float) { finalProgress[fileId] = progress }
                override fun onCancel(fileId: String) {}
                override fun onComplete() = sent.countDown()
                // A failure also ends the wait; the content checks below then fail in its place.
                override fun onException(e: FileSendException) = sent.countDown()
            })
            assertTrue(await(sent))
            assertTrue(await(doneReceiving))
        } finally {
            SocketFileTransferApi.removeFileReceiveListener(receiver)
        }
        // Sorted because the order of description entries across threads is not fixed.
        assertEquals(listOf("id-a=q3-a.bin", "id-b=q3-b.bin"), described.sorted())
        assertEquals(1f, finalProgress["id-a"])
        assertEquals(1f, finalProgress["id-b"])
        assertArrayEquals(a.readBytes(), File(PathConstants.SOCKET_RECEIVE_PATH, "q3-a.bin").readBytes())
        assertArrayEquals(b.readBytes(), File(PathConstants.SOCKET_RECEIVE_PATH, "q3-b.bin").readBytes())
    }

    @Test
    fun avatarComesBackAsPresetIdAsFileOrAsThePcImage() {
        val answers = Collections.synchronizedList(ArrayList<String>())
        // Asks the listener once and returns that reply; the reply is the last one because each
        // ask waits for its answer before returning.
        fun ask(deviceId: String): String {
            val got = CountDownLatch(1)
            SocketAvatarApi.getAvatar(deviceId, "127.0.0.1", 8222, object : GetAvatarListener {
                override fun onGetAvatar(avatar: String) { answers.add(avatar); got.countDown() }
            })
            assertTrue("avatar answer for $deviceId", await(got, 15))
            return answers.last()
        }
        // A preset avatar id with no picture path must come back as "id:" plus that id.
        PersonUtil.setSocketAvatar("head_portrait_3", "")
        assertEquals("id:head_portrait_3", ask(selfId))

        val picture = file("q4-avatar.png", 20_000, 4)
        // With only a picture path set, the answer is "path:" plus a file path whose bytes must
        // match the picture.
        PersonUtil.setSocketAvatar("", picture.path)
        val answer = ask(selfId)
        assertTrue(answer, answer.startsWith("path:"))
        assertArrayEquals(picture.readBytes(), File(answer.removePrefix("path:")).readBytes())

        // Asking for the PC transfer id gets the fixed "id:headImagePc" whatever avatar this phone
        // has set.
        assertEquals("id:headImagePc", ask(IdManager.getTranferIdPC()))
    }

    @Test
    fun thumbnailIsSavedUnderItsIdAndListenersAreTold() {
        val thumb = file("q5.jpg", 5_000, 5)
        // The receiver saves a thumbnail as its id plus "@thumb" in the thumbnail folder; deleting
        // first keeps an old copy from passing the check.
        val target = File(PathConstants.SOCKET_RECEIVE_THUMB_PATH, "q5-thumb@thumb").apply { delete() }
        val got = Collections.synchronizedList(ArrayList<SocketThumbnailModel>())
        val latch = CountDownLatch(1)
        val listener = object : SocketThumbnailReceiveListener {
            override fun onReceiveThubnail(model: SocketThumbnailModel) { got.add(model); if (model.thumbFileId == "q5-thumb") latch.countDown() }
        }
        SocketThumbnailApi.addSocketThumbnailReceiveListener(listener)
        try {
            // Of three entries, one id holds a parent-directory segment and one points at a
            // missing file; only "q5-thumb" may reach the listener.
            SocketThumbnailApi.sendThumbnail("127.0.0.1", 8222, 1, arrayListOf(
                SocketThumbnailModel().apply { thumbFileId = "../q5-escape"; thumbnailPath = thumb.path },
                SocketThumbnailModel().apply { thumbFileId = "q5-missing"; thumbnailPath = File(app.cacheDir, "none.jpg").path },
                SocketThumbnailModel().apply { thumbFileId = "q5-thumb"; thumbnailPath = thumb.path }))
            assertTrue(await(latch))
        } finally {
            SocketThumbnailApi.removeSocketThumbnailReceiveListener(listener)
        }
        // Exactly one model reached the listener, so both other entries were dropped rather than
        // reported.
        assertEquals(listOf("q5-thumb"), got.map { it.thumbFileId })
        assertEquals(target.path, File(got[0].thumbnailPath).path)
        assertArrayEquals(thumb.readBytes(), target.readBytes())
        // Nothing was written one directory up under the escaping name.
        assertFalse(File(PathConstants.SD_PATH_SHARE, "q5-escape@thumb").exists())
    }

    @Test
    fun textMessagesArriveWithIdTextAndSenderName() {
        // The receiver takes the sender's name from this group member, which gives "Self" in the
        // check below.
        SocketConnectApi.currentTransferGroup.addMember(selfOnLoopback())
        val messages = Collections.synchronizedList(ArrayList<SocketMessage>())
        var latch = CountDownLatch(1)
        val listener = object : MessageReceiveListener {
            override fun onMessageReceived(message: SocketMessage) { messages.add(message); latch.countDown() }
        }
        SocketMessageApi.addListener(listener)
        try {
            SocketMessageApi.sendMessage("127.0.0.1", 8222, "peer-q6", "m1", "hello")
            assertTrue(await(latch))
            // A fresh latch, because the first one is already at zero.
            latch = CountDownLatch(1)
            // The second message goes over the channel kept for this device.
            SocketMessageApi.sendMessage("127.0.0.1", 8222, "peer-q6", "m2", "second")
            assertTrue(await(latch))
        } finally {
            SocketMessageApi.removeListener(listener)
            // Drops the channel kept for the device so later tests start without it.
            SocketMessageApi.clearData()
        }
        assertEquals(listOf("m1:hello", "m2:second"), messages.map { it.msgId + ":" + it.msgContent })
        // Both messages carry this phone's id and the member name, though "peer-q6" was passed as
        // the device id when sending.
        assertTrue(messages.all { it.devicedId == selfId && it.deviceName == "Self" })
    }

    @Test
    fun shareSpaceIsListedAndChosenFilesAreStreamedEachUnderItsId() {
        val first = file("q7-first.bin", 120_000, 7)
        val second = file("q7-second.bin", 80_000, 8)
        listOf("q7-first.bin", "q7-second.bin").forEach { File(PathConstants.SOCKET_RECEIVE_PATH, it).delete() }
        // Share ids come from the list index, "share-0" and "share-1", and both the listing and
        // the fetch are checked against them.
        val groups = listOf(first, second).mapIndexed { i, f ->
            FileGroupModel().apply { fileId = "share-$i"; fileName = f.name; filePath = f.path; fileSize = f.length(); fileType = 6; ext = "bin" }
        }
        // The share list is stored as Gson JSON under the key that tearDown clears, then setShare
        // is called after it.
        SPHelper.getInstance().setString("trnasfer_share_file", Gson().toJson(groups))
        ShareInfoManager.setShare()
        SocketConnectApi.currentTransferGroup.addMember(selfOnLoopback())

        val listed = CountDownLatch(1)
        var body: ArrayList<SocketShareAckBody>? = null
        SocketShareGetInfoApi.getShareInfo("127.0.0.1", 8222, object : SocketShareGetInfoListener {
            override fun onGetShareInfo(b: ArrayList<SocketShareAckBody>) { body = b; listed.countDown() }
        })
        assertTrue(await(listed))
        // Flattens the groups' files in order, so the listing must return both ids in the saved
        // order.
        assertEquals(listOf("share-0", "share-1"), body!!.flatMap { g -> g.files.map { it.fileId } })

        val described = Collections.synchronizedList(ArrayList<String>())
        val progressIds = Collections.synchronizedSet(HashSet<String>())
        val sent = CountDownLatch(1)
        val shareListener = object : ShareGetFileSendListener {
            override fun onProgress(fileId: String, deviceId: String, progress: Float) { progressIds.add(fileId) }
            override fun onComplete(deviceId: String) = sent.countDown()
            override fun onException(e: FileSendException) = sent.countDown()
            override fun onFileDescription(sendFileModelShare: SendFileModelShare) {
                sendFileModelShare.modelList.forEach { described.add(it.fileId) }
            }
        }
        SocketShareGetFileApi.addShareGetFileSendListener(shareListener)
        try {
            // Requests both shared files by id from the member at loopback; the shareListener
            // reports the fetch.
            SocketShareGetFileApi.getShareInfoFile(DeviceUserModel(selfOnLoopback()), arrayListOf("share-0", "share-1"))
            assertTrue(await(sent))
        } finally {
            SocketShareGetFileApi.removeShareGetFileSendListener(shareListener)
        }
        assertEquals(listOf("share-0", "share-1"), described.sorted())
        // Progress arrived for each requested id, not just one of them.
        assertEquals(setOf("share-0", "share-1"), progressIds.toSet())
        val landed = CountDownLatch(1)
        // Sender completion does not show the receiver has finished writing, so a daemon thread
        // polls until the first file reaches the source length.
        Thread { while (File(PathConstants.SOCKET_RECEIVE_PATH, "q7-first.bin").length() < first.length()) Thread.sleep(20); landed.countDown() }
            .apply { isDaemon = true }.start()
        // Waits at most 10 s for the first file to reach full size.
        assertTrue(await(landed, 10))
        assertArrayEquals(first.readBytes(), File(PathConstants.SOCKET_RECEIVE_PATH, "q7-first.bin").readBytes())
        assertArrayEquals(second.readBytes(), File(PathConstants.SOCKET_RECEIVE_PATH, "q7-second.bin").readBytes())
    }

    @Test
    fun silentTransferResumesFromWhatTheReceiverHasAndSkipsInstalledApps() {
        val apk = file("q8.apk", 700_000, 9)
        val installedApk = file("q8-installed.apk", 1_000, 10)
        // The silent-transfer folder may not exist yet; targets and the partial file are created
        // in it.
        File(PathConstants.SAVE_SILENCE_PATH).mkdirs()
        val target = File(PathConstants.SAVE_SILENCE_PATH, "com_example_q8.apk").apply { delete() }
        val skipped = File(PathConstants.SAVE_SILENCE_PATH, "com_example_q8i.apk").apply { delete() }
        // The receiver already holds the first 200 000 bytes from an earlier, broken transfer.
        File(PathConstants.SAVE_SILENCE_PATH, "com_example_q8.apk.tmp").writeBytes(apk.readBytes().copyOf(200_000))
        val completed = Collections.synchronizedList(ArrayList<String>())
        val latch = CountDownLatch(1)
        // The receiver's state: item "81" already has 200 000 bytes and item "82" is marked as
        // installed.
        SocketSilenceTransferApi.setReceiveData(object : SilenceReceiveListener {
            override fun onComplete(id: String) { completed.add(id); latch.countDown() }
        }, SilentData().apply {
            // receivedLength matches the .tmp file's size, so the sender resumes from byte 200 000
            // rather than from zero.
            items.add(SilenceItem().apply { id = "81"; receivedLength = 200_000 })
            items.add(SilenceItem().apply { id = "82"; isInstalled = true })
        })
        try {
            // The sender's list names both items; "82" must be skipped because the receiver marked
            // it as installed.
            SocketSilenceTransferApi.silentTransfer("127.0.0.1", 8222, SilenceTransferConfig().apply {
                items.add(SilenceTransferItem().apply { id = "81"; filePath = apk.path; fileName = "com_example_q8.apk" })
                items.add(SilenceTransferItem().apply { id = "82"; filePath = installedApk.path; fileName = "com_example_q8i.apk" })
            })
            assertTrue(await(latch))
        } finally {
            // Resets the receiver state so later tests see no listener and no items.
            SocketSilenceTransferApi.setReceiveData(null, SilentData())
        }
        // Runs any completion still posted to the main looper, so a late report for "82" would
        // show up in the check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(listOf("81"), completed.toList())
        // The resumed file must equal the whole apk, so the first 200 000 bytes from the .tmp and
        // the rest from the sender line up.
        assertArrayEquals(apk.readBytes(), target.readBytes())
        assertFalse(skipped.exists())
    }
}
