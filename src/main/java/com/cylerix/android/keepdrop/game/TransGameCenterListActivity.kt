/*
 * Lists games passed in through the launching Intent and opens the tapped one. initData reads the
 * list from the GAME_LIST extra, builds the adapter and fills it. initListener attaches the row
 * click handler to that same adapter. So the handler only exists if initData has already run. A
 * tap opens urlType 0 games in the in-app browser and records them as recently played right away;
 * urlType 1 games go to an external browser, and every tap is reported as an event.
 */
package com.cylerix.android.keepdrop.game

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.clean.isRtl
import com.cylerix.android.keepdrop.data.net.model.GameItem
import com.cylerix.android.keepdrop.recommend.util.RecommendUtil
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.ui.browser.BrowserWebActivity
import com.cylerix.android.keepdrop.util.CommonUtil
import com.cylerix.android.keepdrop.util.GlideUtils
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class TransGameCenterListActivity : BaseActivity() {
    var datas: ArrayList<GameItem>? = null

    override fun initListener() {
        // The safe call means no click handler is attached if the adapter has not been created yet
        // by initData.
        mGameCenterListAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // position indexes the adapter's current data, which is the list set in initData.
                val item = mGameCenterListAdapter?.data?.get(position)

                if (item?.urlType == 0) {
                    BrowserWebActivity.startBrowserWebActivity(this@TransGameCenterListActivity, item?.name, item?.url)
                    // Unlike other paths, the recent-play record is updated immediately after
                    // starting the browser; a null item is skipped since the update needs a real
                    // GameItem.
                    if (item != null)
                        RecommendUtil.updateRecentPlayGame(item, this@TransGameCenterListActivity)
                } else if (item?.urlType == 1) {
                    CommonUtil.openBrowser(this@TransGameCenterListActivity, item?.url)
                }
                
                // A null item or gameId is sent as the text "null", because toString on a null
                // value yields that string.
                UpEventUtil.onClickEvent("ARGM00200007", item?.gameId.toString(), this@TransGameCenterListActivity)
            }
        }
    }

    override fun initData() {
        // The caller must put an ArrayList of GameItem under GAME_LIST; a missing extra fails the
        // cast here before any view is set up.
        datas = intent.getSerializableExtra(GAME_LIST) as ArrayList<GameItem>
        LogUtil.i(TAG, "datas size is:" + datas?.size)

        mGameCenterListAdapter = GameCenterListAdapter()
        val lm = LinearLayoutManager(this)
        lm.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.tras_recyclerview).layoutManager = lm
        findViewById<RecyclerView>(R.id.tras_recyclerview)?.adapter = mGameCenterListAdapter

        mGameCenterListAdapter?.setNewData(datas)
    }

    private var mGameCenterListAdapter: GameCenterListAdapter? = null

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(resources.getString(R.string.guide_game_feed))
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
    }

    private inner class GameCenterListAdapter : BaseQuickAdapter<GameItem, BaseViewHolder>(R.layout.item_game_center_list) {
        override fun convert(helper: BaseViewHolder?, bean: GameItem?) {
            GlideUtils.loadCircleImage(helper?.getView<ImageView>(R.id.iv_game_icon), bean?.iconUrl, 12)

            // When isRtl() is true the description is clipped to a single line; otherwise its line
            // count is left as the layout defines it.
            if (isRtl()) {
                helper?.getView<TextView>(R.id.tv_desc)?.setLines(1)
            }

            helper?.setText(R.id.tv_name, bean?.name)
            helper?.setText(R.id.tv_desc, bean?.desc)
            // Button label follows the same rule as the click handler: urlType 0 shows open,
            // everything else shows get.
            helper?.setText(R.id.btn_play, if (bean?.urlType == 0) getString(R.string.text_open) else getString(R.string.text_get))
        }
    }

    override fun injectorCompontent() {

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_game_center_tras_list
    }

    companion object {
        /**
         * Intent extra key under which callers must pass the game list read in initData.
         */
        const val GAME_LIST = "game_list"
    }
}
