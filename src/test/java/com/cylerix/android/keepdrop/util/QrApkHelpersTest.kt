/*
 * Checks two helper sets under Robolectric. QR bitmaps from the screen helper and from util's
 * QRCodeUtil are decoded with ZXing to confirm they carry the exact text given. Empty text or a
 * negative width makes the screen helper return null. ApkUtil runs against the shadow package
 * manager: an installed and an absent package, a file that is no APK, and launching an app whose
 * launcher activity the test registers.
 */
package com.cylerix.android.keepdrop.util

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import com.cylerix.android.keepdrop.qrcode.QRCodeUtil as ScreenQr

/** The QR pictures the screens show read back as their text; the APK helpers on this app and on what is no APK. */
@RunWith(RobolectricTestRunner::class)
class QrApkHelpersTest {

    @Test
    fun qrPicturesReadBackAsTheirText() {
        // Asked for 300 by 300, the bitmap comes back that size and decodes with no added padding.
        val share = ScreenQr.createQRCodeBitmap("http://192.168.43.1:9999", 300, 300, "UTF-8", "H", "1", Color.BLACK, Color.WHITE)!!
        assertEquals(300, share.width)
        assertEquals("http://192.168.43.1:9999", read(share, 0))
        // The transfer code has no quiet zone of its own: a reader sees it on the screen's white.
        val transfer = QRCodeUtil.creatQRCode("http://transfer.example?flag=8#EF!&wifi=AndroidShare_1&ip=192.168.43.1&port=8222", 240)!!
        // read adds 16 white pixels on each side before decoding.
        assertEquals("http://transfer.example?flag=8#EF!&wifi=AndroidShare_1&ip=192.168.43.1&port=8222", read(transfer, 16))

        // Empty content and a negative width both give null rather than a thrown exception.
        assertNull(ScreenQr.createQRCodeBitmap("", 300, 300, "UTF-8", "H", "1", Color.BLACK, Color.WHITE))
        assertNull(ScreenQr.createQRCodeBitmap("x", -1, 300, "UTF-8", "H", "1", Color.BLACK, Color.WHITE))
    }

    @Test
    fun apkHelpersKnowThisAppAndRefuseWhatIsNoApk() {
        val app = RuntimeEnvironment.getApplication()
        // True for the running app's own package, false for an unknown or empty name.
        assertTrue(ApkUtil.checkApkExist(app, app.packageName))
        assertFalse(ApkUtil.checkApkExist(app, "org.example.absent"))
        assertFalse(ApkUtil.checkApkExist(app, ""))
        // A file named .apk that holds only text; parseApkFile returns null for it.
        val notApk = File(Environment.getExternalStorageDirectory(), "fake.apk").apply { writeText("not a package") }
        assertNull(ApkUtil.parseApkFile(app, notApk.path))

        // Opening an installed app starts its launcher activity.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("org.example.game", "org.example.game.Main")
        // The shadow package manager only knows what the test registers: the activity and a
        // MAIN/LAUNCHER filter, so openApp can resolve the package's launcher.
        shadowOf(app.packageManager).addActivityIfNotPresent(launch.component!!)
        shadowOf(app.packageManager).addIntentFilterForActivity(launch.component!!,
                android.content.IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        ApkUtil.openApp(app, "org.example.game")
        // openApp must start exactly the registered component.
        assertEquals(launch.component, shadowOf(app).nextStartedActivity.component)
    }

    /** The picture's pixels, with `pad` white pixels around, decoded. */
    private fun read(bitmap: Bitmap, pad: Int): String {
        // The canvas is the bitmap plus pad on each side; for 240 pixels and pad 16 it is 272 by
        // 272.
        val w = bitmap.width + 2 * pad
        val h = bitmap.height + 2 * pad
        // Filled white, so the padding reads as background.
        val pixels = IntArray(w * h) { Color.WHITE }
        // Offset pad * w + pad starts the copy pad rows down and pad columns in, with stride w;
        // for the 240 case that is 16 * 272 + 16 = 4368.
        bitmap.getPixels(pixels, pad * w + pad, w, 0, 0, bitmap.width, bitmap.height)
        // HybridBinarizer turns the pixels black and white for QRCodeReader, which throws when it
        // finds no code and so fails the test.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(w, h, pixels)))).text
    }
}
