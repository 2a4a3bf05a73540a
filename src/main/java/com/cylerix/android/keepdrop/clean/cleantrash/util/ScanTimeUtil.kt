/*
 * Holds mutable start and end timestamps for file, image and trash scans in one process-wide
 * singleton.
 */
package com.cylerix.android.keepdrop.clean.cleantrash.util

object ScanTimeUtil {
    val TAG = javaClass.name
    var fileScanStartTime: Long = 0
    var fileScanEndTime: Long = 0
    var imageScanStartTime: Long = 0
    var imageScanEndTime: Long = 0
    var trashScanStartTime: Long = 0
    var trashScanEndTime: Long = 0
}
