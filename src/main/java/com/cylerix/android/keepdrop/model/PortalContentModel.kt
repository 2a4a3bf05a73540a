/*
 * Describes one transfer-history entry: who sent files to whom, how many and how large, when, and
 * the FileGroupModel list involved, plus optional recommendation data. The full constructor fills
 * every field except isFinish and the two recommendation models.
 */
package com.cylerix.android.keepdrop.model

import com.cylerix.android.keepdrop.data.net.model.PortalRecommendModel
import com.cylerix.android.keepdrop.data.net.model.SilentPackageModel
import java.io.Serializable

class PortalContentModel : PortalItemModel, Serializable {
    var recommendModel: PortalRecommendModel? = null
    var silentPackageModel: SilentPackageModel? = null

    /**
     * Starts as an empty list, never null; the full constructor replaces it with the caller's list
     * object itself, so later changes by either side are shared.
     */
    var fileList = ArrayList<FileGroupModel>()
    var isSend = true
    var isFinish = false

    var fileGroupId = 0L
    var fromName: String? = null
    var fromDeviceId: String? = null
    var toName: String? = null
    var toDeviceId: String? = null
    /**
     * fileCount and fileSize are stored as given, not derived from fileList, so they agree only if
     * the caller keeps them in step.
     */
    var fileCount = 0
    var fileSize = 0L
    var createTime = 0L
    var fromDeviceThumb: String? = null
    var toDeviceThumb: String? = null

    constructor() : super()

    constructor(
            fileGroupId: Long,
            fromName: String?,
            fromDeviceId: String?,
            toName: String?,
            toDeviceId: String?,
            fileCount: Int,
            fileSize: Long,
            isSend: Boolean,
            createTime: Long,
            fromDeviceThumb: String?,
            toDeviceThumb: String?,
            fileList: ArrayList<FileGroupModel>
    ) : this() {
        this.fileGroupId = fileGroupId
        this.fromName = fromName
        this.fromDeviceId = fromDeviceId
        this.toName = toName
        this.toDeviceId = toDeviceId
        this.fileCount = fileCount
        this.fileSize = fileSize
        this.fileList = fileList
        this.isSend = isSend
        this.createTime = createTime
        this.fromDeviceThumb = fromDeviceThumb
        this.toDeviceThumb = toDeviceThumb
    }

    /**
     * Leaves out recommendModel and silentPackageModel; fileList is printed through each element's
     * toString.
     */
    override fun toString(): String {
        return "PortalContentModel(fileGroupId=$fileGroupId, fromName=$fromName, toName=$toName, toDeviceId=$toDeviceId, fromDeviceId=$fromDeviceId, fileCount=$fileCount, fileSize=$fileSize, fileList=$fileList, isSend=$isSend, isFinish=$isFinish, createTime=$createTime, fromDeviceThumb=$fromDeviceThumb, toDeviceThumb=$toDeviceThumb)"
    }

    override fun getItemType(): Int {
        return PortalConstant.HISTORY_LIST_ITEM_TYPE_CONTENT
    }

}
