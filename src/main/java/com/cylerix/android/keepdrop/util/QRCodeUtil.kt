/*
 * Renders text as a QR code bitmap and converts bitmaps to pure black and white. The encoder's
 * BitMatrix is turned into an ARGB pixel array, with chosen colours for set and unset modules. The
 * shorter overloads fill in black and white. gray2Binary makes a weighted grey pass, then a second
 * pass that sets each pixel against 80% of the mean grey.
 */
package com.cylerix.android.keepdrop.util

import android.content.Context
import android.graphics.Bitmap

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.syvitia.common.MLog

import java.util.HashMap

object QRCodeUtil {

    // 二维码颜色
    private val BLACK = 0xFF000000.toInt()
    // 二维码背景颜色
    private val WHITE = 0xFFFFFFFF.toInt()

    /**
     * Default colours: opaque black modules on an opaque white background.
     */
    fun creatQRCode(content: String, size: Int): Bitmap? {
        return creatQRCode(content,size,BLACK,WHITE)
    }
    fun creatQRCode(content: String, size: Int, codeColor: Int): Bitmap? {
        return creatQRCode(content,size,codeColor,WHITE)
    }
    /**
     * 生成不带头像的二维码，无白边
     *
     * @param content 内容
     * @param size    尺寸
     * @param codeColor  二维码颜色
     * @param background 背景颜色
     * @return 二维码图片，生成失败时返回null
     */
    fun creatQRCode(content: String, size: Int, codeColor: Int,background: Int): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val map = HashMap<EncodeHintType, Any>()
            map[EncodeHintType.CHARACTER_SET] = "utf-8"
            // UTF-8 lets non-ASCII content encode, and a zero margin drops the quiet-zone border,
            // so the modules reach the bitmap edges.
            map[EncodeHintType.MARGIN] = 0
            // 二维码纠错级别
            map[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.L
            // 生成二维码矩阵信息
            val bitMatrix = LMQRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, map)
            // Dimensions are read back from the matrix rather than reusing size, so the pixel
            // array always matches what the encoder produced.
            val width = bitMatrix.width
            val height = bitMatrix.height
            val pixelArray = IntArray(width * height)// 通过像素数组生成bitmap

            for (i in 0 until height) {
                for (j in 0 until width) {
                    // 获取信息矩阵中指定坐标位置的值
                    if (bitMatrix.get(j, i)) {
                        // Row-major index: with width 200, row 3, column 5 lands at 605.
                        pixelArray[i * width + j] = codeColor
                    } else {
                        pixelArray[i * width + j] = background
                    }
                }
            }

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The stride equals width because the array has no row padding.
            bitmap!!.setPixels(pixelArray, 0, width, 0, 0, width, height)
        } catch (e: WriterException) {
            e.printStackTrace()
        }


        return bitmap
    }


    /**
     * Returns a new opaque bitmap and leaves graymap unchanged; index walks the pixel array
     * linearly, whatever order the loops take.
     */
    fun gray2Binary(graymap: Bitmap): Bitmap {
        // 得到图形的宽度和长度
        val width = graymap.width
        val height = graymap.height
        val startTime = System.currentTimeMillis()
        val pixelCount = width * height
        // 创建二值化图像
        val pixels = IntArray(pixelCount)
        // 得到像素阵列
        graymap.getPixels(pixels, 0, width, 0, 0, width, height)

        var heightbright = 0// 像素颜色深浅变量
        var index = 0// 像素
        for (i in 0 until width) {
            for (j in 0 until height) {
                // 得到像素的R分量
                val red = (pixels[index] and 0x00ff0000) shr 16
                // 得到像素的G分量
                val green = (pixels[index] and 0x0000ff00) shr 8
                // 得到像素的B分量
                val blue = pixels[index] and 0x000000ff
                // Shifting before masking discards the sign extension that shr applies to a high
                // alpha byte.
                val alpha = pixels[index] shr 24 and 0x000000FF
                // 转化成灰度像素，并按透明度加权
                val grey = ((red.toFloat() * 0.3 + green.toFloat() * 0.59 + blue.toFloat() * 0.11) * (alpha / 255.0f)).toInt()
                heightbright = heightbright + grey
                pixels[index] = grey
                ++index
            }
        }
        // 阈值为像素颜色平均值的80%，低于此值将被认为是噪音点
        val hei = heightbright / pixelCount * 8 / 10
        // 对原图像进行二值化
        index = 0
        for (i in 0 until width) {
            for (j in 0 until height) {
                // 获得像素的颜色
                val color = pixels[index] and 0x000000ff
                // Pixels equal to the threshold become black.
                val newColor = if (color <= hei) 0 else 255
                // 颜色信息
                val newPix = -0x1000000 or (newColor shl 16) or (newColor shl 8) or newColor
                pixels[index] = newPix
                ++index
            }
        }
        val retBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        // Logs the time taken in milliseconds at error level.
        MLog.e("QRCode","BitmapToBinary2 : " + (System.currentTimeMillis() - startTime))
        return retBitmap

    }


    /**
     * 生成带头像的二维码，暂未实现，始终返回null
     */
    fun creatAvatar(context: Context,headUrl: String, size: Int): Bitmap? {
        return null
    }
}
