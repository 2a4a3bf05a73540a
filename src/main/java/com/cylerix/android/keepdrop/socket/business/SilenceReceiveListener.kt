/*
 * Single callback reporting that the item with the given id has completed.
 */
package com.cylerix.android.keepdrop.socket.business

interface SilenceReceiveListener {
    fun onComplete(id: String)
}
