/*
 * Holds audio entries and a total size field starting at zero.
 */
package com.cylerix.android.keepdrop.model.flutterbridge

class FlutterAudioInfo {
    var items = ArrayList<FlutterAudioInfoItem>()

    var totalSize: Long = 0
}
