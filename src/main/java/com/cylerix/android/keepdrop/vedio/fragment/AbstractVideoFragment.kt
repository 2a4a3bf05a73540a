/*
 * Base for video-list fragments that keeps the favourite state on screen in step with user
 * actions. It registers with the default EventBus in onCreate, removes an item from the adapter on
 * each main-thread VideoEvent of TYPE_REPORT, and unregisters in onDestroy. Subclasses must set rv
 * and adapter while creating the view; both are cleared in onDestroyView. requestFav and
 * requestUnFav queue the change with VideoFavTaskMgr and send feedback, and each resume after the
 * first redraws the favourite UI of the visible rows.
 */
package com.cylerix.android.keepdrop.vedio.fragment

import android.os.Bundle

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.base.BaseFragment
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.recommend.entity.UpdateRedPoint
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.statistics.event.VideoFeedbackEvent
import com.cylerix.android.keepdrop.vedio.data.BaseVedioAdapter
import com.cylerix.android.keepdrop.vedio.data.VideoVH
import com.cylerix.android.keepdrop.vedio.util.VideoEvent
import com.cylerix.android.keepdrop.vedio.util.VideoFavTaskMgr

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *  1 视频点赞
 *  5 视频取消点赞
 *
 */
abstract class AbstractVideoFragment<T : BaseVedioAdapter> : BaseFragment() {

    var adapter: T? = null
    var rv: RecyclerView? = null
    /**
     * Skips the first onResume, when the rows were just bound; later resumes refresh state that
     * changed elsewhere.
     */
    private var firstTime = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateVideoItemOnUI(event: VideoEvent) {
        if (event.type == VideoEvent.TYPE_REPORT) {
            val item = event.data
            if (item != null) {
                adapter?.removeItem(item)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    abstract fun onCreateAdapter(dtList: MutableList<Any>, lifecycle: Lifecycle?, fm: FragmentManager?): T

    override fun onResume() {
        super.onResume()
        if (!firstTime) {
            notifyAllFavViews()
        }
        firstTime = false
    }

    override fun onDestroyView() {
        adapter = null
        rv = null
        super.onDestroyView()
    }

    fun notifyFavView(item: VedioPageModel.VedioItem) {
        // This finds a row only if the adapter has stable ids equal to item.hashCode(); otherwise
        // RecyclerView returns null and nothing is redrawn.
        val holder = rv?.findViewHolderForItemId(item.hashCode().toLong())
        if (holder is VideoVH) {
            holder.notifyFavUI()
        }
    }

    fun notifyFavViewAt(index: Int) {
        val holder = rv?.findViewHolderForAdapterPosition(index)
        if (holder is VideoVH) {
            holder.notifyFavUI()
        }
    }

    fun notifyAllFavViews() {
        val lm = rv?.layoutManager as LinearLayoutManager
        // Only visible rows are refreshed. With none visible, both positions are NO_POSITION (-1),
        // so the loop runs once at -1 and finds no holder.
        var fp = lm.findFirstVisibleItemPosition()
        val lp = lm.findLastVisibleItemPosition()
        while (fp <= lp) {
            notifyFavViewAt(fp)
            fp++
        }
    }

    open fun requestFav(vedioItem: VedioPageModel.VedioItem?) {
        // A null item returns before anything is recorded.
        vedioItem ?: let {
            return
        }
        SPHelper.getInstance().setBoolean("MY_VEDIO_LOVE_IS_SHOW_RED_POINT", true)
        // The event is sticky, so a subscriber that registers later still receives the red-point
        // update.
        EventBus.getDefault().postSticky(UpdateRedPoint())
        VideoFavTaskMgr.addFavTask(vedioItem.id)
        // The last argument is the feedback type: 1 here, 5 in requestUnFav.
        UpEventUtil.onEvent(VideoFeedbackEvent(vedioItem.video_id, vedioItem.channel_id, vedioItem.category_id, 1))
        // The click event is sent only inside a RecentPlayVedioActivity.
        if (rv?.context is RecentPlayVedioActivity) {
            onClickEvent("AMIN00200004")
        }

    }

    open fun requestUnFav(vedioItem: VedioPageModel.VedioItem?) {
        vedioItem ?: let {
            return
        }
        VideoFavTaskMgr.addUnFavTask(vedioItem.id)
        UpEventUtil.onEvent(VideoFeedbackEvent(vedioItem.video_id, vedioItem.channel_id,
                vedioItem.category_id, 5))
        if (rv?.context is RecentPlayVedioActivity) {
            onClickEvent("AMIN00200005")
        }
    }

}
