/*
 * Feeds a RecyclerView with a mixed list of videos, ads, game albums and an offline row by mapping
 * adapter positions onto the backing list dtList. An optional ad kept outside dtList takes adapter
 * position adIndex, and an optional offline row takes the last position, so getItemCount,
 * getDataItem, getItemId and removeItem all shift indices around these two extra slots.
 * onCreateViewHolder builds a holder per view type, and onBindViewHolder fills it, sending
 * favourite clicks to FavListener and reload or close clicks to CallbackListener. curPlayHolder
 * records the last video started, so that starting another one pauses it.
 */
package com.cylerix.android.keepdrop.vedio.data

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.data.net.model.GameAlbumModel
import com.cylerix.android.keepdrop.data.net.model.SilentPackageModel
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel.VedioItem
import com.cylerix.android.keepdrop.home.MainActivity
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.vedio.fragment.VideoDetailFragment
import com.cylerix.android.keepdrop.widget.Ad_1View
import com.cylerix.android.keepdrop.widget.Ad_2View
import com.cylerix.android.keepdrop.widget.GameAlbumView
import com.cylerix.android.keepdrop.widget.Post_1_View
import com.blankj.utilcode.util.ScreenUtils

/**
 * @description 视频数据类型适配
 *
 */
open class BaseVedioAdapter(protected var dtList: MutableList<Any>, protected var lifecycle: Lifecycle?, private var fragmentManager: FragmentManager?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var TAG = "BaseVedioAdapter"

    /**
     * View type codes returned by getItemViewType and handled in onCreateViewHolder; TYPE_UNKNOWN
     * and any unmatched code fall through to an UnknownVH.
     */
    val TYPE_UNKNOWN = -1
    val TYPE_VIDEO = 1 //视频
    val TYPE_AD_1 = 2 //广告 1
    val TYPE_AD_2 = 3 //广告 2
    val TYPE_NO_NET = 4//没网

    val TYPE_GAME_ALBUM = 5  //游戏专辑

    val TYPE_NO_MORE =0

    /**
     * The ad slot exists only while adEnable is true and ad is non-null; it then sits at adapter
     * position adIndex, and every data item after it moves down by one.
     */
    var adEnable = false // 是否需要广告
    var adIndex = -1 // 广告位置
    var ctx: Context? = null
    var ad: SilentPackageModel? = null //广告
    /**
     * Holder whose video was last started; onBindViewHolder pauses it when it is rebound to other
     * data and when another video starts.
     */
    var curPlayHolder: VideoVH? = null //当前播放的视频holder
    private var favListener: FavListener? = null

    //网络有关
    var isNetConnected = true
    /**
     * The offline row is shown only when this is true and isNetConnected is false, and it always
     * takes the last adapter position.
     */
    var showNoNetItemView = false// 没网显示一个视图
    var callbackListener: CallbackListener? = null

    /**
     * Fixed stable id for the offline row, so RecyclerView treats it as the same item across
     * updates.
     */
    val ITEM_ID_NO_NET = "NoNet".hashCode().toLong() //没网

    init {
        // With stable ids, getItemId must return a consistent id for each item; the per-type rules
        // are there.
        setHasStableIds(true)
    }

    /**
     * Returns the live backing list rather than a copy, so edits made through it need a matching
     * notify call.
     */
    val dataList: MutableList<Any>
        get() {
            if (dtList == null) dtList = ArrayList()
            return dtList
        }

    @Synchronized
    open fun dealAdNoNet() {
    }

    /**
     * An empty list is ignored, so the old data stays. With an ad shown at index 0, only the rows
     * after it are refreshed. Otherwise the whole list is redrawn.
     */
    @Synchronized
    open fun addDataAndNotifyAt0(list: List<Any>) {
        if (list.isEmpty()) return
        dtList.clear()
        dtList.addAll(list)
        if (adEnable && ad != null && adIndex == 0) {
            notifyItemRangeChanged(1, itemCount - 1)
        } else {
            notifyDataSetChanged()
        }
    }

    /**
     * 由于 noNet
     * 导致 itemCount 相性不确定
     */
    @Synchronized
    fun addDataAndNotify(list: List<Any>) {
        if (list.isEmpty()) return
        // Read before the append, so with only ad and data rows it is the adapter position of the
        // first new item; for example, an ad plus 10 items gives 11.
        val start = itemCount
        isNetConnected = NetworkUtils.isConnected()
        dtList.addAll(list)
        notifyItemRangeChanged(start, itemCount)
    }

    /**
     * This base version maps VedioItem to TYPE_VIDEO and the last row to TYPE_NO_NET while
     * offline; every other item, ads and game albums included, gets TYPE_UNKNOWN unless a subclass
     * overrides this method.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getDataItem(position)
        if(item is VedioItem){
            return TYPE_VIDEO
        }
        //无网显示item
        if(showNoNetItemView && position == itemCount - 1 && !isNetConnected){
            return TYPE_NO_NET
        }
        return TYPE_UNKNOWN
    }

    /**
     * VedioItem and GameAlbumModel ids come from their hashCode, an ad's id from its package name
     * with a fixed prefix, and the offline row's from ITEM_ID_NO_NET; any other position uses the
     * base adapter's default id.
     */
    override fun getItemId(position: Int): Long {
        val item = getDataItem(position)
        return when (item) {
            is VedioItem -> item.hashCode().toLong()
            is SilentPackageModel -> ("SilentPackageModel"+item.packageName).hashCode().toLong()
            is GameAlbumModel ->  item.hashCode().toLong()
            else ->{
                if(item == null){
                    if(position == itemCount - 1){
                        if(showNoNetItemView && !isNetConnected){
                            ITEM_ID_NO_NET
                        }else{
                            super.getItemId(position)
                        }
                    }else{
                        super.getItemId(position)
                    }
                }else{
                    super.getItemId(position)
                }
            }
        }
    }

    @Synchronized
    open fun hideNoNetIfNetOK() {
        // Acts only while offline. When the offline row was shown, isNetConnected turning true
        // shrinks itemCount by one, so the old last position equals the new itemCount; for
        // example, 5 items plus the offline row make 6 rows, and row 5 is removed.
        if (!isNetConnected) {
            isNetConnected = NetworkUtils.isConnected()
            if (isNetConnected) {
                notifyItemRemoved(itemCount)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_AD_1 -> {
                val view = Ad_1View(parent.context)
                Ad1VH(view)
            }
            TYPE_AD_2 -> {
                val view = Ad_2View(parent.context)
                Ad2VH(view)
            }
            TYPE_VIDEO -> {
                val post = Post_1_View(parent.context)
                VideoVH(post, lifecycle)
            }
            TYPE_GAME_ALBUM -> {
                val view = GameAlbumView(parent.context)
                GameAlbumVH(view)
            }
            TYPE_NO_NET -> {
                // Inflated without a parent, so the layout root's own layout params are not
                // applied; NoNetVH instead sets the row's minimum width to the screen width.
                val realView = LayoutInflater.from(parent.context).inflate(R.layout.fragment_no_net, null)
                NoNetVH(realView, ScreenUtils.getAppScreenWidth() )
            }
            else -> UnknownVH(TextView(parent.context))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val dataItem = getDataItem(position)

        val ctx = holder.itemView?.context

        when (holder) {
            is Ad1VH -> {
                val model = dataItem as SilentPackageModel
                holder.adView?.setData(model, "ASTA00100009")
            }
            is Ad2VH -> {
                val model = dataItem as SilentPackageModel
                holder.adView?.setData(model, "ASTA00100011")
            }
            is VideoVH -> {
                val data = dataItem as VedioItem
                // Rebinding the recorded holder to the same item returns early, so bindData does
                // not run again for the video last started.
                if (curPlayHolder == holder && holder.data == data) {
                    return  //same holder
                }
                // The recorded holder is being reused for a different item, so its video is paused
                // and it stops being the current one.
                if (curPlayHolder == holder && holder.data != data) {
                    curPlayHolder?.pause() //holder 被复用
                    curPlayHolder = null
                }
                holder.bindData(data, lifecycle, fragmentManager, clickJumpOrPlay(), object : Post_1_View.AllEventListener {
                    //仅仅播放一个视频
                    override fun onClickPlayVideo() {
                        curPlayHolder?.pause()
                        curPlayHolder = holder
                    }
                    override fun fav(id: VedioItem) {
                        favListener?.fav(id)
                    }
                    override fun unFav(id: VedioItem) {
                        favListener?.unFav(id)
                    }
                })
            }
            is GameAlbumVH -> {
                holder.gameAlbumView.setData(dataItem as GameAlbumModel, object: View.OnClickListener{
                    // The close click first tells the listener, then logs an event only when the
                    // row's context is MainActivity, and finally drops the item through
                    // removeItem.
                    override fun onClick(v: View?) {
                        callbackListener?.userClickCloseItem(dataItem)
                        if(ctx is MainActivity){
                            UpEventUtil.onClickEvent("AGMG00100009_" + dataItem.category_id, ctx)
                        }
                        removeItem(dataItem)
                    }
                })
            }
            is NoNetVH -> {
                // The button reloads once the network is back and otherwise opens the system
                // wireless settings; tapping elsewhere on the row only reloads and does nothing
                // while offline.
                holder.openNet?.setOnClickListener {
                    if (NetworkUtils.isConnected()) {
                        callbackListener?.requestDataNow()
                    } else {
                        NetworkUtils.openWirelessSettings()
                    }
                }
                holder.itemView?.setOnClickListener {
                    if (NetworkUtils.isConnected()) {
                        callbackListener?.requestDataNow()
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * @param pos
     * @return 不存在返回 null
     */
    fun getDataItem(pos: Int): Any? {
        var tPos = pos
        // Converts an adapter position to a data index: the ad slot returns ad, the offline last
        // row returns null, and positions after adIndex step back by one. With the ad at 2 and 5
        // items, position 2 gives ad, 4 gives dtList[3] and 1 gives dtList[1].
        if (adEnable && ad != null) {
            if (adIndex == tPos) {
                return ad
            }
        }
        if(showNoNetItemView && !isNetConnected){
            if(tPos == itemCount - 1){
                return null
            }
        }
        if (ad != null && adIndex < tPos) {
            tPos--
        }

        val size = dtList.size
        // Out-of-range positions, negative ones included, return null instead of throwing.
        return if (0 <= tPos && size > tPos) {
            dtList[tPos]
        } else {
            null
        }
    }

    /**
     * Removes the first equal item from dtList and converts its data index into an adapter
     * position before notifying; items not in the list are ignored.
     */
    fun removeItem(item: Any){
        dtList?.let {
            val indexOf = it.indexOf(item)
            if(-1 == indexOf) return
            if(item is VedioItem && item.isDetailMan() && this is VideoDetailFragment.VideoDetailAdapter){
                this.drawTextIndex = 0
            }
            it.remove(item)

            var tPos = indexOf
            // An ad at or before the removed index moves its adapter position up by one; for
            // example, an ad at 0 and data index 0 give position 1.
            if (adEnable && ad != null && adIndex <= indexOf) {
                tPos++
            }
            // A removal at position 0 redraws everything. Otherwise the row is removed and every
            // row from there to the end is rebound, so the positions they hold stay current.
            if(tPos == 0){
                notifyDataSetChanged()
            }else{
                notifyItemRemoved(tPos)
                notifyItemRangeChanged(tPos, itemCount - tPos)
            }
        }
    }


    /**
     * Counts the ad slot, the offline row and the data; for example, an enabled ad, the offline
     * row shown and 3 items give 5.
     */
    override fun getItemCount(): Int {
        return (if (adEnable && ad != null) 1 else 0) + ( if(isNetConnected || !showNoNetItemView) 0 else 1) + dtList.size
    }

    fun setFavListener(listener: FavListener?) {
        favListener = listener
    }

    /**
     * 点击加载有拦截
     *
     * @return false 不可以
     */
    open fun clickJumpOrPlay(): Boolean {
        // This value is passed into every VideoVH.bindData call made by onBindViewHolder.
        return true
    }

    /**
     * Receives the favourite and unfavourite clicks forwarded from every bound video row.
     */
    interface FavListener {
        fun fav(id: VedioItem)
        fun unFav(id: VedioItem)
    }

    /**
     * requestDataNow is called from the offline row when the network is available;
     * userClickCloseItem gets a game album item before it is removed.
     */
    interface CallbackListener{
        fun requestDataNow()
        fun userClickCloseItem(dataItem: Any?)
    }
}
