package com.cylerix.android.keepdrop.util

import android.util.Base64

/**
 * Single-line Base64 (no line breaks), e.g. for the Bluetooth device name.
 */
object Base64Utils {
    @JvmStatic
    fun encode(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)

    /** Throws IllegalArgumentException for text that is not Base64. */
    @JvmStatic
    fun decode(text: String?): ByteArray = Base64.decode(text ?: "", Base64.NO_WRAP)
}
