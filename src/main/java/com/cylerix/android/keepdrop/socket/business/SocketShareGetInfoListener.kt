/*
 * Callback that receives the parsed share-info list from a peer's reply.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.socket.model.body.SocketShareAckBody

interface SocketShareGetInfoListener {
    fun onGetShareInfo(body: ArrayList<SocketShareAckBody>)
}
