/*
 * Data class for one readiness row: its kind, icon resource, title texts, prompt flag, button
 * state and text, and visibility, which defaults to shown.
 */
package com.cylerix.android.keepdrop.model

data class ReadyItem(
        var itemType: Int,
        var resources: Int,
        var title: String,
        var subTitle: String,
        var isShowPromp: Boolean,
        var btnStatus: Int,
        var btnText: String,
        var isReceiveOpen: Boolean,
        var isShow: Boolean = true
) {
    /**
     * The TYPE_ constants number seven kinds from 1 to 7, and the BTN_STATUS_ constants number
     * three button states from 1 to 3.
     */
    companion object {
        const val TYPE_WIFI = 1
        const val TYPE_BLUETOOTH = 2
        const val TYPE_VPN = 3
        const val TYPE_HOT = 4
        const val TYPE_WRITE = 5
        const val TYPE_LOCAL = 6
        const val TYPE_GPS = 7

        const val BTN_STATUS_NONE = 1
        const val BTN_STATUS_OPEN = 2
        const val BTN_STATUS_CLOSE = 3
    }
}
