/*
 * Builds the "my" page. It shows the profile name, avatar and ID, rows of recently watched videos
 * and recently played games, a free-play list, and entry rows for settings, likes, language,
 * update, rating, feedback and about. The layout is inflated once in onCreate, then onCreateView
 * looks up its views, wires every row to the single onClick dispatcher and fills each section from
 * shared preferences or SilentTransUtil. EventBus subscribers run on the main thread and rebuild
 * individual sections. A local broadcast carrying UPDATE_NAME reloads the name and avatar.
 * EventBus registration happens in onCreate and the receiver is registered in onActivityCreated;
 * onDestroy unregisters both.
 */
package com.cylerix.android.keepdrop.fragment

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.account.AboutActivity
import com.cylerix.android.keepdrop.account.FeedbackActivity
import com.cylerix.android.keepdrop.account.PersonActivity
import com.cylerix.android.keepdrop.account.SettingActivity
import com.cylerix.android.keepdrop.account.favorite.activity.MyLikeActivity
import com.cylerix.android.keepdrop.base.BaseFragment
import com.cylerix.android.keepdrop.clean.cleantrash.util.AppUtil
import com.cylerix.android.keepdrop.constant.Constants
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.data.net.model.GameItem
import com.cylerix.android.keepdrop.data.net.model.RecentPlayGame
import com.cylerix.android.keepdrop.data.net.model.RecentPlayVedio
import com.cylerix.android.keepdrop.data.net.model.SilentPackageModel
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel
import com.cylerix.android.keepdrop.game.RecentPlayGameActivity
import com.cylerix.android.keepdrop.game.UpdateRecentPlayGame
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.manager.UserManager
import com.cylerix.android.keepdrop.recommend.entity.UpdateFreePlay
import com.cylerix.android.keepdrop.recommend.entity.UpdateRecentSee
import com.cylerix.android.keepdrop.recommend.entity.UpdateRedPoint
import com.cylerix.android.keepdrop.recommend.util.RecommendUtil
import com.cylerix.android.keepdrop.search.util.DataUtil
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.ui.browser.BrowserWebActivity
import com.cylerix.android.keepdrop.ui.dialog.EvaluateDialog
import com.cylerix.android.keepdrop.ui.dialog.LanguageDialog
import com.cylerix.android.keepdrop.util.ApkUtil
import com.cylerix.android.keepdrop.util.CommonUtil
import com.cylerix.android.keepdrop.util.FileUtils
import com.cylerix.android.keepdrop.util.GlideUtils
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.util.PersonUtil
import com.cylerix.android.keepdrop.util.ShareTimeUtil
import com.cylerix.android.keepdrop.util.SilentTransUtil
import com.cylerix.android.keepdrop.util.SystemActionUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.cylerix.android.keepdrop.util.permission.PermissionsHelper
import com.cylerix.android.keepdrop.vedio.fragment.RecentPlayVedioActivity
import com.cylerix.android.keepdrop.vedio.util.VideoApi
import com.cylerix.android.keepdrop.vedio.util.VideoEvent
import com.cylerix.android.keepdrop.widget.Ad_3View
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.util.Collections

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment is the click listener for every row, and onClick tells rows apart by view id.
 */
class MyFragment : BaseFragment(), View.OnClickListener {
    var TAG: String = "MyFragment"
    /**
     * Set from the "user_name" preference each time initNameHeadPortrait runs.
     */
    var oldName: String = ""
    /**
     * Set from the "head_portrait_image" preference, default "headImageOne", each time
     * initNameHeadPortrait runs.
     */
    var oldHeadPortrait: String = ""
    /**
     * Created with the fragment and registered against intentFilter in onActivityCreated, so name
     * and avatar reload whenever an UPDATE_NAME broadcast arrives.
     */
    var receiver: Receiver = Receiver()
    /**
     * The UPDATE_NAME action is added in onActivityCreated, before the receiver is registered.
     */
    var intentFilter: IntentFilter = IntentFilter()
    /**
     * Stays null until onActivityCreated runs with an attached activity; onDestroy only
     * unregisters when it is non-null.
     */
    var broadcastManager: LocalBroadcastManager? = null
    var editIv: ImageView? = null
    var nameTv: TextView? = null

    //头像
    var headPortraitIv: ImageView? = null

    //ID
    var userIdTv: TextView? = null

    //图库
    var imageLl: LinearLayout? = null

    /**
     * Opens MyLikeActivity on its video tab; likeDot is its red dot.
     */
    var likeLl: LinearLayout? = null

    //语言
    var launLl: LinearLayout? = null

    //检测更新
    var updateLl: LinearLayout? = null

    //评分
    var evaluateLl: LinearLayout? = null

    //反馈
    var feedbackLl: LinearLayout? = null

    //最近看
    var recentVedioLl: LinearLayout? = null

    //关于
    var aboutLl: LinearLayout? = null

    //设置
    var settingLl: LinearLayout? = null

    //最近玩
    var recentPalyLl: LinearLayout? = null

    //玩一玩
    var palyNowBt: Button? = null

    //更新小红点
    var updateDot: ImageView? = null

    //喜欢小红点
    var likeDot: ImageView? = null

    //语言
    var LanguageDialog: LanguageDialog? = null

    /**
     * Inflated once in onCreate with no parent and returned unchanged from onCreateView. Every
     * view field below is looked up from it, so each one stays null until onCreateView runs.
     */
    var myView: View? = null
    //最近玩列表
    var rvPlay: RecyclerView? = null

    //最近看列表
    var rvVedio: RecyclerView? = null

    /**
     * Shown only when more than 3 recently watched videos are stored.
     */
    var recentSeeMoreTv: TextView? = null
    /**
     * Shown only when more than 5 recently played games are counted.
     */
    var recentPlayMoreTv: TextView? = null
    /**
     * Follows the visibility of the recent-play section.
     */
    var rvPlayBottom: View? = null
    /**
     * Follows the visibility of the recent-video section.
     */
    var vedioBottom: View? = null
    /**
     * Follows the visibility of the free-play section.
     */
    var freePlayBottom: View? = null

    //自由流量
    var freeTrafficSizeTv: TextView? = null
    /**
     * Looked up in onCreateView from freeTrafficIv.
     */
    var freeTrafficIv: ImageView? = null
    /**
     * Looked up in onCreateView from freeTrafficName.
     */
    var freeTrafficName: TextView? = null
    /**
     * Looked up in onCreateView from freeTrafficLlRl.
     */
    var freeTrafficLlRl: RelativeLayout? = null
    /**
     * Header of the free-play section; initFreePlayNow toggles it together with freePlayBottom and
     * rcFreePlay.
     */
    var freeTrafficLl: LinearLayout? = null

    /**
     * Looked up in onCreateView from the ad3homead view.
     */
    var tvAdHead: Ad_3View? = null

    /**
     * Vertical list of free-play packages, filled by initRecycleFreePlay.
     */
    var rcFreePlay: RecyclerView? = null
    /**
     * Created in onCreateView; showEvaluate creates it again if it is null.
     */
    var evaluateDialog: EvaluateDialog? = null


    companion object {
        /**
         * Action of the local broadcast that makes Receiver reload name and avatar.
         */
        const val UPDATE_NAME = "UPDATE_NAME"
    }


    /**
     * The view is inflated here, before onCreateView. EventBus is registered at the same point, so
     * a subscriber can fire while the view fields are still null; their ?. calls then do nothing
     * until onCreateView has run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myView = LayoutInflater.from(context).inflate(R.layout.fragement_my, null)
        EventBus.getDefault().register(this)
    }

    /**
     * Re-reads the free-play list and the red-dot flags every time the page resumes, so changes
     * made while it was hidden show up.
     */
    override fun onResume() {
        super.onResume()
        initFreePlayNow()
        showDot()
        LogUtil.i(TAG, "MyFragment onResume start")
    }

    /**
     * Ignores inflater and container and returns the view built in onCreate. All views are looked
     * up before the init calls below, because those calls write straight into these fields.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        nameTv = myView?.findViewById(R.id.name)
        editIv = myView?.findViewById(R.id.edit)
        headPortraitIv = myView?.findViewById(R.id.headPortraitIv)
        userIdTv = myView?.findViewById(R.id.userId)
        imageLl = myView?.findViewById(R.id.imageLl)
        settingLl = myView?.findViewById(R.id.settingLl)
        likeLl = myView?.findViewById(R.id.likeLl)
        launLl = myView?.findViewById(R.id.launLl)
        updateLl = myView?.findViewById(R.id.updateLl)
        evaluateLl = myView?.findViewById(R.id.evaluateLl)
        feedbackLl = myView?.findViewById(R.id.feedbackLl)
        aboutLl = myView?.findViewById(R.id.aboutLl)
        recentVedioLl = myView?.findViewById(R.id.recentVedioLl)
        recentPalyLl = myView?.findViewById(R.id.recentPalyLl)
        palyNowBt = myView?.findViewById(R.id.palyNowBt)
        likeDot = myView?.findViewById(R.id.ivLikeDot)
        updateDot = myView?.findViewById(R.id.ivUpdateDot)
        recentPlayMoreTv = myView?.findViewById(R.id.recentPlayMoreTv)
        rvPlay = myView?.findViewById(R.id.rvPlay)
        freeTrafficSizeTv = myView?.findViewById(R.id.freeTrafficSizeTv)
        freeTrafficIv = myView?.findViewById(R.id.freeTrafficIv)
        freeTrafficName = myView?.findViewById(R.id.freeTrafficName)
        freeTrafficLlRl = myView?.findViewById(R.id.freeTrafficLlRl)
        rvPlayBottom = myView?.findViewById(R.id.rvPlayBottom)
        freePlayBottom = myView?.findViewById(R.id.freePlayBottom)
        freeTrafficLl = myView?.findViewById(R.id.freeTrafficLl)
        recentSeeMoreTv = myView?.findViewById(R.id.recentSeeMoreTv)
        rvVedio = myView?.findViewById(R.id.rvVedio)
        vedioBottom = myView?.findViewById(R.id.vedioBottom)

        tvAdHead = myView?.findViewById(R.id.ad3homead)
        rcFreePlay = myView?.findViewById(R.id.rcFreePlay)

        // Shown as plain text in userIdTv.
        var userId = UserManager.getUserId()
        showDot()
        userIdTv?.text = userId
        nameTv?.setOnClickListener(this)
        editIv?.setOnClickListener(this)
        imageLl?.setOnClickListener(this)
        settingLl?.setOnClickListener(this)
        likeLl?.setOnClickListener(this)
        launLl?.setOnClickListener(this)
        updateLl?.setOnClickListener(this)
        evaluateLl?.setOnClickListener(this)
        feedbackLl?.setOnClickListener(this)
        aboutLl?.setOnClickListener(this)
        recentVedioLl?.setOnClickListener(this)
        recentPalyLl?.setOnClickListener(this)
        headPortraitIv?.setOnClickListener(this)
        // Both dialogs are rebuilt each time the view is created; showEvaluate and language only
        // create them again if they are null.
        evaluateDialog = EvaluateDialog()
        LanguageDialog = LanguageDialog()

        // Fills each section. It must follow the findViewById calls above, or every update lands
        // on null fields.
        initNameHeadPortrait()
        initRecentSee()
        initRecentPlay()
        initFreePlayNow()
        initEvaluateLlView()

        return myView
    }

    /**
     * Reads the "rating_switch" string. A missing value or "0" hides the rating row; any other
     * value, such as "1", shows it.
     */
    fun initEvaluateLlView() {
        val string = SPHelper.getInstance().getString("rating_switch", "0")
        LogUtil.i(TAG, "是否关闭评分组件,switch的值为:$string")
        if (string == "0") {
            evaluateLl?.visibility = View.GONE
        } else {
            evaluateLl?.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the like dot if either of the two like flags is true and hides it otherwise. The
     * update dot is only ever made visible here; a false flag leaves it as it is, and tapping
     * updateLl hides it.
     */
    fun showDot() {
        val showRedPointMylove = SPHelper.getInstance().getBoolean("my_love_is_show_red_point", false)
        val showVedioMylove = SPHelper.getInstance().getBoolean("MY_VEDIO_LOVE_IS_SHOW_RED_POINT", false)

        Log.i(TAG, "showRedPointMylove is:" + showRedPointMylove)
        Log.i(TAG, "showVedioMylove is:" + showVedioMylove)
        if (showRedPointMylove || showVedioMylove) {
            likeDot?.visibility = View.VISIBLE
        } else {
            likeDot?.visibility = View.GONE
        }
        val updateShowRedPoint = SPHelper.getInstance().getBoolean("update_is_show_red_point", false)
        if (updateShowRedPoint) {
            updateDot?.visibility = View.VISIBLE
        }
    }

    /**
     * LocalBroadcastManager needs a context, so it is taken from the attached activity. If there
     * is no activity, the manager stays null and nothing is registered.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        broadcastManager = activity?.let { LocalBroadcastManager.getInstance(it) }
        intentFilter.addAction(UPDATE_NAME)
        if (broadcastManager != null) {
            Log.i(TAG, "registerReceiver success")
            broadcastManager?.registerReceiver(receiver, intentFilter)
        }
    }

    /**
     * Runs on the main thread because it changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRedPoint(updateRedPoint: UpdateRedPoint) {
        showDot()
    }

    /**
     * Reads the stored game list only to log it. If the stored object or its item list is null, it
     * returns without refreshing the row; otherwise initRecentPlay reads the list again and
     * rebuilds the section.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecentPlayGame(updateRecentPlayGame: UpdateRecentPlayGame) {
        LogUtil.i(TAG, "updateRecentPlayGame start.......................................................................")
        // The type passed to getObject is taken from a throwaway empty RecentPlayGame.
        val recentPlayGame = SPHelper.getInstance().getObject("RECENT_PLAY_GAME", RecentPlayGame(ArrayList<GameItem>()).javaClass)
        if (recentPlayGame == null) {
            LogUtil.i(TAG, "recentPlayGame == null")
            return
        }
        if (recentPlayGame.gameItems == null) {
            LogUtil.i(TAG, "recentPlayGame.gameItems == null")
            return
        }
        LogUtil.i(TAG, "recentPlayGame size is:" + recentPlayGame.gameItems?.size)
        recentPlayGame.gameItems?.forEach({
            LogUtil.i(TAG, "item:" + it.toString())
        })
        initRecentPlay()
    }

    /**
     * Rebuilds the recent-video row whenever an UpdateRecentSee event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecentSee(updateRecentPSee: UpdateRecentSee) {
        initRecentSee()
    }

    /**
     * Only a TYPE_REPORT event carrying non-null data rebuilds the recent-video row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateVideoItemOnUI(event: VideoEvent) {
        if (event.type == VideoEvent.TYPE_REPORT && event.data != null) {
            initRecentSee()
        }
    }


    /**
     * Loads the stored list under "RECENT_PLAY_VEDIO". A null or empty list hides the list, its
     * header and its bottom view. Otherwise all three are shown, and the "more" text and the
     * clickable header appear only above 3 items. For example, 4 items make the header clickable,
     * while 3 hide "more" and leave the header unclickable, so onClick never gets it.
     */
    fun initRecentSee() {
        val recentPlayVedio = SPHelper.getInstance().getObject("RECENT_PLAY_VEDIO",
            RecentPlayVedio(ArrayList<VedioPageModel.VedioItem>())
                .javaClass)
        var resultLst = recentPlayVedio?.vedioItems
        if (resultLst == null || resultLst.size == 0) {
            LogUtil.i(TAG, "recentPlayVedio == null")
            rvVedio?.visibility = View.GONE
            recentVedioLl?.visibility = View.GONE
            vedioBottom?.visibility = View.GONE
        } else {
            val size = resultLst.size
            if (size > 0) {
                rvVedio?.setVisibility(View.VISIBLE)
                recentVedioLl?.setVisibility(View.VISIBLE)
                vedioBottom?.setVisibility(View.VISIBLE)
            }
            if (size > 3) {
                recentSeeMoreTv?.setVisibility(View.VISIBLE)
                recentVedioLl?.isClickable = true
            } else {
                recentSeeMoreTv?.setVisibility(View.GONE)
                recentVedioLl?.isClickable = false
            }
            // Reverses the list in place so the last stored item is drawn first.
            Collections.reverse(resultLst)
            initRecentSeeRecycleView(resultLst)
        }
    }

    /**
     * Copies the items into a new list and binds them to a new horizontal adapter on every call.
     * The item click listener only logs; opening a video is handled by the thumbnail click set in
     * RecentSeeAdapter.convert.
     */
    fun initRecentSeeRecycleView(vedioItems: ArrayList<VedioPageModel.VedioItem>) {
        var list = ArrayList<VedioPageModel.VedioItem>()
        list.clear()
        list.addAll(vedioItems)
        val typeAdapter = RecentSeeAdapter()
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        rvVedio?.layoutManager = manager
        rvVedio?.adapter = typeAdapter
        typeAdapter.addData(list)
        typeAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            Log.i(TAG, "position is:" + position)
            Log.i(TAG, "typeAdapter?.data?.toString is:" + typeAdapter?.data?.toString())
        }
    }

    /**
     * Nested rather than inner, so it cannot reach the fragment. It uses the adapter's own
     * mContext for Glide and navigation.
     */
    class RecentSeeAdapter : BaseQuickAdapter<VedioPageModel.VedioItem, BaseViewHolder>(R.layout.item_vedio_recent_see) {
        override fun convert(helper: BaseViewHolder?, bean: VedioPageModel.VedioItem?) {
            val imageview = helper?.getView<ImageView>(R.id.iv_icon)
            if (imageview != null) {
                // Shows a colour placeholder while the medium thumbnail loads, and Glide caches
                // both source and transformed images on disk.
                val options = RequestOptions().placeholder(R.color.c10)
                Glide.with(mContext).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).load(
                        bean?.thumbnails?.medium?.url)
                    .apply(options).into(imageview)
            }

            LogUtil.i(TAG, "bean?.duration is:" + bean?.duration)
            // Formats the duration with ShareTimeUtil only when it is non-null; otherwise the text
            // is set to null.
            val durationStr = bean?.duration?.let { ShareTimeUtil.getDateStr(it) }
            LogUtil.i(TAG, "durationStr is:" + durationStr)
            helper?.setText(R.id.tvDuration, durationStr)
            helper?.setText(R.id.tv_name, bean?.title)
            // Reports the click and opens the detail screen with the item's category and id. Two
            // thousand milliseconds later, a Handler on the binding thread's looper passes the
            // item to RecommendUtil.updateRecentPlayVedio.
            helper?.getView<View>(R.id.iv_icon)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    UpEventUtil.onClickEvent("AMIN00200002", mContext)
                    VideoApi.startDetailActivity(mContext, bean?.category_id, bean?.id)
                    Handler().postDelayed(Runnable { RecommendUtil.updateRecentPlayVedio(bean) }, 2000)
                }
            })
        }
    }

    /**
     * Loads the stored games under "RECENT_PLAY_GAME". If the object or its list is null, the
     * section is hidden. When online, every item counts. When offline, only items whose icon file
     * exists locally are kept, and resultLst is refilled with just those. For example, 6 stored
     * games with 2 local icons give count 2: the section is shown, "more" is hidden and the header
     * is not clickable. A count of 0 leaves the section's visibility as it was.
     */
    fun initRecentPlay() {
        val recentPlayGame = SPHelper.getInstance().getObject("RECENT_PLAY_GAME", RecentPlayGame(ArrayList<GameItem>()).javaClass)
        var resultLst = recentPlayGame?.gameItems

        if (recentPlayGame == null || resultLst == null) {
            LogUtil.i(TAG, "recentPlayGame == null")
            rvPlay?.setVisibility(View.GONE)
            recentPalyLl?.setVisibility(View.GONE)
            rvPlayBottom?.setVisibility(View.GONE)
        } else {
            var count = 0
            val isConnected = NetworkUtils.isNetworkConnected(activity);
            var game = RecentPlayGame(ArrayList<GameItem>())
            if (isConnected) {
                count = resultLst.size
            } else {
                //  无网络时图标只能从本地读取，先筛掉本地没有图标的数据
                //  增加额外判定  本地保存的位置需要读取权限.
                val checkPermissions = PermissionsHelper.checkPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                // Without both storage permissions it returns before touching visibility or the
                // list.
                if (!checkPermissions) return
                //  对于存在的数据 进行选增  得到数据
                resultLst?.forEach {
                    // Local icon path is the save directory, then gameId, then ".png";
                    // Type1Adapter builds the same path to load the icon offline.
                    var path =
                        PathConstants.SAVE_GMAE_ICON_IMAGES_PATH + it?.gameId + ".png"
                    LogUtil.i(TAG, "path is:" + path)
                    val isExists = FileUtils.isFileExists(path)
                    if (isExists) {
                        LogUtil.i(TAG, "isExists is true")
                        game.gameItems?.add(it)
                    } else {
                        LogUtil.i(TAG, "isExists is false")
                    }
                }
                // Counts only games that have a local icon.
                count = game.gameItems?.size ?: 0
                // Replaces the contents of the list in place with the filtered games.
                resultLst.clear()
                game.gameItems?.let { resultLst.addAll(it) }
            }
            LogUtil.i(TAG, "initRecentPlay size is:$count")
            if (count > 0) {
                rvPlay?.setVisibility(View.VISIBLE)
                recentPalyLl?.setVisibility(View.VISIBLE)
                rvPlayBottom?.setVisibility(View.VISIBLE)
            }
            // More than 5 games shows "more" and makes the header open RecentPlayGameActivity.
            if (count > 5) {
                recentPlayMoreTv?.setVisibility(View.VISIBLE)
                recentPalyLl?.isClickable = true
            } else {
                recentPlayMoreTv?.setVisibility(View.GONE)
                recentPalyLl?.isClickable = false
            }

            // Reverses in place so the last stored game is drawn first.
            Collections.reverse(resultLst)
            initRecentPlayRecycleView(resultLst)
        }
    }

    /**
     * Binds a new horizontal adapter on each call. A click picks its action by urlType: 0 opens
     * the in-app browser and updates the recent-game store 2000 ms later using the clicked view's
     * context; 1 opens the external browser; any other value opens nothing. The click event is
     * reported in every case.
     */
    fun initRecentPlayRecycleView(game_items: ArrayList<GameItem>) {
        var list = ArrayList<GameItem>()
        list.clear()
        list.addAll(game_items)
        val typeAdapter = Type1Adapter()
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        rvPlay?.layoutManager = manager
        rvPlay?.adapter = typeAdapter
        typeAdapter.addData(list)
        typeAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, view, position ->
            Log.i(TAG, "position is:" + position)
            Log.i(TAG, "typeAdapter?.data?.toString is:" + typeAdapter?.data?.toString())
            val item = typeAdapter.data[position]
            Log.i(TAG, "data.toString is:" + item.toString())
            val urlType = item.urlType
            when {
                0 == urlType -> {
                    BrowserWebActivity.startBrowserWebActivity(context, item.name, item.url)
                    //  延时更新最近玩的数据
                    Handler().postDelayed(Runnable { RecommendUtil.updateRecentPlayGame(item, view.context) }, 2000)
                }
                1 == urlType -> SystemActionUtil.openBrowser(
                    context,
                    item.url
                )
            }
            UpEventUtil.onClickEvent("AMIN00200013", activity)
        }
    }

    /**
     * Every position returns view type 1, so all rows share one layout. When connected, a row
     * loads iconUrl as a circle with radius 12. When offline, it loads the local png only if the
     * file exists and otherwise leaves the icon view untouched.
     */
    class Type1Adapter : BaseQuickAdapter<GameItem, BaseViewHolder>(R.layout.item_game_type_new_1) {
        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return super.onCreateDefViewHolder(parent, viewType)
        }

        override fun convert(helper: BaseViewHolder?, bean: GameItem?) {
            val imageview = helper?.getView<ImageView>(R.id.iv_icon)
            val connected = NetworkUtils.isNetworkConnected(mContext)
            if (connected) {
                GlideUtils.loadCircleImage(imageview, bean?.iconUrl, 12)
            } else {
                var path =
                    PathConstants.SAVE_GMAE_ICON_IMAGES_PATH + bean?.gameId + ".png"
                LogUtil.i(TAG, "Type1Adapter path is:" + path)
                val isExists = FileUtils.isFileExists(path)
                if (isExists) {
                    LogUtil.i(TAG, "Type1Adapter isExists is true")
                    GlideUtils.loadCircleImage(imageview, path, 12)
                } else {
                    LogUtil.i(TAG, "Type1Adapter isExists is false")
                }
            }

            helper?.setText(R.id.tv_name, bean?.name)
        }

        override fun getDefItemViewType(position: Int): Int {
            return 1
        }
    }

    /**
     * Only logs; visibility changes do not refresh anything here.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtil.i(TAG, "MyFragment setUserVisibleHint start")
    }

    /**
     * Rebuilds the free-play section when an UpdateFreePlay event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFreePlay(updateFreePlay: UpdateFreePlay) {
        LogUtil.i(TAG, "updateFreePlay start.......................................................................")
        initFreePlayNow()
    }

    /**
     * Does nothing until DataUtil.isReadApkFinish is true, so the section keeps its current state
     * before that. A null or empty list from SilentTransUtil hides the header, list and bottom
     * view; otherwise they are shown and the list is bound.
     */
    fun initFreePlayNow() {
        if (!DataUtil.isReadApkFinish) {
            LogUtil.i(TAG, "DataUtil.isReadApkFinish is false")
            return
        }
        val allSilentList: ArrayList<SilentPackageModel>? = SilentTransUtil.getAllSilentList()
        LogUtil.i(TAG, "resultList size is:" + allSilentList?.size)
        if (allSilentList == null || allSilentList.size == 0) {
            LogUtil.i(TAG, "initFreePlayNow resultList == null")
            freeTrafficLl?.visibility = View.GONE
            freePlayBottom?.visibility = View.GONE
            rcFreePlay?.visibility = View.GONE
        } else {
            freeTrafficLl?.visibility = View.VISIBLE
            rcFreePlay?.visibility = View.VISIBLE
            freePlayBottom?.visibility = View.VISIBLE
            initRecycleFreePlay(allSilentList)
        }
    }

    /**
     * Reports one event per package, with its id, on every call, which includes each onResume. It
     * then binds a new vertical adapter through setNewData with the same list instance.
     */
    fun initRecycleFreePlay(datas: ArrayList<SilentPackageModel>) {
        if (datas == null || datas.size == 0) {
            LogUtil.i(TAG, "datas == null || datas.size == 0")
            return
        }
        datas.forEach {
            UpEventUtil.onClickEvent("ASTA00100014", "" + it.id, activity)
        }
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        rcFreePlay?.layoutManager = manager
        val adapter = FreePalyTypeAdapter()
        rcFreePlay?.adapter = adapter
        adapter.setNewData(datas)
    }

    /**
     * Needs a non-empty filePath and an attached activity. If the package is already installed, it
     * opens the app; otherwise it starts installing the file at filePath.
     */
    fun startPlayNow(silentPackageModel: SilentPackageModel) {
        if (!StringUtils.isEmpty(silentPackageModel.filePath)) {
            var activity = getActivity()
            if (activity == null) {
                LogUtil.i(TAG, "activity == null")
                return
            }
            if (ApkUtil.checkApkExist(activity, silentPackageModel.packageName)) {
                ApkUtil.openApp(getActivity(), silentPackageModel.packageName)
            } else {
                LogUtil.i(TAG, "AppUtil.installApk(it,  silentPackageModel?.filePath)")
                context?.let { AppUtil.installApk(it, silentPackageModel.filePath) }
            }
        } else {
            LogUtil.i(TAG, "StringUtils.isEmpty(silentPackageModel.filePath)")
        }
    }

    /**
     * Each row hands the package model and an event code to the Ad_3View in the layout, which does
     * all of the rendering.
     */
    class FreePalyTypeAdapter : BaseQuickAdapter<SilentPackageModel, BaseViewHolder>(R.layout.item_free_play_game) {
        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return super.onCreateDefViewHolder(parent, viewType)
        }

        override fun convert(helper: BaseViewHolder?, item: SilentPackageModel?) {
            val ivIcon = helper?.getView<Ad_3View>(R.id.freePlayAdHead)
            ivIcon?.setData(
                item,
                "ASTA00100015"
            )
        }
    }

    /**
     * Changes only the header and list; rvPlayBottom keeps its state.
     */
    fun showRecentPlay() {
        recentPalyLl?.visibility = View.VISIBLE
        rvPlay?.visibility = View.VISIBLE
    }

    /**
     * Hides only the header and list; rvPlayBottom is left as it is.
     */
    fun hideRecentPlay() {
        recentPalyLl?.visibility = View.GONE
        rvPlay?.visibility = View.GONE
    }


    /**
     * Undoes both registrations made in onCreate and onActivityCreated, so neither EventBus nor
     * the broadcast manager holds the fragment after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        broadcastManager?.unregisterReceiver(receiver)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Reads the name, default Constants.DEFAULT_NAME, and the avatar key into the old* fields. The
     * image itself comes from PersonUtil.getHeadPortrait, which is null when there is no activity,
     * and Glide draws it circle-cropped. Receiver calls this again on each UPDATE_NAME broadcast.
     */
    fun initNameHeadPortrait() {
        val userName = SPHelper.getInstance().getString("user_name", Constants.DEFAULT_NAME)
        oldName = userName
        nameTv?.text = oldName
        Log.i(TAG, "initData oldName is :" + oldName)
        val headImageName = SPHelper.getInstance().getString("head_portrait_image", "headImageOne")
        oldHeadPortrait = headImageName
        Log.i(TAG, "oldHeadPortrait is :" + oldHeadPortrait)
        val headPortrait = activity?.let { PersonUtil.getHeadPortrait(it) }
        headPortraitIv?.let {
            Glide.with(this).load(headPortrait).apply(RequestOptions.bitmapTransform(CircleCrop())).into(it)
        }
    }

    /**
     * The name, edit icon and avatar all open PersonActivity. Some rows report their event before
     * launching and others after.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.name -> {
                startActivity(Intent(activity, PersonActivity::class.java))
            }
            R.id.edit -> {
                startActivity(Intent(activity, PersonActivity::class.java))
            }
            R.id.imageLl -> {
                val intent = Intent(activity, MyImageActivity::class.java)
                intent.putExtra("route", "page_image_main")
                startActivity(intent)
                UpEventUtil.onClickEvent("AMIN00200015", activity)
            }
            R.id.settingLl -> {
                startActivity(Intent(activity, SettingActivity::class.java))
            }
            R.id.likeLl -> {
                val intent = Intent(activity, MyLikeActivity::class.java)
                intent.putExtra(MyLikeActivity.EXTRA_INDEX, MyLikeActivity.INDEX_VIDEO)
                startActivity(intent)
                UpEventUtil.onClickEvent("AMIN00100021", activity)
            }
            R.id.launLl -> {
                UpEventUtil.onClickEvent("AMIN00100015", activity)
                language()
            }
            R.id.updateLl -> {
                UpEventUtil.onClickEvent("AMIN00100022", activity)
                // Hides the update dot before deciding what the tap does, whatever the flag says.
                updateDot?.visibility = View.GONE
                clickUpdate()
            }
            R.id.evaluateLl -> {
                UpEventUtil.onClickEvent("AMIN00100026", activity)
                showEvaluate()
            }
            R.id.feedbackLl -> {
                UpEventUtil.onClickEvent("AMIN00100027", activity)
                startActivity(Intent(activity, FeedbackActivity::class.java))
            }
            R.id.aboutLl -> {
                UpEventUtil.onClickEvent("AMIN00100028", activity)
                startActivity(Intent(activity, AboutActivity::class.java))
            }
            R.id.recentVedioLl -> {
                startActivity(Intent(activity, RecentPlayVedioActivity::class.java))
                UpEventUtil.onClickEvent("AMIN00200001", activity)
            }
            R.id.recentPalyLl -> {
                startActivity(Intent(activity, RecentPlayGameActivity::class.java))
                UpEventUtil.onClickEvent("AMIN00200012", activity)
            }
            R.id.headPortraitIv -> {
                startActivity(Intent(activity, PersonActivity::class.java))
            }
        }
    }

    /**
     * If the update flag is set, it opens this app's details via CommonUtil.launchAppDetail with
     * the activity's package name. Otherwise it shows the "already newest" toast and reports an
     * event.
     */
    fun clickUpdate() {
        val updateShowRedPoint = SPHelper.getInstance().getBoolean("update_is_show_red_point", false)
        if (updateShowRedPoint) {
            CommonUtil.launchAppDetail(activity, activity?.packageName)
        } else {
            ToastUtils.showShort(getString(R.string.Sidebar_About_CheckUpdateNewest))
            UpEventUtil.onClickEvent("AMIN00100023", activity)
        }
    }

    /**
     * Recreates the dialog only if it is null. The activity!! call throws when the fragment is
     * detached, and the class name is used as the fragment tag.
     */
    fun showEvaluate() {
        if (evaluateDialog == null) {
            evaluateDialog = EvaluateDialog()
        } else {
            Log.i("DevUser", "evaluateDialog is not null")
        }
        evaluateDialog?.show(activity!!.supportFragmentManager, EvaluateDialog::class.java!!.name)
    }

    /**
     * Same lazy creation as showEvaluate, but it shows the dialog with an empty tag.
     */
    fun language() {
        if (LanguageDialog == null) {
            LanguageDialog = LanguageDialog()
        }
        LanguageDialog?.show(activity!!.supportFragmentManager, "")
    }


    //     广播接收器，收到后刷新昵称和头像
    inner class Receiver : BroadcastReceiver() {
        /**
         * Declared inner so it can call initNameHeadPortrait on the fragment. Every broadcast it
         * is registered for reloads name and avatar, whatever the intent's extras.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i(TAG, "onReceive start")
            initNameHeadPortrait()
        }
    }

}
