/*
 * Holds storage entries and a hasSdcard flag that defaults to false.
 */
package com.cylerix.android.keepdrop.model.flutterbridge

class FlutterSdCardInfo {
    var items = ArrayList<FlutterSdCardInfoItem>()

    var hasSdcard: Boolean = false
}
