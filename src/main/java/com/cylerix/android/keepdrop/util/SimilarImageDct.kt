/*
 * Computes a perceptual-hash fingerprint of an image file. getImgFinger decodes the file and
 * shrinks it to 8x8 grey pixels the same way as the average hash. It places those pixels in the
 * corner of a 32x32 matrix, runs a two-dimensional DCT over it, and compares the low-frequency 8x8
 * block against its mean. The result is a string of '0' and '1' characters rather than hex, so it
 * cannot be compared with the average-hash output.
 */
package com.cylerix.android.keepdrop.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import kotlin.math.cos
import kotlin.math.sqrt

class SimilarImageDct : ISimilarAlgorithm {
    override fun getImgFinger(imagePath: String): String {

        LogUtil.i(SimilarFactory.TAG, "感知哈希算法");
        LogUtil.i(SimilarFactory.TAG, "path为" + imagePath);
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        var bit = BitmapFactory.decodeFile(imagePath, options)
        options.inJustDecodeBounds = false
        val h = options.outHeight
        val w = options.outWidth
        val beWidth = w / 100
        val beHeight = h / 100
        var be: Int
        // Same sampling choice as the average hash: the larger of width/100 and height/100, or 4
        // when the two are equal.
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
        LogUtil.i(SimilarFactory.TAG, "1");
        options.inSampleSize = be
        options.inPreferredConfig = Bitmap.Config.ARGB_8888

        try {
            bit = BitmapFactory.decodeFile(
                imagePath, options
            )
            LogUtil.i(SimilarFactory.TAG, "11");
            bit = ThumbnailUtils.extractThumbnail(bit, 8, 8, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            LogUtil.i(SimilarFactory.TAG, "12");
        } catch (error: OutOfMemoryError) {
            bit = null
            System.gc() // 提醒系统及时回收
        }
        // An OutOfMemoryError during decoding ends here with an empty fingerprint.
        if (bit == null) {
            return ""
        }
        LogUtil.i(SimilarFactory.TAG, "2,缩放倍数为" + be);
        // 转化成灰度化

        var bmp = convertGreyImg(bit)
        // Indexed [x][y]; only the top-left 8x8 cells are filled from the thumbnail, and the
        // remaining cells stay 0.0.
        val dctVals = Array(32) { DoubleArray(32) }
        for (i in 0 until bmp.width) {
            for (j in 0 until bmp.height) {
                // The low byte is the blue channel, which holds the grey level that convertGreyImg
                // wrote into every channel.
                dctVals[i][j] = (bmp.getPixel(i, j) and 0xFF).toDouble()
            }
        }
        // Apply DCT
        val _dctVals = applyDCT(dctVals)
        // Compute the frequency
        var total = 0.0
        for (x in 0..7) {
            for (y in 0..7) {
                total += _dctVals[x][y]
            }
        }
        // Drops [0][0], the zero-frequency term that reflects only overall brightness, so 63 of
        // the 64 summed coefficients remain for the average.
        total -= _dctVals[0][0]
        // Compute the average frequency of 8*8
        val avg = total / 63.0
        var hash = ""
        for (x in 0..7) {
            for (y in 0..7) {
                // Skips every cell in row 0 or column 0, not only [0][0], so the hash has 7 x 7 =
                // 49 characters, while avg still includes those 14 edge cells.
                if (x != 0 && y != 0) {
                    // Only a value strictly greater than avg gives '1'.
                    hash = hash + if (_dctVals[x][y] > avg) "1" else "0"
                }
            }
        }
        return hash
    }

    /**
     * 转化成灰度图像
     */
    private fun convertGreyImg(img: Bitmap): Bitmap {
        // Same grey weights and RGB_565 output as the average hash.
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
     * DCT变换
     */
    private fun applyDCT(f: Array<DoubleArray>): Array<DoubleArray> {
        // Two-dimensional DCT-II over a 32 x 32 matrix, where c scales the zero-frequency row and
        // column by 1/sqrt(2). The four nested loops of 32 evaluate two cosines about a million
        // times per call.
        val N = 32
        val c = DoubleArray(N)
        for (i in 1 until N) {
            c[i] = 1.0
        }
        c[0] = 1 / sqrt(2.0)
        // 执行DCT余弦变换
        val F = Array(32) { DoubleArray(32) }
        for (u in 0 until N) {
            for (v in 0 until N) {
                var sum = 0.0
                for (i in 0 until N) {
                    for (j in 0 until N) {
                        sum += cos((i * 2 + 1) / (2.0 * N) * u * Math.PI) * cos((j * 2 + 1) / (2.0 * N) * v * Math.PI) * f[i][j]
                    }
                }
                // For u = v = 0 both cosines are 1, so F[0][0] is the sum of all inputs times 0.5
                // / 4, that is the sum divided by 8.
                sum *= c[u] * c[v] / 4.0
                F[u][v] = sum
            }
        }
        return F
    }
}
