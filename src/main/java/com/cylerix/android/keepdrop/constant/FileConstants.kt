/*
 * Holds socket transfer size thresholds and camera folder paths built from Constants.SD_PATH.
 */
package com.cylerix.android.keepdrop.constant

class FileConstants {

    companion object {
        const val SOCKET_PACKAGE_SUFFIX = "@thumb"
        const val SOCKET_PAGKAGE_LIMIT = 512000 // 批量发文件名和缩略图大小阈值
        const val SOCKET_PAGKAGE_SILENCE_LIMIT = 512000 // 缩略图分包大小阈值
        val PATH_DCIM = Constants.SD_PATH + "/DCIM"
        /**
         * Appends "/Camera" to PATH_DCIM with no trailing separator.
         */
        val PATH_DCIM_CAMERA = "$PATH_DCIM/Camera"
    }
}
