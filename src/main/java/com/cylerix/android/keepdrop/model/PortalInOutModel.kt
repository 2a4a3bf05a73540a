/*
 * Portal list entry with an optional name; it reports item type 1, the same type as
 * PortalHistoryDateModel.
 */
package com.cylerix.android.keepdrop.model

/**
 * 门户不同状态
 */
class PortalInOutModel(
        var name: String? = null,
        var status: Int = 1
) : PortalItemModel() {

    override fun getItemType(): Int {
        return 1
    }
}
