/*
 * Share-space group row; type 0 marks a header, 1 an item and 2 a trailing entry.
 */
package com.cylerix.android.keepdrop.model

/**
 * 门户下拉分享空间分组item
 */
class ShareSpaceModel(name: String? = null, thumb: String? = null, count: Int = 0, type: Int = 0) {

    var name: String? = null//分组名称
    var thumb: String? = null//封面
    var count: Int = 0//文件数量
    var type: Int = 0//type 0是header， 1 item ，2 尾部translate

    /**
     * The constructor parameters are not properties, so init copies each one into its field.
     */
    init {
        this.name = name
        this.thumb = thumb
        this.count = count
        this.type = type
    }
}
