/*
 * Shows a swipeable full-screen gallery of the FavoriteModel.Image list passed in the launching
 * Intent, and sets up its bottom buttons according to the INTENT_FROM extra. Favourite mode
 * downloads an image or deletes it from the server, and recommend mode likes, unlikes or downloads
 * it. The download-center and repeat-file modes swap in a single delete bar instead. A ViewPager2
 * page callback keeps currentImageIndex in step with the visible page, and every action reads
 * images[currentImageIndex]. A successful delete removes that entry through updateImages and
 * announces it by broadcast, while likes are mirrored to Flutter through methodChannel.
 */
package com.cylerix.android.keepdrop.recommend

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager2.widget.ViewPager2

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.account.favorite.activity.MyLikeActivity
import com.cylerix.android.keepdrop.account.favorite.adapter.FavoriteImagesGalleryAdapter
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.data.net.model.FavoriteModel
import com.cylerix.android.keepdrop.data.net.model.RequestAddImageModel
import com.cylerix.android.keepdrop.data.net.model.RequestAddImageModelItem
import com.cylerix.android.keepdrop.data.net.model.RequestDeleteImageModel
import com.cylerix.android.keepdrop.data.net.model.ResponseModel
import com.cylerix.android.keepdrop.download.activity.DownloadCenterActivity
import com.cylerix.android.keepdrop.download.util.DownloadUtil
import com.cylerix.android.keepdrop.manager.FlutterBridge
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.recommend.entity.UpdateRedPoint
import com.cylerix.android.keepdrop.search.bean.SearchBean
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.statistics.event.PhotoBrowseEvent
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog
import com.cylerix.android.keepdrop.util.FileUtils
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.util.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

import org.greenrobot.eventbus.EventBus

/**
 * Implements DownloadUtil.DownloadCallback so that checkPermisson can register this screen with
 * DownloadUtil.setCallback; both callbacks at the end of the class only log.
 */
class ImagePreViewActivity : BaseActivity(), DownloadUtil.DownloadCallback {

    /**
     * Starts empty and is replaced by the Intent list in showFavoriteImages or
     * showRecommendImages. The adapter is built from this list, and updateImages removes entries
     * from it before notifying that adapter.
     */
    var images = arrayListOf<FavoriteModel.Image>()
    lateinit var favoriteImagesGalleryAdapter: FavoriteImagesGalleryAdapter
    /**
     * Position of the visible page. onPageSelected writes it, and so does showRecommendImages
     * right after the first jump. Download, delete and like all act on the image at this index.
     */
    var currentImageIndex = 0
    /**
     * Holds one of the INTENT_FROM_* values read in initView; checkPermisson checks it again to
     * decide whether to report a browse event.
     */
    var from = ""
    /**
     * Start position taken from the Intent. The analytics calls read channelId and count from
     * images[initIndex], not from the page currently shown.
     */
    var initIndex = 0

    /**
     * The three dialog fields are kept so that onDestroy can dismiss any that are still open.
     */
    var deleteDialog: ShareCommonDialog? = null
    var showDownloadDialog: ShareCommonDialog? = null
    var showLikeDialog: ShareCommonDialog? = null
    /**
     * Stays null until initData runs; recommendImgLike uses a safe call, so nothing is sent while
     * it is null.
     */
    var methodChannel: MethodChannel? = null

    override fun injectorCompontent() {
    }

    /**
     * Sets DownloadUtil.isShowToast back to false, which pairs with initData setting it to true
     * while this screen is alive.
     */
    override fun onDestroy() {
        super.onDestroy()
        DownloadUtil.isShowToast = false
        deleteDialog?.dismiss()
        showDownloadDialog?.dismiss()
        showLikeDialog?.dismiss()
    }

    override fun initTitleBar() {
        super.initTitleBar()
        // The shared title bar is hidden; the layout's own back button, wired in initListener,
        // closes the screen.
        mPTitleBarView.visibility = View.GONE
    }

    /**
     * True once a like has succeeded since the last page change, because
     * refreshlikeOrDownloadBottom resets it on every page selection. If it is still true when an
     * unlike succeeds, the red-point preference is cleared.
     */
    var currentIsLike = false

    override fun getLayoutResID(): Int {
        return R.layout.activity_preview_image
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The !! throws if the Intent has no INTENT_FROM extra, so every caller must supply it. A
        // value matching none of the branches loads no images and sets no adapter.
        from = intent.getStringExtra(INTENT_FROM)!!
        initIndex = intent.getIntExtra("favorite_image_group_index", 0)
        // In each branch the show* call runs first, because it loads images and labels the bar
        // before the click handlers and the icon refresh read that state.
        when (from) {
            INTENT_FROM_FAVOURITE -> {
                UpEventUtil.onClickEvent("AMYF00100006", this@ImagePreViewActivity)
                showFavoriteImages()
                downLoadOrDeleteImage()
            }
            INTENT_FROM_RECOMMEND -> {
                showRecommendImages()
                likeOrUnlikeClick()
                // Needs a non-empty list, since it reads images[currentImageIndex] right after
                // showRecommendImages has set that index.
                refreshlikeOrDownloadBottom()
            }
            INTENT_FROM_DOWNLOAD_CENTER -> {
                showFavoriteImages()
                // Reuses the favourites gallery but hides the two-button bar and shows the single
                // delete bar; here, delete removes the local file.
                findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_repeat_image_bottom).visibility = View.VISIBLE
                DeleteDownloadImage()
            }
            INTENT_FROM_REPEAT_FILE -> {
                showFavoriteImages()
                // Same layout swap as the download-center branch, but this delete only broadcasts
                // the page index and touches no file.
                findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_repeat_image_bottom).visibility = View.VISIBLE
                DeleteRepeatImage()
            }
        }

    }

    /**
     * Wires favourite mode: llOne downloads the current image after the permission check, and
     * llTwo sends a one-item delete request for it to the server.
     */
    fun downLoadOrDeleteImage() {
        findViewById<LinearLayout>(R.id.llOne).setOnClickListener {
            Log.i(TAG, "ll_download.setOnClickListener start")
            UpEventUtil.onClickEvent("AMYF00100007", this@ImagePreViewActivity)
            checkPermisson()
        }

        findViewById<LinearLayout>(R.id.llTwo).setOnClickListener {
            Log.i(TAG, "ll_delete.setOnClickListener start")
            UpEventUtil.onClickEvent("AMYF00100008", this@ImagePreViewActivity)
            val deleteImageModel = getDeleteImageModel()
            // getDeleteImageModel returns null when the list is empty, so in that case a tap does
            // nothing beyond the analytics event.
            deleteImageModel?.let {
                deleteFavoriteImages(it)
            }
        }


    }

    fun DeleteDownloadImage() {
        findViewById<LinearLayout>(R.id.deleteSameFile).setOnClickListener {
            Log.i(TAG, "DeleteDownloadImage.setOnClickListener start")
            deleteDownloadCenterImageDialog()
        }
    }

    /**
     * On confirm, deletes the file for the current image. Only if that returns true does it toast,
     * broadcast the delete model and remove the entry; a false result is only logged.
     */
    fun deleteDownloadCenterImageDialog() {
        deleteDialog = ShareCommonDialog(getString(R.string.tip_delete),
                object : ShareCommonDialog.ConfirmListener {
                    override fun call(v: View) {
                        val deleteResult = deleteLocalImage()
                        Log.i(TAG, "deleteResult is:" + deleteResult)
                        if (deleteResult) {
                            ToastUtils.showShort(R.string.toast_delete_succeed)
                            // Must run before updateImages, because it reads
                            // images[currentImageIndex]; after the removal that index would name
                            // the next image.
                            val deleteImageModel = getDeleteImageModel()
                            deleteImageModel?.let {
                                sendDeleteImageSuccessBroadcast(it)
                            }

                            updateImages()
                        }

                    }
                })
        deleteDialog?.show(supportFragmentManager, TAG)
    }

    /**
     * Shown from checkPermisson only while the is_first_show_downlad preference is still true;
     * confirming opens DownloadCenterActivity.
     */
    fun showDownloadDialog() {
        showDownloadDialog = ShareCommonDialog(getString(R.string.tip_download), object : ShareCommonDialog.ConfirmListener {
            override fun call(v: View) {
                startActivity(Intent(this@ImagePreViewActivity, DownloadCenterActivity::class.java))
            }
        })
        showDownloadDialog?.show(supportFragmentManager, TAG)
    }

    /**
     * Shown after a successful like only while is_first_show_like is true; confirming opens
     * MyLikeActivity on its image tab through EXTRA_INDEX.
     */
    fun showLikeDialog() {
        showLikeDialog = ShareCommonDialog(getString(R.string.tip_like),object :ShareCommonDialog.ConfirmListener{
            override fun call(v: View?) {
                val intent = Intent(this@ImagePreViewActivity, MyLikeActivity::class.java)
                intent.putExtra(MyLikeActivity.EXTRA_INDEX, MyLikeActivity.INDEX_IMAGE)
                startActivity(intent)
            }
        })
        showLikeDialog?.show(supportFragmentManager, TAG)
    }

    /**
     * 删除下载的本地图片
     */
    fun deleteLocalImage(): Boolean {
        // Passes urls.full of the current image to FileUtils.deleteFile as the path and returns
        // that result; with an empty list it returns false without touching storage.
        if (images.size != 0) {
            val deletePath = images[currentImageIndex].urls.full
            Log.i(TAG, "deletePath is:" + deletePath)
            return FileUtils.deleteFile(deletePath)
        }
        return false
    }

    /**
     * 删除下载中心重复资源图片
     */
    fun DeleteRepeatImage() {
        findViewById<LinearLayout>(R.id.deleteSameFile).setOnClickListener {
            Log.i(TAG, "DeleteRepeatImage.setOnClickListener start")
            deleteSameFileDialog()
        }
    }

    /**
     * 删除下载中心重复资源设计的dialog
     */
    fun deleteSameFileDialog() {
        // Deletes nothing itself. On confirm with a non-empty list it passes the current index to
        // the Int overload of sendDeleteImageSuccessBroadcast, which sends the broadcast and
        // removes the entry here.
        deleteDialog = ShareCommonDialog(getString(R.string.tip_delete), object : ShareCommonDialog.ConfirmListener {
            override fun call(v: View) {
                if (images.isNotEmpty()) {
                    sendDeleteImageSuccessBroadcast(currentImageIndex)
                }
            }
        })
        deleteDialog?.show(supportFragmentManager, TAG)
    }

    /**
     * 发送删除图片成功信息
     */
    fun sendDeleteImageSuccessBroadcast(currentImageIndex: Int) {
        // The parameter shadows the field of the same name. The index goes out as extra "id" with
        // action "deleteImageInfo" through the global sendBroadcast, and the toast and
        // updateImages run right after sending.
        val intent = Intent()
        intent.action = "deleteImageInfo"
        intent.putExtra("id", currentImageIndex)
        sendBroadcast(intent)
        ToastUtils.showShort(R.string.toast_delete_succeed)
        updateImages()
    }

    /**
     * Wires recommend mode: llOne toggles the like state of the current image on the server, and
     * llTwo downloads it through checkPermisson.
     */
    fun likeOrUnlikeClick() {
        findViewById<LinearLayout>(R.id.llOne).setOnClickListener {
            // The analytics event is sent before the network check, so taps made while offline are
            // still counted.
            upLoadEvent("ARPF00100010_" + images[initIndex].channelId, images[initIndex].count.toString())
            if (!NetworkUtils.isNetworkConnected(this@ImagePreViewActivity)) {
                ToastUtils.showShort(R.string.text_net_error)
                return@setOnClickListener
            }
            Log.i(TAG, "likeOrUnlikeClick start images[currentImageIndex].isLiked is:" + images[currentImageIndex].isLiked)
            if (images[currentImageIndex].isLiked) {//取消喜欢
                // The image is captured before the request so the response updates the image that
                // was tapped, even if the user has swiped to another page meanwhile.
                val model = images[currentImageIndex]
                val deleteImageModel = getDeleteImageModel()
                if (deleteImageModel == null) {
                    Log.i(TAG, "delete like error")
                } else {
                    ApiManager.deleteFavoriteList(deleteImageModel)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Observer<ResponseModel<Any>> {
                                // The icon and the local flag change only when the request
                                // completes with code 0; onError only prints the stack trace, so
                                // a failed request leaves the shown state as it was.
                                private var succeeded = false

                                override fun onComplete() {
                                    if (!succeeded) {
                                        return
                                    }
                                    // The === reference check changes the icon only if the tapped
                                    // image is still the one shown. Otherwise the icon belongs to
                                    // another page, which refreshlikeOrDownloadBottom already drew
                                    // from that image's isLiked.
                                    if (images[currentImageIndex] === model) {
                                        findViewById<ImageView>(R.id.ivOne).setImageResource(R.drawable.tab_ic_like)
                                    }
                                    model.isLiked = false
                                    // Tells the Flutter side through methodChannel that this id is
                                    // no longer liked.
                                    recommendImgLike(model.id, false)
                                    // currentIsLike is true only when a like succeeded since the
                                    // last page change, so an unlike right after it clears the
                                    // red-point flag that the like set.
                                    if (currentIsLike) {
                                        SPHelper.getInstance().setBoolean("my_love_is_show_red_point", false)
                                    }
                                    // The event carries the unliked image's id, while its
                                    // channelId is read from whichever image is current when the
                                    // response arrives.
                                    val arrayList = arrayListOf<String>()
                                    arrayList.clear()
                                    arrayList.add(model.id)

                                    Log.i(TAG, "no like images[currentImageIndex].id is:" + images[currentImageIndex].id)
                                    Log.i(TAG, "no like images[currentImageIndex].channelId is:" + images[currentImageIndex].channelId)
                                    UpEventUtil.onEvent(PhotoBrowseEvent(5, arrayList, images[currentImageIndex].channelId))
                                }

                                override fun onSubscribe(d: Disposable) {
                                }

                                override fun onNext(t: ResponseModel<Any>) {
                                    succeeded = t.code == 0
                                }

                                override fun onError(e: Throwable) {
                                    e.printStackTrace()
                                }
                            })
                }

            } else {//点击喜欢
                // Captured for the same reason as in the unlike branch, so a swipe during the
                // request cannot redirect the result.
                val likedImage = images[currentImageIndex]
                val requestAddImageModel = RequestAddImageModel()
                val requestAddImageModelItem = RequestAddImageModelItem()
                requestAddImageModelItem.setId(likedImage.id)
                // The add request carries a single item holding the id of the image being liked.
                requestAddImageModel.ids.add(requestAddImageModelItem)
                ApiManager.addFavourite(requestAddImageModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseModel<Any>> {
                        // Uses the same completion gate as the unlike observer: onNext records
                        // whether the code was 0, and onComplete acts only in that case.
                        private var succeeded = false

                        override fun onComplete() {
                            if (!succeeded) {
                                return
                            }
                            if (images[currentImageIndex] === likedImage) {
                                findViewById<ImageView>(R.id.ivOne).setImageResource(R.drawable.tab_ic_like2)
                            }
                            // Sets the red-point preference and posts a sticky UpdateRedPoint, so
                            // EventBus subscribers that register later still receive the latest
                            // one.
                            currentIsLike=true
                            SPHelper.getInstance().setBoolean("my_love_is_show_red_point", true)
                            EventBus.getDefault().postSticky(UpdateRedPoint())
                            likedImage.isLiked = true
                            recommendImgLike(likedImage.id, true)
                            // The preference defaults to true, so the first successful like shows
                            // the dialog and then turns it off for later likes.
                            if (SPHelper.getInstance().getBoolean("is_first_show_like", true)) {
                                showLikeDialog()
                                SPHelper.getInstance().setBoolean("is_first_show_like", false)
                            }
                            val arrayList = arrayListOf<String>()
                            arrayList.clear()
                            arrayList.add(likedImage.id)
                            Log.i(TAG, "like images[currentImageIndex].id is:" + images[currentImageIndex].id)
                            Log.i(TAG, "like images[currentImageIndex].channelId is:" + images[currentImageIndex].channelId)
                            UpEventUtil.onEvent(PhotoBrowseEvent(3, arrayList, images[currentImageIndex].channelId))
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(t: ResponseModel<Any>) {
                            succeeded = t.code == 0
                        }

                        override fun onError(e: Throwable) {
                            e.printStackTrace()
                        }
                    })
            }
        }
        // The download button in recommend mode records its own analytics event and then follows
        // the same download path as favourite mode.
        findViewById<LinearLayout>(R.id.llTwo).setOnClickListener {
            upLoadEvent("ARPF00100011_" + images[initIndex].channelId, images[initIndex].count.toString())
            checkPermisson()
        }
    }

    /**
     * Sends a map with keys id and like on "method_img_like". No result callback is passed, so any
     * reply from Flutter is ignored.
     */
    fun recommendImgLike(id: String, isLike: Boolean) {
        val params = HashMap<String, Any>()
        params["id"] = id
        params["like"] = isLike
        methodChannel?.invokeMethod("method_img_like", params)
    }

    /**
     * Resets currentIsLike and redraws the like icon from the isLiked flag of the current image;
     * it is called at startup and on every page selection in recommend mode.
     */
    fun refreshlikeOrDownloadBottom() {
        currentIsLike=false
        if (images[currentImageIndex].isLiked) {
            findViewById<ImageView>(R.id.ivOne).setImageResource(R.drawable.tab_ic_like2)
        } else {
            findViewById<ImageView>(R.id.ivOne).setImageResource(R.drawable.tab_ic_like)
        }
    }

    fun checkPermisson() {
        // RxPermissions emits true only when both storage permissions are granted; any denial goes
        // to the else branch with a toast.
        RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    if (it) {
                        if (!NetworkUtils.isNetworkConnected(this@ImagePreViewActivity)) {
                            ToastUtils.showShort(R.string.text_net_error)
                            return@subscribe
                        }
                        // Returns the urls object of the current image, which is stored in
                        // SearchBean.imageUrl and passed to execute unchanged.
                        val url = getCurrentUrl()
                        Log.i(TAG, "url is:" + url)
                        DownloadUtil.setCallback(this@ImagePreViewActivity)
                        val bean = SearchBean()
                        bean.imageUrl = url
                        // The file name is the current epoch milliseconds followed by ".png".
                        val name = System.currentTimeMillis().toString() + ".png"
                        Log.i(DownloadUtil.TAG, "name is:" + name)
                        bean.name = name

                        val task = DownloadUtil.DownloadTask(bean)
                        // The shared DownloadUtil.downloadTasks list works as a queue. The new
                        // task starts right away only when the list is empty; otherwise it is
                        // appended and not executed here.
                        if (DownloadUtil.downloadTasks.size == 0) {
                            Log.i(DownloadUtil.TAG, "size == 0")
                            DownloadUtil.downloadTasks.add(task)
                            task.execute(url, null, null)
                            Log.i(DownloadUtil.TAG, "startTask.execute(urls, null, null) start")
                        } else {
                            Log.i(DownloadUtil.TAG, "DownloadUtil.downloadTasks.add(task)")
                            DownloadUtil.downloadTasks.add(task)
                        }
                        //弹出dialog
                        if (SPHelper.getInstance().getBoolean("is_first_show_downlad", true)) {
                            showDownloadDialog()
                            SPHelper.getInstance().setBoolean("is_first_show_downlad", false)
                        } else {
                            ToastUtils.showShort(R.string.toast_download)
                        }

                        // The browse event for a download is reported only when the screen was
                        // opened in recommend mode.
                        if (INTENT_FROM_RECOMMEND == from) {
                            val arrayList = arrayListOf<String>()
                            arrayList.clear()
                            arrayList.add(images[currentImageIndex].id)
                            Log.i(TAG, "images[currentImageIndex].id is:" + images[currentImageIndex].id)
                            Log.i(TAG, "images[currentImageIndex].channelId is:" + images[currentImageIndex].channelId)
                            UpEventUtil.onEvent(PhotoBrowseEvent(4, arrayList, images[currentImageIndex].channelId))
                        }
                    } else {
                        Log.i(TAG, "requestCameraPermission error")
                        ToastUtils.showShort(getString(R.string.text_no_permisson))
                    }

                }
    }

    /**
     * 收藏夹和壁纸库的图片展示
     */
    fun showFavoriteImages() {
        // Labels llOne as download and llTwo as delete, matching the handlers that
        // downLoadOrDeleteImage attaches.
        findViewById<ImageView>(R.id.ivOne).setImageResource(R.drawable.tab_ic_download)
        findViewById<TextView>(R.id.tvOne).text = getString(R.string.text_download)
        findViewById<ImageView>(R.id.ivTwo).setImageResource(R.drawable.tab_ic_delete)
        findViewById<TextView>(R.id.tvTwo).text = getString(R.string.text_delete)

        // Without the extra, images keeps the empty list it was given when the field was declared.
        if (intent.getSerializableExtra("favorite_image_group_list") != null) {
            images = intent.getSerializableExtra("favorite_image_group_list") as ArrayList<FavoriteModel.Image>
        }
        // Requires the list to contain initIndex, because it reads images[initIndex] before any
        // emptiness check.
        upLoadEvent("ARPF00100009_" + images[initIndex].channelId, images[initIndex].count.toString())
        findViewById<ViewPager2>(R.id.viewPager_preview).orientation = ViewPager2.ORIENTATION_HORIZONTAL
        favoriteImagesGalleryAdapter =
            FavoriteImagesGalleryAdapter(
                images
            )
        findViewById<ViewPager2>(R.id.viewPager_preview).adapter = favoriteImagesGalleryAdapter
        if (images.isNotEmpty()) {
            // The jump is posted to run after the pager has been laid out. The callback below is
            // registered before the posted call runs, so a jump to a non-zero index reaches
            // onPageSelected, which sets currentImageIndex.
            findViewById<ViewPager2>(R.id.viewPager_preview).post {
                findViewById<ViewPager2>(R.id.viewPager_preview).setCurrentItem(
                    intent.getIntExtra("favorite_image_group_index", 0),
                    false
                )
            }
        }
        findViewById<ViewPager2>(R.id.viewPager_preview).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                Log.i(TAG, "onPageScrolled position is:" + position + " positionOffset" + positionOffset + " positionOffsetPixels" + positionOffsetPixels)
            }

            // In the favourite, download-center and repeat-file modes, the page callback only
            // tracks the index; those bottom bars do not change per page.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentImageIndex = position
                Log.i(TAG, "onPageSelected position is:" + position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                Log.i(TAG, "onPageScrollStateChanged state is:" + state)
            }
        })
    }

    /**
     * 推荐资源图片展示
     */
    fun showRecommendImages() {
        // Labels llOne as like and llTwo as download; likeOrUnlikeClick attaches the matching
        // handlers.
        findViewById<ImageView>(R.id.ivOne).setImageResource(R.drawable.tab_ic_like)
        findViewById<TextView>(R.id.tvOne).text = getString(R.string.text_like)
        findViewById<ImageView>(R.id.ivTwo).setImageResource(R.drawable.tab_ic_download)
        findViewById<TextView>(R.id.tvTwo).text = getString(R.string.text_download)

        if (intent.getSerializableExtra("favorite_image_group_list") != null) {
            images = intent.getSerializableExtra("favorite_image_group_list") as ArrayList<FavoriteModel.Image>
        }
        findViewById<ViewPager2>(R.id.viewPager_preview).orientation = ViewPager2.ORIENTATION_HORIZONTAL
        favoriteImagesGalleryAdapter =
            FavoriteImagesGalleryAdapter(
                images
            )
        findViewById<ViewPager2>(R.id.viewPager_preview).adapter = favoriteImagesGalleryAdapter
        if (images.isNotEmpty()) {
            // Unlike the favourites path, this jump is not posted. currentItem is read back into
            // currentImageIndex here because the page callback is registered only afterwards.
            findViewById<ViewPager2>(R.id.viewPager_preview).setCurrentItem(
                intent.getIntExtra("favorite_image_group_index", 0),
                false
            )
            currentImageIndex = findViewById<ViewPager2>(R.id.viewPager_preview).currentItem
        }
        findViewById<ViewPager2>(R.id.viewPager_preview).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                Log.i(TAG, "onPageScrolled position is:" + position + " positionOffset" + positionOffset + " positionOffsetPixels" + positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (from == INTENT_FROM_RECOMMEND) {
                    // currentImageIndex still holds the previous page at this point, which gives
                    // the swipe direction. For example, moving from page 2 to 3 makes 2 < 3 and
                    // sends the ARPF00100012 event, while moving from 3 to 2 sends ARPF00100013.
                    if (currentImageIndex < position) {
                        upLoadEvent("ARPF00100012_" + images[initIndex].channelId, images[initIndex].count.toString())
                    } else {
                        upLoadEvent("ARPF00100013_" + images[initIndex].channelId, images[initIndex].count.toString())
                    }
                }
                currentImageIndex = position
                // Runs after the index update, so the like icon and currentIsLike reflect the
                // newly shown image.
                refreshlikeOrDownloadBottom()
                Log.i(TAG, "onPageSelected position is:" + position)

                // Selecting page 0 sends no browse event; every other page reports its own id.
                if (position != 0) {
                    val arrayList = arrayListOf<String>()
                    arrayList.clear()
                    arrayList.add(images[currentImageIndex].id)
                    Log.i(TAG, "images[currentImageIndex].id is:" + images[currentImageIndex].id)
                    Log.i(TAG, "images[currentImageIndex].channelId is:" + images[currentImageIndex].channelId)
                    UpEventUtil.onEvent(PhotoBrowseEvent(2, arrayList, images[currentImageIndex].channelId))
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                Log.i(TAG, "onPageScrollStateChanged state is:" + state)
            }
        })
    }

    /**
     * Used by deleteFavoriteImages to report the server's result: success when code is 0, failure
     * for any other code or a request error.
     */
    fun deleteImagesSuccess() {
        ToastUtils.showShort(R.string.toast_delete_succeed)
    }

    fun deleteImagesFail() {
        ToastUtils.showShort(R.string.toast_delete_fialed)
    }

    fun getCurrentUrl(): FavoriteModel.ImageUrl? {
        val image = images[currentImageIndex] ?: run {
            Log.i(TAG, "getCurrentUrl image == null")
            return null
        }
        return image.urls
    }

    /**
     * Builds a delete request with one entry: the current image's id and type 1. It returns null
     * on an empty list, and every caller skips the action in that case.
     */
    fun getDeleteImageModel(): RequestDeleteImageModel? {
        if (images.size != 0) {
            val deleteImageModel = RequestDeleteImageModel()
            deleteImageModel.ids = ArrayList()

            val image = images[currentImageIndex]
            val deleteImage = RequestDeleteImageModel.Image()
            deleteImage.id = image.id
            deleteImage.type = 1

            deleteImageModel.ids.add(deleteImage)

            Log.i(TAG, "deleteImageModel is:" + deleteImageModel.toString())
            return deleteImageModel
        }
        return null
    }

    fun deleteFavoriteImages(requestDeleteImageModel: RequestDeleteImageModel) {
        // The offline check shows a toast and returns before any request is built or sent.
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showShort(R.string.text_net_error)
            return
        }
        ApiManager.deleteFavoriteList(requestDeleteImageModel)
            .compose(bindToLifecycle<ResponseModel<Any>>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseModel<Any>> {
                override fun onComplete() {
                    LogUtil.i(TAG, "deleteImages onComplete start")
                }

                override fun onSubscribe(d: Disposable) {
                    LogUtil.i(TAG, "deleteImages onSubscribe start")
                }

                override fun onNext(t: ResponseModel<Any>) {
                    LogUtil.i(TAG, "返回成功t.code,token为" + t.code)
                    // Only code 0 counts as success. The entry is removed before sendDeletePicture
                    // runs, but the request model already holds the deleted id, so the broadcast
                    // still names the right image.
                    if (t.code == 0) {
                        deleteImagesSuccess()
                        updateImages()
                        sendDeletePicture(requestDeleteImageModel)
                    } else {
                        deleteImagesFail()
                    }

                }

                // A request error shows the failure toast and leaves the list and the pager
                // unchanged.
                override fun onError(e: Throwable) {
                    LogUtil.i(TAG, "deleteImages onError start")
                    deleteImagesFail()
                    e.printStackTrace()
                }
            })
    }

    /**
     * Sends "delete_image_action" through LocalBroadcastManager. The overload below sends the same
     * action and extra through the global sendBroadcast, and a receiver registered with one
     * mechanism does not get the other's broadcast.
     */
    fun sendDeletePicture(requestDeleteImageModel: RequestDeleteImageModel) {
        val intent = Intent()
        intent.action = "delete_image_action"
        intent.putExtra(INTENT_DELETE_IMAGE_SUCCESS, requestDeleteImageModel as Serializable)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    fun sendDeleteImageSuccessBroadcast(requestDeleteImageModel: RequestDeleteImageModel) {
        val intent = Intent()
        intent.action = "delete_image_action"
        intent.putExtra(INTENT_DELETE_IMAGE_SUCCESS, requestDeleteImageModel as Serializable)
        sendBroadcast(intent)
    }
    /**
     * Removes the current entry, refreshes the adapter and reselects the same position, so the
     * next image moves into it. For example, with 5 images, deleting index 2 leaves 4, and
     * position 2 then shows the image that was at index 3.
     */
    fun updateImages() {
        images.removeAt(currentImageIndex)
        favoriteImagesGalleryAdapter.notifyDataSetChanged()
        findViewById<ViewPager2>(R.id.viewPager_preview).setCurrentItem(currentImageIndex, false)
    }

    override fun initListener() {
        // Closes the screen from the layout's back button, since the shared title bar is hidden in
        // initTitleBar.
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        // Opens "method_channel_general" on the dart executor of FlutterBridge.imageFlutterEngine;
        // recommendImgLike sends like changes to Flutter through it.
        methodChannel =
            MethodChannel(FlutterBridge.imageFlutterEngine?.dartExecutor, "method_channel_general")
        // Turned on here and turned off in onDestroy.
        DownloadUtil.isShowToast = true
    }

    /**
     * Both download callbacks only log; feedback to the user comes from the toast or dialog in
     * checkPermisson.
     */
    override fun downloadSuccess() {
        Log.i(TAG, "download Sucecess")
    }

    override fun downloadFail() {
        Log.i(TAG, "download fail")
    }

    /**
     * INTENT_FROM keys the extra that must hold one of the four INTENT_FROM_* values.
     * INTENT_DELETE_IMAGE_SUCCESS keys the serialized delete model in both "delete_image_action"
     * broadcasts.
     */
    companion object {

        const val INTENT_FROM_FAVOURITE = "intent_from_favourite"
        const val INTENT_FROM_RECOMMEND = "intent_from_recommend"
        const val INTENT_FROM_DOWNLOAD_CENTER = "intent_from_download_center"
        const val INTENT_FROM_REPEAT_FILE = "intent_from_repeat_file"
        const val INTENT_FROM = "intent_from"
        const val INTENT_DELETE_IMAGE_SUCCESS = "intent_delete_image_success"
    }
}
