/*
 * Holds one entry's name, size text, modify time and path fields.
 */
package com.cylerix.android.keepdrop.model.flutterbridge

class FlutterEpumInfoItem {
    var fileName: String = ""

    var sizeStr: String = ""

    var modifyTime: Long = 0

    var path: String = ""
}
