/*
 * Binds file groups to rows built on an L3_1View with a "more" icon. The more callback reaches the
 * view through setData together with the group, and a tap anywhere on the row view hands the group
 * to onItemClick.
 */
package com.cylerix.android.keepdrop.local.adapter

import android.widget.ImageView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.LocalFileGroupModel
import com.cylerix.android.keepdrop.widget.L3_1View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class LocalCommonListAdapter(data: MutableList<LocalFileGroupModel>, var onMoreClick: (LocalFileGroupModel, ImageView)-> Unit,var onItemClick: (LocalFileGroupModel)-> Unit): BaseQuickAdapter<LocalFileGroupModel, BaseViewHolder>(R.layout.item_local_common_list, data){
    override fun convert(helper: BaseViewHolder?, item: LocalFileGroupModel?) {
        item?.let {
            val view = helper!!.getView<L3_1View>(R.id.l3View)
            view.setRightIcon(R.drawable.list_ic_more)

            view.setData(it, onMoreClick)

            // Set on every bind, so it replaces the listener left from the row's previous item.
            view.setOnClickListener {
                onItemClick.invoke(item)
            }

        }
    }
}
