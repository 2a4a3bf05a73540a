/*
 * Shows one page of the video module's list inside a view pager, built on BaseVideoListFragment
 * with VideoPagerAdapter and VideoPagerDecoration. setPara passes the category and pager position
 * to initValue. onCreateView then gives posViewPager to the adapter, whose dealAdNoNet looks for a
 * recommended package only when that position is 0 and otherwise tracks just the network row.
 * Becoming visible again re-runs dealAdNoNet, and the decoration marks game album rows. Resume,
 * favorite and unfavorite actions are reported with the category in the event name.
 */
package com.cylerix.android.keepdrop.vedio.fragment

import android.content.Context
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
import com.cylerix.android.keepdrop.data.net.model.GameAlbumModel
import com.cylerix.android.keepdrop.data.net.model.SilentPackageModel
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.util.SilentTransUtil
import com.cylerix.android.keepdrop.vedio.data.BaseVedioAdapter
import com.syvitia.common.DisplayUtil

class VideoPagerFragment : BaseVideoListFragment<VideoPagerFragment.VideoPagerAdapter>() {
    override fun onCreateAdapter(
            dtList: MutableList<Any>,
            lifecycle: Lifecycle?,
            fm: FragmentManager?,
    ): VideoPagerAdapter {
        return VideoPagerAdapter(dtList, lifecycle, fm)
    }
    /**
     * Returns this for chaining. It passes posViewP and true to initValue, where
     * VideoDetailFragment passes -1 and false.
     */
    fun setPara(cateId: String?, posViewP: Int): VideoPagerFragment {
        initValue(cateId, null, posViewP, true)
        return this
    }

    override fun onResume() {
        super.onResume()
        // The category id is appended to the event name, so each category reports its own event on
        // every resume.
        UpEventUtil.onClickEvent("AFDF00100001_$category_id", context)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            // Runs only when the fragment is shown again, rechecking ad and network state that may
            // have changed while it was hidden.
            adapter?.dealAdNoNet()
        }
    }

    override fun requestFav(item: VedioPageModel.VedioItem?) {
        super.requestFav(item)
        // A null item skips the event, though super.requestFav has already run. The event name
        // carries the item's category and the value carries its page.
        item?.let {
            onClickEvent("AFDF00100006_${it.category_id}", "${it.page}", rv?.context)
        }
    }

    override fun requestUnFav(item: VedioPageModel.VedioItem?) {
        super.requestUnFav(item)
        item?.let {
            onClickEvent("AFDF00100007_${it.category_id}", "${it.page}", rv?.context)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Added here with the inflated view's context, which the decoration uses for its paint
        // color.
        rv?.addItemDecoration(VideoPagerDecoration(view!!.context))
        // Until this assignment posVP is -1, so any earlier dealAdNoNet call skips the ad branch.
        adapter?.posVP = posViewPager
        adapter?.ctx = view?.context
        return view
    }

    open class VideoPagerAdapter(
            dtList: MutableList<Any>,
            lifecycle: Lifecycle?,
            fm: FragmentManager?,
    ) : BaseVedioAdapter(dtList, lifecycle, fm) {
        init {
            // The stored "recommend_install_post4" flag defaults to "1", so ads are enabled when
            // it is unset. adIndex 0 makes the ad, when present, the first row.
            adEnable =
                    "1" == SPHelper.getInstance().getString("recommend_install_post4", "1")
            adIndex = 0
            showNoNetItemView = true
        }

        var posVP = -1

        /**
         * Uses the same hash comparison, with a missing ad or name counting as 0. Only pager page
         * 0 checks for an ad, so on other pages isAdChange stays false and only network changes
         * send notifications.
         */
        @Synchronized
        override fun dealAdNoNet() {
            var isAdChange = false
            if (adEnable && posVP == 0) { // 处理广告数据，只有视频模块第0页请求广告
                val first = SilentTransUtil.getFisrtPackageMode()
                val oldPkgNameHash = ad?.packageName?.hashCode() ?: 0
                val newPkgNameHash = first?.packageName?.hashCode() ?: 0
                if (oldPkgNameHash != newPkgNameHash) {
                    isAdChange = true // 广告内容改变了
                    first?.let {
                        UpEventUtil.onClickEvent("ASTA00100008", "${it.id}", ctx)
                    }
                    ad = first
                }
            }

            val oldNetState = isNetConnected
            isNetConnected = NetworkUtils.isConnected() // 查询网络状态

            if (isAdChange) { // 广告内容变化了
                // With the ad at index 0 every row shifts, so the whole list is refreshed.
                notifyDataSetChanged()
            } else if (oldNetState != isNetConnected) { // 网络状态变化了
                if (oldNetState) { // 有网络变成到没网
                    // Going from connected to disconnected, the last position is announced as the
                    // new no-network row.
                    notifyItemInserted(itemCount - 1)
                }else{ // 没网变成有网
                    if(isNetConnected)
                        // Only when the network is now up is that row announced as removed.
                        notifyItemRemoved(itemCount)
                }
            }
        }

        /**
         * Works like the detail list's ordering, but ads here use TYPE_AD_1 and GameAlbumModel
         * items get their own type. The no-network row applies only to the last position while
         * disconnected.
         */
        override fun getItemViewType(position: Int): Int {
            val item = getDataItem(position)
            if (item is SilentPackageModel && adEnable){
                return TYPE_AD_1
            }
            if (item is VedioPageModel.VedioItem ) {
                return TYPE_VIDEO
            }
            if (item is GameAlbumModel) {
                return TYPE_GAME_ALBUM
            }
            if (showNoNetItemView &&
                    (position == itemCount - 1)&&
                    !isNetConnected) {
                return TYPE_NO_NET
            }
            return TYPE_UNKNOWN
        }
    }

    /**
     * The paint is set up once, with fill style for the band rectangle, color c2 from the given
     * context and a 1 dp stroke for the line.
     */
    inner class VideoPagerDecoration(ctx: Context) : RecyclerView.ItemDecoration() {
        private var paint = Paint()
        private val DP_7 = DisplayUtil.dp2px(7f) // 分割线高度
        private val DP_1 = DisplayUtil.dp2px(1f) // 分割线高度

        init {
            paint.style = Paint.Style.FILL
            // 自定义样式
            paint.color = ctx.resources.getColor(R.color.c2)
            paint.strokeWidth = DisplayUtil.dp2px(1f).toFloat() // 设置宽度
        }

        override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Requires a LinearLayoutManager, and the row is looked up in the adapter's data by
            // its position.
            val pos = (parent.layoutManager as LinearLayoutManager).getPosition(view)
            val item = adapter?.getDataItem(pos)
            // Only game album rows get space: 7 dp above for the filled band and 1 dp below for
            // the line.
            if (item is GameAlbumModel) {
                outRect.top = DP_7
                outRect.bottom = DP_1
            }
        }

        /**
         * 画分隔线
         */
        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            for (i in 0..parent.childCount) {
                parent.getChildAt(i) ?. let {
                    val pos = parent.getChildAdapterPosition(it)
                    val item = adapter?.getDataItem(pos)
                    if (item is GameAlbumModel) {
                        // 画上面
                        c.drawRect(Rect(0, it.top - DP_7, parent.width, it.top), paint)
                        // 画下面
                        c.drawLine(0f,
                                (it.bottom).toFloat(),
                                parent.width.toFloat(),
                                (it.bottom).toFloat(), paint)
                        // The return leaves onDraw, so only the first game album child found gets
                        // its band and line in each frame.
                        return // 只画一条线
                    }
                }

            }
        }
    }
}
