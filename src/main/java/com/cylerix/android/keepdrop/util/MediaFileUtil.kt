package com.cylerix.android.keepdrop.util

import com.cylerix.android.keepdrop.clean.FileTypeUtil

object MediaFileUtil {
    /** True for a video extension, as FileTypeUtil classifies it. */
    @JvmStatic
    fun isVideoFileType(path: String?): Boolean = FileTypeUtil.getFileType(path) == 9
}
