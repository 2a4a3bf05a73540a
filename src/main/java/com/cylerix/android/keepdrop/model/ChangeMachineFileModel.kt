package com.cylerix.android.keepdrop.model

import java.io.Serializable

// 换机中 文件 状态
class ChangeMachineFileModel(
    var fileType: Int = 0,
    var selectCount: Int = 0,
    var totalCount: Int = 0,
    var totalList: ArrayList<FileGroupModel> = arrayListOf(),
    var fileStatus: Int = 0, // 0:未开始传送 1:传输中 2:传输完成 3:文件被占用，请先通过系统权限开启权限
    var fileSize: Long = 0L,
    var progress: Float = 0f,
    var selectList: ArrayList<FileGroupModel> = arrayListOf(),
    var isSelect: Boolean = false
) : Serializable
