/*
 * Portal list entry that holds a date value and reports item type 1.
 */
package com.cylerix.android.keepdrop.model

class PortalHistoryDateModel(var date: Long = 0L, var status: Int = 1) : PortalItemModel() {

    override fun getItemType(): Int {
        return 1
    }
}
