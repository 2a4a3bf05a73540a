/*
 * Shows one group's images as square thumbnails with an optional selection marker, and leaves rows
 * whose filePath is null unbound. Taps on the thumbnail go to onPictureClick. Taps on the marker
 * go to onSelectClick only while isSelectShow is true. The marker's selected state mirrors
 * item.isSelect, so the caller changes it by updating the model and rebinding.
 */
package com.cylerix.android.keepdrop.local.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.LocalImageModel
import com.cylerix.android.keepdrop.util.GlideUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syvitia.common.DisplayUtil

class LocalSubImageAdapter(data: ArrayList<LocalImageModel>, var onPictureClick: (LocalImageModel)-> Unit, var onSelectClick: (LocalImageModel)-> Unit, var isSelectShow: Boolean = false): BaseQuickAdapter<LocalImageModel, BaseViewHolder>(R.layout.item_local_image_sub_list, data) {
    override fun convert(helper: BaseViewHolder?, item: LocalImageModel?) {
        item?.let {
            val url = it.filePath
            if(url != null) {
                val ivThumb = helper?.getView<ImageView>(R.id.ivLocalImage)
                val ivSelImg = helper?.getView<ImageView>(R.id.ivSelImg)

                if(ivThumb != null) {
                    // four thumbnails per row
                    val params = ivThumb.layoutParams as RelativeLayout.LayoutParams
                    // The 72dp is taken off the screen width before dividing by four. For example,
                    // on a 1080px screen where 72dp is 216px, each side is (1080 - 216) / 4 =
                    // 216px. Integer division drops any remainder.
                    params.width = (DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(72f)) / 4
                    params.height = params.width
                    ivThumb.layoutParams = params

                    ivThumb.setOnClickListener {
                        onPictureClick.invoke(item)
                    }
                }

                if(ivSelImg != null) {
                    if(isSelectShow) {
                        ivSelImg.visibility = View.VISIBLE
                        ivSelImg.isSelected = item.isSelect

                        ivSelImg.setOnClickListener {
                            onSelectClick.invoke(item)
                        }
                    } else {
                        // GONE rather than INVISIBLE, so the hidden marker takes no space in the
                        // layout.
                        ivSelImg.visibility = View.GONE
                    }
                }





                GlideUtils.loadImageByPath(mContext, url, ivThumb)


            }

        }

    }
}
