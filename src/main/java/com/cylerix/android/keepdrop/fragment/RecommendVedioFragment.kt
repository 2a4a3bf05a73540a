/*
 * Shows the user's video categories as swipeable tabs, with a MagicIndicator title strip bound to
 * a ViewPager that holds one VideoPagerFragment per category. Categories are cached through
 * SPHelper under "RECOMMEND_VEDIO_CATETGORY", and only items of type MY_VEDIO become tabs. When
 * the view is built, the tabs come from that cache at once, and a network request then merges the
 * server's list into the cache; on a first run with no cache, the tabs wait for the request.
 * EventBus events rebuild the tabs or refresh the visible page. Each rebuild swaps in a new pager
 * adapter and navigator and then tries to keep the same category selected.
 */
package com.cylerix.android.keepdrop.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseFragment
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.data.net.model.RecommendVedioModel
import com.cylerix.android.keepdrop.data.net.model.RecommendVedioModel.RecommendVedioItem
import com.cylerix.android.keepdrop.data.net.model.ResponseModel
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.recommend.activity.ChannelManagerActivity
import com.cylerix.android.keepdrop.recommend.entity.UpdateRefresh
import com.cylerix.android.keepdrop.recommend.entity.UpdateTablayout
import com.cylerix.android.keepdrop.recommend.util.RecommendUtil
import com.cylerix.android.keepdrop.recommend.util.ScaleTransitionPagerTitleView
import com.cylerix.android.keepdrop.search.util.DataUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.vedio.fragment.VideoPagerFragment
import com.cylerix.android.keepdrop.vedio.util.VedioIntentUtil
import com.google.android.material.tabs.TabLayout
import com.syvitia.common.DisplayUtil

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RecommendVedioFragment : BaseFragment() {
    var fragment : Fragment? = null
    var fragmentSize = 0
    /**
     * Position of the page that MyAdapter.setPrimaryItem last reported; updateTab falls back to it
     * when the selected category has been removed.
     */
    var currentIndex = 0
    /**
     * categoryId of the page that setPrimaryItem last reported, empty until a page has been shown;
     * updateTab looks it up in the new list so the same category stays selected after a rebuild.
     */
    var currentCateId = ""
    var viewPager: ViewPager? = null
    var TAG = "RecommendVedioFragment"

    /**
     * Inflated once in onCreate with no parent, and onCreateView returns this same instance every
     * time it runs.
     */
    var gameView: View? = null
    var recommandMoreVedio: ImageView? = null
    var tabLayout : TabLayout? = null
    /**
     * Current tab list. The navigator adapter, MyAdapter.getPageTitle and setPrimaryItem all read
     * it by index, so it is replaced together with the pager adapter.
     */
    var vedioTitleTabs = ArrayList<RecommendVedioItem>()
    /**
     * List from the previous build; updateTab compares its size with the new list's to decide
     * which page to select.
     */
    var oldVedioTitleTabs = ArrayList<RecommendVedioItem>()

    var pagerTitles = ArrayList<String>()

    var magicIndicator: MagicIndicator? = null
    var isShow = false
    /**
     * ViewPagerHelper.bind adds a page-change listener to the pager, and init runs on every
     * rebuild, so this flag lets the binding happen once per fragment.
     */
    private var isIndicatorBound = false

    /**
     * Compared with an item's type; getTitleTabs keeps only the items whose type equals MY_VEDIO.
     */
    companion object {
        const val MY_VEDIO = 0
        const val MORE_VEDIO = 1
    }

    /**
     * Builds a new navigator over vedioTitleTabs, binds it to the pager once, and then jumps to
     * the category that DataUtil.cateId asks for, if that category is among the tabs.
     */
    private fun init() {
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // Read each time the navigator asks, so the count follows the list that
                // vedioTitleTabs holds at that moment.
                return vedioTitleTabs.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val scaleTransitionPagerTitleView = ScaleTransitionPagerTitleView(context)
                // The normal and selected colors are the same color, so the title color does not
                // change when a tab is selected.
                scaleTransitionPagerTitleView.normalColor = ContextCompat.getColor(context, R.color.t1)
                scaleTransitionPagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.t1)
                Log.i(TAG, "vedioTitleTabs.get(index).name is：" + vedioTitleTabs[index].name)
                scaleTransitionPagerTitleView.text = vedioTitleTabs[index].name
                scaleTransitionPagerTitleView.textSize = 18f

                Log.i(TAG, "vedioTitleTabs index is：$index")
                // A tap only moves the pager; the bound indicator then follows the page change.
                scaleTransitionPagerTitleView.setOnClickListener { viewPager?.currentItem = index }
                return scaleTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed lineWidth of 16dp instead of the title
                // width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = DisplayUtil.dp2px(3f).toFloat()
                indicator.lineWidth = DisplayUtil.dp2px(16f).toFloat()
                indicator.roundRadius = DisplayUtil.dp2px(1.5f).toFloat()
                // The two ends of the line use different interpolators, so they move at different
                // rates during a swipe.
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(3.0f)
                indicator.setColors(ContextCompat.getColor(context, R.color.t3))
                return indicator
            }
        }
        // A new navigator is set on each call so that a changed tab count and changed titles are
        // drawn.
        magicIndicator?.navigator = commonNavigator
        if (!isIndicatorBound) {
            ViewPagerHelper.bind(magicIndicator, viewPager)
            isIndicatorBound = true
        }

        LogUtil.i(TAG,"DataUtil.cateId index is " + DataUtil.cateId)
        // Example: with DataUtil.cateId "b" and tabs a, b, c, the loop stops at i = 1 and the
        // pager goes to page 1; if the id is empty or not found, index stays -1 and the page is
        // left as it is.
        var index = -1
        if(!TextUtils.isEmpty(DataUtil.cateId)){
            for(i in vedioTitleTabs.indices){
                if(DataUtil.cateId== vedioTitleTabs[i].categoryId){
                    index = i
                    break
                }
            }
        }
        // Cleared whether or not a tab matched, so the request is applied once and not again on a
        // later rebuild.
        DataUtil.cateId = ""
        LogUtil.i(TAG,"index is " + index)
        if(index != -1){
            if(index >= 0 && index < vedioTitleTabs.size){
                viewPager?.currentItem = index
            }
        }
    }

    /**
     * The page refreshed is the one MyAdapter.setPrimaryItem last recorded, and its
     * doubleClickRefresh does the reload.
     */
    fun refresh(){
        // If no MyAdapter is set on the pager yet, or no page is shown yet, nothing is
        // refreshed.
        val adapter = viewPager?.adapter as? MyAdapter
        adapter?.currentFragment?.doubleClickRefresh()
    }

    /**
     * Registration here is paired with unregister in onDestroy, so tab and refresh events arrive
     * for the whole life of the fragment, not only while its view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gameView = LayoutInflater.from(context).inflate(R.layout.fragment_recommend_vedio, null)
        EventBus.getDefault().register(this)
        LogUtil.i(TAG,"EventBus.getDefault().register(this)------------------------------------------------------------>")
    }

    /**
     * Finds the views inside the view inflated in onCreate, wires the more button, and loads the
     * tabs before the view is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewPager = gameView?.findViewById<View>(R.id.viewpager) as ViewPager

        recommandMoreVedio = gameView?.findViewById<View>(R.id.moreRecommemdVedioIv) as ImageView
        magicIndicator = gameView?.findViewById<View>(R.id.magic_indicator) as MagicIndicator

        recommandMoreVedio?.setOnClickListener(View.OnClickListener {

            val intent = Intent(activity,ChannelManagerActivity::class.java)
            startActivity(intent)
        })

        // Builds tabs from the cache, or starts the first request when no cache exists.
        updateRecommendVedioTitile()
        return gameView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }


    /**
     * Each call reads the cache twice, so the current and old lists are separate objects, and sets
     * a new MyAdapter so the pages are created again for the new list.
     */
    fun initTablayout() {

        vedioTitleTabs = getTitleTabs()
        oldVedioTitleTabs = getTitleTabs()
        fragmentSize = vedioTitleTabs.size
        LogUtil.i(TAG, "vedioTitleTabs is: $vedioTitleTabs")
        LogUtil.i(TAG, "fragmentSize is: $fragmentSize")
        if(viewPager!=null){
            viewPager?.adapter = MyAdapter(childFragmentManager, vedioTitleTabs)
        }

        init()
    }

    /**
     * Returns the cached items of type MY_VEDIO in their stored order, or an empty list when
     * nothing is cached.
     */
    fun getTitleTabs(): ArrayList<RecommendVedioItem> {
        val localRecommendVedioModel = SPHelper.getInstance().getObject("RECOMMEND_VEDIO_CATETGORY", RecommendVedioModel::class.java)
        val getTabs = ArrayList<RecommendVedioItem>()
        if (localRecommendVedioModel != null && localRecommendVedioModel.items != null && localRecommendVedioModel.items.size != 0) {
            for (child in localRecommendVedioModel.items) {
                //只保留类型为MY_VEDIO的分类
                var type = child.type
                if(type == MY_VEDIO){
                    getTabs.add(child)
                }
            }
        }
        return getTabs
    }

    /**
     * Makes the selected tab 16sp and bold, and sets a tab back to 12sp and normal weight when it
     * loses selection.
     */
    private fun tabLayoutListener() {
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                Log.i(TAG,"onTabReselected start")
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                Log.i(TAG,"onTabSelected start")
                changeTabSelect(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                Log.i(TAG,"onTabUnselected start")
                changeTabNormal(tab)
            }
        })
    }

    /**
     * The 12sp title matches the unselected style that changeTabNormal applies.
     */
    fun getTabView(title: String): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.tab_vedio_item_view, null)

        val tv_title = view.findViewById<View>(R.id.textview) as TextView
        tv_title.text = title
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        return view

    }

    /**
     * Nothing happens when the tab has no custom view or the view has no textview child.
     */
    private fun changeTabSelect(tab: TabLayout.Tab) {
        val view = tab.customView
        if (view != null) {
            val textView = view.findViewById<TextView>(R.id.textview)

            if (textView != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                textView.paint.isFakeBoldText = true
            }
        }
    }

    //未选中的tab恢复12sp并取消加粗
    private fun changeTabNormal(tab: TabLayout.Tab) {
        val view = tab.customView
        if (view != null) {
            val textView = view.findViewById<TextView>(R.id.textview)
            if (textView != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                textView.paint.isFakeBoldText = false
            }
        }
    }

    /**
     * Delivered on the main thread, so updateTab can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateTitle(updateTablayout: UpdateTablayout) {
        LogUtil.i(TAG,"updateTablayout start.......................................................................")
        updateTab()
    }

    /**
     * Reloads the tabs from the cache and chooses the page to show after the rebuild, based on how
     * the tab count changed and where the current category now sits.
     */
    fun updateTab(){
        vedioTitleTabs = getTitleTabs()
        Log.i(TAG,"vedioTitleTabs is:" + vedioTitleTabs.toString())
        Log.i(TAG,"oldVedioTitleTabs is:" + oldVedioTitleTabs.toString())

        val newSize = vedioTitleTabs.size
        val oldSize = oldVedioTitleTabs.size
        var needSkipIndex = 0
        if(newSize <= oldSize){
            // Same count: select the current category at its new position, or page 0 if it is
            // gone. Example: old a, b, c with b shown, new c, a, b, so page 2 is selected.
            if(newSize == oldSize){
                // find index of currentCateId
                for(s in vedioTitleTabs.indices){
                    if(currentCateId == vedioTitleTabs[s].categoryId){
                        needSkipIndex = s
                        break
                    }
                }
            }
            else{
                // find index of currentCateId
                Log.i(TAG,"currentCateId is:" + currentCateId)
                var count = 0
                for(s in vedioTitleTabs.indices){
                    if(currentCateId == vedioTitleTabs[s].categoryId){
                        needSkipIndex = s
                        break
                    }
                    // count only reaches newSize when the loop finds no match.
                    count++
                }
                Log.i(TAG,"needSkipIndex is:" + needSkipIndex)
                Log.i(TAG,"count is:" + count)
                // Current category removed: use the last page or the old position, whichever is
                // smaller. Example: old a, b, c, d with b at 1, new a, c, d; b is missing, so the
                // index is min(2, 1) = 1, which is c. If d at 3 was removed instead, the index is
                // min(2, 3) = 2.
                if(count == newSize){
                    needSkipIndex = newSize - 1
                    if(needSkipIndex >= currentIndex){
                        needSkipIndex = currentIndex
                    }
                }
            }
        }
        else{
            // More tabs than before: select the last tab. An empty list never reaches here,
            // because its size cannot exceed the old size.
            if(newSize > 0){
                needSkipIndex = newSize -1
            }
        }
        // getOrNull keeps this from throwing when needSkipIndex is outside the list, for example
        // when an empty new list makes it -1.
        val needSkipCateId: String = vedioTitleTabs.getOrNull(needSkipIndex)?.categoryId ?: ""
        fragmentSize = newSize
        if(viewPager!=null)
            viewPager?.adapter = MyAdapter(childFragmentManager, vedioTitleTabs)
        // init runs before currentItem is set, so needSkipIndex replaces any page that init picked
        // from DataUtil.cateId.
        init()
        viewPager?.currentItem = needSkipIndex
        // The old list now refers to the current list object; the next getTitleTabs call returns a
        // new list, so later size comparisons still see two lists.
        oldVedioTitleTabs = vedioTitleTabs

    }

    /**
     * EventBus handler on the main thread; it asks the visible page to reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(updateRefresh : UpdateRefresh){
        LogUtil.i(TAG,"UpdateRefresh start.......................................................................")
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the categories kept in VedioIntentUtil and stops the event delivery that onCreate
        // started.
        VedioIntentUtil.instance().clearCategories()
        EventBus.getDefault().unregister(this)
    }

    /**
     * With no usable cache, tabs are built only when the request finishes (isFirst true). With a
     * cache, tabs are built at once, and the request runs afterwards only if a network is
     * connected, to sync the cache.
     */
    fun updateRecommendVedioTitile() {
        val localRecommendVedioModel = SPHelper.getInstance().getObject("RECOMMEND_VEDIO_CATETGORY", RecommendVedioModel::class.java)
        if (localRecommendVedioModel == null || localRecommendVedioModel.items == null || localRecommendVedioModel.items.size == 0) {
            getRecommondVedioCategory(true)
        } else {
            initTablayout()
            if(!NetworkUtils.isNetworkConnected(activity)){
                LogUtil.i(TAG,"no net")
                return
            }else{
                getRecommondVedioCategory(false)
            }
        }
    }

    /**
     * Fetches the category list on the io scheduler and handles it on the main thread, then either
     * seeds the cache or merges the server list into it; isFirst makes both success and error
     * build the tabs afterwards.
     */
    fun getRecommondVedioCategory(isFirst: Boolean) {
        ApiManager.recommandVideoCategory
                .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseModel<RecommendVedioModel>> {
                    override fun onSubscribe(disposable: Disposable) {

                        LogUtil.i(TAG, "test onSubscribe start")
                    }

                    override fun onNext(it: ResponseModel<RecommendVedioModel>) {
                        LogUtil.i(TAG, "test 返回成功t.code,token为" + it.code)
                        // The response is also kept in RecommendUtil.recommendVedioModel, and the
                        // merge below reads the server list from there.
                        RecommendUtil.recommendVedioModel = it.data
                        LogUtil.i(TAG, "recommendVedioModel" + RecommendUtil.recommendVedioModel?.items?.toString())
                        var localRecommendVedioModel = SPHelper.getInstance().getObject("RECOMMEND_VEDIO_CATETGORY", RecommendVedioModel::class.java)
                        // No cache yet: the server model becomes the cache, with non-editable
                        // items moved to the front.
                        if (localRecommendVedioModel == null || localRecommendVedioModel.items == null || localRecommendVedioModel.items.size == 0) {
                            LogUtil.i(TAG, "localRecommendVedioModel == null || localRecommendVedioModel.items == null || localRecommendVedioModel.items.size == 0")
                            localRecommendVedioModel = RecommendUtil.recommendVedioModel
                            val sortedItems = updateCanNotEditable(localRecommendVedioModel.items)
                            if (sortedItems != null) {
                                localRecommendVedioModel.items = sortedItems
                            }
                            SPHelper.getInstance().putObject("RECOMMEND_VEDIO_CATETGORY", localRecommendVedioModel)
                        } else {
                            if (localRecommendVedioModel.items != null) {
                                if (RecommendUtil.recommendVedioModel != null && RecommendUtil.recommendVedioModel.items != null) {
                                    var needUpdate = false
                                    //add items
                                    var needAddModels = ArrayList<Int>()
                                    var needSubModels = ArrayList<String>()
                                    //初始化add的条件，当本地的cateid都不等于网络数据的cateid的时候，需要更新
                                    for (i in RecommendUtil.recommendVedioModel.items.indices) {
                                        var index = 0
                                        for (j in localRecommendVedioModel!!.items.indices) {
                                            if (RecommendUtil.recommendVedioModel.items[i].categoryId
                                                            != localRecommendVedioModel!!.items[j].categoryId) {

                                            } else {
                                                break
                                            }
                                            index++
                                        }

                                        if (index == localRecommendVedioModel!!.items.size) {
                                            LogUtil.i(TAG, "will new video add and i is: $i")
                                            LogUtil.i(TAG,"RecommendUtil.recommendVedioModel.items.get(i) is:" + RecommendUtil.recommendVedioModel.items.get(i))
                                            needAddModels.add(i)
                                        }
                                    }
                                    if (needAddModels.size != 0) {
                                        needUpdate = true
                                        for (i in needAddModels.indices) {
                                            localRecommendVedioModel!!.items.add(RecommendUtil.recommendVedioModel.items.get(needAddModels[i]))
                                        }
                                    } else {
                                        LogUtil.i(TAG, "do not have need add vedio")
                                    }

                                    LogUtil.i(TAG, "add after localRecommendVedioModel.items is:" + localRecommendVedioModel!!.items.toString())

                                    // Delete pass, the mirror of the add pass: the ids of local
                                    // items missing from the server list are collected first and
                                    // removed afterwards, so the list is not changed while its
                                    // indices are being walked.
                                    for (i in localRecommendVedioModel!!.items.indices) {
                                        var index = 0
                                        for (j in RecommendUtil.recommendVedioModel.items.indices) {
                                            if (localRecommendVedioModel!!.items[i].categoryId
                                                            != RecommendUtil.recommendVedioModel.items[j].categoryId) {

                                            } else {
                                                break
                                            }
                                            index++

                                        }

                                        if (index == RecommendUtil.recommendVedioModel.items.size) {
                                            LogUtil.i(TAG, "will delete video add and i is: $i")
                                            needSubModels.add(localRecommendVedioModel!!.items[i].categoryId)
                                        }
                                    }
                                    if (needSubModels.size != 0) {
                                        needUpdate = true
                                        for (i in needSubModels.indices) {
                                            DataUtil.deleteLocalVedio(localRecommendVedioModel!!.items, needSubModels[i])
                                        }
                                    } else {
                                        LogUtil.i(TAG, "do not have need delete vedio")
                                    }
                                    LogUtil.i(TAG, "sub after localRecommendVedioModel.items is:" + localRecommendVedioModel!!.items.toString())

                                    //更新不可编辑功能
                                    var newItems = updateCanNotEditable(localRecommendVedioModel!!.items)
                                    if (newItems != null) {
                                        localRecommendVedioModel!!.items = newItems
                                    }
                                    //if common item has name and icon change, then update local
                                    //再根据接口的数据，查找那些fragment的name,icon和本地不相同，需要替换
                                    val changeNameOrIconModels = ArrayList<RecommendVedioItem>()
                                    for (i in localRecommendVedioModel!!.items.indices) {
                                        for (j in RecommendUtil.recommendVedioModel.items.indices) {
                                            if (localRecommendVedioModel!!.items[i].categoryId == RecommendUtil.recommendVedioModel.items[j].categoryId
                                                    && (localRecommendVedioModel!!.items[i].name != RecommendUtil.recommendVedioModel.items[j].name || localRecommendVedioModel!!.items[i].icon != RecommendUtil.recommendVedioModel.items[j].icon)) {
                                                changeNameOrIconModels.add(RecommendUtil.recommendVedioModel.items[j])
                                                break
                                            }
                                        }
                                    }
                                    LogUtil.i(TAG, "changeNameOrIconModels.size is:" + changeNameOrIconModels.size)
                                    if (changeNameOrIconModels.size > 0) {
                                        LogUtil.i(TAG, "have datas changeNameOrIconModels")
                                        needUpdate = true
                                    } else {
                                        LogUtil.i(TAG, "do not have changeNameOrIconModels")
                                    }
                                    for (child in changeNameOrIconModels) {
                                        val cateId = child.categoryId
                                        val index = getIndexById(cateId, localRecommendVedioModel!!.items)
                                        LogUtil.i(TAG, "changeNameOrIconModels index is:$index")
                                        if (index != -1) {
                                            localRecommendVedioModel!!.items.set(index, child)
                                        }
                                    }
                                    // The cache is written even when nothing changed; the tabs are
                                    // rebuilt only when items were added, removed or renamed.
                                    SPHelper.getInstance().putObject("RECOMMEND_VEDIO_CATETGORY", localRecommendVedioModel)
                                    if (needUpdate) {
                                        initTablayout()
                                    }
                                } else {
                                    LogUtil.i(TAG, "recommendVedioModel == null || recommendVedioModel.items == null")
                                    // Returns before the isFirst check, so neither the cache nor
                                    // the tabs are touched here.
                                    return
                                }
                            } else {
                                LogUtil.i(TAG, "sub after localRecommendVedioModel.items == null")
                            }
                        }
                        // On first load the tabs are built only after the cache has been written
                        // above.
                        if (isFirst) {
                            initTablayout()
                        }
                    }

                    override fun onError(e: Throwable) {
                        LogUtil.i(TAG, "test onError start")
                        e.printStackTrace()
                        // On first load a failed request still builds the tabs, from whatever the
                        // cache holds, which may be nothing.
                        if (isFirst) {
                            initTablayout()
                        }
                    }

                    override fun onComplete() {
                        LogUtil.i(TAG, "test onComplete start")
                    }
                })
    }

    /**
     * Stable partition that puts items with editable == 0 first and keeps the relative order
     * inside each group. Example: a(1), b(0), c(1), d(0) becomes b, d, a, c. An empty input
     * returns null, and callers then keep their existing list.
     */
    fun updateCanNotEditable(oldDatas: List<RecommendVedioItem>): ArrayList<RecommendVedioItem>? {
        if (oldDatas.size == 0)
            return null
        else {
            LogUtil.i(TAG, "oldDatas is:$oldDatas")
            val tempDatas = ArrayList<RecommendVedioItem>()
            for (child in oldDatas) {
                if (child.editable == 0) {
                    tempDatas.add(child)
                }
            }
            for (child in oldDatas) {
                if (child.editable != 0) {
                    tempDatas.add(child)
                }
            }
            LogUtil.i(TAG, "newDatas is:$tempDatas")
            return tempDatas
        }
    }

    /**
     * Returns the position of the first item with this categoryId, or -1 when the id is empty or
     * not found.
     */
    fun getIndexById(categoryId: String, list: List<RecommendVedioItem>): Int {
        if (TextUtils.isEmpty(categoryId))
            return -1
        for (i in list.indices) {
            if (categoryId == list[i].categoryId) {
                return i
            }
        }
        return -1
    }

    /**
     * State adapter that creates pages on demand; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only
     * the primary page is resumed. The fragment manager passed in must not be null.
     */
    internal inner class MyAdapter(fm: FragmentManager?, private val dataList: List<RecommendVedioModel.RecommendVedioItem>?) : FragmentStatePagerAdapter(fm!!,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private var mCurFragment: VideoPagerFragment? = null

        // Returns the fragment to display for a particular page.
        override fun getItem(position: Int): Fragment {
            Log.i(TAG,"getItem position is:" + position)
            val tabPagerTitle = dataList?.get(position)
            val cateid = tabPagerTitle?.categoryId
            // Each page gets its category id and position through setPara.
            return VideoPagerFragment().setPara(cateid, position)
        }

        /**
         * Null until the pager first calls setPrimaryItem.
         */
        val currentFragment : VideoPagerFragment?
            get() = mCurFragment

        /**
         * Records the shown page's position and category id for updateTab. If the position lies
         * outside vedioTitleTabs, currentCateId keeps its previous value. The cast holds because
         * getItem only returns VideoPagerFragment instances.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            currentIndex = position
            if (vedioTitleTabs.size > currentIndex) {
                val cateid = vedioTitleTabs[currentIndex].categoryId
                currentCateId = cateid
            }
            Log.i(TAG,"currentIndex is:" + currentIndex)
            Log.i(TAG,"currentCateId is:" + currentCateId)
            mCurFragment = `object` as VideoPagerFragment
        }

        // Returns the number of pages to be displayed in the ViewPager.
        override fun getCount(): Int {
            return dataList?.size ?: 0
        }

        // Returns the page title for the top indicator
        override fun getPageTitle(position: Int): CharSequence? {
            Log.i(TAG,"getPageTitle position is:" + position)
            return vedioTitleTabs[position].name
        }
    }
}
