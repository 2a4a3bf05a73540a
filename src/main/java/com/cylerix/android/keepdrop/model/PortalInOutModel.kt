package com.cylerix.android.keepdrop.model

/**
 * 门户不同状态
 */
class PortalInOutModel(
        var name: String? = null,
        var status: Int = 1
) : PortalItemModel() {

    /**
     * Type 1 regardless of status, shared with PortalHistoryDateModel.
     */
    override val itemType: Int
        get() {
            return 1
        }
}
