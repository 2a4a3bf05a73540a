/*
 * Encodes a non-empty string as a QR code with the ZXing Encoder and draws it into a square
 * BitMatrix at a whole-number pixel scale per module. encode checks its arguments and reads error
 * correction and margin from the hints, then renderResult draws the modules and stores the output
 * side length in the shared size field, readable after encode returns.
 */
package com.cylerix.android.keepdrop.util

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.Encoder
import com.google.zxing.qrcode.encoder.QRCode

class LMQRCodeWriter {
    @JvmOverloads
    @Throws(WriterException::class)
    fun encode(
        contents: String,
        format: BarcodeFormat,
        width: Int,
        height: Int,
        hints: Map<EncodeHintType, *>? = null
    ): BitMatrix {
        require(contents.isNotEmpty()) { "Found empty contents" }

        require(format == BarcodeFormat.QR_CODE) { "Can only encode QR_CODE, but got $format" }

        require(width >= 0 && height >= 0) { "Requested dimensions are too small: " + width + "x" + height }

        // Without hints the code uses the lowest error correction level and a quiet zone of four
        // modules.
        var errorCorrectionLevel = ErrorCorrectionLevel.L
        var quietZone: Int = QUIET_ZONE_SIZE
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                errorCorrectionLevel =
                    ErrorCorrectionLevel.valueOf(hints[EncodeHintType.ERROR_CORRECTION]!!.toString())
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                try {
                    // A margin hint that does not parse as an integer is dropped, and the default
                    // quiet zone stays.
                    quietZone = Integer.valueOf(hints[EncodeHintType.MARGIN]!!.toString())
                } catch (e: Exception) {
                }
            }
        }
        val code = Encoder.encode(contents, errorCorrectionLevel, hints)
        return renderResult(code, width, height, quietZone)
    }

    companion object {
        /**
         * Side length in pixels of the last matrix rendered; it lives in the companion, so every
         * instance shares it and each encode call overwrites it.
         */
        var size = 0
            private set
        private var QUIET_ZONE_SIZE = 4
        private var MARGIN = 9
        val nearbyX = byteArrayOf(1, 0, -1, 1)
        val nearbyY = byteArrayOf(0, 1, 1, 1)

        // Modules are drawn from a fixed MARGIN; the quiet zone only affects the module scale.
        private fun renderResult(code: QRCode, width: Int, height: Int, quietZone: Int): BitMatrix {
            val matrix = code.matrix ?: throw IllegalStateException()
            val inputWidth = matrix.width
            val inputHeight = matrix.height
            val qrWidth = inputWidth + quietZone * 2
            val qrHeight = inputHeight + quietZone * 2
            val outputWidth = Math.max(width, qrWidth)
            val outputHeight = Math.max(height, qrHeight)
            // The scale is the largest whole factor that fits the module grid plus quiet zone into
            // both requested sides, and it is never below 1. Example: a 21-module code with quiet
            // zone 4 gives qrWidth 29; for 300x300 the factor is 300/29 = 10, so size is 21*10 +
            // 9*2 = 228, not 300.
            val multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight)
            size = inputWidth * multiple + MARGIN * 2
            val output = BitMatrix(size, size)

            var outputY = MARGIN
            for (inputY in 0 until inputHeight) {
                // Write the contents of this row of the barcode
                var outputX = MARGIN
                for (inputX in 0 until inputWidth) {

                    // A cell value of 1 marks a dark module, which fills a multiple-by-multiple
                    // square at the running offset.
                    if (matrix[inputX, inputY].toInt() == 1) {
                        output.setRegion(outputX, outputY, multiple, multiple)
                    }

                    outputX += multiple
                }
                outputY += multiple
            }
            return output
        }
    }
}
