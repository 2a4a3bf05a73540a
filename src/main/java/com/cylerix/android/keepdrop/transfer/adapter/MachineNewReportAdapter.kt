/*
 * Binds each ChangeMachineFileModel to the L3_1_3View of an item_change_machine_new_report_list
 * row. The model and itemInputClick are passed to the view. A tap on the whole view goes to
 * itemClick.
 */
package com.cylerix.android.keepdrop.transfer.adapter

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.ChangeMachineFileModel
import com.cylerix.android.keepdrop.widget.L3_1_3View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 文件列表
 *
 */
class MachineNewReportAdapter(data: MutableList<ChangeMachineFileModel>, var itemInputClick: (model: ChangeMachineFileModel) -> Unit, var itemClick: (model: ChangeMachineFileModel) -> Unit)
    : BaseQuickAdapter<ChangeMachineFileModel, BaseViewHolder>(R.layout.item_change_machine_new_report_list, data) {

    override fun convert(helper: BaseViewHolder?, item: ChangeMachineFileModel?) {
        if (item != null) {
            helper!!.getView<L3_1_3View>(R.id.l3_1_3View).also {
                // itemInputClick is handed to the view as is, so the view decides when it fires.
                it.setData(item, itemInputClick)
                // The listener captures this bind's item, and rebinding a recycled row replaces
                // it.
                it.setOnClickListener {
                    itemClick.invoke(item)
                }
            }
        }
    }
}
