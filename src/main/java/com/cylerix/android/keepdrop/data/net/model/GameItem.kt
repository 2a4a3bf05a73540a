/*
 * Describes one game entry; every field is nullable, so code reading it must handle missing
 * values.
 */
package com.cylerix.android.keepdrop.data.net.model

data class GameItem(
    var gameId: Int?,
    var iconUrl: String?,
    var coverUrl: String?,
    var url: String?,
    var urlType: Int?,
    var name: String?,
    var desc: String?
) : java.io.Serializable
