/*
 * Handles incoming connection requests for the portal screen. Depending on the stored
 * "connect_before_agree" flag, it either accepts a request at once or asks the user through a
 * dialog. All of that work is posted to the UI thread, because the dialog must be built and shown
 * there. Disconnect events are received but ignored.
 */
package com.cylerix.android.keepdrop.transfer

import android.content.DialogInterface
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.socket.business.OnConnectStatusLitener
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.util.DialogUtils
import com.cylerix.android.keepdrop.util.LogUtil

class PortalConnectStatusListener(private val activity: PortalActivity) : OnConnectStatusLitener {

    override fun onReceiveConnectRequest(channel: Int, autuBody: String, deviceId: String) {
        activity.runOnUiThread {
            LogUtil.i(activity.TAG, "onConnected:$deviceId")

            // Without the "ask before connecting" setting the request is accepted right away
            if (!SPHelper.getInstance().getBoolean("connect_before_agree", false)) {
                SocketConnectApi.confirmConnect(channel, autuBody, deviceId, true)
            } else {
                // The confirm button answers the request with true and the cancel button answers
                // it with false. Each button dismisses the dialog before it sends the answer.
                val dialog = DialogUtils.getCustomDialog(activity, activity.getString(R.string.tip_connecting_confirm), activity.getString(R.string.text_tip), R.string.text_confirm, R.string.text_cancel,
                        DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                            SocketConnectApi.confirmConnect(channel, autuBody, deviceId, true)
                        },
                        DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                            SocketConnectApi.confirmConnect(channel, autuBody, deviceId, false)
                        })
                // Taps outside the dialog do not close it, so the user has to press one of the two
                // buttons here to send an answer.
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        }
    }


    /**
     * Left empty on purpose: a disconnect changes nothing on this screen.
     */
    override fun onDisConnected(devicesId: String) {
    }

}
