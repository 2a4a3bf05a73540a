/*
 * Lists the favourite videos stored by VideoFavSP. onCreateView fills the base class's rv and
 * adapter fields and builds the adapter through onCreateAdapter from a copy of the favourite list.
 * It also forwards the adapter's fav and unFav callbacks to the base class's requestFav and
 * requestUnFav.
 */
package com.cylerix.android.keepdrop.vedio.demo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel
import com.cylerix.android.keepdrop.vedio.data.BaseVedioAdapter
import com.cylerix.android.keepdrop.vedio.fragment.AbstractVideoFragment
import com.cylerix.android.keepdrop.vedio.util.VideoFavSP

class DemoVideoListFragment : AbstractVideoFragment<DemoVideoListFragment.DemoVedioAdapter>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragement_vedio_list_demo, null)
        // rv must be set before returning, because the base class reads it when refreshing
        // favourite views and clears it in onDestroyView.
        rv = view?.findViewById<RecyclerView>(R.id.recycler_view) as RecyclerView
        rv?.layoutManager = LinearLayoutManager(container?.context)

        VideoFavSP.getFavList()
        // A new MutableList<Any> matches the adapter's element type, and later edits to it leave
        // the list VideoFavSP returned untouched.
        val dtList = mutableListOf<Any>().also {
            it.addAll(VideoFavSP.getFavList())
        }
        adapter = onCreateAdapter(dtList, lifecycle, fragmentManager)
        adapter?.setFavListener(object : BaseVedioAdapter.FavListener {
            override fun fav(id: VedioPageModel.VedioItem) {
                requestFav(id)
            }

            override fun unFav(id: VedioPageModel.VedioItem) {
                requestUnFav(id)
            }
        })
        rv?.adapter = adapter
        return view
    }

    override fun onCreateAdapter(dtList: MutableList<Any>, lifecycle: Lifecycle?, fm: FragmentManager?): DemoVedioAdapter {
        return DemoVedioAdapter(dtList, lifecycle, fm)
    }

    class DemoVedioAdapter(dtList: MutableList<Any>, lifecycle: Lifecycle?, fm: FragmentManager?) : BaseVedioAdapter(dtList, lifecycle, fm){
        /**
         * Always answers true to the clickJumpOrPlay hook in BaseVedioAdapter.
         */
        override fun clickJumpOrPlay(): Boolean {
            return true
        }
    }
}
