/*
 * Callback invoked with no arguments when a file scan finishes.
 */
package com.cylerix.android.keepdrop.manager

interface FileScanManagerListener {
    fun onComplete()
}
