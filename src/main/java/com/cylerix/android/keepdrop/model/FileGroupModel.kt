/*
 * Base list entry for a transferable file: one mutable Serializable record of id, type, name,
 * size, paths, thumbnail, finished and total counts for its group, duration, transfer status and
 * progress. Subclasses call the fifteen-argument constructor and override getItemType, so a
 * MultiItemEntity adapter picks a layout for each kind. The no-argument constructor keeps every
 * default.
 */
package com.cylerix.android.keepdrop.model

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

open class FileGroupModel : MultiItemEntity, Serializable {
    var fileGroupId = 0L
    var thumbFileId = ""
    var thumbFilePath = ""
    var fileId: String? = null
    var fileType = 0
    var ext: String? = null
    var fileName: String? = null // 显示名字
    var fileSize = 0L
    var filePath: String? = null
    var fileFinishCount = 0
    var fileTotalCount = 0
    var fileDuration: Long = 0 //视频和音频，存放时长
    var fileStatus = 0 //传送状态，是否已经传送过 0 为没传送 1正在传送 2传送完成
    var progress = 0f

    var isFirst = false // 是否为一组中的首个
    var isCancel = false // 是否是取消中

    constructor()

    /**
     * Assigns each argument to the property of the same name. fileGroupId is not a parameter, so
     * it stays 0 until set directly.
     */
    constructor(
        fileId: String?, fileType: Int, ext: String?, fileName: String?, fileSize: Long,
        thumbFileId: String, thumbFilePath: String, filePath: String?,
        fileFinishCount: Int, fileTotalCount: Int, fileStatus: Int, fileDuration: Long,
        isFirst: Boolean, progress: Float, isCancel: Boolean
    ) {
        this.fileId = fileId
        this.fileType = fileType
        this.ext = ext
        this.fileName = fileName
        this.fileSize = fileSize
        this.filePath = filePath
        this.thumbFileId = thumbFileId // 获取缩略图
        this.thumbFilePath = thumbFilePath // 获取缩略图
        this.fileFinishCount = fileFinishCount // 该组文件发送文件数
        this.fileTotalCount = fileTotalCount // 该组文件发送文件总数
        this.fileDuration = fileDuration // 视频和音频存放时长
        this.fileStatus = fileStatus // 是否传送

        this.isFirst = isFirst // 是否为第一个块
        this.progress = progress // 传送progress
        this.isCancel = isCancel // 是否取消接受
    }

    /**
     * Default layout type, which each subclass overrides.
     */
    override fun getItemType(): Int = PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE

    /**
     * Lists every field except fileGroupId, and quotes only the two thumbnail strings.
     */
    override fun toString(): String {
        return "FileGroupModel(fileId=$fileId, fileType=$fileType, ext=$ext, fileName=$fileName, fileSize=$fileSize, filePath=$filePath, fileFinishCount=$fileFinishCount, fileTotalCount=$fileTotalCount, fileStatus=$fileStatus, fileDuration=$fileDuration, progress=$progress, isFirst=$isFirst, isCancel=$isCancel, thumbFileId='$thumbFileId', thumbFilePath='$thumbFilePath')"
    }


}
