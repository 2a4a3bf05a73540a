/*
 * FileGroupModel subtype with fileDuration fixed at 0; every other argument goes straight to the
 * parent constructor.
 */
package com.cylerix.android.keepdrop.model

class FileOtherModel(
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
    /**
     * Returns the literal 7 rather than a PortalConstant value.
     */
    override fun getItemType(): Int = 7
}
