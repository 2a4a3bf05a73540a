/*
 * Pairs the presenter's page request for a category with the view callbacks that receive its games
 * and whether more pages remain, or a failure.
 */
package com.cylerix.android.keepdrop.game

import com.cylerix.android.keepdrop.clean.IBaseView
import com.cylerix.android.keepdrop.data.net.model.GameItem

class GameCenterListContract {
    interface Presenter {
        fun getGameCenterGameList(category_id: Int, isRefresh: Boolean)
    }

    interface View : IBaseView<Presenter> {
        fun getGameCenterGameListSuccess(game_items: List<GameItem>?, isRefresh: Boolean, hasMore: Boolean)
        fun getGameCenterGameListFail(isError: Boolean?, isRefresh: Boolean)
    }
}
