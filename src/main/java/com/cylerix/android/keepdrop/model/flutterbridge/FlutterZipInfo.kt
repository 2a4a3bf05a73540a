/*
 * Mutable holder pairing a total size with a list of zip entry records.
 */
package com.cylerix.android.keepdrop.model.flutterbridge

import java.util.ArrayList

class FlutterZipInfo {
    var totalSize: Long = 0
    var items: ArrayList<FlutterZipInfoItem> = arrayListOf()
}
