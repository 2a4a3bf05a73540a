package com.cylerix.android.keepdrop.util

class KeepShareUtil {
    companion object {

        /**
         * Matches only the suffix after lowercasing, so "A.JPG" gives 2 and "a.tar.mp4" gives 3.
         * An empty name, or one without a listed suffix, gives 6.
         */
        fun getFileType(fileName: String): Int {

            val fileLowerName = fileName.toLowerCase()
            return if (fileLowerName.endsWith(".png") || fileLowerName.endsWith(".jpg") || fileLowerName.endsWith(".jpeg")) {
                2
            } else if (fileLowerName.endsWith(".apk")) {
                1
            } else if (fileLowerName.endsWith(".mp4") || fileLowerName.endsWith(".mov")) {
                3
            } else if (fileLowerName.endsWith(".mp3") || fileLowerName.endsWith(".m4a")
                || fileLowerName.endsWith(".aac") || fileLowerName.endsWith(".flac")
            ) {
                4
            } else if (fileLowerName.endsWith(".kcf")) {
                5
            } else {
                6
            }
        }
    }
}
