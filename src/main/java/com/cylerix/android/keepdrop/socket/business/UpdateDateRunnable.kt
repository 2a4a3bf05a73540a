/*
 * Carries the state of one image progress update to the UI thread, where it asks PortalActivity to
 * refresh a single image view.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.FileImageModel
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.model.PortalItemModel
import com.cylerix.android.keepdrop.transfer.PortalActivity
import kotlin.jvm.internal.Ref

class UpdateDateRunnable(
        val index: Int,
        private val imageModel: FileImageModel,
        val fileGroup: FileGroupModel,
        val imageList: Ref.ObjectRef<List<FileImageModel>?>,
        val activity: PortalActivity,
        val progress: Float,
        val isWeb: Boolean,
        val isSend: Boolean,
        val portalModel: PortalItemModel,
        val i: Int,
        val fileId: String,
        val toUuid: String,
        val contentModel: Ref.ObjectRef<PortalContentModel>
):Runnable {
    override fun run() {
        // imageList.element is read when the runnable runs, so the activity gets the list held at
        // that moment, which may be null.
        activity.refreshImageView(i, index, imageModel, imageList.element)
    }
}
