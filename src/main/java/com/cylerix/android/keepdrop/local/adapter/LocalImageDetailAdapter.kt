/*
 * Loads each image into a PhotoView page through GlideUtils. The load happens only when the
 * wrapped model's filePath is non-null, and otherwise nothing is loaded for that row.
 */
package com.cylerix.android.keepdrop.local.adapter

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.LocalImageModel
import com.cylerix.android.keepdrop.util.GlideUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.chrisbanes.photoview.PhotoView

class LocalImageDetailAdapter (data: MutableList<LocalImageModel>): BaseQuickAdapter<LocalImageModel, BaseViewHolder>(R.layout.item_gallery_list, data) {
    override fun convert(helper: BaseViewHolder?, item: LocalImageModel?) {
        item?.let {
            val view = helper!!.getView<PhotoView>(R.id.pvPhotoView)
            if(item.model.filePath != null) {
                GlideUtils.loadImageByPath(mContext, item.filePath, view)
            }
        }
    }
}
