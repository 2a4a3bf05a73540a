/*
 * Holds video entries and a total size field starting at zero.
 */
package com.cylerix.android.keepdrop.model.flutterbridge

class FlutterVideoInfo {
    var items = ArrayList<FlutterVideoInfoItem>()

    var totalSize: Long = 0
}
