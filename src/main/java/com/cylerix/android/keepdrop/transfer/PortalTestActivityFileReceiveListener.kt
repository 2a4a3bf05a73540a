/*
 * Reacts to file-receive events on behalf of PortalTestActivity. Cancels are resolved against the
 * activity's portalItemList. Each matching file is marked cancelled in memory and through
 * CoreService, and the portal is saved with PortalTransUtil. A UI refresh is then posted for the
 * portal's list index. Completion, exception and description events are posted to the UI thread as
 * separate Runnables. Progress updates are not posted this way: they call activity.updateDate
 * directly.
 */
package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.model.FileImageModel
import com.cylerix.android.keepdrop.model.PortalConstant
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.socket.business.FileReceiveListener
import com.cylerix.android.keepdrop.socket.business.FileSendException
import com.cylerix.android.keepdrop.socket.model.ReceiveFileModel
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.blankj.utilcode.util.LogUtils

internal class PortalTestActivityFileReceiveListener(val activity: PortalTestActivity) : FileReceiveListener {
	override fun onCancel(fileId: String) {
		LogUtils.i(activity.TAG, "receive,onCancel:" + fileId)
		if (activity.portalItemList.isNotEmpty()) {
			// Every portal is scanned and the loops never stop early, so every file matching the
			// id posts its own UI refresh.
			for (i in activity.portalItemList.indices) {
				val portal = activity.portalItemList[i]
				if (portal is PortalContentModel && portal.fileList != null && portal.fileList!!.isNotEmpty()) {
					for (file in portal.fileList!!) {
						// Image groups are cancelled as a whole
						if (file.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE && (file.fileId == fileId || (file as FileImageModel).imageList?.any { it.fileId == fileId } == true)) {
							val image = file as FileImageModel
							val imageList = image.imageList
							if (imageList != null && imageList.isNotEmpty()) {
								// Each image in the group gets the cancel status and is persisted
								// with the portal's from and to device ids.
								imageList.forEachIndexed { index, file ->
									file.fileStatus = PortalConstant.FILE_STATUS_CANCLE
									CoreService.getInstance().fileModule.updateFileStatus(file.fileId, file.fileStatus, file.filePath, portal.fromDeviceId, portal.toDeviceId)
								}
								image.imageList = imageList
								file.isCancel = true
							}
							PortalTransUtil.updatePortalModel(portal)
							// The Runnable receives the portal, its index i in portalItemList and
							// the cancelled id, so the UI can update that row.
							activity.runOnUiThread(PortalTestActivityFileReceiveListenerOnCancel(this, portal, i, fileId))
						} else if (file.fileId == fileId) {
							file.fileStatus = PortalConstant.FILE_STATUS_CANCLE
							file.isCancel = true
							PortalTransUtil.updatePortalModel(portal)
							CoreService.getInstance().fileModule.updateFileStatus(file.fileId, file.fileStatus, file.filePath, portal.fromDeviceId, portal.toDeviceId)
							activity.runOnUiThread(PortalTestActivityFileReceiveListenerOnCancel(this, portal, i, fileId))
						}
					}
				}
			}
		}
	}
	
	override fun onComplete(deviceId: String) {
		LogUtils.i(activity.TAG, "receive,onComplete:" + deviceId + activity.selfDevice?.uuid)
		activity.runOnUiThread(PortalTestActivityFileReceiveListenerOnComplete(this, deviceId))
	}
	
	override fun onException(e: FileSendException) {
		LogUtils.i(activity.TAG, "onException:fileReceive")
		activity.runOnUiThread(PortalTestActivityFileReceiveListenerOnException(this, e))
	}
	
	override fun onFileDescription(receiveModel: ReceiveFileModel) {
		activity.runOnUiThread(PortalTestActivityFileReceiveListenerOnFileDescription(this, receiveModel))
	}
	
	override fun onProgress(fileId: String, progress: Float) {
		// Called on the listener's own thread; the file id and progress are passed along with an
		// empty string and false.
		activity.updateDate(fileId, "", progress, false)
	}
}
