/*
 * FileGroupModel subtype that passes every argument, including fileDuration, unchanged to the
 * parent constructor. Unlike the app, contact and file variants, it keeps a duration supplied by
 * the caller.
 */
package com.cylerix.android.keepdrop.model

class FileAudioModel(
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
) : FileGroupModel(
    fileId, fileType, ext, fileName, fileSize, thumbFileId, thumbFilePath, filePath, fileFinishCount,
    fileTotalCount, fileStatus, fileDuration, isFirst, progress, isCancel
) {
    /**
     * Returns the audio content type, which a multi-type adapter uses to choose the layout.
     */
    override fun getItemType(): Int = PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO
}
