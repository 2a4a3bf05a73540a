/*
 * Computes an average-hash fingerprint of an image file. getImgFinger decodes the file downsampled
 * and shrinks it to an 8x8 thumbnail. It converts that thumbnail to grey and marks each of the 64
 * pixels 1 or 0 by whether it is at least the mean pixel value. It then packs those bits into 16
 * hex digits. Running out of memory while decoding yields an empty string instead.
 */
package com.cylerix.android.keepdrop.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils

class SimilarImageAvg : ISimilarAlgorithm {

    override fun getImgFinger(imagePath: String): String {

        val options = BitmapFactory.Options()
        // This first pass reads only the dimensions into options, and the returned bitmap is null.
        options.inJustDecodeBounds = true
        var bit = BitmapFactory.decodeFile(imagePath, options)
        options.inJustDecodeBounds = false
        val h = options.outHeight
        val w = options.outWidth
        val beWidth = w / 100
        val beHeight = h / 100
        var be: Int
        // Sample size comes from the larger side divided by 100: 4000x3000 gives 40 and 30, so be
        // becomes 40. When both quotients are equal (1000x1000 gives 10 and 10, and any image
        // under 100 px gives 0 and 0), neither branch picks a side and be stays 4.
        be = if (beWidth < beHeight && beHeight >= 1) {
            beHeight
        } else {
            4;
        }
        if (beHeight < beWidth && beWidth >= 1) {
            be = beWidth;
        }
        if (be <= 0) {
            be = 1;
        }
        // The decoder rounds this down to a power of two.
        options.inSampleSize = be
        options.inPreferredConfig = Bitmap.Config.ARGB_8888

        try {
            bit = BitmapFactory.decodeFile(
                imagePath, options
            )
            // OPTIONS_RECYCLE_INPUT frees the downsampled bitmap, so only the 8x8 result remains
            // in bit.
            bit = ThumbnailUtils.extractThumbnail(bit, 8, 8, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (error: OutOfMemoryError) {
            bit = null
            System.gc() // 提醒系统及时回收
        }

        if (bit == null) {
            return ""
        }
        var bmp = convertGreyImg(bit)
        val avg = getAvg(bmp)
        // An 8x8 image always gives 64 bits, which passes the length check, so !! does not throw
        // here.
        val hash = binaryString2hexString(getBinary(bmp, avg))!!
        // Both bitmaps are recycled only after the hash is built, because getAvg and getBinary
        // still read bmp.
        bit.recycle()
        bmp.recycle()

        return hash
    }

    /**
     * Builds a new RGB_565 bitmap whose pixels carry one grey level in all three channels, and
     * leaves the input untouched.
     */
    private fun convertGreyImg(img: Bitmap): Bitmap {
        val width = img.width
        val height = img.height
        val grayPixels = IntArray(width * height)
        img.getPixels(grayPixels, 0, width, 0, 0, width, height)

        for (y in 0 until height) {
            for (x in 0 until width) {
                val index = y * width + x
                val c = grayPixels[index]
                val red = (c and 0x00FF0000 shr 16).toFloat()
                val green = (c and 0x0000FF00 shr 8).toFloat()
                val blue = (c and 0x000000FF).toFloat()
                // Weighted 0.3 red, 0.59 green and 0.11 blue; pure red 255 gives 76.
                val grayC = (0.3 * red + 0.59 * green + 0.11 * blue).toInt()
                var gray = 0
                gray = gray or (0xFF shl 24)
                gray = gray or (grayC shl 16)
                gray = gray or (grayC shl 8)
                gray = gray or grayC
                grayPixels[index] = gray
            }
        }

        val grayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        grayBitmap.setPixels(grayPixels, 0, width, 0, 0, width, height)
        return grayBitmap
    }

    /**
     * Mean of the packed ARGB ints, not of one channel; getBinary compares the same packed values,
     * so the two stay consistent.
     */
    private fun getAvg(img: Bitmap): Int {
        val pixels = IntArray(img.width * img.height)
        img.getPixels(pixels, 0, img.width, 0, 0, img.width, img.height)
        var sum = 0
        for (aPixel in pixels) {
            sum += aPixel
        }
        return sum / pixels.size
    }

    /**
     * Reads pixels row by row and appends '1' where the packed value is at least average, else
     * '0', so an 8x8 input yields 64 characters.
     */
    private fun getBinary(img: Bitmap, average: Int): String {
        val sb = StringBuilder()
        val width = img.width
        val height = img.height
        val pixels = IntArray(width * height)
        img.getPixels(pixels, 0, width, 0, 0, width, height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                val index = y * width + x
                if (pixels[index] >= average) {
                    pixels[index] = 1
                } else {
                    pixels[index] = 0
                }
                sb.append(pixels[index])
            }
        }
        return sb.toString()
    }

    /**
     * Returns null for null, empty, or a length not a multiple of 8. Each 4-character group
     * becomes one hex digit with the first character as the high bit, e.g. "0110" gives 4 + 2 = 6,
     * so "6".
     */
    private fun binaryString2hexString(bString: String?): String? {
        if (bString == null || bString == "" || bString.length % 8 != 0) return null
        val tmp = StringBuilder()
        var iTmp = 0
        for (i in 0 until bString.length step 4) {
            iTmp = 0
            for (j in 0..3) {
                // shl binds looser than minus, so the shift amount is 3 - j.
                iTmp += bString.substring(i + j, i + j + 1).toInt() shl 4 - j - 1
            }
            tmp.append(Integer.toHexString(iTmp))
        }
        return tmp.toString()
    }
}
