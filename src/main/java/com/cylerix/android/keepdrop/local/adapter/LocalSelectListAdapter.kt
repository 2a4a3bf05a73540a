package com.cylerix.android.keepdrop.local.adapter

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.LocalFileGroupModel
import com.cylerix.android.keepdrop.widget.L3_1View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Display-only list of file groups; this adapter registers no click handling itself.
 */
class LocalSelectListAdapter(data: MutableList<LocalFileGroupModel>): BaseQuickAdapter<LocalFileGroupModel, BaseViewHolder>(R.layout.item_local_select_list, data) {
    override fun convert(helper: BaseViewHolder?, item: LocalFileGroupModel?) {
        item?.let {
            val l3_1View = helper!!.getView<L3_1View>(R.id.l3View)

            l3_1View.setData(item)
        }
    }
}
