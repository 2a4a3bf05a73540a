package com.cylerix.android.keepdrop.util

import java.io.File
import java.util.Locale
import com.blankj.utilcode.util.EncryptUtils as Encrypt

object EncryptUtils {
    /** Upper-case hex MD5 of the file content; "" when it cannot be read. */
    @JvmStatic
    fun encryptMD5File2String(file: File?): String = Encrypt.encryptMD5File2String(file)

    /** Lower-case hex MD5 of the UTF-8 text. */
    @JvmStatic
    fun MD5(text: String): String = Encrypt.encryptMD5ToString(text.toByteArray(Charsets.UTF_8)).toLowerCase(Locale.ENGLISH)
}
