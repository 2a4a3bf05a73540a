/*
 * Shows recommended videos as cards with a cover, a formatted duration and a title, using a plain
 * RecyclerView adapter. The owner fills the list through setData, which replaces the whole list
 * and redraws every row. onBindViewHolder reads the item at the bound position and wires up its
 * play button. Tapping play passes that video and the current intentFrom to onVideoClick.
 */
package com.cylerix.android.keepdrop.transfer.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel
import com.cylerix.android.keepdrop.util.ShareTimeUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

/**
 * 传送门推荐视频列表
 */
class PotalRecommendVideoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until the owner sets it; while it is null, taps on play do nothing.
     */
    var onVideoClick: ((item: VedioPageModel.VedioItem, intentFrom: String) -> Unit)? = null
    var dataList = ArrayList<VedioPageModel.VedioItem>()
    /**
     * The click lambda reads this when the tap happens, not when the row is bound, so a later
     * change also applies to rows already on screen.
     */
    var intentFrom = "from_portal"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VideoViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_portal_recommend_video, parent, false)
        )
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates VideoViewHolder.
        holder as VideoViewHolder
        // No fallback or error drawable is set, so this colour shows both while the cover loads
        // and when the thumbnail URL is null.
        val options = RequestOptions().placeholder(R.color.c10)
        val video = dataList[position]
        // The request is tied to the cover view, so binding a recycled view replaces its earlier
        // load.
        Glide.with(holder.ivCover)
            .load(video.thumbnails?.high?.url)
            .apply(options)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.ivCover)
        holder.tvDuration.text = ShareTimeUtil.getDateStr(video.duration)
        holder.tvTitle.text = video.title
        // Rebinds the play click to this position's video on every bind.
        holder.onItemClick(video)
    }

    /**
     * The items are copied into dataList, so later changes to the caller's list are not seen.
     * notifyDataSetChanged redraws all rows.
     */
    fun setData(list: List<VedioPageModel.VedioItem>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Inner so that the click handler can read the adapter's onVideoClick and intentFrom.
     */
    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivCover: ImageView = itemView.findViewById(R.id.ivPortalCover)
        var tvDuration: TextView = itemView.findViewById(R.id.tvPortalDuration)
        var tvTitle: TextView = itemView.findViewById(R.id.tvPortalTitle)
        var ivPortalPlay: ImageView = itemView.findViewById(R.id.ivPortalPlay)

        fun onItemClick(item: VedioPageModel.VedioItem) {
            // Only the play icon takes the tap, not the whole card.
            ivPortalPlay.setOnClickListener {
                onVideoClick?.invoke(item, intentFrom)
            }

        }

    }
}
