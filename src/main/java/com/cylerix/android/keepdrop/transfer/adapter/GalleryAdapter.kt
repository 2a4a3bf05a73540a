/*
 * Fills the PhotoView of each item_gallery_list row with the image found at the FileImageModel's
 * file path, loaded through GlideUtils.
 */
package com.cylerix.android.keepdrop.transfer.adapter

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.FileImageModel
import com.cylerix.android.keepdrop.util.GlideUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.chrisbanes.photoview.PhotoView

/**
 * 图片列表
 *
 */
class GalleryAdapter(data: MutableList<FileImageModel>)
    : BaseQuickAdapter<FileImageModel, BaseViewHolder>(R.layout.item_gallery_list, data) {

    override fun convert(helper: BaseViewHolder?, item: FileImageModel?) {
        if (item != null) {
            helper!!.getView<PhotoView>(R.id.pvPhotoView).also {
                // Items without a file path skip loading entirely, so a recycled PhotoView keeps
                // showing the previous item's image.
                if (item.filePath != null) {
                    GlideUtils.loadImageByPathOriginal(mContext, item.filePath, it)
                }
            }
        }
    }
}
