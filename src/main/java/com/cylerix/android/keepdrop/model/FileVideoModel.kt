/*
 * A FileGroupModel subclass for video entries: both constructors pass their arguments straight to
 * the superclass in the same order, and only the reported list item type differs.
 */
package com.cylerix.android.keepdrop.model

class FileVideoModel : FileGroupModel {

    constructor() : super()

    constructor(
        fileId: String?,
        fileType: Int,
        ext: String?,
        fileName: String?,
        fileSize: Long,
        thumbFileId: String,
        thumbFilePath: String,
        filePath: String?,
        fileFinishCount: Int,
        fileTotalCount: Int,
        fileStatus: Int,
        fileDuration: Long,
        isFirst: Boolean,
        progress: Float,
        isCancel: Boolean
    ) : super(
        fileId, fileType, ext, fileName, fileSize, thumbFileId, thumbFilePath, filePath,
        fileFinishCount, fileTotalCount, fileStatus, fileDuration, isFirst, progress, isCancel
    )

    /**
     * Fixed at CONTENT_LIST_ITEM_TYPE_VIDEO (3), whatever fileType was passed in.
     */
    override fun getItemType(): Int {
        return PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO
    }

}
