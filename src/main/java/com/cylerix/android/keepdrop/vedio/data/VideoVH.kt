/*
 * Wraps a Post_1_View video row and passes play, pause, favourite refresh and statistics calls on
 * to it. bindData reports a VideoPlayEvent before giving the item and listeners to the view. data
 * reads back the item the view now holds, which the adapter compares against to detect holder
 * reuse.
 */
package com.cylerix.android.keepdrop.vedio.data

import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel.VedioItem
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.statistics.event.VideoPlayEvent
import com.cylerix.android.keepdrop.widget.Post_1_View

open class VideoVH(private var post1View: Post_1_View, lifecycle: Lifecycle?) : RecyclerView.ViewHolder(post1View) {

    val data: VedioItem?
    get() = post1View?.videoItem

    fun notifyFavUI() {
        post1View.refreshFavUI()
    }
    fun pause(){
        post1View.pause()
    }

    fun uploadBigData(){
        post1View.uploadBigData()
    }

    fun bindData(item: VedioItem?, lifecycle: Lifecycle?, fragmentManager: FragmentManager?,clickJumpOrPlay:Boolean, allEventListener: Post_1_View.AllEventListener?){
        val event = VideoPlayEvent(item?.video_id, item?.channel_id, item?.category_id,0,0,1  )
        UpEventUtil.onEvent(event)
        post1View.setData(item, lifecycle, fragmentManager, clickJumpOrPlay,allEventListener)
    }
    fun performClickBtnPlay(){
        // Simulates a tap on the view's btnPlay button, so the view's own play-click handling
        // runs.
        post1View.findViewById<ImageView>(R.id.btnPlay).performClick()
    }

}
