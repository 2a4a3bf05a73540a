/*
 * Binds each ChangeMachineFileModel to the L3_1_1View of an item_change_machine_select_list row.
 * The model and itemDetailClick go to the view. A tap on the whole view reports the model through
 * itemSelectClick.
 */
package com.cylerix.android.keepdrop.transfer.adapter

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.ChangeMachineFileModel
import com.cylerix.android.keepdrop.widget.L3_1_1View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 文件列表
 *
 */
class MachineOldSelectAdapter(data: MutableList<ChangeMachineFileModel>, var itemSelectClick: (model: ChangeMachineFileModel) -> Unit, var itemDetailClick: (model: ChangeMachineFileModel) -> Unit)
    : BaseQuickAdapter<ChangeMachineFileModel, BaseViewHolder>(R.layout.item_change_machine_select_list, data) {

    override fun convert(helper: BaseViewHolder?, item: ChangeMachineFileModel?) {
        if (item != null) {
            helper!!.getView<L3_1_1View>(R.id.l3_1_1View).also {
                // itemDetailClick is handed to the view, which decides when it fires; the adapter
                // wires only the row-level tap below.
                it.setData(item, itemDetailClick)
                // The listener captures this bind's item and is replaced whenever the row is
                // rebound.
                it.setOnClickListener {
                    itemSelectClick.invoke(item)
                }
            }
        }
    }
}
