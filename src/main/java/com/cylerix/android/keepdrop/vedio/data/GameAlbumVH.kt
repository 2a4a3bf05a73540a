/*
 * Wraps a GameAlbumView as a list row and gives it a minimum height of 275 dp converted to pixels.
 */
package com.cylerix.android.keepdrop.vedio.data

import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.widget.GameAlbumView
import com.syvitia.common.DisplayUtil

class GameAlbumVH(var gameAlbumView: GameAlbumView) : RecyclerView.ViewHolder(gameAlbumView) {
    init {
        gameAlbumView.minimumHeight = DisplayUtil.dp2px(275f)
    }
}
