/*
 * FileGroupModel subtype that forwards each constructor argument to the parent, with fileDuration
 * fixed at 0. It reports the contact content type as its list item type, so contacts get their own
 * layout.
 */
package com.cylerix.android.keepdrop.model

class FileContactModel(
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
    override fun getItemType(): Int = PortalConstant.CONTENT_LIST_ITEM_TYPE_CONTACT
}
