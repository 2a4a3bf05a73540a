/*
 * Holds FlutterEpumInfoItem entries and a total size starting at zero.
 */
package com.cylerix.android.keepdrop.model.flutterbridge

class FlutterEpumInfo {
    var items = ArrayList<FlutterEpumInfoItem>()

    var totalSize: Long = 0
}
