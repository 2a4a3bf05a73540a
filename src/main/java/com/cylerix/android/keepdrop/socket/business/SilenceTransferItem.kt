/*
 * Describes one file to transfer; assigning filePath also refreshes fileSize from disk.
 */
package com.cylerix.android.keepdrop.socket.business

import java.io.File

class SilenceTransferItem {
    var id: String = ""
    var filePath: String = ""
        set(value) {
            field = value
            // File.length returns 0 for a missing path, so a bad path leaves fileSize at 0 instead
            // of failing.
            fileSize = File(value).length()
        }

    var fileName: String = ""
    var fileOffset = 0L
    var fileSize = 0L
}
