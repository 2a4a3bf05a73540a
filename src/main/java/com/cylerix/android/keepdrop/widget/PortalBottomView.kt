/*
 * Fills a bottom panel with one content section: a silent-package ad view, a horizontal game list,
 * or a swipeable stack of video cards. setData chooses the section, and a non-null silent model
 * takes priority over the recommend model. Each list setter builds a new adapter and layout
 * manager on every call, so calling it again replaces the earlier content. The intentFrom string
 * (one of the two companion constants) is passed down to choose which click and swipe events are
 * logged. init runs inside the constructor and inflates the child views that every setter uses.
 */
package com.cylerix.android.keepdrop.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.data.net.model.GameItem
import com.cylerix.android.keepdrop.data.net.model.PortalRecommendModel
import com.cylerix.android.keepdrop.data.net.model.SilentPackageModel
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel
import com.cylerix.android.keepdrop.game.GameCenterView
import com.cylerix.android.keepdrop.game.GoGamePageUtil
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.model.PortalConstant
import com.cylerix.android.keepdrop.recommend.util.RecommendUtil
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.transfer.adapter.PotalRecommendVideoAdapter
import com.cylerix.android.keepdrop.ui.browser.BrowserWebActivity
import com.cylerix.android.keepdrop.util.CommonUtil
import com.cylerix.android.keepdrop.vedio.util.VideoApi
import com.cylerix.android.keepdrop.widget.cardswipeview.CardItemTouchHelperCallback
import com.cylerix.android.keepdrop.widget.cardswipeview.CardLayoutManager
import com.cylerix.android.keepdrop.widget.cardswipeview.OnSwipeListener
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.syvitia.common.DisplayUtil
import kotlinx.android.synthetic.main.item_portal_bottom.view.*

class PortalBottomView : LinearLayout {
    // Both shorter constructors delegate to the three-argument one, which assigns this before init
    // runs, so it is always set by the time setVideoList hands it to an adapter.
    private lateinit var onVideoClick: (VedioPageModel.VedioItem, intentFrom:String) -> Unit

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // An event is logged only for the portal or report source; any other source still opens
        // the video detail screen, but without logging.
        onVideoClick = { item, intentFrom ->
            if(intentFrom == FROM_INTENT_PORTAL){
                UpEventUtil.onClickEvent("AVDG00100003", context)
            }else if(intentFrom == FROM_INTENT_REPORT){
                UpEventUtil.onClickEvent("AVDG00100006", context)
            }
            VideoApi.startDetailActivity(context, item.category_id, item.id)
        }
        init(context)
    }

    fun init(context: Context){
        // Inflating with this as the root attaches the layout's children to this view, so
        // rvGameList, rvVedioList and the section views below are children of this layout.
        LayoutInflater.from(this.context).inflate(R.layout.item_portal_bottom, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        // Releases all recycled views when the list is detached from the window
        var portralLayoutManager = object : StaggeredGridLayoutManager(3, RecyclerView.HORIZONTAL) {
            override fun onDetachedFromWindow(view: RecyclerView?, recycler: RecyclerView.Recycler?) {
                super.onDetachedFromWindow(view, recycler)
                recycler?.let {
                    removeAndRecycleAllViews(it)
                    // Clearing the recycler after recycling drops its cached views as well.
                    it.clear()
                }
            }

            override fun onAttachedToWindow(view: RecyclerView?) {
                super.onAttachedToWindow(view)
            }
        }
        rvGameList.layoutManager = portralLayoutManager
        // The game list runs without item animations, while the video list keeps the default
        // animator for its card stack.
        rvGameList.itemAnimator = null
        rvVedioList.itemAnimator = DefaultItemAnimator()
    }


    fun setGameList(list:List<GameItem>, intentFrom:String){

        // Unlike the more-click handler, any source other than report falls back to the portal
        // code here, so item clicks are always logged.
        var logevent = "AGMG00100002"
        if(intentFrom == FROM_INTENT_REPORT){
            logevent = "AGMG00100005"
        }
        rhvGame.setOnMoreClickListener {
            if(intentFrom == FROM_INTENT_PORTAL){
                UpEventUtil.onClickEvent("AGMG00100003", context)
            }else if(intentFrom == FROM_INTENT_REPORT){
                UpEventUtil.onClickEvent("AGMG00100006", context)
            }
            // The view's context must be an Activity; any other context fails this cast when the
            // more button is tapped.
            GoGamePageUtil.goGamePage(context as Activity, list)
        }

        val adapter = GameCenterView.Type2Adapter()
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvGameList.layoutManager = layoutManager
        rvGameList.adapter = adapter
        adapter.addData(list)
        // urlType 0 opens the in-app browser and records the game as recently played, 1 opens an
        // external browser, and any other value only logs the click with the game id.
        adapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            val item: GameItem? = adapter.data[position] as GameItem?
            if (item?.urlType == 0) {
                BrowserWebActivity.startBrowserWebActivity(context, item?.name, item?.url)
                RecommendUtil.updateRecentPlayGame(item, context)
            } else if (1 == item?.urlType) {
                CommonUtil.openBrowser(context, item?.url)
            }
            UpEventUtil.onClickEvent(logevent, item!!.gameId.toString(), context)
        }

    }

    fun setVideoList(list:List<VedioPageModel.VedioItem>, intentFrom:String){
        val adapter = PotalRecommendVideoAdapter()
        adapter.setData(list)
        adapter.intentFrom = intentFrom
        adapter.onVideoClick = onVideoClick
        rvVedioList.adapter = adapter
        // The callback gets the same list the adapter shows; after a swipe it passes a list back,
        // and the adapter is reset to that list.
        val callback = CardItemTouchHelperCallback(adapter, list)
        callback.setOnSwipedListener(object: OnSwipeListener{
            override fun onSwiping(viewHolder: RecyclerView.ViewHolder?, ratio: Float, direction: Int) {
                val myHolder = viewHolder as PotalRecommendVideoAdapter.VideoViewHolder
                // Fades the card while it is dragged, using the absolute ratio so both directions
                // fade alike: a ratio of 0.5 gives alpha 0.9, and a full ratio of 1 gives 0.8.
                viewHolder.itemView.alpha = 1 - Math.abs(ratio) * 0.2f


            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder?, list: MutableList<*>, direction: Int) {
                val myHolder = viewHolder as PotalRecommendVideoAdapter.VideoViewHolder
                adapter.setData(list as MutableList<VedioPageModel.VedioItem>)
                // Restores full opacity so a recycled holder is not shown partly faded.
                viewHolder.itemView.alpha = 1F
                if(intentFrom == FROM_INTENT_PORTAL){
                    UpEventUtil.onClickEvent("AVDG00100002", context)
                }else if(intentFrom == FROM_INTENT_REPORT){
                    UpEventUtil.onClickEvent("AVDG00100005", context)
                }
            }

            override fun onSwipedClear() {
            }

        })

        val touchHelper = ItemTouchHelper(callback)
        // The layout manager is given the touch helper before the helper is attached to the list.
        val layoutManager = CardLayoutManager(rvVedioList, touchHelper)
        rvVedioList.layoutManager = layoutManager
        touchHelper.attachToRecyclerView(rvVedioList)

        // Cards fill the screen width less 20dp at a 9:5 ratio, using integer math. For example, a
        // 1080px screen at density 3 gives (1080 - 60) * 5 / 9 = 566.
        val cardHeight = (DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(20f)) * 5 / 9
        // The list height adds 46dp (138px at density 3) to the card height, giving 704px in that
        // example.
        rvVedioList.layoutParams.height = cardHeight + DisplayUtil.dp2px(46f)
    }


    // Delegates with the portal source. The overload hides all sections again itself.
    fun setData(model:PortalContentModel){
        adPortalView.visibility = View.GONE
        llPortalGame.visibility = View.GONE
        llPortalVideo.visibility = View.GONE
        setData(model.silentPackageModel,model.recommendModel, FROM_INTENT_PORTAL)
    }

    // All three sections start hidden, so a section from an earlier call never stays on screen. A
    // non-null silent model shows only the ad view, whatever the recommend model holds.
    fun setData(silentModel:SilentPackageModel?, recommendModel:PortalRecommendModel?, intentFrom:String){
        adPortalView.visibility = View.GONE
        llPortalGame.visibility = View.GONE
        llPortalVideo.visibility = View.GONE
        if(silentModel != null){
            adPortalView.visibility = View.VISIBLE
            adPortalView.setData(silentModel)
        }else if(recommendModel != null){
            // A game recommendation with an empty list shows nothing. The video check below
            // follows the same rule, so a recommend model that matches neither leaves the panel
            // blank.
            if(recommendModel.recommendType == PortalConstant.RECOMMEND_TYPE_GAME && recommendModel.gameItems.isNotEmpty()){
                llPortalGame.visibility = View.VISIBLE
                setGameList(recommendModel.gameItems, intentFrom)
                LogUtils.i("PortalBottomView","gameItems:${recommendModel.gameItems.size}")
            }
            if(recommendModel.recommendType == PortalConstant.RECOMMEND_TYPE_VIDEO && recommendModel.videoItems.isNotEmpty()){
                llPortalVideo.visibility = View.VISIBLE
                val portalRecommendVideos = recommendModel.videoItems
                setVideoList(portalRecommendVideos, intentFrom)
                LogUtils.i("PortalBottomView","videoItems:${recommendModel.videoItems.size}")
            }
        }else{
            // Reached only when both models are null.
            LogUtils.i("PortalBottomView","gameItems null videoItems:null ")
        }
    }

    // The two source values that every event-code branch in this class compares against.
    companion object {
        const val FROM_INTENT_REPORT = "from_report"
        const val FROM_INTENT_PORTAL = "from_portal"
    }
}
