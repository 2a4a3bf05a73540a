/*
 * Binds category models to L3_2View rows with a localized title, the item count in parentheses, an
 * icon and a thumbnail. A tap reports only the category's type code, not the row position or the
 * model.
 */
package com.cylerix.android.keepdrop.transfer.adapter

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.ShareSpaceModel
import com.cylerix.android.keepdrop.widget.L3_2View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ShareSpaceListAdapter(data:MutableList<ShareSpaceModel>, var itemClick: (type: Int) -> Unit)
            : BaseQuickAdapter<ShareSpaceModel, BaseViewHolder>(R.layout.item_share_space_list, data) {

    override fun convert(helper: BaseViewHolder?, item: ShareSpaceModel?) {

        if (item != null) {
            if (helper == null){
                throw  KotlinNullPointerException()
            }else {
                helper.getView<L3_2View>(R.id.l3View).let {
                    var cont = ""
                    var thumb = item.thumb
                    // A count of 12 gives "(12)".
                    cont = "(" + item.count + ")"
                    // 1 apps, 2 photos, 3 videos, 4 audio, 5 contacts, 6 files
                    when (item.type) {
                        1 -> it.setData(mContext.getString(R.string.text_apps), cont, R.drawable.list_ic_folder, thumb)
                        2 -> it.setData(mContext.getString(R.string.text_photos), cont, R.drawable.list_ic_photo, thumb)
                        3 -> it.setData(mContext.getString(R.string.text_videos), cont, R.drawable.list_ic_photo, thumb)
                        4 -> it.setData(mContext.getString(R.string.text_audio), cont, R.drawable.list_ic_photo, thumb)
                        5 -> it.setData(mContext.getString(R.string.text_contact), cont, R.drawable.list_ic_contactperson, thumb)
                        6 -> it.setData(mContext.getString(R.string.text_files), cont, R.drawable.list_ic_folder, thumb)
                        else -> {
                        }
                    }

                    // The listener is attached for every type, including unknown ones, and the
                    // caller receives the raw type code.
                    it.setOnClickListener {
                        itemClick.invoke(item.type)
                    }

                }
            }
        }
    }
}
