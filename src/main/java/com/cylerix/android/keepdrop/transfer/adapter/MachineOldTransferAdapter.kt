/*
 * Binds each ChangeMachineFileModel to the L3_1_2View of an item_change_machine_transfer_list row.
 * It hands the view the model and itemCancelClick and registers no click handling of its own.
 */
package com.cylerix.android.keepdrop.transfer.adapter

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.ChangeMachineFileModel
import com.cylerix.android.keepdrop.widget.L3_1_2View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 文件列表
 *
 */
class MachineOldTransferAdapter(data: MutableList<ChangeMachineFileModel>, var itemCancelClick: (model: ChangeMachineFileModel) -> Unit)
    : BaseQuickAdapter<ChangeMachineFileModel, BaseViewHolder>(R.layout.item_change_machine_transfer_list, data) {

    override fun convert(helper: BaseViewHolder?, item: ChangeMachineFileModel?) {
        if (item != null) {
            helper!!.getView<L3_1_2View>(R.id.l3View).also {
                // When itemCancelClick fires is left entirely to the view's setData.
                it.setData(item, itemCancelClick)
            }
        }
    }
}
