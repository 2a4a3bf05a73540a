/*
 * Shows square image thumbnails for one portal entry, sizing each from the screen width and
 * loading it by file path through GlideUtils. A tap reports the owning entry, the tapped image and
 * the adapter's whole image list through onPictureClick.
 */
package com.cylerix.android.keepdrop.transfer.adapter

import android.widget.ImageView
import android.widget.LinearLayout

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.FileImageModel
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.util.GlideUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syvitia.common.DisplayUtil

class PortalSubImageAdapter(var portalModel: PortalContentModel, data: ArrayList<FileImageModel>, var onPictureClick: (portalModel: PortalContentModel, fileGroupModel: FileImageModel, list: ArrayList<FileImageModel>) -> Unit)
    : BaseQuickAdapter<FileImageModel, BaseViewHolder>(R.layout.item_portal_image_sub_list, data ) {

    override fun convert(helper: BaseViewHolder?, item: FileImageModel?) {
        if (item == null) return
        val ivImage = helper?.getView<ImageView>(R.id.ivPortalImage)

        if (ivImage != null) {
            // The cast requires the thumbnail's parent to be a LinearLayout.
            val lp = ivImage.layoutParams as LinearLayout.LayoutParams

            // Five thumbnails per row after the horizontal margins
            lp.width = (DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(72f)) / 5
            // Example: a 1080 px screen at density 3 gives (1080 − 216) / 5 = 172 px per side,
            // using integer division.
            lp.height = lp.width

            ivImage.layoutParams = lp

            ivImage.setOnClickListener {
                // The full list is passed along so the receiver can locate the tapped image among
                // its siblings.
                onPictureClick(portalModel, item, data as ArrayList<FileImageModel>)
            }
        }

        // Loading is skipped when the item has no filePath.
        item.filePath?.let { filePath ->
            GlideUtils.loadImageByPath(
                mContext,
                filePath,
                ivImage,
                R.color.c10
            )
        }
    }
}
