/*
 * Receives socket thumbnails and, on the UI thread, records each path in the activity's thumbMap
 * by thumb file id. It then scans portalItemList for PortalContentModel entries whose files carry
 * that id. Each match gets the thumb path, which is saved through CoreService's file module, and
 * its row is redrawn.
 */
package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.socket.business.SocketThumbnailModel
import com.cylerix.android.keepdrop.socket.business.SocketThumbnailReceiveListener
import com.cylerix.android.keepdrop.util.JsonUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils

class ThumbReceiveListener(
        private val activity: PortalTestActivity
) : SocketThumbnailReceiveListener {

    override fun onReceiveThubnail(model: SocketThumbnailModel) {
        activity.runOnUiThread {
            LogUtils.i(activity.TAG , "thumbReceiveListener:${JsonUtil.toJson(model)}")
            model.let {
                // A null thumb id skips the map entry, and the list scan below is also skipped for
                // a null or empty id.
                it.thumbFileId?.let { thumbFileId ->
                    activity.thumbMap.put(thumbFileId, it.thumbnailPath)
                }
                // 设置thumb文件路径
                if (activity.portalItemList.isNotEmpty() && !StringUtils.isEmpty(it.thumbFileId)) {
                    activity.portalItemList.forEachIndexed { index, itemModel ->
                        if (itemModel is PortalContentModel) {
                            if (itemModel.fileList.isNotEmpty()) {
                                itemModel.fileList.forEach { fileModel ->
                                    if (fileModel.thumbFileId == it.thumbFileId) {
                                        fileModel.thumbFilePath = it.thumbnailPath
                                        CoreService.getInstance().fileModule.updateFileThumb(fileModel.fileId, fileModel.thumbFilePath, itemModel.fromDeviceId, itemModel.toDeviceId)
                                        // The row is notified once per matching file, so an item
                                        // holding two files with this thumb id is redrawn twice.
                                        activity.contentAdapter.notifyItemChanged(index)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
