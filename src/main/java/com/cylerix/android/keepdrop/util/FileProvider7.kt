package com.cylerix.android.keepdrop.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.cylerix.android.keepdrop.BuildConfig
import java.io.File

/**
 * File uris for other apps: a content uri through the manifest's FileProvider from Android N on,
 * a file uri before.
 */
object FileProvider7 {
    private const val AUTHORITY = BuildConfig.APPLICATION_ID + ".fileprovider"

    @JvmStatic
    fun getUriForFile(context: Context, file: File): Uri =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(context, AUTHORITY, file) else Uri.fromFile(file)

    /**
     * Sets the file as the intent's data with the given type and grants read (and write if asked) access.
     */
    @JvmStatic
    fun setIntentDataAndType(context: Context?, intent: Intent, type: String?, file: File, writeAble: Boolean) {
        if (context == null) return
        intent.setDataAndType(getUriForFile(context, file), type)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (writeAble) intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
    }
}
