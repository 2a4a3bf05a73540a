/*
 * Wraps a FileGroupModel with a creation time, a file time and a selection flag, seeding the
 * superclass with the wrapped model's values at construction.
 */
package com.cylerix.android.keepdrop.model

class LocalImageModel(
    var model: FileGroupModel, var createTime: Long = 0, var isSelect: Boolean = false,
    var fileTime: Long = 0
) : FileGroupModel(
    model.fileId, model.fileType, model.ext, model.fileName, model.fileSize, model.thumbFileId,
    model.thumbFilePath, model.filePath, model.fileFinishCount, model.fileTotalCount,
    model.fileStatus, model.fileDuration, model.isFirst, model.progress, model.isCancel
) {

    /**
     * Row type follows fileType rather than a fixed constant.
     */
    override fun getItemType(): Int {
        return fileType
    }
}
