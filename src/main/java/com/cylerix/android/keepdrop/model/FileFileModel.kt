/*
 * FileGroupModel subtype that forwards each argument to the parent, with fileDuration fixed at 0.
 * It returns the same file item type as the base class, so it shows with the default file layout.
 */
package com.cylerix.android.keepdrop.model

class FileFileModel(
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
    isFirst: Boolean,
    progress: Float,
    isCancel: Boolean
) : FileGroupModel(
    fileId, fileType, ext, fileName, fileSize, thumbFileId, thumbFilePath, filePath, fileFinishCount,
    fileTotalCount, fileStatus, 0, isFirst, progress, isCancel
) {
    override fun getItemType(): Int = PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE
}
