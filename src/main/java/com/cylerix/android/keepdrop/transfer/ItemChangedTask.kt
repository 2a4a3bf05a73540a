/*
 * Runnable that asks the activity's contentAdapter to redraw the row at index. Of its constructor
 * values, run reads only activity and index.
 */
package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.keepdrop.model.PortalItemModel
import kotlin.jvm.internal.Ref

class ItemChangedTask(
        private val activity: PortalTestActivity,
        private val progress: Float,
        private val portalModel: PortalItemModel,
        private val index: Int,
        private val isSend: Boolean,
        private val fileId: String,
        private val toUUid: String,
        private val contentModel: Ref.ObjectRef<Any?>
) : Runnable {

    override fun run() {
        activity.contentAdapter.notifyItemChanged(index)
    }
}
