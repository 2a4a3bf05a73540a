/*
 * Forwards web send callbacks for one file transfer to PortalActivity and logs each one.
 * Completion and exceptions are posted to the UI thread, while cancel and progress go straight to
 * the activity on the caller's thread.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.socket.business.FileSendException
import com.cylerix.android.keepdrop.socket.business.WebFileSendListener
import com.cylerix.android.keepdrop.transfer.PortalActivity
import com.blankj.utilcode.util.LogUtils
import kotlin.jvm.internal.Ref

/**
 * The constructor order differs from SendFileListener: the portal model reference comes before the
 * device user.
 */
class SendWebListener(val activity: PortalActivity, val portalModel:Ref.ObjectRef<PortalContentModel>, val deviceUser:DeviceUserModel) :
    WebFileSendListener {
    override fun onCancel(fileId: String) {
        LogUtils.i(activity.TAG, "send_web_onCancel:fileId:"+fileId)
        activity.cancelDate(fileId)
    }

    override fun onException(e: FileSendException) {
        LogUtils.i(activity.TAG, "send_web_onException:")
        activity.runOnUiThread(SendWebExceptionRunnable(this, e))
    }

    override fun onProgress(fileId: String, deviceId: String, progress: Float) {
        // This is the same progress call as the file listener, except that the last flag is true.
        activity.updateDate(fileId,deviceId,progress,true,true)
    }

    override fun onComplete(fileId: String) {
        LogUtils.i(activity.TAG, "send_web_onComplete")
        activity.runOnUiThread(SendWebCompleteRunnable(this,fileId))
    }
}
