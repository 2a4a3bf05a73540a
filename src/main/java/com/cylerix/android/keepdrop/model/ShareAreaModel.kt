/*
 * Plain holder for a group's name, file count and thumbnail path; only fileCount must be given.
 */
package com.cylerix.android.keepdrop.model

class ShareAreaModel(
        var name: String? = null,//分组名称
        var fileCount: Int,//分组文件数量
        var thumb: String? = null//路径
)
