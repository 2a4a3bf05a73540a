/*
 * Opens TransGameCenterListActivity carrying the given games under the game_list extra.
 */
package com.cylerix.android.keepdrop.game

import android.app.Activity
import android.content.Intent

import com.cylerix.android.keepdrop.data.net.model.GameItem

object GoGamePageUtil {

    val TAG = GoGamePageUtil::class.java.name

    fun goGamePage(activity: Activity, games: List<GameItem>) {
        var intent = Intent(activity, TransGameCenterListActivity::class.java)
        // The cast requires the list to be an ArrayList at runtime.
        intent.putExtra("game_list", games as ArrayList)
        activity.startActivity(intent)
    }

}
