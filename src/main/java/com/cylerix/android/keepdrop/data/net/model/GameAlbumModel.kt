/*
 * Groups game items with a category id and page, fixing its hash code from their game ids.
 */
package com.cylerix.android.keepdrop.data.net.model

import android.util.Log

class GameAlbumModel(
    var game_items: List<VedioPageModel.GameItem>?,
    var category_id: String? = null,
    var client_page: Int = 0
) {

    var hashCode: Int = 0

    init {
        if ((game_items?.size ?: 0) > 0) {
            var str = ""
            game_items?.forEach { str += "," + it.game_id }
            // For ids 3 and 7 the value is ",3,7".hashCode().
            hashCode = str.hashCode()
        }
        Log.e("abc", "GameAlbumModel hashCode() = " + hashCode)
    }

    /**
     * Zero means no items, so the identity hash is used.
     */
    override fun hashCode(): Int = if (hashCode != 0) hashCode else super.hashCode()
}
