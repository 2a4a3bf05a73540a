/*
 * A recyclable list item that shows a video card (cover, title, view count, duration) and can play
 * the clip inline through an embedded YouTube player. setData binds an item and resets the
 * per-item playback counters. playVideo either starts the player or, if the player is not ready
 * yet, defers the load to the listener's onReady. The listener tracks the position and sums
 * watched seconds into play_duration_upload, which uploadBigData reports on pause or end. Share,
 * menu and favorite taps also log click events whose codes depend on which activity hosts the
 * view.
 */
package com.cylerix.android.keepdrop.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel
import com.cylerix.android.keepdrop.home.MainActivity
import com.cylerix.android.keepdrop.local.LocalVideoActivity
import com.cylerix.android.keepdrop.recommend.util.RecommendUtil
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.statistics.event.VideoFeedbackEvent
import com.cylerix.android.keepdrop.statistics.event.VideoPlayEvent
import com.cylerix.android.keepdrop.util.ShareStringUtil
import com.cylerix.android.keepdrop.util.ShareTimeUtil
import com.cylerix.android.keepdrop.util.permission.NumUtil
import com.cylerix.android.keepdrop.vedio.data.BaseVedioAdapter
import com.cylerix.android.keepdrop.vedio.fragment.RecentPlayVedioActivity
import com.cylerix.android.keepdrop.vedio.fragment.VideoDetailActivity
import com.cylerix.android.keepdrop.vedio.util.NotIntrestedDialogUtil
import com.cylerix.android.keepdrop.vedio.util.VideoApi
import com.cylerix.android.keepdrop.vedio.util.VideoEvent
import com.cylerix.android.keepdrop.vedio.util.VideoFavSP
import com.cylerix.android.keepdrop.account.favorite.activity.MyLikeActivity
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.syvitia.common.DisplayUtil
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.views.YouTubePlayerSeekBar

import kotlinx.android.synthetic.main.recycle_item_video.view.*

import org.greenrobot.eventbus.EventBus

class Post_1_View : RelativeLayout {

    /**
     * Watched seconds not yet reported; uploadBigData sends it and resets it, and setData clears
     * it for each new item.
     */
    var play_duration_upload = 0f
    var videoItem: VedioPageModel.VedioItem? = null
    /**
     * Set when playVideo runs before the player is ready, so onReady performs the deferred load.
     */
    var taskToDo = false//是否有节目被放在加载中
    var loadSuccess = false//当前播放的视频id是否加载成功
    private var player: YouTubePlayer? = null
    /**
     * Latest position from onCurrentSecond; playTime marks where the current watched span began.
     */
    var currentSecond = 0f
    var playTime = 0f
    /**
     * Set on each state change; onCurrentSecond clears it after the first tick in PLAYING, so only
     * that tick sets playTime.
     */
    var currentState: PlayerConstants.PlayerState? = null
    var allEventListener: AllEventListener? = null

    interface AllEventListener : BaseVedioAdapter.FavListener {
        fun onClickPlayVideo()
    }

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * Registered once in initView and shared by every item later bound to this view, so it reads
     * the mutable fields rather than capturing an item.
     */
    val playerListener: AbstractYouTubePlayerListener = object : AbstractYouTubePlayerListener() {
        override fun onReady(youTubePlayer: YouTubePlayer) {
            super.onReady(youTubePlayer)
            player = youTubePlayer
            // A play request arrived before the player existed, so load it now at the saved resume
            // position, or at 0 if none.
            if (taskToDo) {
                taskToDo = false
                player?.let {
                    it.loadVideo(videoItem?.video_id!!, videoItem?.lastTimePlayedGoGoGo ?: 0f)
                }
            }
        }

        override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {
            super.onVideoId(youTubePlayer, videoId)
            // Either callback marks the current id as loaded, so playVideo can call play() instead
            // of reloading.
            loadSuccess = true
        }

        override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
            super.onVideoDuration(youTubePlayer, duration)
            loadSuccess = true
        }

        override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
            super.onCurrentSecond(youTubePlayer, second)
            currentSecond = second
            // Saving the position on the item lets a later load resume where playback stopped.
            videoItem?.lastTimePlayedGoGoGo = second
            if (PlayerConstants.PlayerState.PLAYING == currentState) {
                currentState = null
                playTime = second
            }
        }

        override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
            super.onError(youTubePlayer, error)
            // The error's position in VideoApi.ERR_LIST is sent as its code; an error not in that
            // list gives -1.
            VideoApi.requestReportError(videoItem, VideoApi.ERR_LIST.indexOf(error))
        }

        override fun onStateChange(
            youTubePlayer: YouTubePlayer,
            state: PlayerConstants.PlayerState
        ) {
            super.onStateChange(youTubePlayer, state)
            currentState = state
            if (PlayerConstants.PlayerState.BUFFERING == state) {//缓冲中不算
                // Closes the span watched before buffering started, and the next span starts from
                // the current position.
                play_duration_upload += (currentSecond - playTime)
                playTime = currentSecond
            }
            if (PlayerConstants.PlayerState.PAUSED == state
                || PlayerConstants.PlayerState.ENDED == state
            ) {
                // Pausing or ending brings the cover back and reports the watched time.
                showImage(true)
                uploadBigData(state)
            }
        }

    }

    //主动暂停和播放完成才触发
    fun uploadBigData(state: PlayerConstants.PlayerState = PlayerConstants.PlayerState.PAUSED) {
        // Adds the open span, e.g. playTime 10 and currentSecond 55.5 add 45.5 seconds.
        play_duration_upload += (currentSecond - playTime)
        if (PlayerConstants.PlayerState.ENDED == state) {//播放到最后
            // After the end the next span starts at 0, because replay starts from the beginning.
            playTime = 0f
        } else {
            playTime = currentSecond
        }

        // Integer percent of the clip watched, e.g. 45.5 seconds of a 180-second clip gives 4550 /
        // 180 = 25; an unknown or zero duration gives 0.
        val percent =
            if ((videoItem?.duration ?: 0) > 0) (play_duration_upload * 100).toInt() / (videoItem?.duration
                ?: 0).toInt() else 0
        // Under one second is not reported, and the accumulated value is kept for the next call.
        if (play_duration_upload < 1) return
        UpEventUtil.onEvent(
            VideoPlayEvent(
                videoItem?.video_id,
                videoItem?.channel_id,
                videoItem?.category_id,
                percent,
                play_duration_upload.toInt(),
                2
            )
        )
        play_duration_upload = 0f
    }

    fun initView() {
        // Inflates into this view, so the synthetic ids below resolve against this item's layout.
        LayoutInflater.from(context.applicationContext)
            .inflate(R.layout.recycle_item_video, this)

        youtube?.findViewById<YouTubePlayerSeekBar?>(R.id.youtube_player_seekbar)
            ?.setColor(Color.WHITE)
        youtube?.addYouTubePlayerListener(playerListener)
        share?.setOnClickListener {
            ShareStringUtil.shareText(
                context, context.resources.getString(R.string.share_guide) + "http://app-link.example/"
            )
            // Host activity type decides which click code is logged; other hosts log nothing here.
            val cxt = context
            if (cxt is MainActivity) {
                UpEventUtil.onClickEvent(
                    "AFDF00100008_${videoItem?.category_id}",
                    "${videoItem?.page}",
                    context
                )
            } else if (cxt is VideoDetailActivity) {
                UpEventUtil.onClickEvent("AFDF00100017", context)
            } else if (cxt is RecentPlayVedioActivity) {
                UpEventUtil.onClickEvent("AMIN00200006", context)
            } else if (cxt is LocalVideoActivity) {
                UpEventUtil.onClickEvent("AVDG00100013", context)
            }
            // A feedback event with type 2 is logged on every share, whatever the host.
            UpEventUtil.onEvent(
                VideoFeedbackEvent(
                    videoItem?.video_id,
                    videoItem?.channel_id,
                    videoItem?.category_id,
                    2
                )
            )
        }
    }

    fun setData(
        item: VedioPageModel.VedioItem?,
        lifecycle: Lifecycle?,
        fragmentManager: FragmentManager?,
        clickJumpOrPlay: Boolean,
        eventListener: AllEventListener?
    ) {
        // A null item leaves the previous binding and listeners in place.
        if (item == null) {
            return
        }
        allEventListener = eventListener
        // The view may be recycled, so all playback state from the previous item is cleared before
        // binding the new one.
        taskToDo = false
        videoItem = item
        loadSuccess = false
        playTime = 0f
        currentSecond = 0f
        play_duration_upload = 0f
        // Ties the player view to the host lifecycle; each bind adds it again to the lifecycle
        // passed in.
        lifecycle?.addObserver(youtube)
        refreshFavUI()
        // In inline mode the cover and play button are forced visible, hiding any player left from
        // a previous item.
        if (!clickJumpOrPlay) {
            showImage(true)
        }

        Glide.with(cover).load(item.thumbnails?.high?.url).apply(
            RequestOptions()
                .placeholder(R.color.c10)
        ).transition(DrawableTransitionOptions.withCrossFade()).into(cover)

        tvDuration?.text = ShareTimeUtil.getDateStr(item.duration ?: 0L)

        // True means a tap on the cover opens the detail screen and the play button is inert;
        // false means the play button plays inline.
        if (clickJumpOrPlay) {
            btnPlay?.isClickable = false
            cover?.setOnClickListener {
                VideoApi.startDetailActivity(context, item.category_id, item.id)
                if (context is MainActivity) {//from_page
                    UpEventUtil.onClickEvent(
                        "AFDF00100005_${item.category_id}",
                        "${item.page}",
                        context
                    )
                } else if (context is RecentPlayVedioActivity) {
                    UpEventUtil.onClickEvent("AMIN00200003", context)
                } else if (context is LocalVideoActivity) {
                    UpEventUtil.onClickEvent("AVDG00100010", context)
                }
            }
        } else {
            btnPlay?.setOnClickListener {
                // The listener is told first, e.g. so a list can pause other items before this one
                // starts.
                eventListener?.onClickPlayVideo()
                playVideo()
                // Items flagged isDetailMan skip this click event.
                if (!item.isDetailMan)
                    UpEventUtil.onClickEvent("AFDF00100023", context)
            }
        }
        title?.text = item.title
        tvViewCount?.text = String.format(
            context?.getText(R.string.text_views_num).toString(),
            "${NumUtil.numberStr(item.view_count)}"
        )
        menu?.setOnClickListener {
            // The dialog is anchored to the menu button, shifted horizontally by its width minus
            // 11 dp.
            NotIntrestedDialogUtil.showNotInstrestedDialog(
                menu,
                -DisplayUtil.dp2px(11f) + menu?.width!!,
                context,
                item,
                fragmentManager,
                object : NotIntrestedDialogUtil.UpdateUIAfterAction {
                    override fun updateUI(item: VedioPageModel.VedioItem?) {
                        // After a report or dislike action the card's item is removed from recent
                        // lists and announced.
                        item?.let { updateUIAfterReport(it) }
                    }
                })
            if (context is MainActivity) {//from_page
                UpEventUtil.onClickEvent(
                    "AFDF00100009_${item.category_id}",
                    "${item.page}",
                    context
                )
            } else if (context is VideoDetailActivity) {
                UpEventUtil.onClickEvent("AFDF00100018", context)
            } else if (context is RecentPlayVedioActivity) {
                UpEventUtil.onClickEvent("AMIN00200007", context)
            } else if (context is LocalVideoActivity) {
                UpEventUtil.onClickEvent("AVDG00100014", context)
            }
        }

        ivFav?.setOnClickListener {
//            收藏一个后显示
//            提示去查看 dialog
            if (VideoFavSP.isFirstTimeClick()) {
                ShareCommonDialog(
                    context?.getString(R.string.tip_like_video),
                    context?.getString(R.string.text_view),
                    context?.getString(R.string.text_cancel),
                    object : ShareCommonDialog.ConfirmListener {
                        override fun call(view: View?) {
                            val intent = Intent(context, MyLikeActivity::class.java)
                            intent.putExtra(MyLikeActivity.EXTRA_INDEX, MyLikeActivity.INDEX_VIDEO)
                            context?.startActivity(intent)
                        }

                    }).apply {
                    fragmentManager?.let { show(it, "like") }
                }
            }
            //统计
            if (ivFav.context is LocalVideoActivity) {
                if (VideoFavSP.contains(item.id)) {
                    UpEventUtil.onClickEvent("AVDG00100012", ivFav.context)
                } else {
                    UpEventUtil.onClickEvent("AVDG00100011", ivFav.context)
                }
            }
            // Toggles membership in VideoFavSP, swaps the icon and notifies the listener; only
            // adding plays the scale animation.
            if (VideoFavSP.contains(item.id)) {
                ivFav?.setImageResource(R.drawable.home_ic_like)
                VideoFavSP.removeFav(item)
                eventListener?.unFav(item)
            } else {
                ivFav?.setImageResource(R.drawable.tab_ic_like2)
                doAnimate(ivFav)
                VideoFavSP.addFav(item)
                eventListener?.fav(item)
            }
        }
    }

    /**
     * Grows the view from 23% to full size; the view is disabled while animating so repeated taps
     * cannot toggle mid-animation.
     */
    private fun doAnimate(view: View) {
        ObjectAnimator.ofPropertyValuesHolder(
            view, PropertyValuesHolder.ofFloat("scaleX", 0.23f, 1.0f),
            PropertyValuesHolder.ofFloat("scaleY", 0.23f, 1.0f)
        )
            .apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        view.isEnabled = true
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        view.isEnabled = true
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        view.isEnabled = false
                    }
                })
            }
            .start()
    }

    /**
     * Drops the item from the recent list and posts a sticky report event so screens created later
     * still receive it.
     */
    private fun updateUIAfterReport(item: VedioPageModel.VedioItem) {
        RecommendUtil.deleteRecentSeeVedio(item)
        EventBus.getDefault()
            .postSticky(VideoEvent().withData(item).withType(VideoEvent.TYPE_REPORT))
        // Only the listener is told about an unfavorite here; VideoFavSP itself is not changed.
        if (VideoFavSP.contains(item.id)) {
            allEventListener?.unFav(item)
        }
    }

    /**
     * Called on every bind and usable after favorites change elsewhere, so the icon matches
     * VideoFavSP.
     */
    fun refreshFavUI() {
        if (VideoFavSP.contains(videoItem?.id ?: "")) {
            ivFav?.setImageResource(R.drawable.tab_ic_like2)
        } else {
            ivFav?.setImageResource(R.drawable.home_ic_like)
        }
    }

    fun playVideo() {
        // Every play request is recorded as recently played, even one deferred until the player is
        // ready.
        RecommendUtil.updateRecentPlayVedio(videoItem)
        showImage(false)
        if (player == null) {
            taskToDo = true
        } else {
            // A video already loaded just resumes; otherwise it is loaded at the saved position.
            if (loadSuccess) {
                player?.play()
            } else {
                player?.loadVideo(
                    videoItem?.video_id!!,
                    videoItem?.lastTimePlayedGoGoGo ?: 0f
                )
            }
            // The request was handled immediately, so no deferred load is left for onReady.
            taskToDo = false
        }
    }

    fun pause() {
        // The cover is shown before pausing, so the card looks paused at once.
        showImage(true)
        player?.pause()
    }

    /**
     * Cover, play button and duration always switch together, and only when the cover's visibility
     * actually changes.
     */
    fun showImage(show: Boolean) {
        if (show) {
            if (cover?.visibility != View.VISIBLE) {
                cover?.visibility = View.VISIBLE
                btnPlay?.visibility = View.VISIBLE
                tvDuration?.visibility = View.VISIBLE
            }
        }
        if (!show) {
            if (cover?.visibility == View.VISIBLE) {
                cover?.visibility = View.GONE
                btnPlay?.visibility = View.GONE
                tvDuration?.visibility = View.GONE
            }
        }
    }

}
