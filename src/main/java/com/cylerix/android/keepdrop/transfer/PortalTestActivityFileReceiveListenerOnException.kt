/*
 * Runs on the UI thread after a receive failure and cancels the transfer for the exception's
 * deviceId, passing false.
 */
package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.keepdrop.socket.business.FileSendException

internal class PortalTestActivityFileReceiveListenerOnException(private val outer: PortalTestActivityFileReceiveListener, private val e: FileSendException) : Runnable {
  private val activity: PortalTestActivity
      get() = outer.activity

  override fun run() {
      activity.cancleTran(e.deviceId, false)
  }
}
