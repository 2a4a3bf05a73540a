/*
 * Wraps a FileGroupModel with edit and selection flags, passing the wrapped model's current values
 * to the superclass so the wrapper itself acts as a FileGroupModel.
 */
package com.cylerix.android.keepdrop.model

import java.io.Serializable

class LocalFileGroupModel(
    var model: FileGroupModel,
    var isEidt: Boolean = false,
    var isSelect: Boolean = false
) : FileGroupModel(
    model.fileId, model.fileType, model.ext, model.fileName, model.fileSize, model.thumbFileId,
    model.thumbFilePath, model.filePath, model.fileFinishCount, model.fileTotalCount,
    model.fileStatus, model.fileDuration, model.isFirst, model.progress, model.isCancel
), Serializable {

    /**
     * Row type follows the file's own fileType, not a fixed constant.
     */
    override fun getItemType(): Int {
        return fileType
    }
}
