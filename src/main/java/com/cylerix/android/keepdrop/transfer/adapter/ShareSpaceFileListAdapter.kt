/*
 * Binds file models to L3_1View rows and passes on the isSelectShow flag, which each row receives
 * in setData. Taps report the item together with its row position.
 */
package com.cylerix.android.keepdrop.transfer.adapter

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.ShareSpaceFileModel
import com.cylerix.android.keepdrop.widget.L3_1View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ShareSpaceFileListAdapter(data:MutableList<ShareSpaceFileModel>,  var isSelectShow:Boolean, var itemClick: (list: ShareSpaceFileModel, position:Int) -> Unit )
    : BaseQuickAdapter<ShareSpaceFileModel, BaseViewHolder>(R.layout.item_share_space_file_list, data){

    override fun convert(helper: BaseViewHolder?, item: ShareSpaceFileModel?) {

        if (item != null) {
            if (helper == null){
                 // A non-null item with no holder cannot be bound, so it throws instead of being
                 // skipped silently.
                 throw  KotlinNullPointerException()
            }else{
                helper.getView<L3_1View>(R.id.l3View).let {
                    it.setData(item, isSelectShow)
                    it.setOnClickListener {
                        // The position is read when the tap happens, not when the row is bound, so
                        // it stays current after rows are added or removed.
                        itemClick.invoke(item, helper.layoutPosition)
                    }
                }
            }

        }

    }


}
