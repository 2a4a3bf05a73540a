/*
 * A Runnable that, when run, puts portalModel back at index in the activity's portalItemList and
 * redraws that row, passing the model as the change payload.
 */
package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.keepdrop.model.PortalItemModel

internal class PortalTestActivityFileReceiveListenerOnCancel(private val outer: PortalTestActivityFileReceiveListener, private val portalModel: PortalItemModel, private val index: Int, private val fileId: String) : Runnable {
	private val activity: PortalTestActivity
		get() = outer.activity

	override fun run() {
		activity.portalItemList.set(index, portalModel)
		activity.contentAdapter.notifyItemChanged(index, portalModel)
	}
}
