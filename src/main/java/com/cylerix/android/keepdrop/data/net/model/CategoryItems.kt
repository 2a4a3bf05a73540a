/*
 * One page of a game category, the payload returned by gameCenterGameList; nextPage drives further
 * requests.
 */
package com.cylerix.android.keepdrop.data.net.model

import java.io.Serializable

data class CategoryItems(
    var categoryId: Int?,
    var style: Int?,
    var categoryName: String?,
    var page: Int?,
    var nextPage: Int?,
    var gameItems: List<GameItem>?
) : Serializable
