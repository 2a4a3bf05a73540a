/*
 * Receives callbacks for one file send to one device and forwards them to PortalActivity.
 * Completion and exceptions are posted to the UI thread as runnables, while cancel and progress
 * call the activity directly on the calling thread.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.socket.business.FileSendException
import com.cylerix.android.keepdrop.socket.business.FileSendListener
import com.cylerix.android.keepdrop.transfer.PortalActivity
import com.blankj.utilcode.util.LogUtils
import kotlin.jvm.internal.Ref

/**
 * portalModel is a shared reference, so the completion runnable reads whatever content model it
 * holds when it runs.
 */
class SendFileListener(val activity: PortalActivity,val deviceUser:DeviceUserModel,val portalModel: Ref.ObjectRef<PortalContentModel> ) :
    FileSendListener {
    override fun onCancel(fileId: String) {
        activity.cancelDate(fileId)
    }

    override fun onException(e: FileSendException) {
        LogUtils.i(activity.TAG, "onException"+":send")
        activity.runOnUiThread(SendFileExceptionRunnable(this))
    }

    override fun onProgress(fileId: String, deviceId: String, progress: Float) {
        activity.updateDate(fileId,deviceId,progress,true,false)
    }

    override fun onComplete() {
        activity.runOnUiThread(SendFileCompleteRunnable(this))
    }
}
