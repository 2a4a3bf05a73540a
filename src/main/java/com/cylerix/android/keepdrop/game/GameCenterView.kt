/*
 * Builds the game-center screen as one vertical RecyclerView whose rows are a single banner, an
 * optional free-play block and one row per category. initData stores the host activity and
 * fragment and requests the category list with this view as the callback. The success callback
 * turns the response into row entities in that order and hands them to GameCenterAdapter, which
 * binds each row by item type. Category rows host their own nested lists: a horizontal list driven
 * by Type1Adapter or Type2Adapter, or a three-row staggered grid fed by Type3NewAdapter that loops
 * endlessly and starts auto-scrolling shortly after binding.
 */
package com.cylerix.android.keepdrop.game

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.base.BaseFragment
import com.cylerix.android.keepdrop.clean.isRtl
import com.cylerix.android.keepdrop.data.net.model.BannerItem
import com.cylerix.android.keepdrop.data.net.model.CategoryItems
import com.cylerix.android.keepdrop.data.net.model.GameItem
import com.cylerix.android.keepdrop.data.net.model.SilentPackageModel
import com.cylerix.android.keepdrop.recommend.util.RecommendUtil
import com.cylerix.android.keepdrop.search.util.DataUtil
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.ui.browser.BrowserWebActivity
import com.cylerix.android.keepdrop.util.CommonUtil
import com.cylerix.android.keepdrop.util.DeviceUtils
import com.cylerix.android.keepdrop.util.GameCenterCategoryListCallback
import com.cylerix.android.keepdrop.util.GlideUtils
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.SilentTransUtil
import com.cylerix.android.keepdrop.util.gameCenterCategoryList
import com.cylerix.android.keepdrop.widget.Ad_3View
import com.cylerix.android.keepdrop.widget.AutoPollRecyclerView
import com.cylerix.android.keepdrop.widget.recycleview.CommonAnimator
import com.cylerix.android.keepdrop.widget.recycleview.CommonLinearManager
import com.blankj.utilcode.util.CollectionUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * The context is asserted non-null with !! when passed to FrameLayout, so constructing with a null
 * context throws immediately. The layout is inflated during construction through initView.
 */
class GameCenterView(context: Context?, attrs: AttributeSet? = null) :
    FrameLayout(context!!, attrs), GameCenterCategoryListCallback {

    companion object {
        /**
         * Outer-row view types; each value returned by an entity's getItemType must match one
         * registered in GameCenterAdapter's init block.
         */
        const val TYPE_BANNER = 0
        const val TYPE_STYLE = 1
        const val TYPE_STYLE_THREE = 2
        const val TYPE_STYLE_FREE_PLAY = 3

        /**
         * Compared against url_type or urlType to choose between opening an in-app web page and
         * opening the URL in a browser.
         */
        const val TYPE_URL_H5 = 0
        const val TYPE_URL_DOWNLOAD = 1

        /**
         * Category style values from the response; this set is separate from the row types, so
         * TYPE_STYLE_THREE is 2 while the style that selects the grid row is TYPE_STYLE_3, which
         * is 3.
         */
        const val TYPE_STYLE_1 = 1
        const val TYPE_STYLE_2 = 2
        const val TYPE_STYLE_3 = 3

        /**
         * Distance in dp that the style-three grid is scrolled once after binding, converted to
         * pixels with DeviceUtils.dp2px before use.
         */
        const val TYPE_3_OFFSET = 134f

    }
    /**
     * Supplies the context for most event reports and the activity whose UI thread runs the
     * delayed auto-scroll; if it is null those reports get a null context and the auto-scroll
     * never starts.
     */
    var mFragment: BaseFragment? = null
    /**
     * Told false after a successful load and true after a failed one; it is called before the
     * finishing-activity check, so it fires even when the result is then discarded.
     */
    var closeProcessCallback: CloseProcessCallback? = null

    fun setCallback(closeProcessCallback: CloseProcessCallback){
        this.closeProcessCallback = closeProcessCallback
    }

    interface CloseProcessCallback{
        fun closeProcess(isError: Boolean?)
    }


    /**
     * Set by initData and checked in the success callback so that no data is bound once the
     * activity is finishing.
     */
    private var mActivity: BaseActivity? = null

    private var mAlreadyUpIndexs: ArrayList<Int> = arrayListOf()

    var TAG = "GameCenterView"

    private var mGameCenterAdapter: GameCenterAdapter? = null


    private var mIsNeedUpBannerEvent: Boolean? = false

    init {
        initView()
    }


    /**
     * Flat copy of the first banner returned by the server; only that one banner ever becomes a
     * row.
     */
    internal class BannerEntity : MultiItemEntity {
        var game_id: Int? = 0
        var banner_url: String? = null
        var icon_url: String? = null
        var url: String? = null
        var url_type: Int? = 0
        var name: String? = null
        var desc: String? = null

        override fun getItemType(): Int {
            return TYPE_BANNER
        }
    }

    /**
     * Fields shared by every category row type; style defaults to TYPE_STYLE_1 until the response
     * value is copied in.
     */
    internal inner abstract class CategoryParentEntity : MultiItemEntity {
        var category_id: Int? = 0
        var category_name: String? = null
        var style: Int? = TYPE_STYLE_1

        var page: Int? = 0
        var next_page: Int? = 0
        var game_items: List<GameItem>? = null
        /**
         * These two lists are filled only for style-three categories, with rotated copies of
         * game_items built in the success callback.
         */
        var game_items2: MutableList<GameItem> = ArrayList<GameItem>()
        var game_items3: MutableList<GameItem> = ArrayList<GameItem>()
        /**
         * Holds the silent packages shown in the free-play row; it starts empty for each new
         * entity.
         */
        var free_play_items: ArrayList<SilentPackageModel> = ArrayList<SilentPackageModel>()

    }

    /**
     * Category row bound as a horizontal list; every style other than TYPE_STYLE_3 lands here,
     * including a null style.
     */
    internal inner class CategoryEntity : CategoryParentEntity() {

        override fun getItemType(): Int {
            return TYPE_STYLE
        }
    }

    /**
     * Category row bound as the auto-scrolling three-row grid.
     */
    internal inner class CategoryThreeEntity : CategoryParentEntity() {

        override fun getItemType(): Int {
            return TYPE_STYLE_THREE
        }

    }

    /**
     * Row that lists silent packages; it is only created when the package list is ready and not
     * empty.
     */
    private inner class CategoryFreePalyEntity : CategoryParentEntity() {

        override fun getItemType(): Int {
            return TYPE_STYLE_FREE_PLAY
        }

    }

    /**
     * Inflates the layout directly into this FrameLayout, then wires the adapter, layout manager
     * and animator to the same RecyclerView. The adapter starts with no data and only receives
     * rows in the success callback.
     */
    private fun initView() {

        LayoutInflater.from(context).inflate(R.layout.layout_game_center, this)
        mGameCenterAdapter = GameCenterAdapter(null)

        findViewById<RecyclerView>(R.id.recyclerview)?.adapter = mGameCenterAdapter
        findViewById<RecyclerView>(R.id.recyclerview)?.layoutManager = CommonLinearManager(context)
        findViewById<RecyclerView>(R.id.recyclerview)?.itemAnimator = CommonAnimator()

    }

    /**
     * The request is started on every call; isShowLoading is not read here. Calling this again
     * reloads and replaces all rows.
     */
    fun initData(activity: BaseActivity?, fragment: BaseFragment?, isShowLoading: Boolean?) {
        this.mActivity = activity
        this.mFragment = fragment

        gameCenterCategoryList(mActivity, mFragment, this)
    }

    /**
     * Builds the full row list in a fixed order (banner, then free-play, then categories in server
     * order) and replaces the adapter's data in one step, so rows from an earlier load never mix
     * with the new ones.
     */
    override fun onGameCenterCategoryListSuccess(
        banner_items: List<BannerItem>?,
        category_items: List<CategoryItems>?
    ) {
        // Runs first so the host can dismiss its progress state whether or not the rows are bound.
        if (closeProcessCallback != null){
            closeProcessCallback?.closeProcess(false)
        }

        if (mActivity?.isFinishing == true) {
            return
        }

        val dataList: ArrayList<MultiItemEntity> = ArrayList()

        // Only index 0 of banner_items is used; any further banners are ignored.
        if (CollectionUtils.isNotEmpty(banner_items)) {
            val eventValue = banner_items?.get(0)?.gameId.toString() + ""

            banner_items?.get(0)?.let {
                val banner = BannerEntity()
                banner.game_id = it.gameId
                banner.banner_url = it.bannerUrl
                banner.icon_url = it.iconUrl
                banner.url = it.url
                banner.url_type = it.urlType
                banner.name = it.name
                banner.desc = it.desc
                dataList.add(banner)
            }
        }

        LogUtil.i(TAG, "DataUtil.isReadApkFinish is:" + DataUtil.isReadApkFinish)

        // The free-play row depends on DataUtil.isReadApkFinish being true at the moment the
        // response arrives; if it is false the row is left out of this load entirely.
        if (DataUtil.isReadApkFinish) {
            LogUtil.i(TAG, "DataUtil.isReadApkFinish is false")

            val list = SilentTransUtil.getAllSilentList()

            if (list != null && list.size > 0) {
                val freePalyEntity = CategoryFreePalyEntity()
                freePalyEntity.free_play_items?.clear()
                // Each package is added and also reported once under event ASTA00100012 with its
                // id, so every successful load reports all packages again.
                list.forEach {
                    freePalyEntity.free_play_items?.add(it)
                    UpEventUtil.onClickEvent("ASTA00100012", it.id.toString()+"",mFragment?.context)

                }
                dataList.add(freePalyEntity)
            } else {
                Log.i(TAG, "resultList == null || resultList.size == 0")
            }


        }


        if (CollectionUtils.isNotEmpty(category_items)) {
            category_items?.forEach { item ->
                if (item.style != null && item.style == TYPE_STYLE_3) {
                    val categoryFreePalyEntity = CategoryThreeEntity()
                    categoryFreePalyEntity.category_id = item.categoryId
                    categoryFreePalyEntity.style = item.style
                    categoryFreePalyEntity.category_name = item?.categoryName
                    categoryFreePalyEntity.page = item?.page
                    categoryFreePalyEntity.next_page = item?.nextPage
                    categoryFreePalyEntity.game_items = item.gameItems

                    // game_items2 is game_items rotated left by a third. For 9 items, size / 3 is
                    // 3, so it holds items 3 to 8 followed by items 0 to 2. For fewer than 3 items
                    // the cut is 0 and the copy keeps the original order.
                    item.gameItems?.let {
                        categoryFreePalyEntity.game_items2.addAll(
                            it.subList(
                                it.size / 3,
                                it.size
                            )
                        )
                        categoryFreePalyEntity.game_items2.addAll(it.subList(0, it.size / 3))
                    }
                    // game_items3 is rotated left by two thirds using integer division. For 9
                    // items the cut is 9 / 3 * 2 = 6, giving items 6 to 8 then 0 to 5; for 10
                    // items the cut is also 6.
                    item.gameItems?.let {
                        categoryFreePalyEntity.game_items3.addAll(
                            it.subList(
                                it.size / 3 * 2,
                                it.size
                            )
                        )
                        categoryFreePalyEntity.game_items3.addAll(it.subList(0, it.size / 3 * 2))
                    }
                    dataList.add(categoryFreePalyEntity)
                }else{
                    val category = CategoryEntity()
                    category.category_id = item.categoryId
                    category.style = item.style

                    category.category_name = item?.categoryName
                    category.page = item?.page
                    category.next_page = item?.nextPage
                    category.game_items = item?.gameItems
                    Log.i(TAG,"game_items is----------------------------------->:"+item?.gameItems)
                    dataList.add(category)
                }
            }
        }

        // setNewData replaces the adapter's list; an empty dataList clears the screen.
        mGameCenterAdapter?.setNewData(dataList)
    }

    /**
     * Only forwards the failure to the host; rows from an earlier successful load remain shown.
     */
    override fun onGameCenterCategoryListFail(isError: Boolean?) {

        if (closeProcessCallback != null){
            closeProcessCallback?.closeProcess(true)
        }
    }


    /**
     * Multi-type adapter for the outer list; the row layout is picked from each entity's
     * getItemType.
     */
    internal inner class GameCenterAdapter(data: List<MultiItemEntity>?) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

        /**
         * Registers one layout per row type; a row type with no registered layout could not be
         * inflated.
         */
        init {
            addItemType(TYPE_BANNER, R.layout.item_game_banner)
            addItemType(TYPE_STYLE_FREE_PLAY, R.layout.item_game_free_play)
            addItemType(TYPE_STYLE, R.layout.item_game_type)
            addItemType(TYPE_STYLE_THREE, R.layout.item_game_type_three)
        }

        override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder? {
            val viewHolder = super.onCreateDefViewHolder(parent, viewType)
            when (viewType) {
                TYPE_STYLE -> {
                    viewHolder?.getView<RecyclerView>(R.id.recyclerview)
                }
                TYPE_STYLE_THREE -> {
                    viewHolder?.getView<AutoPollRecyclerView>(R.id.autopollrecyclerview)
                }
            }
            return viewHolder
        }

        /**
         * Binding dispatches on item type and casts the item to the matching entity class, so each
         * entity must report the type that belongs to it.
         */
        override fun convert(holder: BaseViewHolder?, item: MultiItemEntity?) {
            val itemType = item?.getItemType()
            when (itemType) {
                TYPE_BANNER -> {
                    // Banner rows load the full-size image, a round icon with radius 12, and the
                    // name and description.
                    val bean = item as BannerEntity?

                    val ivBanner = holder?.getView<ImageView>(R.id.iv_banner)
                    GlideUtils.loadImageByPathOriginal(
                        holder?.itemView?.context,
                        bean?.banner_url,
                        ivBanner
                    )

                    val ivIcon = holder?.getView<ImageView>(R.id.iv_game_icon)
                    GlideUtils.loadCircleImage(ivIcon, bean?.icon_url, 12)

                    holder?.setText(R.id.tv_name, bean?.name)
                    holder?.setText(R.id.tv_desc, bean?.desc)

                    // The button reads text_open for H5 entries; every other url_type, including
                    // null, shows text_get.
                    holder?.setText(
                        R.id.btn_play,
                        mContext.getString(
                            if (bean?.url_type == TYPE_URL_H5) R.string.text_open else R.string.text_get
                        )
                    )


                    Log.i(TAG, "TYPE_BANNER start ")
                    Log.i(
                        TAG,
                        "UpEventUtil.onClickEvent(StatisTicsConstants.ARGM00200002, + bean?.game_id , mFragment?.context)"
                    )

                    // This report runs on every bind, so scrolling the banner away and back
                    // reports it again.
                    UpEventUtil.onClickEvent(
                        "ARGM00200002",
                        bean?.game_id.toString() + "",
                        mFragment?.context
                    )

                    // H5 banners open the in-app browser and are saved as a recently played game;
                    // download banners open the URL externally; any other url_type opens nothing,
                    // but the click event is still reported.
                    holder?.getView<View>(R.id.cl_game_banner)?.setOnClickListener {
                        if (bean?.url_type == TYPE_URL_H5) {
                            BrowserWebActivity.startBrowserWebActivity(
                                context,
                                bean?.name,
                                bean?.url
                            )

                            // Builds a GameItem from the banner fields so that the recent-games
                            // store gets the same type the category rows pass in.
                            val gi = GameItem(
                                bean?.game_id,
                                bean?.icon_url,
                                "",
                                bean?.url,
                                bean?.url_type,
                                bean?.name,
                                bean?.desc
                            )
                            RecommendUtil.updateRecentPlayGame(gi, mContext)

                        } else if (TYPE_URL_DOWNLOAD == bean?.url_type) {
                            CommonUtil.openBrowser(context, bean?.url)
                        }

                        UpEventUtil.onClickEvent(
                            "ARGM00200003",
                            bean?.game_id.toString() + "",
                            mFragment?.context
                        )
                    }

                }

                // Each bind creates a fresh vertical layout manager and FreePalyTypeAdapter, so a
                // rebind starts the nested list from scratch.
                TYPE_STYLE_FREE_PLAY -> {
                    val bean = item as CategoryFreePalyEntity

                    var freePlayRv = holder?.getView<RecyclerView>(R.id.freePlayRv)
                    freePlayRv?.layoutManager =
                        LinearLayoutManager(context).apply {
                            orientation = LinearLayoutManager.VERTICAL
                        }

                    val freePlayTypeAdapter = FreePalyTypeAdapter()
                    freePlayRv?.adapter = freePlayTypeAdapter

                    bean?.free_play_items?.let { freePlayTypeAdapter.setNewData(it) }

                }
                TYPE_STYLE -> {
                    // Plain category row: sets the title, then builds a horizontal nested list
                    // whose item layout depends on the category style.
                    val bean = item as CategoryEntity?

                    holder?.setText(R.id.tv_type_name, bean?.category_name)

                    var rvRecyclerview: RecyclerView? = null
                    if (holder != null) {
                        rvRecyclerview = holder.getView<RecyclerView>(R.id.recyclerview)
                    }

                    var typeAdapter: BaseQuickAdapter<GameItem, BaseViewHolder>? =
                        null


                    rvRecyclerview?.layoutManager =
                        LinearLayoutManager(context).apply {
                            orientation = LinearLayoutManager.HORIZONTAL
                        }

                    // Style 1 uses Type1Adapter and style 2 uses Type2Adapter; any other style
                    // leaves typeAdapter null, so the nested list gets no adapter, no items and no
                    // click listener.
                    when (bean?.style) {
                        TYPE_STYLE_1 -> {
                            typeAdapter = Type1Adapter()
                        }
                        TYPE_STYLE_2 -> {
                            typeAdapter = Type2Adapter()
                        }

                    }
                    rvRecyclerview?.adapter = typeAdapter
                    // A new adapter is created on every bind, so addData always starts from an
                    // empty list and items are not added twice.
                    bean?.game_items?.let { typeAdapter?.addData(it) }

                    typeAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                        override fun onItemClick(
                            adapter: BaseQuickAdapter<*, *>?,
                            view: View?,
                            position: Int
                        ) {
                            Log.i(TAG, "position is:" + position)
                            Log.i(
                                TAG,
                                "typeAdapter?.data?.toString is:" + typeAdapter?.data?.toString()
                            )

                            // position indexes the nested adapter's own data, which holds exactly
                            // the category's game_items in order.
                            val data: GameItem? = typeAdapter?.data?.get(position)
                            Log.i(TAG, "data.toString is:" + data.toString())
                            if (data?.urlType == TYPE_URL_H5) {
                                BrowserWebActivity.startBrowserWebActivity(
                                    context,
                                    data?.name,
                                    data?.url
                                )
                                RecommendUtil.updateRecentPlayGame(data, mContext)
                            } else if (1 == data?.urlType) {
                                CommonUtil.openBrowser(context, data?.url)
                            }

                            // Two events are reported per click: one keyed by the game id and one
                            // by the category id; both fire even if no page was opened.
                            UpEventUtil.onClickEvent(
                                "ARGM00200006",
                                data?.gameId.toString() + "",
                                mFragment?.context
                            )

                            UpEventUtil.onClickEvent(
                                "ARGM00200008",
                                bean?.category_id.toString() + "",
                                mContext
                            )
                        }
                    })

                    // Opens the full category list only when the name is non-empty and the id is
                    // not -1, passing both as extras; the two events are reported whether or not
                    // the activity starts.
                    holder?.getView<View>(R.id.rl_more)?.setOnClickListener {
                        if (!TextUtils.isEmpty(bean?.category_name)) {
                            if (bean?.category_id != -1) {
                                context?.apply {
                                    this.startActivity(
                                        Intent(
                                            context,
                                            GameCenterListActivity::class.java
                                        ).putExtra("category_name", bean?.category_name)
                                            .putExtra("category_id", bean?.category_id)
                                    )
                                }
                            }
                        }

                        UpEventUtil.onClickEvent(
                            "ARGM00200005",
                            bean?.category_id.toString() + "",
                            mFragment?.context
                        )
                        UpEventUtil.onClickEvent(
                            "ARGM00200009",
                            bean?.category_id.toString() + "",
                            mFragment?.context
                        )

                    }

                    Log.i(
                        TAG,
                        "TYPE_STYLE UpEventUtil.onClickEvent(StatisTicsConstants.ARGM00200004, + bean?.game_id , mFragment?.context)"
                    )
                    // Reported on every bind of the row, keyed by category id.
                    UpEventUtil.onClickEvent(
                        "ARGM00200004",
                        bean?.category_id.toString() + "",
                        mFragment?.context
                    )
                }

                TYPE_STYLE_THREE -> {
                    // Grid category row: the nested list uses the unrotated game_items and the
                    // category id as a string, which becomes "null" when the id is null.
                    val bean = item as CategoryThreeEntity?

                    holder?.setText(R.id.tv_type_name, bean?.category_name)

                    val autopollrecyclerview =
                        holder?.getView<AutoPollRecyclerView>(R.id.autopollrecyclerview)


                    val mAutoAdapter = Type3NewAdapter(context, bean?.game_items, bean?.category_id.toString())

                    // Lays items out in three rows that scroll horizontally. On detach it recycles
                    // all child views and clears the recycler, so a reattached grid rebuilds its
                    // views.
                    val staggeredGridLayoutManager = object :
                        StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL) {
                        var parent: Parcelable? = null

                        override fun onDetachedFromWindow(
                            view: RecyclerView?,
                            recycler: RecyclerView.Recycler?
                        ) {
                            super.onDetachedFromWindow(view, recycler)
                            Log.i("ttttt", "调用onDetachedFromWindow()")
                            recycler?.apply {
                                removeAndRecycleAllViews(recycler)
                                clear()
                            }
                        }


                        override fun onAttachedToWindow(view: RecyclerView?) {
                            super.onAttachedToWindow(view)
                            Log.i("ttttt", "恢复到屏幕上onAttachedToWindow()")
                        }


                    }
                    autopollrecyclerview?.layoutManager = staggeredGridLayoutManager
                    // Disabling the item animator keeps the animator from running on the grid's
                    // items while it scrolls continuously.
                    autopollrecyclerview?.itemAnimator = null
                    autopollrecyclerview?.adapter = mAutoAdapter

                    // After 50 ms the work is posted to the fragment's activity UI thread. It
                    // nudges the grid by the offset, negative in right-to-left layouts so that it
                    // moves in reading direction, then starts auto-polling. If mFragment or its
                    // activity is null at that point nothing happens.
                    Handler().postDelayed(object: Runnable{
                        override fun run() {
                            mFragment?.activity?.runOnUiThread(object: Runnable{
                                override fun run() {
                                    var offset = DeviceUtils.dp2px(TYPE_3_OFFSET).toInt()
                                    autopollrecyclerview?.smoothScrollBy(if (isRtl()) -offset else offset, 0)
                                    autopollrecyclerview?.start()
                                }
                            })
                        }
                    }, 50)


                    // Same rule as the plain category row: navigation needs a non-empty name and
                    // an id other than -1, while both events are always reported.
                    holder?.getView<View>(R.id.rl_more)?.setOnClickListener {
                        if (!TextUtils.isEmpty(bean?.category_name)) {
                            if (bean?.category_id != -1) {
                                context?.apply {
                                    this.startActivity(
                                        Intent(
                                            context,
                                            GameCenterListActivity::class.java
                                        ).putExtra("category_name", bean?.category_name)
                                            .putExtra("category_id", bean?.category_id)
                                    )
                                }
                            }
                        }

                        UpEventUtil.onClickEvent(
                            "ARGM00200005",
                            bean?.category_id.toString() + "",
                            mFragment?.context
                        )
                        UpEventUtil.onClickEvent(
                            "ARGM00200009",
                            bean?.category_id.toString() + "",
                            mFragment?.context
                        )
                    }

                    Log.i(
                        TAG,
                        "TYPE_STYLE_THREE UpEventUtil.onClickEvent(StatisTicsConstants.ARGM00200004, + bean?.game_id , mFragment?.context)"
                    )
                    // Reported on every bind, like the plain category row.
                    UpEventUtil.onClickEvent(
                        "ARGM00200004",
                        bean?.category_id.toString() + "",
                        mFragment?.context
                    )
                }


            }
        }


    }


    /**
     * Horizontal item for style 1: circular icon with radius 12 from iconUrl, plus the game name.
     */
    class Type1Adapter : BaseQuickAdapter<GameItem, BaseViewHolder>(R.layout.item_game_type_1) {

        override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder? {
            var viewHolder = super.onCreateDefViewHolder(parent, viewType)
            return viewHolder
        }

        override fun convert(helper: BaseViewHolder?, bean: GameItem?) {
            GlideUtils.loadCircleImage(
                helper?.getView(R.id.iv_icon),
                bean?.iconUrl,
                12
            )
            helper?.setText(R.id.tv_name, bean?.name)
        }


        /**
         * Every item in this adapter has the same view type.
         */
        override fun getDefItemViewType(position: Int): Int {
            return TYPE_STYLE_1
        }
    }

    /**
     * Horizontal item for style 2: only the cover image, from coverUrl rather than iconUrl, with a
     * corner radius of 4 and no name.
     */
    class Type2Adapter : BaseQuickAdapter<GameItem, BaseViewHolder>(R.layout.item_game_type_2) {

        override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder? {
            var viewHolder = super.onCreateDefViewHolder(parent, viewType)
            return viewHolder
        }

        override fun convert(helper: BaseViewHolder?, bean: GameItem?) {
            GlideUtils.loadCircleImage(
                helper?.getView<ImageView>(R.id.iv_icon),
                bean?.coverUrl,
                4
            )
        }


        override fun getDefItemViewType(position: Int): Int {
            return TYPE_STYLE_2
        }
    }



    /**
     * Each row hands its whole SilentPackageModel to an Ad_3View along with the event id
     * ASTA00100013; that view does all the binding.
     */
    class FreePalyTypeAdapter :
        BaseQuickAdapter<SilentPackageModel, BaseViewHolder>(R.layout.item_free_play_game) {

        override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder? {
            var viewHolder = super.onCreateDefViewHolder(parent, viewType)
            return viewHolder
        }

        override fun convert(helper: BaseViewHolder?, item: SilentPackageModel?) {

            val adHeader = helper?.getView<Ad_3View>(R.id.freePlayAdHead)
            adHeader?.setData(item, "ASTA00100013")

        }
    }


    //style3 自动轮询适配器
    class Type3Adapter(
        private val mContext: Context,
        private val mData: List<GameItem>?,
        var event: String = ""
    ) :
        RecyclerView.Adapter<BaseViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return BaseViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_game_type_3, parent, false)
            )
        }

        /**
         * Maps any adapter position onto the data with a modulo, so with 5 items position 7 shows
         * item 2. With null or empty data, bean is null and the row binds with no icon and a click
         * that opens nothing.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val bean =
                if (mData.isNullOrEmpty()) null else mData[position % mData.size]

            // The v_null spacer shows only at absolute positions 0 and 2, so only the first pass
            // through the loop gets it.
            holder.getView<View>(R.id.v_null)?.visibility =
                if (position == 0 || position == 2) View.VISIBLE else View.GONE

            GlideUtils.loadCircleImage(
                holder.getView<ImageView>(R.id.iv_icon),
                bean?.iconUrl,
                18
            )

            holder.getView<View>(R.id.rl_game_type_3)?.setOnClickListener {
                if (bean?.urlType == TYPE_URL_H5) {
                    BrowserWebActivity.startBrowserWebActivity(mContext, bean?.name, bean?.url)
                    bean?.apply {
                        RecommendUtil.updateRecentPlayGame(bean, mContext)
                    }
                } else if (TYPE_URL_DOWNLOAD == bean?.urlType) {
                    CommonUtil.openBrowser(mContext, bean?.url)
                }

                // A click is reported only when an event id was supplied and the game has an id.
                if (!StringUtils.isEmpty(event)) {
                    if (bean?.gameId != null) {
                        UpEventUtil.onClickEvent(event, bean.gameId.toString(), mContext)
                    }
                }
            }
        }

        /**
         * Reports Integer.MAX_VALUE rows so the list appears endless; together with the modulo in
         * onBindViewHolder it cycles the same games indefinitely.
         */
        override fun getItemCount(): Int {
            return Integer.MAX_VALUE
        }


        override fun getItemViewType(position: Int): Int {
            return TYPE_STYLE_3
        }
    }

    //style3 自动轮询适配器
    class Type3NewAdapter(
        private val mContext: Context,
        private val mData: List<GameItem>?,
        var cateId: String = ""
    ) :
        RecyclerView.Adapter<BaseViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return BaseViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_game_type_3, parent, false)
            )
        }

        /**
         * Binds like Type3Adapter, including the modulo mapping and the position 0 and 2 spacer,
         * but every click reports two events, one keyed by game id and one by category id. Both
         * are sent even when bean is null, in which case the game id is sent as "null".
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val bean =
                if (mData.isNullOrEmpty()) null else mData[position % mData.size]

            holder.getView<View>(R.id.v_null)?.visibility =
                if (position == 0 || position == 2) View.VISIBLE else View.GONE

            GlideUtils.loadCircleImage(
                holder.getView<ImageView>(R.id.iv_icon),
                bean?.iconUrl,
                18
            )

            holder.getView<View>(R.id.rl_game_type_3)?.setOnClickListener {
                if (bean?.urlType == TYPE_URL_H5) {
                    BrowserWebActivity.startBrowserWebActivity(mContext, bean?.name, bean?.url)
                    bean?.apply {
                        RecommendUtil.updateRecentPlayGame(bean, mContext)
                    }
                } else if (TYPE_URL_DOWNLOAD == bean?.urlType) {
                    CommonUtil.openBrowser(mContext, bean?.url)
                }


                UpEventUtil.onClickEvent(
                    "ARGM00200006",
                    bean?.gameId.toString() + "",
                    mContext
                )

                UpEventUtil.onClickEvent(
                    "ARGM00200008",
                    cateId.toString() + "",
                    mContext
                )



            }
        }

        /**
         * Same endless count as Type3Adapter; the modulo in onBindViewHolder keeps each index
         * within the data.
         */
        override fun getItemCount(): Int {
            return Integer.MAX_VALUE
        }

        override fun getItemViewType(position: Int): Int {
            return TYPE_STYLE_3
        }
    }
}
