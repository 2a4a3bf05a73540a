/*
 * Shows a paged list of videos for one category. It fetches each page with ApiManager.getVideoPage
 * and uses a SmartRefreshLayout for pull-to-refresh and load-more. requestData asks for server
 * page curPageIndex + 1 and a client page number. updateDataAndUI accepts only the page that
 * follows the last one loaded, then advances the counters, and uiFinish closes the matching
 * refresh or load-more animation. When posViewPager is not -1, onSaveInstanceState stores the
 * counters, the scroll offset, the closed game pages and the list in VedioIntentUtil under
 * category_id, and onCreateView restores them. initValue has to run before onCreateView, because
 * onCreateView reads posViewPager, category_id and enableRefreshLoad.
 */
package com.cylerix.android.keepdrop.vedio.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.data.net.model.GameAlbumModel
import com.cylerix.android.keepdrop.data.net.model.ResponseModel
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel
import com.cylerix.android.keepdrop.home.MainActivity
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.util.ToastUtils
import com.cylerix.android.keepdrop.vedio.data.BaseVedioAdapter
import com.cylerix.android.keepdrop.vedio.util.VedioIntentUtil
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.android.FragmentEvent

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class BaseVideoListFragment<T : BaseVedioAdapter> : AbstractVideoFragment<T>() {
    protected var id: String? = null
    protected var category_id: String? = null
    /**
     * Count of server pages accepted so far. Each request asks for the next one, and only
     * updateDataAndUI increases it.
     */
    private var curPageIndex = 0
    /**
     * Client page counter. It is set to 1 when a page is inserted at the head and increased by one
     * when a page is appended at the tail.
     */
    private var clientPage = 0

    protected var placeView: View? = null
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * -1 means the fragment is not in a view pager, so state is neither saved to nor restored from
     * VedioIntentUtil.
     */
    protected var posViewPager = -1
    /**
     * When false, pull and load-more gestures are disabled, and autoRefresh calls
     * requestData(false) directly instead of starting the refresh animation.
     */
    private var enableRefreshLoad = true


    private val TIME_DELAY = 500

    /**
     * Copied from the last accepted page. Once it is false, the refresh and load-more listeners
     * finish at once unless the list holds at most two items.
     */
    private var hasMore = true

    /**
     * Client page numbers of GameAlbumModel items the user closed. A request passes whether its
     * client page is in this list.
     */
    var userCloseGame = ArrayList<Int>()

    protected fun initValue(cateId: String?, id: String?, posViewPager: Int, enableRefreshLoad: Boolean) {
        category_id = cateId
        this.id = id
        this.posViewPager = posViewPager
        this.enableRefreshLoad = enableRefreshLoad
    }

    /**
     * Scrolls back to the first item only when the list has items, then forces a refresh even when
     * offline.
     */
    fun doubleClickRefresh() {
        if (adapter?.dataList != null) {
            if (adapter?.dataList!!.size > 0) {
                rv?.scrollToPosition(0)
            }
        }

        autoRefresh(true)
    }

    /**
     * Without force, it does nothing when offline or when more than two items are loaded; for
     * example, force false with 10 items returns without a request. With enableRefreshLoad, the
     * layout's refresh listener ends up calling requestData(true).
     */
    fun autoRefresh(force: Boolean) {
        if (!force && !NetworkUtils.isConnected()) {
            return
        }

        val curSize = adapter?.dataList?.size ?: 0

        if (force || curSize <= 2) {
            if (enableRefreshLoad) {
                refreshLayout?.autoRefresh()
            } else if (hasMore || curSize <= 2) {
                requestData(false)
            }
        }
    }

    fun autoLoadMore() {
        refreshLayout?.autoLoadMore()
    }


    override fun onResume() {
        super.onResume()

        // Refills the list on return only when it is nearly empty and the device is online.
        autoRefresh(false)

        adapter?.dealAdNoNet()
    }


    @Synchronized
    private fun updateDataAndUI(fromHeadOrTail: Boolean, netData: VedioPageModel?) {
        // Null or empty pages are ignored without touching any counter. For example, with
        // curPageIndex 2 only page 3 is accepted; a late or repeated page 2 or 4 is dropped.
        if (netData != null && netData.allItems != null && netData.allItems.size > 0) {
            // only accept the page that directly follows the last one loaded
            if (netData.page != curPageIndex + 1) {
                return
            }

            if (placeView != null && placeView!!.visibility == View.VISIBLE) {
                placeView!!.visibility = View.GONE
            }

            // The page statistics events are sent only for pages that carry no video_detail.
            if (netData.video_detail == null) {
                UpEventUtil.onClickEvent("AFDF00100003_$category_id", "${curPageIndex + 1}", rv?.context)
                UpEventUtil.onClickEvent("AFDF00100004_$category_id", "${curPageIndex + 1}", rv?.context)
            }

            // A refresh inserts items at position 0 and restarts client paging at 1; a load-more
            // appends at the end.
            if (fromHeadOrTail) {
                clientPage = 1

                adapter?.let {
                    adapter!!.addDataAndNotifyAt0(netData.allItems)
                }
            } else {
                ++clientPage

                adapter?.let {
                    adapter!!.addDataAndNotify(netData.allItems)
                }
            }

            // The counters move only after a page is accepted, so a dropped page leaves the next
            // request unchanged.
            hasMore = netData.isHasMoreData
            ++curPageIndex
        }
    }


    /**
     * A failure shows the no-connection toast. The direction then picks which animation to finish,
     * passing the success flag on.
     */
    private fun uiFinish(fromHeadOrTail: Boolean, sucess: Boolean) {
        if (!sucess) {
            ToastUtils.showShort(R.string.tip_no_connection)
        }

        if (fromHeadOrTail) {
            refreshLayout?.finishRefresh(sucess)
        } else {
            refreshLayout?.finishLoadMore(sucess)
        }
    }

    open fun requestData(fromHeadOrTail: Boolean) {
        adapter?.hideNoNetIfNetOK()

        if (rv?.context is MainActivity) {
            UpEventUtil.onClickEvent("AFDF00100002_$category_id", "${curPageIndex + 1}", rv?.context)
        }

        // For example, with clientPage 3 a load-more asks for client page 4, while a refresh
        // always asks for page 1.
        val requestClientPage = if (fromHeadOrTail) {
            1
        } else {
            clientPage + 1
        }

        // The subscription ends when the fragment is destroyed. The request runs on the io
        // scheduler and the callbacks run on the main thread, so the adapter and layout are
        // touched from the UI thread.
        ApiManager.getVideoPage(category_id, id, curPageIndex + 1, requestClientPage, userCloseGame.contains(requestClientPage))
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseModel<VedioPageModel>> {
                    override fun onComplete() {
                        uiFinish(fromHeadOrTail, true)
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: ResponseModel<VedioPageModel>) {
                        updateDataAndUI(fromHeadOrTail, t.data)
                    }

                    // On failure the animation stops as unsuccessful, and the adapter handles its
                    // no-network ad state.
                    override fun onError(e: Throwable) {
                        uiFinish(fromHeadOrTail, false)

                        adapter?.dealAdNoNet()
                    }
                })
    }

    /**
     * Hook for subclasses; a non-null decoration is added to the list in onCreateView.
     */
    open fun onCreateItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dataList = arrayListOf<Any>()

        // Saved scroll offset, applied after the first layout pass; it stays 0 when nothing was
        // restored.
        var scrollY = 0
        // restore the state saved for this category when hosted in a view pager
        val bundle = if (posViewPager == -1) null else VedioIntentUtil.instance().getCategoryBundle(category_id)
        if (bundle != null) {
            curPageIndex = bundle.getInt("curPageIndex")
            clientPage = bundle.getInt("clientPage")
            hasMore = bundle.getBoolean("hasMore")
            scrollY = bundle.getInt("scrollY")
            // A saved state without closed games falls back to an empty list.
            userCloseGame = bundle.getIntegerArrayList("userCloseGame") ?: arrayListOf()

            val vedioList = VedioIntentUtil.instance().getCategoryVideos(category_id)
            if (vedioList != null && vedioList.size > 0) {
                dataList.addAll(vedioList)
            }
        }

        val layout = inflater.inflate(R.layout.fragement_vedio_list_image, null)

        placeView = layout.findViewById(R.id.placeView)
        placeView?.setOnClickListener {
            autoRefresh(false)
        }

        rv = layout.findViewById(R.id.recycler_view) as RecyclerView
        rv?.layoutManager = LinearLayoutManager(container?.context)

        // The listeners below check the size of this local dataList, the list handed to
        // onCreateAdapter, to decide whether to request more.
        adapter = onCreateAdapter(dataList, lifecycle, fragmentManager)
        adapter?.callbackListener = object : BaseVedioAdapter.CallbackListener {
            override fun requestDataNow() {
                autoLoadMore()
            }

            // Each closed game's client_page is recorded once, so later requests for that client
            // page report it as closed.
            override fun userClickCloseItem(dataItem: Any?) {
                if (dataItem is GameAlbumModel) {
                    if (!userCloseGame.contains(dataItem.client_page)) {
                        userCloseGame.add(dataItem.client_page)
                    }
                }
            }
        }

        val itemDecoration = onCreateItemDecoration()
        if (itemDecoration != null) {
            rv?.addItemDecoration(itemDecoration)
        }
        adapter?.setFavListener(object : BaseVedioAdapter.FavListener {
            override fun fav(id: VedioPageModel.VedioItem) {
                requestFav(id)
            }

            override fun unFav(id: VedioPageModel.VedioItem) {
                requestUnFav(id)
            }
        })

        rv?.adapter = adapter
        // Posted so the scroll runs after the RecyclerView has laid out its restored items.
        rv?.post { rv?.scrollBy(0, scrollY) }

        refreshLayout = layout.findViewById(R.id.refresh_layout) as SmartRefreshLayout
        refreshLayout?.setEnableFooterFollowWhenNoMoreData(true)

        refreshLayout?.setEnableRefresh(enableRefreshLoad)
        refreshLayout?.setEnableLoadMore(enableRefreshLoad)
        refreshLayout?.setOnRefreshListener {
            // Requests page data only while more exists or at most two items are loaded; otherwise
            // it just ends the animation as a success.
            if (hasMore || dataList.size <= 2) {
                requestData(true)
            } else {
                refreshLayout?.finishRefresh(true)
            }
        }
        refreshLayout?.setOnLoadMoreListener {
            if (hasMore || dataList.size <= 2) {

                requestData(false)

            } else {
                refreshLayout?.finishLoadMore(true)
            }
        }

        layout.findViewById<ClassicsHeader>(R.id.cheader)?.setEnableLastTime(false)

        return layout
    }

    override fun onDestroyView() {
        // After the view is gone, the null-checked calls in autoRefresh, autoLoadMore and uiFinish
        // do nothing.
        refreshLayout = null
        super.onDestroyView()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        if (posViewPager != -1) {
            val bundle = Bundle()
            bundle.putInt("curPageIndex", curPageIndex)
            bundle.putInt("clientPage", clientPage)
            bundle.putBoolean("hasMore", hasMore)
            // The list is stored only when non-empty; restore falls back to an empty list when the
            // key is absent.
            if (userCloseGame.size > 0) {
                bundle.putIntegerArrayList("userCloseGame", userCloseGame)
            }

            rv?.let {
                bundle.putInt("scrollY", rv!!.computeVerticalScrollOffset())
            }

            val curSize = adapter?.dataList?.size ?: 0
            // Nothing is put into VedioIntentUtil for an empty list, so a restore then finds no
            // bundle for this category.
            if (curSize > 0) {
                VedioIntentUtil.instance().putCategory(category_id, adapter?.dataList!!, bundle)
            }
        }
    }
}
