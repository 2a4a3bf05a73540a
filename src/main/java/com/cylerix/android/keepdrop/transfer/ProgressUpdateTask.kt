/*
 * Runnable that passes index and a shared position holder's value to activity.updateProgress.
 */
package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.keepdrop.model.PortalItemModel
import kotlin.jvm.internal.Ref

class ProgressUpdateTask(
        private val position: Ref.IntRef,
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
        // position.element is read when run executes, not when the task is built, so changes made
        // after construction are seen.
        activity.updateProgress(index, position.element)
    }
}
