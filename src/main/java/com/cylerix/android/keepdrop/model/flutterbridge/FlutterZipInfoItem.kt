/*
 * Mutable record for one zip entry, with its size kept as a string rather than a number.
 */
package com.cylerix.android.keepdrop.model.flutterbridge

class FlutterZipInfoItem {
    var modifyTime: Long = 0
    var fileName: String = ""
    var sizeStr: String = ""
    var path: String = ""
}
