package com.cylerix.android.keepdrop.data.net.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cylerix.android.keepdrop.account.favorite.adapter.ImageMultiItemAdapter
import java.io.Serializable

/**
 * Reply of favorite/list: one page of the user's favourite images.
 */
class FavoriteModel {
    var list: ArrayList<Image> = arrayListOf()

    /**
     * One image. createTime is in ms. parentId (the id of its date header) and isSelect are set by
     * the screens that list it; the image is handed between screens in an Intent.
     */
    class Image : MultiItemEntity, Serializable {
        var id: String = ""
        var type: Int = 0
        var createTime: Long = 0
        var urls: ImageUrl = ImageUrl()
        var name: String? = null
        var channelId: Long = 0
        var count: Int = 0
        var isLiked: Boolean = false
        var parentId: String? = null
        var isSelect: Boolean = false

        override fun getItemType(): Int = ImageMultiItemAdapter.ITEM_IMAGE_TYPE

        override fun toString(): String {
            return "Image(id='$id', type=$type, createTime=$createTime, urls=$urls, name=$name, channelId=$channelId, " +
                    "count=$count, isLiked=$isLiked, parentId=$parentId, isSelect=$isSelect)"
        }
    }

    /** The same image in several sizes, largest first. */
    class ImageUrl : Serializable {
        @JvmField var raw: String? = null
        var full: String? = null
        var regular: String? = null
        var small: String? = null
        var thumb: String? = null

        override fun toString(): String {
            return "ImageUrl(raw=$raw, full=$full, regular=$regular, small=$small, thumb=$thumb)"
        }
    }
}
