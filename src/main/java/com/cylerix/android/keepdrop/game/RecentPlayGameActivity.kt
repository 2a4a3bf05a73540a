/*
 * Shows the user's recently played games as a vertical list, read from a stored RecentPlayGame
 * object, and opens a game when its play button is tapped. initData leaves when there is no
 * network, then loads the stored object, logs it and reverses the list in place. It then hands the
 * list to showRecycle, which attaches a fresh GameCenterListAdapter to the RecyclerView. Each
 * row's button picks the in-app browser or an external browser from urlType. For in-app games it
 * refreshes the recent-play record two seconds later.
 */
package com.cylerix.android.keepdrop.game

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.data.net.model.GameItem
import com.cylerix.android.keepdrop.data.net.model.RecentPlayGame
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.recommend.util.RecommendUtil
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.ui.browser.BrowserWebActivity
import com.cylerix.android.keepdrop.util.CommonUtil
import com.cylerix.android.keepdrop.util.GlideUtils
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.Collections

class RecentPlayGameActivity : BaseActivity() {
    override fun initListener() {}

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_recently_played)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
    }

    /**
     * Loading only happens with a network connection; without one the screen shows a toast and
     * closes itself, so no list is ever built.
     */
    override fun initData() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showShort(R.string.text_net_error)
            finish()
            return
        }

        // The class argument comes from a throwaway instance built with an empty list; only its
        // runtime class is used to read the object stored under RECENT_PLAY_GAME.
        val recentPlayGame = SPHelper.getInstance().getObject("RECENT_PLAY_GAME", RecentPlayGame(ArrayList<GameItem>()).javaClass)
        // Whether the object or its gameItems is null, the method returns before showRecycle,
        // leaving an empty screen rather than crashing.
        if (recentPlayGame == null) {
            LogUtil.i(TAG, "recentPlayGame == null")
            return
        } else {
            if (recentPlayGame.gameItems == null) {
                LogUtil.i(TAG, "recentPlayGame.gameItems == null")
                return
            } else {
                LogUtil.i(TAG, "recentPlayGame size is:" + recentPlayGame.gameItems!!.size)
            }
        }

        for (items in recentPlayGame.gameItems!!) {
            LogUtil.i(TAG, "item:" + items.toString())
        }

        // Reversal mutates the loaded list itself, so the item stored last is shown first; with
        // three stored items A, B, C the rows read C, B, A.
        Collections.reverse(recentPlayGame.gameItems)

        showRecycle(recentPlayGame.gameItems!!)
    }

    private var mGameCenterListAdapter: GameCenterListAdapter? = null

    /**
     * Creates a new adapter on every call, replacing any earlier one, and shows games in the order
     * given.
     */
    fun showRecycle(games: ArrayList<GameItem>) {
        mGameCenterListAdapter = GameCenterListAdapter()
        mGameCenterListAdapter?.setNewData(games)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerview).setLayoutManager(layoutManager)
        findViewById<RecyclerView>(R.id.recyclerview)?.adapter = mGameCenterListAdapter
    }

    inner class GameCenterListAdapter : BaseQuickAdapter<GameItem, BaseViewHolder>(R.layout.item_game_center_list) {
        override fun convert(helper: BaseViewHolder?, bean: GameItem?) {
            GlideUtils.loadCircleImage(helper?.getView<ImageView>(R.id.iv_game_icon), bean?.iconUrl, 12)
            helper?.setText(R.id.tv_name, bean?.name)
            helper?.setText(R.id.tv_desc, bean?.desc)
            helper?.addOnClickListener(R.id.btn_play)
            // Only urlType 0 gets the open label; 1, any other value, or a null bean all fall to
            // the get label.
            helper?.setText(R.id.btn_play, if (bean?.urlType == 0) getString(R.string.text_open) else getString(R.string.text_get))
            // This listener, set on every bind, handles the button tap, so rebinding a recycled
            // row replaces the previous bean's action.
            helper?.getView<View>(R.id.btn_play)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (bean?.urlType == 0) {
                        BrowserWebActivity.startBrowserWebActivity(mContext, bean?.name, bean?.url)
                        // The Handler is created on the click thread, so the delayed update runs
                        // there 2000 ms after the browser activity is started.
                        val handler = Handler()
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                RecommendUtil.updateRecentPlayGame(bean, mContext)
                            }
                        }, 2000L)
                    } else if (bean?.urlType == 1) {
                        // urlType 1 hands the URL to an external browser and does not touch the
                        // recent-play record; other values only log the event below.
                        CommonUtil.openBrowser(mContext, bean?.url)
                    }
                    // The click event is reported for every tap, whatever the urlType.
                    UpEventUtil.onClickEvent("AMIN00200014", mContext)
                }
            })
        }
    }

    override fun injectorCompontent() {

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_game_recent_play
    }
}
