/*
 * FileGroupModel subtype with fileDuration fixed at 0. It adds a selection flag and an optional
 * nested list of FileImageModel, which are declared as constructor properties that default to
 * false and null.
 */
package com.cylerix.android.keepdrop.model

class FileImageModel(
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
    isCancel: Boolean,
    var isSelect: Boolean = false,
    var imageList: MutableList<FileImageModel>? = null
) : FileGroupModel(
    fileId, fileType, ext, fileName, fileSize, thumbFileId, thumbFilePath, filePath, fileFinishCount,
    fileTotalCount, fileStatus, 0, isFirst, progress, isCancel
) {
    /**
     * Returns the image content type so a multi-type adapter picks the image layout.
     */
    override fun getItemType(): Int = PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE
}
