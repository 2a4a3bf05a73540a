/*
 * Runs a real file transfer from this app to its own listener over loopback and checks what each
 * end reports. SocketConnectApi.listen opens the receiving side, SocketFileTransferApi.sendFile
 * connects to it, and listeners on both sides count down latches or record a FileSendException.
 * The send helper sets up storage stats, the receive folder and the source file, then blocks until
 * the sender reports; each test then waits on the receiver's latch itself. Some callbacks are
 * posted to the main thread, so every wait goes through awaitRunningMainLooper, which advances
 * Robolectric's main looper while polling.
 */
package com.cylerix.android.keepdrop.socket

import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.socket.business.FileReceiveListener
import com.cylerix.android.keepdrop.socket.business.FileSendException
import com.cylerix.android.keepdrop.socket.business.FileSendListener
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.socket.business.SocketFileTransferApi
import com.cylerix.android.keepdrop.socket.model.ReceiveFileModel
import com.cylerix.android.keepdrop.socket.model.SendFileModel
import com.cylerix.android.keepdrop.socket.model.body.FileGroup
import com.cylerix.android.keepdrop.socket.model.body.FileGroupFile
import com.cylerix.android.keepdrop.socket.model.body.SocketFileTransferBody
import com.cylerix.android.keepdrop.socket.model.header.SocketFileTransferHeader
import com.cylerix.android.keepdrop.util.JsonUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import android.os.Environment
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.io.DataOutputStream
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Two ends of the app's own socket layer over loopback, through the stand-in native library:
 * the app sends a file to its own listener on 127.0.0.1:8222 and it lands in the receive folder.
 */
@RunWith(RobolectricTestRunner::class)
class SocketLoopbackTransferTest {

    /**
     * A fixed seed gives the same 700 000 bytes on every run, and the success test compares the
     * saved file with them byte for byte.
     */
    private val payload = Random(7).nextBytes(700_000)
    /**
     * Written by the receive listener's onException on whatever thread calls it, and read only
     * after a latch wait; it stays null unless the receiver reports an error.
     */
    private var receiverError: FileSendException? = null

    /** Sends payload.bin to this app's own listener; returns (receiver done, sender error). */
    private fun send(freeBlocks: Int): Pair<CountDownLatch, Array<FileSendException?>> {
        // The free and available block counts set here are what the receiver sees for external
        // storage; the refusal test passes 1_000 instead of 500_000 to leave too little room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, freeBlocks, freeBlocks)
        File(PathConstants.SOCKET_RECEIVE_PATH).mkdirs()
        SocketConnectApi.listen()
        // The receiver saves the file under the source's name, payload.bin, which is the path the
        // tests then read or expect to be missing.
        val source = File(RuntimeEnvironment.getApplication().cacheDir, "payload.bin").apply { writeBytes(payload) }
        val received = CountDownLatch(1)
        // A one-element array lets the anonymous listener store the error and the caller read it
        // after send returns.
        val failed = arrayOfNulls<FileSendException>(1)
        SocketFileTransferApi.addFileReceiveListener(object : FileReceiveListener {
            override fun onFileDescription(receiveModel: ReceiveFileModel) {}
            override fun onProgress(fileId: String, progress: Float) {}
            override fun onCancel(fileId: String) {}
            // Only onComplete counts down the returned latch; receiver errors are recorded but end
            // no wait.
            override fun onComplete(deviceId: String) = received.countDown()
            override fun onException(e: FileSendException) { receiverError = e }
        })
        val done = CountDownLatch(1)
        // "loopback" is the device id the sender attaches to its reports, as the unreachable-peer
        // test shows with its own id.
        SocketFileTransferApi.sendFile("loopback", "127.0.0.1", 8222,
            listOf(SendFileModel().apply { fileId = "f1"; filePath = source.path }), object : FileSendListener {
                override fun onProgress(fileId: String, deviceId: String, progress: Float) {}
                override fun onCancel(fileId: String) {}
                override fun onComplete() = done.countDown()
                // Both outcomes count down the latch, so the wait ends on success or failure and
                // failed[0] tells which one happened.
                override fun onException(e: FileSendException) { failed[0] = e; done.countDown() }
            })
        // Only the sender is awaited here; the receiver's latch goes back to the caller, who
        // decides what the receiver should report.
        assertTrue("sender finished", awaitRunningMainLooper(done))
        return Pair(received, failed)
    }

    /** The app tells some listeners on the main thread, which the test thread runs meanwhile. */
    private fun awaitRunningMainLooper(latch: CountDownLatch): Boolean {
        // Sixty-second deadline; each pass waits 100 ms on the latch, then runs main-looper tasks
        // due in the next 100 ms.
        val end = System.currentTimeMillis() + 60_000
        while (!latch.await(100, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // Returns false on timeout rather than throwing, so the caller's assertTrue names which
        // side did not finish.
        return latch.count == 0L
    }

    @Test
    fun fileSentToOwnListenerLandsInReceiveFolder() {
        val (received, failed) = send(freeBlocks = 500_000)
        assertTrue("receiver finished", awaitRunningMainLooper(received))
        assertEquals(null, failed[0])
        assertEquals(null, receiverError)
        assertArrayEquals(payload, File(PathConstants.SOCKET_RECEIVE_PATH, "payload.bin").readBytes())
    }

    @Test
    fun receiverWithoutRoomRefusesAndSenderIsTold() {
        // Deletes any copy left by another test so the missing-file check reflects this run only.
        val target = File(PathConstants.SOCKET_RECEIVE_PATH, "payload.bin").apply { delete() }
        val (received, failed) = send(freeBlocks = 1_000)
        assertTrue(failed[0] != null)
        assertTrue(awaitRunningMainLooper(received))
        // The sender is this same app, so the receiver's error carries this phone's own transfer
        // id.
        assertEquals(IdManager.getTranferId(), receiverError!!.deviceId)
        assertTrue(!target.exists())
    }

    @Test
    fun receiverThatCannotBeReachedIsReportedToTheSender() {
        // Binds an ephemeral port, reads its number and closes the socket at once, leaving a port
        // with nothing listening on it.
        val closed = ServerSocket(0).use { it.localPort }
        val told = CountDownLatch(1)
        var error: FileSendException? = null
        SocketFileTransferApi.sendFile("gone", "127.0.0.1", closed,
            listOf(SendFileModel().apply { fileId = "f2"; filePath = File(RuntimeEnvironment.getApplication().cacheDir, "unsent.bin").apply { writeText("x") }.path }), object : FileSendListener {
                override fun onProgress(fileId: String, deviceId: String, progress: Float) {}
                override fun onCancel(fileId: String) {}
                override fun onComplete() {}
                override fun onException(e: FileSendException) { error = e; told.countDown() }
            })
        assertTrue("sender told", awaitRunningMainLooper(told))
        // The error carries the device id that was passed to sendFile.
        assertEquals("gone", error!!.deviceId)
    }

    @Test
    fun senderDroppingOutMidTransferIsReportedToTheReceiver() {
        // Plenty of free space here, so the receiver's error can come only from the dropped
        // connection.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000)
        SocketConnectApi.listen()
        val described = CountDownLatch(1)
        val told = CountDownLatch(1)
        SocketFileTransferApi.addFileReceiveListener(object : FileReceiveListener {
            override fun onFileDescription(receiveModel: ReceiveFileModel) = described.countDown()
            override fun onProgress(fileId: String, progress: Float) {}
            override fun onCancel(fileId: String) {}
            override fun onComplete(deviceId: String) {}
            override fun onException(e: FileSendException) = told.countDown()
        })
        // a peer announces one file, as the app's sender does, and then drops the connection
        val body = JsonUtil.toJson(SocketFileTransferBody().apply {
            count = 1; size = 1000
            fileGroups.add(FileGroup().apply { files.add(FileGroupFile().apply { fileId = "cut"; fileName = "cut.bin"; fileSize = 1000 }) })
        }).toByteArray()
        // bodyLength must equal the body's byte count; the header JSON is framed by
        // BytePacket.returnPkgHeaderAndHeadBufferArray.
        val head = BytePacket.returnPkgHeaderAndHeadBufferArray(JsonUtil.toJson(SocketFileTransferHeader().apply { bodyLength = body.size.toLong() }))
        Socket("127.0.0.1", 8222).use { peer ->
            DataOutputStream(peer.getOutputStream()).apply { writeInt(head.size + body.size); write(head); write(body); flush() }
            // Waits for the receiver to parse the announcement while the socket is still open;
            // leaving the use block then closes it mid-transfer.
            assertTrue(described.await(30, TimeUnit.SECONDS))
        }
        // After the drop, the receiver reports through onException.
        assertTrue("receiver told", awaitRunningMainLooper(told))
    }
}
