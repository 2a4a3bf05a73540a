package com.cylerix.android.keepdrop.util

import android.content.Context
import android.webkit.MimeTypeMap
import java.io.File
import java.util.Locale

object SystemActionUtil {

    /**
     * MIME type from the file extension; the any-type wildcard when unknown.
     */
    @JvmStatic
    fun getMimeType(file: File): String {
        val ext = file.extension.toLowerCase(Locale.ENGLISH)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "*/*"
    }

    @JvmStatic
    fun openBrowser(context: Context?, url: String?) = CommonUtil.openBrowser(context, url)
}
