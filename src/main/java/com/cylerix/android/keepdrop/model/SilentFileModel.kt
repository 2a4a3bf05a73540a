/*
 * Serializable record of a silently downloaded file: its path, name, size and whether the download
 * finished.
 */
package com.cylerix.android.keepdrop.model

import java.io.Serializable

/**
 * 静默下载文件model
 */

class SilentFileModel : Serializable {
    var filePath: String = ""
    var fileName: String? = null
    var fileSize: Long = 0
    var isFinish: Boolean = false

    /**
     * The no-arg constructor leaves filePath empty, fileName null, fileSize 0 and isFinish false.
     */
    constructor()

    /**
     * The arguments run size, name, finished flag, path, which is not the order the fields are
     * declared in.
     */
    constructor(fileSize: Long, fileName: String?, isFinish: Boolean, filePath: String) {
        this.fileName = fileName
        this.fileSize = fileSize
        this.isFinish = isFinish
        this.filePath = filePath
    }
}
