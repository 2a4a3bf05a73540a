/*
 * Shows a video list for one category and item, built on BaseVideoListFragment, whose adapter may
 * put a recommended package at position 1 ahead of the related videos. The fragment creates
 * VideoDetailAdapter and VideoDetailDecoration. The adapter's dealAdNoNet decides the ad and the
 * network row and sets drawTextIndex, which the decoration reads to add a gap, a divider and a
 * heading above that position. When the first child view attaches, the fragment clicks play on the
 * holder at position 0 once. Favorite, unfavorite and new-ad events are reported through
 * UpEventUtil.
 */
package com.cylerix.android.keepdrop.vedio.fragment

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.data.net.model.SilentPackageModel
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.util.SilentTransUtil
import com.cylerix.android.keepdrop.vedio.data.BaseVedioAdapter
import com.cylerix.android.keepdrop.vedio.data.VideoVH
import com.syvitia.common.DisplayUtil

class VideoDetailFragment : BaseVideoListFragment<VideoDetailFragment.VideoDetailAdapter>() {
    /**
     * Keeps playFirstVideo to at most one scheduled play per fragment instance, even if
     * onCreateView runs again and adds a new listener.
     */
    private var oneShot = true
    override fun onCreateAdapter(
            dtList: MutableList<Any>,
            lifecycle: Lifecycle?,
            fm: FragmentManager?,
    ): VideoDetailAdapter {
        return VideoDetailAdapter(dtList, lifecycle, fm)
    }

    override fun onCreateItemDecoration(): RecyclerView.ItemDecoration? {
        return VideoDetailDecoration()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        placeView?.visibility = View.VISIBLE
        // The listener removes itself on the first child attach, so playFirstVideo is triggered by
        // the first row laid out and not by later scrolling.
        rv?.addOnChildAttachStateChangeListener(object :
                RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                rv?.removeOnChildAttachStateChangeListener(this)
                playFirstVideo()
            }

            override fun onChildViewDetachedFromWindow(view: View) {
            }
        })
        // dealAdNoNet passes this ctx to UpEventUtil when it reports a new ad.
        adapter?.ctx = view?.context
        return view
    }

    override fun requestFav(item: VedioPageModel.VedioItem?) {
        super.requestFav(item)
        UpEventUtil.onClickEvent("AFDF00100015", rv?.context)
    }

    override fun requestUnFav(item: VedioPageModel.VedioItem?) {
        super.requestUnFav(item)
        UpEventUtil.onClickEvent("AFDF00100016", rv?.context)
    }

    private fun playFirstVideo() {
        if (oneShot) {
            oneShot = false
            // The 300 ms delay gives the list time to bind position 0. If that holder is missing
            // or is not a VideoVH, nothing plays, and no retry happens because oneShot is already
            // false.
            rv?.postDelayed({
                val holder = rv?.findViewHolderForAdapterPosition(0)
                if (holder is VideoVH) {
                    holder.performClickBtnPlay()
                }
            }, 300)
        }
    }

    override fun onDestroyView() {
        // Runs before super.onDestroyView, while the adapter still holds the current playing
        // holder.
        adapter?.curPlayHolder?.uploadBigData()
        super.onDestroyView()
    }

    /**
     * Returns this so the call can be chained after construction. It passes -1 and false to
     * initValue, where VideoPagerFragment passes a pager position and true.
     */
    fun setParam(cateId: String, id: String): VideoDetailFragment {
        initValue(cateId, id, -1, false)
        return this
    }

    class VideoDetailAdapter(
            dtList: MutableList<Any>,
            lifecycle: Lifecycle?,
            fm: FragmentManager?,
    ) : BaseVedioAdapter(dtList, lifecycle, fm) {

        init {
            // The stored "recommend_install_post5" flag defaults to "1", so ads are enabled when
            // it is unset. adIndex 1 is the slot the decoration treats as the ad row.
            adEnable =
                    "1" == SPHelper.getInstance().getString("recommend_install_post5", "1")
            adIndex = 1
            showNoNetItemView = true
        }

        // 推荐内容序号
        var drawTextIndex = 1

        /**
         * Synchronized on the adapter, so concurrent calls cannot interleave their
         * read-compare-write of ad and isNetConnected. An ad change takes precedence over a
         * network change, so at most one notification is sent per call.
         */
        @Synchronized
        override fun dealAdNoNet() {
            var isAdChange = false
            if (adEnable) { // 处理广告数据
                val first = SilentTransUtil.getFisrtPackageMode()
                // Ads are compared by the hash of packageName, with a missing ad or name counting
                // as 0. If old and new are both null, 0 == 0 and nothing changes. If old is null
                // and a package arrives, its id is reported, drawTextIndex becomes 2 and ad is
                // stored.
                val oldPkgNameHash = ad?.packageName?.hashCode() ?: 0
                val newPkgNameHash = first?.packageName?.hashCode() ?: 0
                if (oldPkgNameHash != newPkgNameHash) {
                    isAdChange = true // 广告内容改变了
                    first?.let {
                        UpEventUtil.onClickEvent("ASTA00100010", "${it.id}", ctx)
                    }
                    // 有广告时推荐文字下移一位
                    drawTextIndex = if (first == null) 1 else 2
                    ad = first
                }
            }

            val oldNetState = isNetConnected
            // The old state is captured first so a change can be detected. The state is refreshed
            // on every call, even when ads are disabled.
            isNetConnected = NetworkUtils.isConnected() // 查询网络状态

            if (isAdChange) { // 广告内容变化了
                // Rebinds from adIndex (1) to the end, because the ad row and the heading position
                // move together while row 0 keeps its binding.
                notifyItemRangeChanged(adIndex, itemCount - adIndex)
            } else if (oldNetState != isNetConnected) { // 网络状态变化了
                if (oldNetState) { // 有网络变成到没网
                    // Going from connected to disconnected, the last position is announced as
                    // inserted. This is the slot getItemViewType now reports as TYPE_NO_NET.
                    notifyItemInserted(itemCount - 1)
                }else{ // 没网变成有网
                    if(isNetConnected)
                        // Only when the network is now up is the no-network row announced as
                        // removed.
                        notifyItemRemoved(itemCount)
                }
            }
        }

        override fun clickJumpOrPlay(): Boolean {
            return false
        }

        /**
         * The checks run in order. A SilentPackageModel counts as an ad only while adEnable is
         * true; otherwise it falls through. The no-network row is chosen only for the last
         * position, when showNoNetItemView is set and the network is down. Anything else is
         * TYPE_UNKNOWN.
         */
        override fun getItemViewType(position: Int): Int {
            val item = getDataItem(position)
            if (item is SilentPackageModel && adEnable) {
                return TYPE_AD_2
            }
            if (item is VedioPageModel.VedioItem) {
                return TYPE_VIDEO
            }
            if (showNoNetItemView &&
                    (position == itemCount - 1) &&
                    !isNetConnected) {
                return TYPE_NO_NET
            }
            return TYPE_UNKNOWN
        }
    }

    /**
     * An inner class, so it can read the fragment's adapter for drawTextIndex and ad. Both its
     * offsets and its drawing key off adapter positions.
     */
    inner class VideoDetailDecoration : RecyclerView.ItemDecoration() {
        private val paint = Paint()
        private val DP_40 = DisplayUtil.dp2px(40f) // 分割线高度
        private val DP_20 = DisplayUtil.dp2px(20f) // 分割线高度
        private val DP_6 = DisplayUtil.dp2px(6f) // 文字与分割线的高度
        private val DP_16 = DisplayUtil.dp2px(16f) // 文字左边距

        override fun getItemOffsets(outRect: Rect,
                                    view: View,
                                    parent: RecyclerView,
                                    state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Requires a LinearLayoutManager; any other layout manager makes this cast throw
            // ClassCastException.
            val pos = (parent.layoutManager as LinearLayoutManager).getPosition(view)
            when {
                // The heading position is checked first and gets 40 dp above it for the line and
                // text. With an ad, drawTextIndex is 2, so position 1 reaches the next branch and
                // gets 20 dp above and below. Without an ad, drawTextIndex is 1 and only this
                // branch applies.
                adapter?.drawTextIndex == pos -> {
                    outRect.top = DP_40
                }

                adapter?.ad != null && pos == 1 -> {
                    outRect.top = DP_20
                    outRect.bottom = DP_20
                }
            }
        }

        /**
         * 画分隔线
         */
        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            for (i in 0..parent.childCount) {
                parent.getChildAt(i) ?.let {
                    val pos = parent.getChildAdapterPosition(it)
                    // The ad row gets a 1 dp line at the top edge of the 20 dp gap reserved above
                    // it in getItemOffsets.
                    if (adapter?.ad != null &&pos == 1) {
                        // 自定义样式
                        paint.color = parent.context.resources.getColor(R.color.c2)
                        paint.strokeWidth = DisplayUtil.dp2px(1f).toFloat() // 设置宽度
                        c.drawLine(0f, (it.top - DP_20).toFloat(), parent.width.toFloat(),
                                (it.top - DP_20).toFloat(), paint)
                    } else if (pos == adapter?.drawTextIndex ){
                        //自定义样式
                        paint.color = parent.context.resources.getColor(R.color.c2)
                        paint.strokeWidth = DisplayUtil.dp2px(1f).toFloat()
                        //设置宽度
                        c.drawLine(0f, (it.top - DP_40).toFloat(), it.width.toFloat(), (it.top - DP_40).toFloat(),
                                paint
                        )

                        //画文字
                        paint.apply {
                            color = parent.context.resources.getColor(R.color.t1)
                            isAntiAlias = true
                            textSize = DisplayUtil.sp2px(parent.context.resources, 14F).toFloat()
                        }
                        // With ascent -30 and descent 8, scale = 38/2 - 8 = 11. The baseline is
                        // then drawn 11 px above the point 6 dp above the row's top.
                        val fontMetrics = paint.fontMetrics
                        val scale = ((fontMetrics.descent - fontMetrics.ascent) / 2 -
                                fontMetrics.descent)
                        c.drawText(parent.context.getText(R.string.text_related_suggestion).toString(),
                                DP_16.toFloat(),
                                (it.top - DP_6 - scale),
                                paint)

                        // The return leaves onDraw entirely, so no children after the heading row
                        // are checked in that frame.
                        return // 只画一条线
                    }
                }
            }

        }
    }
}
