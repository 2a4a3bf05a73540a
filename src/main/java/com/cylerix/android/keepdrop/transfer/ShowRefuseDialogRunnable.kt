/*
 * Posted on a refused connection to show the activity's refusal dialog.
 */
package com.cylerix.android.keepdrop.transfer

internal class ShowRefuseDialogRunnable(private val listener:ConnectUserListener) : Runnable {

    override fun run() {
        listener.activity.showDialog()
    }
}
