package com.cylerix.android.keepdrop.data.intentmodel

import java.io.File

/**
 * One photo folder: its name, its image files (newest first once sorted) and the cover image,
 * which is the newest one.
 */
class ImageCleanGallery {
    var name: String = ""
    var subFileList = ArrayList<File>()
    var imagePath: String = ""
}
