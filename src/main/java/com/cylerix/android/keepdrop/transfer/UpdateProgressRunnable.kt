/*
 * A Runnable that, when run, asks the activity to refresh the item at index; the other values are
 * only stored.
 */
package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.keepdrop.model.PortalItemModel
import kotlin.jvm.internal.Ref

// 透传数据
class UpdateProgressRunnable(
    val position: Ref.IntRef,
    val activity: PortalActivity,
    val progress: Float,
    val isWeb: Boolean,
    val isSend: Boolean,
    val portalModel: PortalItemModel,
    val index: Int,
    val fileId: String,
    val toUuid: String,
    val contentModel: Ref.ObjectRef<*>
) : Runnable {
    override fun run() {
        // The position is read when run executes, so changes to the shared ref after construction
        // are used.
        activity.updateProgress(index, position.element)
    }
}
