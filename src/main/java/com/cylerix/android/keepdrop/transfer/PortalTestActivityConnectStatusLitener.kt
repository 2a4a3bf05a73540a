/*
 * Connection-status listener bound to a PortalTestActivity; disconnects are ignored, and each
 * incoming connect request is moved to the UI thread with its channel, body and device id.
 */
package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.keepdrop.socket.business.OnConnectStatusLitener

internal class PortalTestActivityConnectStatusLitener(val activity: PortalTestActivity) : OnConnectStatusLitener {
	override fun onDisConnected(devicesId: String) {
	}
	
	override fun onReceiveConnectRequest(channel: Int, autuBody: String, deviceId: String) {
		activity.runOnUiThread(PortalTestActivityConnectStatusLitenerOnReceiveConnectRequest(this, deviceId, channel, autuBody))
	}
}
