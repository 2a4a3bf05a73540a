/*
 * Lists videos in a RecyclerView, taken either from the stored favourites or from the stored
 * recently played list. type chooses the source; it is set through the constructor and restored
 * from saved state. The adapter is built through the onCreateAdapter hook of
 * AbstractVideoFragment, and fav and unfav taps are forwarded to requestFav and requestUnFav. An
 * empty favourites list shows a placeholder instead, whose button posts a sticky UpdateMain event
 * and closes the activity.
 */
package com.cylerix.android.keepdrop.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.data.net.model.RecentPlayVedio
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.recommend.entity.UpdateMain
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.vedio.data.BaseVedioAdapter
import com.cylerix.android.keepdrop.vedio.fragment.AbstractVideoFragment
import com.cylerix.android.keepdrop.vedio.util.VideoFavSP

import java.util.ArrayList
import java.util.Collections

import org.greenrobot.eventbus.EventBus

class MyVedioLikeListFragment : AbstractVideoFragment<MyVedioLikeListFragment.LikeVedioAdapter> {
    var type = ""
    var vedioNoLikeLl: LinearLayout? = null
    var vedioLikeGo: Button? = null
    var TAG = "MyVedioLikeListFragment"

    /**
     * type is kept across recreation through the saved instance state; an instance built with no
     * arguments and no saved state shows the recently played list.
     */
    constructor()
    /**
     * MyLikeFragment passes MY_LIKE_TYPE. Any other string, RECENT_SEE_TYPE included, selects the
     * recently played list.
     */
    constructor(type: String) {
        this.type = type
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Restored before the list is built so a recreated fragment uses the same source. With no
        // saved value, type keeps the constructor value or "".
        savedInstanceState?.getString(KEY_TYPE)?.let { type = it }
        val rootView = inflater!!.inflate(R.layout.fragement_like_vedio_list, null)
        rv = rootView?.findViewById<View>(R.id.recycler_view) as RecyclerView
        vedioNoLikeLl = rootView?.findViewById<View>(R.id.vedioNoLikeLl) as LinearLayout
        vedioLikeGo = rootView?.findViewById<View>(R.id.vedioLikeGo) as Button
        rv?.layoutManager = LinearLayoutManager(container?.context)
        // This result is only logged; the favourites branch below fetches the list again.
        val list = VideoFavSP.getFavList()
        LogUtil.i(TAG, "list is:" + list.size)
        val dtList: MutableList<Any> = mutableListOf()
        dtList.clear()
        if (MY_LIKE_TYPE == type) {
            val vedioItems: ArrayList<VedioPageModel.VedioItem> = VideoFavSP.getFavList()
            dtList.addAll(vedioItems)
            // Only the favourites source can show the empty placeholder; the recent list is shown
            // even when it has no items.
            if (dtList.size == 0) {
                vedioNoLikeLl?.visibility = View.VISIBLE
                rv?.visibility = View.GONE
                vedioLikeGo?.setOnClickListener {
                    // Posted sticky, so a subscriber that registers after this post still receives
                    // it; then the hosting activity is finished.
                    EventBus.getDefault().postSticky(UpdateMain())
                    activity?.finish()
                }
            } else {
                rv?.visibility = View.VISIBLE
            }
        } else {
            dtList.addAll(getRecentSeeVedio())
            rv?.visibility = View.VISIBLE
        }
        // Uses this fragment's fragmentManager, and the rv and adapter fields come from
        // AbstractVideoFragment.
        adapter = onCreateAdapter(dtList, lifecycle, fragmentManager)
        adapter?.setFavListener(object : BaseVedioAdapter.FavListener {
            override fun unFav(id: VedioPageModel.VedioItem) {
                requestUnFav(id)
            }

            override fun fav(id: VedioPageModel.VedioItem) {
                requestFav(id)
            }

        })
        rv?.adapter = adapter
        return rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the current type so that onCreateView can read it back after recreation.
        outState.putString(KEY_TYPE, type)
    }

    /**
     * Reads the object stored under "RECENT_PLAY_VEDIO" and reverses its list in place. Example:
     * stored [A, B, C] is returned as [C, B, A]. A null object, a null list or an empty list all
     * give a new empty list.
     */
    fun getRecentSeeVedio(): ArrayList<VedioPageModel.VedioItem> {
        var vedioItems = ArrayList<VedioPageModel.VedioItem>()
        val recentPlayVideo = SPHelper.getInstance()
            .getObject<RecentPlayVedio>("RECENT_PLAY_VEDIO", RecentPlayVedio(ArrayList()).javaClass)
        if (recentPlayVideo != null && recentPlayVideo.vedioItems != null && recentPlayVideo.vedioItems.size != 0) {
            Collections.reverse(recentPlayVideo.vedioItems)
            vedioItems = recentPlayVideo.vedioItems
        }
        return vedioItems
    }

    companion object {
        const val MY_LIKE_TYPE = "MY_LIKE_TYPE"
        const val RECENT_SEE_TYPE = "RECENT_SEE_TYPE"
        private const val KEY_TYPE = "type"
    }


    /**
     * Adds nothing to BaseVedioAdapter; it supplies the concrete adapter type that
     * AbstractVideoFragment takes as its type parameter.
     */
    class LikeVedioAdapter(
        dtList: MutableList<Any>,
        lifecycle: Lifecycle?,
        fragmentManager: FragmentManager?
    ) : BaseVedioAdapter(dtList, lifecycle, fragmentManager) {

    }

    /**
     * Called from onCreateView with the list already filled for the chosen source.
     */
    override fun onCreateAdapter(
        dtList: MutableList<Any>,
        lifecycle: Lifecycle?,
        fragmentManager: FragmentManager?
    ): LikeVedioAdapter {
        return LikeVedioAdapter(dtList, lifecycle, fragmentManager)
    }

}
