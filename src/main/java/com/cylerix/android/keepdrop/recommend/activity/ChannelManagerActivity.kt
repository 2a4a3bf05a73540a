/*
 * Shows a reorderable list of channels that are split into the user's channels and further
 * channels, lets the user move a channel between the two groups, and saves each move. All data
 * comes from the RecommendVedioModel stored through SPHelper under "RECOMMEND_VEDIO_CATETGORY".
 * Every add or delete rewrites that stored model, rebuilds allDatas from it, resets the adapter
 * and recomputes DragUtil.prohibitDragIndexs, in that order. On destroy, the category order saved
 * at launch is compared with the stored one, and a sticky UpdateTablayout event is posted if they
 * differ.
 */
package com.cylerix.android.keepdrop.recommend.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.data.net.model.RecommendVedioModel
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.recommend.adapter.ChannelManagerAdapter
import com.cylerix.android.keepdrop.recommend.entity.ChannelHead
import com.cylerix.android.keepdrop.recommend.entity.UpdateTablayout
import com.cylerix.android.keepdrop.recommend.util.DragUtil
import com.cylerix.android.keepdrop.recommend.util.MyItemTouchCallback
import com.cylerix.android.keepdrop.recommend.util.OnRecyclerItemClickListener
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.chad.library.adapter.base.entity.MultiItemEntity

import org.greenrobot.eventbus.EventBus

class ChannelManagerActivity : BaseActivity() {

    /**
     * Built once in showNewRv; the click handlers later give it the rebuilt allDatas through
     * setNewData.
     */
    var channelManagerAdapter: ChannelManagerAdapter? = null
    /**
     * Net change count: each delete tap adds one, even when it then stops early; each add of a
     * channel whose type is not 0 subtracts one. Any non-zero value makes isUpdate return true, so
     * one delete followed by re-adding the same channel nets 0 and leaves the decision to the id
     * comparison.
     */
    var count: Int = 0
    //all data
    var allDatas = ArrayList<MultiItemEntity>()
    //目录是否改变判定用
    var oldVedioIds = ArrayList<String>()

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_channel_manage)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))


    }

    override fun injectorCompontent() {

    }

    /**
     * The order matters: the old ids must be captured before anything is saved, and the locked
     * indexes are computed from positions in allDatas, so getLocalData must run before
     * getProhibitDragIndexs and before the adapter is built.
     */
    override fun initData() {
        UpEventUtil.onClickEvent("AFDF00100024", this)
        getOldData()
        getLocalData()
        getProhibitDragIndexs()
        showNewRv()
    }

    /**
     * Records the stored categoryIds in their stored order as the baseline for isUpdate; if
     * nothing is stored the list stays empty, and isUpdate then reports no change unless count is
     * non-zero.
     */
    fun getOldData() {
        val recommendVedioModel = SPHelper.getInstance().getObject("RECOMMEND_VEDIO_CATETGORY", RecommendVedioModel().javaClass)
        LogUtil.i(TAG, "recommendVedioModel为" + recommendVedioModel?.items?.toString())
        if (recommendVedioModel == null || recommendVedioModel.items == null || recommendVedioModel.items.size == 0) {
            LogUtil.i(TAG, "recommendVedioModel == null || recommendVedioModel.items == null || recommendVedioModel.items.size == 0)")
        } else {
            val items = recommendVedioModel.items
            for (i in items) {
                oldVedioIds.add(i.categoryId)
            }
        }
    }

    /**
     * Flattens the stored items into one list: a head, every item with type 0, a second head, then
     * all other items, each group keeping its stored order. For example, stored [A(type 0), B(type
     * 1), C(type 0)] becomes [my head, A, C, more head, B].
     */
    fun getLocalData() {

        val recommendVedioModel = SPHelper.getInstance().getObject("RECOMMEND_VEDIO_CATETGORY", RecommendVedioModel().javaClass)
        LogUtil.i(TAG, "recommendVedioModel为" + recommendVedioModel?.items?.toString())
        // With nothing stored, allDatas is not cleared and keeps its previous contents.
        if (recommendVedioModel == null || recommendVedioModel.items == null || recommendVedioModel.items.size == 0) {
            LogUtil.i(TAG, "recommendVedioModel == null || recommendVedioModel.items == null || recommendVedioModel.items.size == 0)")
        } else {
            //all datas
            allDatas.clear()
            //我的频道head==============================================================================
            val myChannelHead = ChannelHead()
            myChannelHead.content = getString(R.string.text_my_channel)
            allDatas.add(myChannelHead)
            //我的频道==============================================================================
            val items = recommendVedioModel.items
            for (item in items) {
                if (item.type == 0) {
                    allDatas.add(item)
                }
            }
            //更多频道head==============================================================================
            val moreChannelHead = ChannelHead()
            moreChannelHead.content = getString(R.string.text_more_channel)
            allDatas.add(moreChannelHead)
            //推荐频道==============================================================================
            for (item in items) {
                if (item.type != 0) {
                    allDatas.add(item)
                }
            }
            LogUtil.i(TAG, "allDatas is：" + allDatas.toString())
        }
    }

    /**
     * DragUtil.prohibitDragIndexs is shared through DragUtil and read by the long-press listener,
     * so it is cleared and rebuilt from the current allDatas positions after every rebuild.
     */
    fun getProhibitDragIndexs() {

        DragUtil.prohibitDragIndexs.clear()
        //all data
        for (i in allDatas.indices) {
            //1.禁止拖动我的频道head
            if (allDatas[i].itemType == 0) {
                DragUtil.prohibitDragIndexs.add(i)
            }
            //2.禁止拖动不可编辑的频道和更多频道
            if (allDatas[i].itemType == 1) {
                // The cast assumes that every entry with itemType 1 is a RecommendVedioItem. Such
                // an item is locked when editable is 0 or when its type is 1, so only editable
                // items with type 0 can be dragged.
                val info = allDatas[i] as RecommendVedioModel.RecommendVedioItem
                //2.1.不能移动：editable=0
                if (info.editable == 0 || info.type == 1) {
                    DragUtil.prohibitDragIndexs.add(i)
                }
            }
            Log.i(TAG, "prohibitDragIndexs is:" + DragUtil.prohibitDragIndexs.toString())
        }
    }

    override fun initListener() {

    }

    //显示我的频道和推荐频道列表
    fun showNewRv() {
        // The adapter holds the same allDatas instance that the click handlers change and refill.
        channelManagerAdapter = ChannelManagerAdapter(allDatas)
        val manager = LinearLayoutManager(this)
        manager.orientation =
                RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.channelRecycleview).layoutManager = manager
        findViewById<RecyclerView>(R.id.channelRecycleview).adapter = channelManagerAdapter
        val myItemTouchCallback = MyItemTouchCallback(channelManagerAdapter)
        val helper = ItemTouchHelper(myItemTouchCallback)
        helper.attachToRecyclerView(findViewById<RecyclerView>(R.id.channelRecycleview))
        // A long press starts a drag only when the pressed layout position is not in the locked
        // index list; the drag itself is then handled by the ItemTouchHelper built on
        // MyItemTouchCallback.
        findViewById<RecyclerView>(R.id.channelRecycleview).addOnItemTouchListener(object : OnRecyclerItemClickListener(findViewById<RecyclerView>(R.id.channelRecycleview)) {
            override fun onLongClick(vh: RecyclerView.ViewHolder) {
                LogUtil.i(TAG, "onLongClick vh.layoutPosition is：" + vh.layoutPosition)
                if (!DragUtil.prohibitDragIndexs.contains(vh.layoutPosition)) {
                    helper.startDrag(vh)
                }
            }
        })
        channelManagerAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            LogUtil.i(TAG, "setOnItemChildClickListener position is：$position")
            val objInfo = adapter?.getItem(position)
            LogUtil.i(TAG, "info is：$objInfo")
            when (view?.id) {
                R.id.channelDeleteLl -> {
                    UpEventUtil.onClickEvent("AFDF00100025", view.context)
                    // Counted before the bounds check, so a tap that is later rejected still
                    // counts.
                    count++
                    LogUtil.i(TAG, "channelDeleteLl")
                    if (position >= allDatas.size) {
                        LogUtil.i(TAG, "position >= allDatas.size")
                        return@setOnItemChildClickListener
                    }
                    // The position is assumed to hold a RecommendVedioItem. Its type change here
                    // is only temporary, because getLocalData rebuilds allDatas from storage
                    // below.
                    val vedioItem = (allDatas[position] as RecommendVedioModel.RecommendVedioItem)
                    //总结：数据移动的每一个item节点都有type，需要同步更改
                    vedioItem.type = 1
                    LogUtil.i(TAG, "vedioItem is:" + vedioItem.toString())
                    allDatas[position] = vedioItem
                    //计算相对position
                    val recommendVedioModel = SPHelper.getInstance().getObject("RECOMMEND_VEDIO_CATETGORY", RecommendVedioModel().javaClass)
                    if (recommendVedioModel == null || recommendVedioModel.items == null || recommendVedioModel.items.size == 0) {
                        LogUtil.i(TAG, "recommendVedioModel == null || recommendVedioModel.items == null || recommendVedioModel.items.size == 0)")
                    } else {
                        val items = recommendVedioModel.items
                        // The stored item is found by matching both categoryId and name; if
                        // nothing matches, index stays 0 and the first stored item is the one
                        // changed.
                        var index = 0
                        for (i in items.indices) {
                            if (items[i].categoryId == vedioItem.categoryId) {
                                if (items[i].name?.equals(vedioItem.name)!!) {
                                    LogUtil.i(TAG, "find index is:------------------：" + i)
                                    index = i
                                    break
                                }
                            }
                        }
                        val info = items[index]
                        info.type = 1
                        items[index] = info
                        // Rebuilds the stored order as: the remaining type 0 items, then the
                        // deleted item, then the other items except the deleted one. For example,
                        // [A0, B0, C1] with B deleted becomes [A, B, C], so B appears first under
                        // the second head.
                        val list = ArrayList<RecommendVedioModel.RecommendVedioItem>()
                        for (item in items) {
                            if (item.type == 0) {
                                list.add(item)
                            }
                        }
                        for (item in items) {
                            if (item.categoryId == info.categoryId && item.name?.equals(info.name)!!) {
                                list.add(item)
                            }
                        }

                        for (item in items) {
                            if (item.type != 0) {
                                if (item.categoryId == info.categoryId && item.name?.equals(info.name)!!) {
                                    continue
                                }
                                list.add(item)
                            }
                        }
                        // The new order is written back before the rebuild, so getLocalData reads
                        // the saved state.
                        recommendVedioModel.items = list
                        LogUtil.i(TAG, "+++++++++++++recommendVedioModel为" + recommendVedioModel.items?.toString())
                        SPHelper.getInstance().putObject("RECOMMEND_VEDIO_CATETGORY", recommendVedioModel)
                        // Rebuild, then reset the adapter, then recompute the locked indexes,
                        // since the positions have shifted.
                        getLocalData()
                        channelManagerAdapter?.setNewData(allDatas)
                        getProhibitDragIndexs()
                    }
                }
                R.id.channelMoreLl -> {
                    UpEventUtil.onClickEvent("AFDF00100026", view.context)
                    LogUtil.i(TAG, "channelMoreLl")
                    if (position >= allDatas.size) {
                        LogUtil.i(TAG, "position >= allDatas.size")
                        return@setOnItemChildClickListener
                    }
                    val vedioItem = (allDatas[position] as RecommendVedioModel.RecommendVedioItem)
                    val type = vedioItem.type
                    LogUtil.i(TAG, "type is:$type")
                    // Items that already have type 0 are left alone, so count changes only for a
                    // real add.
                    if (type == 0) {
                        //如果点击的是我的频道，则直接返回
                        return@setOnItemChildClickListener
                    }
                    count--

                    //总结：数据移动的每一个item节点都有type，需要同步更改
                    vedioItem.type = 0
                    LogUtil.i(TAG, "vedioItem is:" + vedioItem.toString())
                    allDatas[position] = vedioItem
                    //计算相对position
                    val recommendVedioModel = SPHelper.getInstance().getObject("RECOMMEND_VEDIO_CATETGORY", RecommendVedioModel().javaClass)
                    if (recommendVedioModel == null || recommendVedioModel.items == null || recommendVedioModel.items.size == 0) {
                        LogUtil.i(TAG, "recommendVedioModel == null || recommendVedioModel.items == null || recommendVedioModel.items.size == 0)")
                    } else {
                        val items = recommendVedioModel.items
                        // Same categoryId plus name lookup as in the delete branch, with the same
                        // fallback to index 0.
                        var index = 0
                        for (i in items.indices) {
                            if (items[i].categoryId == vedioItem.categoryId) {
                                if (items[i].name?.equals(vedioItem.name)!!) {
                                    LogUtil.i(TAG, "find index is:------------------：" + i)
                                    index = i
                                    break
                                }
                            }
                        }
                        val info = items[index]
                        info.type = 0
                        items[index] = info
                        // Rebuilds the order as: the other type 0 items, then the added item, then
                        // every item whose type is not 0. For example, [A0, B1, C1] with C added
                        // becomes [A, C, B], so C moves to the end of the user's channels.
                        val list = ArrayList<RecommendVedioModel.RecommendVedioItem>()

                        for (item in items) {
                            if (item.type == 0) {
                                if (item.categoryId == info.categoryId && item.name?.equals(info.name)!!) {
                                    continue
                                }
                                list.add(item)
                            }
                        }

                        for (item in items) {
                            if (item.categoryId == info.categoryId && item.name?.equals(info.name)!!) {
                                list.add(item)
                            }
                        }
                        for (item in items) {
                            if (item.type != 0) {
                                list.add(item)
                            }
                        }
                        recommendVedioModel.items = list
                        LogUtil.i(TAG, "+++++++++++++recommendVedioModel为" + recommendVedioModel.items?.toString())
                        SPHelper.getInstance().putObject("RECOMMEND_VEDIO_CATETGORY", recommendVedioModel)
                        // Rebuild, reset and re-lock, in the same order as after a delete.
                        getLocalData()
                        channelManagerAdapter?.setNewData(allDatas)
                        getProhibitDragIndexs()
                    }
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check runs after super.onDestroy and reads the last saved model.
        val update = isUpdate()
        LogUtil.i(TAG, "isUpdate is:$update")
        // A sticky post stays available on EventBus, so a subscriber that registers after this
        // activity closes still receives it.
        if (update) {
            //目录变更成功，通知首页刷新数据===============================================
            EventBus.getDefault().postSticky(UpdateTablayout())
        }
    }

    /**
     * info :判定目录数据是否有更改
     */
    fun isUpdate(): Boolean {
        //count不为零，代表有点击添加和删除
        if (count != 0) {
            // Any unbalanced add or delete counts as a change, without looking at the order.
            return true
        }
        //首次获取不到老数据
        if (oldVedioIds.size == 0) {
            return false
        }
        //判定统一id值是否相同，不同则目录变更
        val recommendVedioModel = SPHelper.getInstance().getObject("RECOMMEND_VEDIO_CATETGORY", RecommendVedioModel().javaClass)
        // When the model is missing or empty, or the id lists differ in length, false is returned.
        if (recommendVedioModel == null || recommendVedioModel.items == null || recommendVedioModel.items.size == 0) {
            LogUtil.i(TAG, "recommendVedioModel == null || recommendVedioModel.items == null || recommendVedioModel.items.size == 0)")
            return false
        } else {
            val newVedioIds = ArrayList<String>()
            val items = recommendVedioModel.items
            for (i in items) {
                newVedioIds.add(i.categoryId)
            }
            LogUtil.i(TAG, "recommendVedioModel.items ")
            LogUtil.i(TAG, "newVedioIds ")
            if (newVedioIds.size == 0) {
                LogUtil.i(TAG, "newVedioIds.size == 0")
                return false
            }
            LogUtil.i(TAG, "oldVedioIds is：" + oldVedioIds.toString())
            LogUtil.i(TAG, "newVedioIds is：" + newVedioIds.toString())
            if (oldVedioIds.size != newVedioIds.size) {
                LogUtil.i(TAG, "oldVedioIds.size != newVedioIds.size")
                return false
            }
            // Compares ids position by position; pairs where either id is empty are skipped, and
            // the first differing pair means the order changed. For example, old [a, b, c] and new
            // [a, c, b] returns true at index 1.
            for (index in oldVedioIds.indices) {
                val oldId = oldVedioIds[index]
                val newId = newVedioIds[index]
                LogUtil.i(TAG, "oldId is:$oldId")
                LogUtil.i(TAG, "newId is:$newId")
                if (TextUtils.isEmpty(oldId) || TextUtils.isEmpty(newId)) {
                    continue
                }
                if (oldId != newId) {
                    return true
                }
            }
            LogUtil.i(TAG, "will false")
            return false
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_channel_manage
    }
}
