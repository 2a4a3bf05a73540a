/*
 * Turns drawables into compressed image bytes and forwards dp-to-pixel conversion to DisplayUtil.
 * drawable2Bytes uses a BitmapDrawable's own bitmap when it has one; any other drawable is first
 * drawn onto a new ARGB_8888 bitmap, and that bitmap is then compressed into an in-memory stream.
 */
package com.cylerix.android.keepdrop.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.syvitia.common.DisplayUtil
import java.io.ByteArrayOutputStream

object ConvertUtils {
    @JvmStatic
    fun dp2px(dp: Float): Int = DisplayUtil.dp2px(dp)

    /**
     * The drawable rendered at its intrinsic size (1x1 when it has none) and compressed in format.
     */
    @JvmStatic
    fun drawable2Bytes(drawable: Drawable?, format: Bitmap.CompressFormat): ByteArray? {
        if (drawable == null) return null
        val bitmap = if (drawable is BitmapDrawable && drawable.bitmap != null) {
            drawable.bitmap
        } else {
            // A drawable with no intrinsic size reports -1, so coerceAtLeast(1) keeps createBitmap
            // from getting a zero or negative size. setBounds then leaves the caller's drawable
            // with these bounds.
            val bmp = Bitmap.createBitmap(drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            bmp
        }
        val out = ByteArrayOutputStream()
        bitmap.compress(format, 100, out)
        return out.toByteArray()
    }
}
