/*
 * Holds one video file's name, path, thumbnail path, text fields, duration and modify time.
 */
package com.cylerix.android.keepdrop.model.flutterbridge

class FlutterVideoInfoItem {
    var thumbPath: String = ""

    var fileName: String = ""

    var sizeStr: String = ""

    var filePath: String = ""

    var timeStr: String = ""

    var duration: Long = 0

    var modifyTime: Long = 0

}
