/*
 * Portal list entry that carries a name and reports item type 3, matching its default status.
 */
package com.cylerix.android.keepdrop.model

class PortalHistoryWelcomeModel(
        var name: String,
        //代表提示空页面欢迎，
        var status: Int = 3
) : PortalItemModel() {

    override fun getItemType(): Int {
        return 3
    }
}
