/*
 * Shows one category's games in a refreshable, load-more list and opens a game when its row is
 * tapped. initView reads the category name and id from the intent and finishes the screen if
 * either is missing or there is no network; otherwise it builds the adapter and registers this
 * activity as the list's listener. Refresh and load-more ask the presenter for a page, and its
 * success or fail callback resets or extends the adapter's items. initListener attaches the click
 * handler only when the adapter already exists, so it relies on initView having run first.
 */
package com.cylerix.android.keepdrop.game

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.clean.isRtl
import com.cylerix.android.keepdrop.data.net.model.GameItem
import com.cylerix.android.keepdrop.recommend.util.RecommendUtil
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.ui.browser.BrowserWebActivity
import com.cylerix.android.keepdrop.util.CommonUtil
import com.cylerix.android.keepdrop.util.GlideUtils
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.util.ObjectUtils
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.cylerix.android.keepdrop.widget.PullLoadMoreRecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.activity_game_center_list.*

class GameCenterListActivity : BaseActivity(), GameCenterListContract.View, PullLoadMoreRecyclerView.PullLoadMoreListener {

    private var mPresenter: GameCenterListContract.Presenter? = null
    // -1 marks a missing category; initView overwrites it with the intent extra, using -1 again as
    // the default.
    private var mCategoryId: Int? = -1
    private var mCategoryName: String? = null
    private var mGameCenterListAdapter: GameCenterListAdapter? = null

    override fun initListener() {
        // The tapped item is looked up by position in the adapter's data; urlType values other
        // than 0 or 1 open nothing but are still logged below.
        mGameCenterListAdapter?.setOnItemClickListener({
            adapter, view, position ->
            val data = if (mGameCenterListAdapter != null && mGameCenterListAdapter?.getData() != null) mGameCenterListAdapter?.getData()?.get(position) else null
            // urlType 0 opens the in-app browser, 1 the external browser
            if (data?.urlType == 0) {
                BrowserWebActivity.startBrowserWebActivity(this, data?.name, data?.url)
                // Only games opened in the in-app browser are recorded as recently played.
                if (data != null) RecommendUtil.updateRecentPlayGame(data, this)
            } else if (1 == data?.urlType) {
                CommonUtil.openBrowser(this, data?.url)
            }
            // Logged for every tap, with the game id as text, which is the string null when no
            // item was found.
            UpEventUtil.onClickEvent("ARGM00200007", "${data?.gameId}", this)
        })
    }

    override fun initData() {
        recyclerview?.onHeadRefreshing()
    }

    override fun injectorCompontent() {
        mPresenter = GameCenterListPresenter(this, this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        mCategoryName = intent.getStringExtra("category_name")
        mCategoryId = intent.getIntExtra("category_id", -1)
        Log.i(TAG, "mCategoryName is:$mCategoryName")
        Log.i(TAG, "mCategoryId is:$mCategoryId")
        // For example, an intent with no category_id extra gives -1 here, and the screen closes
        // without loading anything.
        if (ObjectUtils.isEmpty(mCategoryName) || -1 == mCategoryId) {
            finish()
        } else {
            // Returning before the adapter is built leaves mGameCenterListAdapter null, so later
            // adapter calls do nothing.
            if (!NetworkUtils.isNetworkConnected(this)) {
                ToastUtils.showShort(R.string.text_net_error)
                finish()
                return
            }
            mGameCenterListAdapter = GameCenterListAdapter()
            recyclerview?.setLinearLayout()
            recyclerview?.setAdapter(mGameCenterListAdapter)
            recyclerview?.setPullLoadMoreListener(this)
            addStatusBar(R.color.white)
            mPTitleBarView.setSubPageTitle(mCategoryName)
            mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
            mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
            StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
        }
    }

    override fun getGameCenterGameListSuccess(game_items: List<GameItem>?, isRefresh: Boolean, hasMore: Boolean) {
        // Skips list updates for a screen that is already closing.
        if (isFinishing) return
        Log.i(TAG, "game_items is:$game_items")
        recyclerview?.visibility = View.VISIBLE
        recyclerview?.setPullLoadMoreCompleted()
        var data = mGameCenterListAdapter?.getData()
        // A refresh empties the current items first, so page one replaces the list instead of
        // being appended.
        if (isRefresh) {
            data?.clear()
            mGameCenterListAdapter?.notifyDataSetChanged()
        }
        recyclerview.setHasMore(hasMore)
        if (null != game_items) {
            mGameCenterListAdapter?.addData(game_items)
        }
    }

    // A failed refresh hides the list, while a failed load-more keeps the rows already shown; both
    // stop the loading indicator.
    override fun getGameCenterGameListFail(isError: Boolean?, isRefresh: Boolean) {
        if (isRefresh) {
            recyclerview?.visibility = View.GONE
        }
        recyclerview?.setPullLoadMoreCompleted()
    }

    override fun onLoadMore() {
        Log.i(TAG, "onLoadMore start")
        // Passing false makes the presenter request its stored next page rather than page one.
        if (null != mCategoryId) mPresenter?.getGameCenterGameList(mCategoryId!!, false)
    }

    override fun onRefresh() {
        Log.i(TAG, "onRefresh start")
        if (null != mCategoryId) mPresenter?.getGameCenterGameList(mCategoryId!!, true)
    }

    override fun getLayoutResID(): Int = R.layout.activity_game_center_list

    override fun showError() {
    }

    private inner class GameCenterListAdapter : BaseQuickAdapter<GameItem, BaseViewHolder>(R.layout.item_game_center_list) {
        override fun convert(helper: BaseViewHolder?, bean: GameItem?) {
            GlideUtils.loadCircleImage(helper?.getView(R.id.iv_game_icon), bean?.iconUrl, 12)
            // In right-to-left layouts the description is held to a single line.
            if (isRtl()) helper?.getView<TextView>(R.id.tv_desc)?.setLines(1)
            helper?.setText(R.id.tv_name, bean?.name)
            helper?.setText(R.id.tv_desc, bean?.desc)
            // Follows the same urlType rule as the click handler: 0 shows the open label, and any
            // other value, including null, shows the get label.
            helper?.setText(R.id.btn_play, this@GameCenterListActivity.getString(if (bean?.urlType == 0) R.string.text_open else R.string.text_get))
        }
    }
}
