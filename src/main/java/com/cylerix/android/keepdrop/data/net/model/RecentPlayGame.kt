/*
 * Wraps an ArrayList of GameItem entries so the list serializes as one object.
 */
package com.cylerix.android.keepdrop.data.net.model

class RecentPlayGame(var gameItems: ArrayList<GameItem>) : java.io.Serializable {


    private val serialVersionUID = 1L
}
