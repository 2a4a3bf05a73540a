/*
 * Integer codes classifying a shared item as app, image, video, audio, contact or other.
 */
package com.cylerix.android.keepdrop.socket

class FileType {
    companion object{
        const val TYPE_APP = 1
        const val TYPE_IMAGE = 2
        const val TYPE_VIDEO = 3
        const val TYPE_AUDIO = 4
        const val TYPE_CONTACT = 5
        const val TYPE_OTHER = 6

    }
}
