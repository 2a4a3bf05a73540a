/*
 * Adds one received text message to the portal list. It builds the item from the socket message,
 * appends it, animates only the new row, scrolls to the end and saves the item. It does not post
 * itself, so whoever runs it must do so on the UI thread.
 */
package com.cylerix.android.keepdrop.transfer

import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.socket.business.ReceiveTextListener
import com.cylerix.android.keepdrop.socket.business.SocketMessage
import com.cylerix.android.keepdrop.util.PortalTransUtil

class PortalReceiveTextMessageRunnable(private val listener: ReceiveTextListener, private val message: SocketMessage) : Runnable {

    override fun run() {
        val onceUserModel = PortalTransUtil.getPortalByTextModel(message, listener.activity.selfDevice, message.msgId, listener.activity.getUserHeadPath(message.devicedId))
        listener.activity.portalItemList.add(onceUserModel)
        // The index is the last position after the add; a list of 4 items becomes 5, and position
        // 4 is notified.
        listener.activity.contentAdapter.notifyItemInserted(listener.activity.portalItemList.size - 1)
        listener.activity.findViewById<RecyclerView>(R.id.rvContent).scrollToPosition(listener.activity.contentAdapter.itemCount - 1)
        CoreService.getInstance().fileModule.insertFileGroup(onceUserModel)
    }
}
