/*
 * Portal list entry that carries a name and reports item type 4, matching its default status.
 */
package com.cylerix.android.keepdrop.model

class PortalHistoryHelpModel(
        var name: String,
        //代表提示帮助
        var status: Int = 4
) : PortalItemModel() {

    override fun getItemType(): Int {
        return 4
    }
}
