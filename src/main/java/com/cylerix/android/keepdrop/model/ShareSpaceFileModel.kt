/*
 * Wraps a FileGroupModel as a selectable share-space file, passing its fields to the superclass
 * and keeping the source object.
 */
package com.cylerix.android.keepdrop.model

class ShareSpaceFileModel(
        model: FileGroupModel,
        var isSelect: Boolean = false,
        var imageList: List<FileImageModel>? = null
) : FileGroupModel(model.fileId, model.fileType, model.ext, model.fileName, model.fileSize, model.thumbFileId, model.thumbFilePath, model.filePath, model.fileFinishCount, model.fileTotalCount, model.fileStatus, model.fileDuration, model.isFirst, model.progress, model.isCancel) {

    /**
     * Holds the source object; the values given to the superclass were read from it once, at
     * construction.
     */
    var model: FileGroupModel = model

    /**
     * The item type is the file's own fileType, so each file type gets its own type.
     */
    override fun getItemType(): Int {
        return fileType
    }
}
