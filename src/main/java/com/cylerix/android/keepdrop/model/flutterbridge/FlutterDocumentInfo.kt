/*
 * Holds document entries and a total size field starting at zero.
 */
package com.cylerix.android.keepdrop.model.flutterbridge

class FlutterDocumentInfo {
    var items = ArrayList<FlutterDocumentInfoItem>()

    var totalSize: Long = 0
}
