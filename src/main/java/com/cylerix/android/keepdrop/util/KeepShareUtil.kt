/*
 * Maps a file name to one of the PortalConstant content list item types by its extension, compared
 * without regard to case, so "Photo.JPG" and "photo.jpg" both give the image type.
 */
package com.cylerix.android.keepdrop.util

import com.cylerix.android.keepdrop.model.PortalConstant

class KeepShareUtil {
    companion object {

        /**
         * Matching is by suffix only, so "song.mp3.apk" counts as an app, and any name with none
         * of the listed suffixes, the empty name included, falls through to the generic file type.
         */
        fun getFileType(fileName: String): Int {

            val fileLowerName = fileName.toLowerCase()
            return if (fileLowerName.endsWith(".png") || fileLowerName.endsWith(".jpg") || fileLowerName.endsWith(".jpeg")) {
                PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE
            } else if (fileLowerName.endsWith(".apk")) {
                PortalConstant.CONTENT_LIST_ITEM_TYPE_APP
            } else if (fileLowerName.endsWith(".mp4") || fileLowerName.endsWith(".mov")) {
                PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO
            } else if (fileLowerName.endsWith(".mp3") || fileLowerName.endsWith(".m4a")
                || fileLowerName.endsWith(".aac") || fileLowerName.endsWith(".flac")
            ) {
                PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO
            } else if (fileLowerName.endsWith(".kcf")) {
                PortalConstant.CONTENT_LIST_ITEM_TYPE_CONTACT
            } else {
                PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE
            }
        }
    }
}
