/*
 * Holds one storage path with its total and used sizes.
 */
package com.cylerix.android.keepdrop.model.flutterbridge

class FlutterSdCardInfoItem {
    var path: String = ""

    var totalSize: Long = 0

    var usedSize: Long = 0
}
