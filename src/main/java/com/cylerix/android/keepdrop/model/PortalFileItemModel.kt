package com.cylerix.android.keepdrop.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 文件item基类
 */
abstract class PortalFileItemModel(
    var fileType: Int = 0,
    var fileName: String? = null,
    var fileStatus: Int = 0,
    var fileSize: Long = 0,
    var fileCount: Int = 0
) : MultiItemEntity
