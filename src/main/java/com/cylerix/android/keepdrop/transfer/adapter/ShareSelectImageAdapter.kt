/*
 * Shows image items as a grid of square thumbnails, each with a selection marker, and passes every
 * tap to a callback along with the adapter's whole data list. Items with no file path are cleared
 * instead of shown.
 */
package com.cylerix.android.keepdrop.transfer.adapter

import android.widget.ImageView
import android.widget.LinearLayout
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.FileImageModel
import com.cylerix.android.keepdrop.util.GlideUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syvitia.common.DisplayUtil

class ShareSelectImageAdapter(data:ArrayList<FileImageModel>, var onPictureSelect:(item:FileImageModel, list:ArrayList<FileImageModel>) ->Unit) : BaseQuickAdapter<FileImageModel, BaseViewHolder>(R.layout.item_share_select_sub_list, data){

    // Square thumbnails, five per row
    val width = (DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(72.0f))/5
    override fun convert(helper: BaseViewHolder?, item: FileImageModel?) {
        // Items without filePath get no thumbnail and no click listener.
        if (item == null || item.filePath == null) {
            // Rows are recycled, so clearing the image and the listener stops a reused row from
            // showing an earlier item's picture or firing its tap.
            helper?.getView<ImageView>(R.id.ivShareImage)?.let {
                it.setImageDrawable(null)
                it.setOnClickListener(null)
            }
            return
        }

        helper?.getView<ImageView>(R.id.ivShareImage)?.let {

            // Example: a 1080 px screen at density 3 loses 216 px for the 72dp margin, which
            // leaves 864 / 5 = 172 px per side.
            val layoutParams = it.layoutParams as LinearLayout.LayoutParams
            layoutParams.width = width
            layoutParams.height = width
            it.layoutParams = layoutParams
            // The callback gets the adapter's current backing list as well as the tapped item, so
            // the caller can change selection across all items.
            it.setOnClickListener { onPictureSelect.invoke(item, data as ArrayList<FileImageModel>) }
            item.thumbFilePath?.let { path ->
                GlideUtils.loadImageByPath(mContext, path, it)
            }
        }

        helper?.getView<ImageView>(R.id.ivSelShareImg)?.let {

            // The marker state comes from the model's isSelect flag, so a caller that toggles the
            // flag must rebind the row to update the marker.
            it.isSelected = item.isSelect
        }


    }
}
