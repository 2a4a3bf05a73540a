package com.cylerix.android.keepdrop.socket

import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.socket.business.FileReceiveListener
import com.cylerix.android.keepdrop.socket.business.FileSendException
import com.cylerix.android.keepdrop.socket.business.FileSendListener
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.socket.business.SocketFileTransferApi
import com.cylerix.android.keepdrop.socket.model.ReceiveFileModel
import com.cylerix.android.keepdrop.socket.model.SendFileModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Two ends of the app's own socket layer over loopback, through the stand-in native library:
 * the app sends a file to its own listener on 127.0.0.1:8222 and it lands in the receive folder.
 */
@RunWith(RobolectricTestRunner::class)
class SocketLoopbackTransferTest {

    @Test
    fun fileSentToOwnListenerLandsInReceiveFolder() {
        File(PathConstants.SOCKET_RECEIVE_PATH).mkdirs()
        SocketConnectApi.listen()
        val payload = Random(7).nextBytes(700_000)
        val source = File(RuntimeEnvironment.getApplication().cacheDir, "payload.bin").apply { writeBytes(payload) }

        val described = arrayOfNulls<ReceiveFileModel>(1)
        val received = CountDownLatch(1)
        val sent = CountDownLatch(1)
        SocketFileTransferApi.addFileReceiveListener(object : FileReceiveListener {
            override fun onFileDescription(receiveModel: ReceiveFileModel) { described[0] = receiveModel }
            override fun onProgress(fileId: String, progress: Float) {}
            override fun onCancel(fileId: String) {}
            override fun onComplete(deviceId: String) = received.countDown()
            override fun onException(e: FileSendException) {}
        })
        SocketFileTransferApi.sendFile("loopback", "127.0.0.1", 8222,
            listOf(SendFileModel().apply { fileId = "f1"; filePath = source.path }), object : FileSendListener {
                override fun onProgress(fileId: String, deviceId: String, progress: Float) {}
                override fun onCancel(fileId: String) {}
                override fun onComplete() = sent.countDown()
                override fun onException(e: FileSendException) {}
            })

        assertTrue("receiver finished", received.await(60, TimeUnit.SECONDS))
        assertTrue("sender finished", sent.await(60, TimeUnit.SECONDS))
        assertEquals(payload.size.toLong(), described[0]!!.fileSize)
        assertArrayEquals(payload, File(PathConstants.SOCKET_RECEIVE_PATH, "payload.bin").readBytes())
    }
}
