/*
 * On the UI thread, records a received thumbnail path under its thumb file id. It then finds every
 * file in the portal list with that id, sets the file's path, persists it through the file module,
 * and refreshes the row.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.socket.business.SocketThumbnailModel
import com.cylerix.android.keepdrop.util.JsonUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils

class ThumbUpdateRunnable(val listener: ThumbReceiveListener,val model: SocketThumbnailModel):Runnable{
    override fun run() {
        LogUtils.i(listener.activity.TAG,"thumbReceiveListener:" + JsonUtil.toJson(model))
        // The map entry is stored before and separately from the list scan, including when the
        // list is empty. A null id stores nothing.
        model.thumbFileId?.let {
            listener.activity.thumbMap[it]=model.thumbnailPath
        }
        // isEmpty also rejects a null or empty thumbFileId, so the scan never matches files with a
        // null id against a null model id.
        if (listener.activity.portalItemList.isNotEmpty() && !StringUtils.isEmpty(model.thumbFileId) ) {
            for (i in listener.activity.portalItemList.indices) {
                var item=listener.activity.portalItemList[i]
                if (item is PortalContentModel) {
                    if (item.fileList.isNotEmpty()) {
                        for (file in item.fileList) {
                            if (file.thumbFileId==model.thumbFileId){
                                file.thumbFilePath=model.thumbnailPath
                                CoreService.getInstance().getFileModule()
                                    .updateFileThumb(
                                        file.fileId,
                                        file.thumbFilePath,
                                        item.fromDeviceId,
                                        item.toDeviceId
                                    )
                                // A row with several matching files is notified once per match.
                                listener.activity.contentAdapter.notifyItemChanged(i)
                            }
                        }
                    }
                }
            }
        }
    }
}
