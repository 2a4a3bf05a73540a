/*
 * A single shared Runnable whose run does nothing, for places that require a callback.
 */
package com.cylerix.android.keepdrop.transfer

object NoOpRunnable : Runnable {
    override fun run() {

    }
}
