package com.cylerix.android.keepdrop.model

/**
 * Totals of one file type in a finished transfer: size in bytes and number of files.
 */
class TransferReportModel {
    var type: Int = 0
    var size: Long = 0
    var amount: Int = 0
}
