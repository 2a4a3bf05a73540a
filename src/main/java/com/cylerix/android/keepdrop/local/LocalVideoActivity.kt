/*
 * Shows one list of local video file groups followed by cached recommended videos, with a header
 * row that opens a file chooser or a selection screen. initData builds fList either from
 * ShareFileUtil.getReceiveFile(3) or from a JSON list in the intent, then reads the recommended
 * videos stored under "receive_video_json". getAllData joins both lists for the adapter. The
 * network request in getVideoList_2 only rewrites that stored JSON, so the videos on screen come
 * from what an earlier request saved. Report events, the selection result and the per-row more
 * menu (play, send, delete) each change fList or videoList and then update the adapter and header.
 */
package com.cylerix.android.keepdrop.local

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.data.net.model.RecommentModel
import com.cylerix.android.keepdrop.data.net.model.ResponseModel
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel.VedioItem
import com.cylerix.android.keepdrop.file.FileChooseActivity
import com.cylerix.android.keepdrop.local.adapter.LocalVideoAdapter
import com.cylerix.android.keepdrop.local.adapter.LocalVideoDecoration
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.LocalFileGroupModel
import com.cylerix.android.keepdrop.transfer.SendReadyActivity
import com.cylerix.android.keepdrop.util.DialogUtils
import com.cylerix.android.keepdrop.util.FileProvider7
import com.cylerix.android.keepdrop.util.FileUtils
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.ShareFileUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.SystemActionUtil
import com.cylerix.android.keepdrop.vedio.data.VideoVH
import com.cylerix.android.keepdrop.vedio.util.VideoEvent
import com.cylerix.android.keepdrop.widget.L3_1View
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syvitia.common.DisplayUtil

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.Serializable

import kotlinx.android.synthetic.main.activity_local_video.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LocalVideoActivity : BaseActivity() {

    override fun getLayoutResID(): Int {
        return R.layout.activity_local_video
    }

    override fun injectorCompontent() {

    }

    companion object {
        /**
         * Intent extra that picks the source of local files. Any value other than
         * FROM_INTENT_MACHINE, including the default 1, uses ShareFileUtil.getReceiveFile.
         */
        const val VALUE_FROM_INTENT: String = "from_intent_value"
        const val FROM_INTENT_LOCAL =  1
        const val FROM_INTENT_MACHINE = 2

        /**
         * Intent extra holding a JSON array of FileGroupModel, read only when the source is
         * FROM_INTENT_MACHINE.
         */
        const val INTENT_NACHINE_LIST = "intent_machine_list"

        /**
         * Request code for LocalSelectActivity; a RESULT_OK reply replaces fList.
         */
        const val REQUEST_SELECT = 200
    }

    lateinit var  adapter: LocalVideoAdapter
    lateinit var headView: View

    /**
     * Local rows come first in the adapter data, so an index here matches the same index in
     * adapter.data; the delete handler relies on this.
     */
    var fList = ArrayList<LocalFileGroupModel>()
    /**
     * Recommended videos shown after the local rows. Removals are written back to the
     * "receive_video_json" cache.
     */
    val videoList = mutableListOf<VedioItem>()

    /**
     * Header placeholder that refreshHead shows only while fList is empty.
     */
    lateinit var ivVideoEmpty: ImageView

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_videos)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
    }

    override fun initListener() {

    }

    override fun onTitleRightTipPressed() {
    }

    override fun initData() {
        // The request only stores its result in the cache, so videos it fetches appear the next
        // time initData reads that cache, not in this pass.
        getVideoList_2()//从服务器获取视频列表
        var videos = emptyList<FileGroupModel>()
        // With a null intent the safe call yields null, which is not FROM_INTENT_MACHINE, so the
        // receive-file path is taken.
        if (intent?.getIntExtra(VALUE_FROM_INTENT, 1) != FROM_INTENT_MACHINE) {
            videos = ShareFileUtil.getReceiveFile(3)
        } else {
            // A missing extra leaves videos empty, so no local rows are added.
            intent?.getStringExtra(INTENT_NACHINE_LIST)?.let {
                videos = JsonUtil.parseList<FileGroupModel>(FileGroupModel::class.java, it)
            }
        }
        if (videos.isNotEmpty()) {
            videos.forEach {
                it.filePath?.let {f ->
                    it.thumbFilePath = ShareFileUtil.savaVideoThumb(f)
                }
                fList.add(LocalFileGroupModel(it))
            }
        }

        // Snapshot of the initial local rows. The header click always sends this snapshot, so
        // later selection results or deletes do not change what LocalSelectActivity receives.
        val tempList = ArrayList<LocalFileGroupModel>()
        tempList.addAll(fList)

        // With no stored value, json is null, Gson returns null for it, and no videos are added.
        val json = SPHelper.getInstance().getString("receive_video_json", null)
        val t = object : TypeToken<List<VedioItem>>() {}.type
        var tempVideoList: List<VedioItem>? = Gson().fromJson<List<VedioItem>>(json, t)
        if (null != tempVideoList)
            if (tempVideoList.isNotEmpty()) {
                // These events are uploaded only when the cache holds at least one video.
                upLoadEvent("AVDG00100009")//视频接口返回数据不为空 数量点击
                upLoadEvent("AVDG00100018")//第一视频块不为空 数量点击
                videoList.addAll(tempVideoList)
            }

        // The click lambdas are property initializers, so they already exist when the adapter is
        // built here.
        adapter = LocalVideoAdapter(getAllData(), onMoreClick, onItemClick)
        rvLocalList.adapter = adapter
        rvLocalList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)


        headView = layoutInflater.inflate(R.layout.layout_local_video_head, rvLocalList, false)
        // The header must be added before updateDrawTextIndex runs, because that index counts
        // header rows.
        adapter.addHeaderView(headView)
        rvLocalList.addItemDecoration(LocalVideoDecoration(adapter))

        //local selet
        headView.findViewById<L3_1View>(R.id.l3Head).run {

            setData(getString(R.string.text_local_videos),
                "(${FileScanManager.videoData.items.size})",
                R.drawable.list_ic_video,
                R.drawable.list_ic_arrow1)

            // Opens the chooser in single mode for the video category.
            setOnClickListener {
                val intent = Intent(this@LocalVideoActivity, FileChooseActivity::class.java).apply {
                    putExtra("intent_param_mode", "single")
                    putExtra("intent_param_catetory", "video")
                    putExtra("intent_suffix", "SND")
                    putExtra("intent_param_from", "local")
                }
                FileChooseActivity.startActivity(this@LocalVideoActivity, intent)
            }
        }

        headView.findViewById<LinearLayout>(R.id.llLocalHead).let {

            ivVideoEmpty = headView.findViewById<ImageView>(R.id.ivVideoEmpty)

            it.setOnClickListener {
                // The click does nothing when no local files were present at start.
                if (tempList.isNotEmpty()) {

                    val intent = Intent(this@LocalVideoActivity, LocalSelectActivity::class.java).apply {
                        putExtra("intent_local_list", JsonUtil.toJson(tempList))
                    }
                    startActivityForResult(intent, REQUEST_SELECT)
                }
            }

        }

        // Called after the header exists, so the text index includes it; refreshHead then sets the
        // empty placeholder.
        updateDrawTextIndex()
        refreshHead()
    }

    /**
     * Order is local rows, then videos, then DATA_NO_MORE_VIDEO. The end marker is added only when
     * there are videos. Example: 2 local and 3 videos give 6 items; 2 local and 0 videos give 2.
     */
    fun getAllData(): List<MultiItemEntity> {
        val list = ArrayList<MultiItemEntity>()
        list.addAll(fList)
        if (videoList.size > 0) {
            list.addAll(videoList)
            list.add(LocalVideoAdapter.DATA_NO_MORE_VIDEO)
        }
        return list
    }

    private fun updateDrawTextIndex() {
        // Adapter position of the first video row. Example: 1 header and 2 local rows give 3.
        adapter.setDrawTextIndex(adapter.getHeaderLayoutCount() + fList.size)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so VideoEvent reaches this activity only
        // while it exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateVideoItemOnUI(event: VideoEvent) {
        // Only report events are handled. The reported video is removed from the list, the cache
        // and the adapter.
        if (event.type == VideoEvent.TYPE_REPORT) {
            var position: Int
            event.data?.let {
                // Position is taken before removal, so the adapter learns whether the removed
                // video was the first one and whether none remain.
                position = videoList.indexOf(it)
                videoList.remove(it)
                // Rewriting the cache keeps the reported video from being loaded the next time
                // initData runs.
                SPHelper.getInstance().setStringAsync("receive_video_json", Gson().toJson(videoList))
                adapter.removeVideo(it, position == 0, videoList.size == 0)
            }
        }

    }

    /**
     * Lets onResume skip the refresh on the first resume after creation.
     */
    private var firstTime = true

    override fun onResume() {
        super.onResume()
        if (!firstTime) {
            val layoutManager = rvLocalList.layoutManager as LinearLayoutManager
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
            // Only visible rows are checked, and only VideoVH holders are told to refresh their
            // favourite state.
            for (position in firstVisibleItemPosition..lastVisibleItemPosition) {
                val holder = rvLocalList.findViewHolderForAdapterPosition(position)
                if (holder is VideoVH) {
                    holder.notifyFavUI()
                }
            }
        }
        firstTime = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result leaves fList and the list unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_SELECT -> {
                val resultList = data?.getStringExtra("result_list")
                // fList is cleared even when result_list is absent, so an OK result without it
                // removes all local rows.
                fList.clear()
                resultList?.let {
                    fList.addAll(JsonUtil.parseList<LocalFileGroupModel>(LocalFileGroupModel::class.java, it))
                }
                // Rebuilds the whole list, then recomputes the text index and the placeholder in
                // the same order as initData.
                adapter.setNewData(getAllData())
                updateDrawTextIndex()
                refreshHead()
            }
        }
    }

    fun refreshHead() {
        if (fList.isEmpty()) {
            ivVideoEmpty.visibility = View.VISIBLE
        } else {
            ivVideoEmpty.visibility = View.GONE
        }
    }

    fun getVideoList_2() {
        upLoadEvent("AVDG00100007")//视频接口 请求动作点击
        // Network work runs on the io scheduler and callbacks run on the main thread.
        // bindToLifecycle ties the subscription to this activity's lifecycle.
        ApiManager.getRecommandList(3)
            .compose<ResponseModel<RecommentModel>>(bindToLifecycle<ResponseModel<RecommentModel>>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseModel<RecommentModel>> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(response: ResponseModel<RecommentModel>) {
                    upLoadEvent("AVDG00100008")//视频接口 返回动作点击
                    // A null videoItems keeps the previous cache. An empty list overwrites it with
                    // an empty array. Errors are ignored, so the cache is unchanged on failure.
                    if (response.data?.videoItems != null) {
                        SPHelper.getInstance().setStringAsync("receive_video_json", Gson().toJson(response.data?.videoItems))
                    }
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }


            })
    }

    /**
     * Opens the file in an external viewer through an ACTION_VIEW intent with its MIME type, using
     * FileProvider7 for the URI.
     */
    private var onItemClick: (LocalFileGroupModel) -> Unit = { localFile ->
        val mimeType = SystemActionUtil.getMimeType(File(localFile.filePath))
        val intent = Intent(Intent.ACTION_VIEW)
        FileProvider7.setIntentDataAndType(this@LocalVideoActivity, intent, mimeType, File(localFile.filePath), true)
        startActivity(intent)
    }

    /**
     * The ImageView parameter named position is the anchor view. The popup drops 170dp above it
     * when less than 200dp of screen remains below its top.
     */
    private var onMoreClick: (LocalFileGroupModel, ImageView) -> Unit = { localFile, position ->

        val popupView = layoutInflater.inflate(R.layout.layout_popup_local_more, null)
        val location = IntArray(2)
        popupView.getLocationOnScreen(location)
        val popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        val tvPlay = popupView.findViewById<TextView>(R.id.tvPlay)
        val tvSend = popupView.findViewById<TextView>(R.id.tvSend)
        val tvDelete = popupView.findViewById<TextView>(R.id.tvDelete)
        val llPopWindow = popupView.findViewById<LinearLayout>(R.id.llPopWindow)

        llPopWindow.measure(0, 0)
        popupWindow.isTouchable = true
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true

        popupWindow.setBackgroundDrawable(BitmapDrawable())

        val points = IntArray(2)
        position.getLocationOnScreen(points)

        val isOverlay = DisplayUtil.getScreenHeight() - points[1] < DisplayUtil.dp2px(200f)

        var offsetX = -DisplayUtil.dp2px(100f) // 偏移

        var offsetY = if (isOverlay) -DisplayUtil.dp2px(170f) else DisplayUtil.dp2px(5f)

        popupWindow.showAsDropDown(position, offsetX, offsetY) // 向左偏移

        // 在这里处理 PopupWindow 的点击事件
        tvPlay.setOnClickListener {
            //调用第三方播放器
            val mimeType = SystemActionUtil.getMimeType(File(localFile.filePath))
            // Same launch as onItemClick: an ACTION_VIEW intent with the file's MIME type.
            val intent = Intent(Intent.ACTION_VIEW)
            FileProvider7.setIntentDataAndType(this@LocalVideoActivity, intent, mimeType, File(localFile.filePath), true)
            startActivity(intent)
            // 处理点击播放按钮后的操作
            popupWindow.dismiss()
        }
        tvSend.setOnClickListener {
            //进入发送界面
            var model = localFile.model
            // The list holds only this group's model and is empty when the model is null. It is
            // converted by PortalTransUtil and passed as "single_value".
            var list = ArrayList<FileGroupModel>()
            if(null != model)
                list.add(model)
            val i = Intent(this, SendReadyActivity::class.java)
            i.putExtra("single_value", PortalTransUtil.fileListToPortal(list) as Serializable)
            startActivity(i)
            popupWindow.dismiss()
        }
        tvDelete.setOnClickListener {
            // 处理点击删除按钮后的操作
            //关闭更多菜单
            popupWindow.dismiss()

            // 处理删除操作，删除当前item
            val customDialog = DialogUtils.getCustomDialog(this@LocalVideoActivity,
                getString(R.string.Softwaremanagement_deletecheck),
                getString(R.string.text_tip),
                R.string.text_confirm,
                R.string.text_cancel, DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    // If the file is already gone, nothing is deleted and the row stays in the
                    // list.
                    if (File(localFile.filePath).exists()) {
                        FileUtils.delete(localFile.filePath)

                        // Scans all adapter rows for a LocalFileGroupModel with the same fileId;
                        // the last match wins.
                        var position = -1
                        adapter.data.forEachIndexed { index, multiItemEntity ->
                            if (multiItemEntity is LocalFileGroupModel && multiItemEntity.fileId == localFile.fileId) {
                                position = index
                            }
                        }

                        // Because local rows come first, the adapter.data index is also the fList
                        // index. The adapter position adds the header count: 1 header and index 2
                        // notify position 3.
                        if (position != -1 && adapter.data.size > 0) {
                            fList.removeAt(position)
                            adapter.data.removeAt(position)
                            adapter.notifyItemRemoved(adapter.headerLayoutCount + position)
                            // The first video row moves up one place because fList shrank, so the
                            // index is recomputed.
                            updateDrawTextIndex()
                            refreshHead()
                        }
                    }
                }, null)

            // The dialog can be closed by tapping outside it. The cancel button has a null
            // listener.
            customDialog.setCanceledOnTouchOutside(true)
            customDialog.show()
        }

    }
}
