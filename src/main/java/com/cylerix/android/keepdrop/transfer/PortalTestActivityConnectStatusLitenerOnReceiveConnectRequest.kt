/*
 * Decides, on the UI thread, whether to accept an incoming socket connection request. When the
 * "connect_before_agree" preference is off, it accepts at once. Otherwise it shows a
 * confirm/cancel dialog. Confirm answers SocketConnectApi.confirmConnect with true, and cancel
 * answers with false. Both answers reuse the channel, auth body and device id captured at
 * construction.
 */
package com.cylerix.android.keepdrop.transfer

import android.app.Dialog
import android.content.DialogInterface

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.util.DialogUtils
import com.cylerix.android.keepdrop.util.LogUtil

internal class PortalTestActivityConnectStatusLitenerOnReceiveConnectRequest(private val outer: PortalTestActivityConnectStatusLitener, private val deviceId: String, private val channel: Int, private val autuBody: String) : Runnable {
	private val activity: PortalTestActivity
		get() = outer.activity

	override fun run() {
		LogUtil.i(activity.TAG, "onConnected:" + deviceId)
		// Without the "confirm before connecting" setting the request is accepted right away
		if (!SPHelper.getInstance().getBoolean("connect_before_agree", false)) {
			SocketConnectApi.confirmConnect(channel, autuBody, deviceId, true)
		} else {
			// Both buttons dismiss the dialog before replying, so the request is answered exactly
			// once per button press.
			val dialog: Dialog = DialogUtils.getCustomDialog(activity, activity.getString(R.string.tip_connecting_confirm), activity.getString(
				R.string.text_tip), R.string.text_confirm, R.string.text_cancel, DialogInterface.OnClickListener { dialog, i ->
				dialog.dismiss()
				SocketConnectApi.confirmConnect(channel, autuBody, deviceId, true)
			}, DialogInterface.OnClickListener { dialog, i ->
				dialog.dismiss()
				SocketConnectApi.confirmConnect(channel, autuBody, deviceId, false)
			})
			// A touch outside the dialog does not close it, so the user has to press one of the
			// two buttons.
			dialog.setCanceledOnTouchOutside(false)
			dialog.show()
		}
	}
}
