/*
 * Shows the signed-in user's favourite images, fetched from the server 30 at a time, in a
 * four-column grid grouped under date headers. Each page's images are labelled with a date string
 * derived from their creation time. Page 1 is grouped through initDate, flattened by getDatas and
 * bound by initImages. Later pages are merged onto the end of the same flat list, newDatas, by
 * update. Selection state lives on the list entries themselves, and every checkbox change ends in
 * changeFontColor, which enables or disables the bottom download and delete buttons. Deletions,
 * whether confirmed by the server or announced by a local broadcast, remove entries from newDatas
 * and then refresh the adapter.
 */
package com.cylerix.android.keepdrop.account

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.account.favorite.adapter.ImageMultiItemAdapter
import com.cylerix.android.keepdrop.account.favorite.bean.DateImagesBean
import com.cylerix.android.keepdrop.account.favorite.bean.HeadBean
import com.cylerix.android.keepdrop.account.favorite.decoration.RecyclerViewSpacesItemDecoration
import com.cylerix.android.keepdrop.account.favorite.util.FavoriteUtil
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.data.net.model.FavoriteModel
import com.cylerix.android.keepdrop.data.net.model.RequestDeleteImageModel
import com.cylerix.android.keepdrop.data.net.model.RequestFavoriteImageModel
import com.cylerix.android.keepdrop.data.net.model.ResponseModel
import com.cylerix.android.keepdrop.download.activity.DownloadCenterActivity
import com.cylerix.android.keepdrop.download.util.DownloadUtil
import com.cylerix.android.keepdrop.home.MainActivity
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.recommend.ImagePreViewActivity
import com.cylerix.android.keepdrop.search.bean.SearchBean
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.util.ShareFileUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_my_love.*

class MyFavouriteActivity : BaseActivity(), ImageMultiItemAdapter.ClickListener,
    BaseQuickAdapter.RequestLoadMoreListener {


    // Page number of the most recent request; onLoadMoreRequested increments it before asking, so
    // the first load-more requests page 2.
    var currentPage = 1
    // Running counter for header ids across all pages and never reset. With three dates on page 1
    // the headers get ids "0", "1" and "2" and the counter ends at 3, which update later relies on
    // as headId - 1 being the newest header.
    var headId = 0
    var handler = Handler()
    var PAGE_SIZE = 6
    var TOTAL_COUNTER = 18
    private var currentCounter: Int = 0
    // Flat list shown by the adapter: each HeadBean (itemType 1) is followed by the images of its
    // date. The code treats every entry whose type is not 1 as a FavoriteModel.Image.
    var newDatas = ArrayList<MultiItemEntity>()
    // Date groups for page 1 only; newDateImagesList is cleared and rebuilt for each later page in
    // update.
    var dateImagesList = arrayListOf<DateImagesBean>()
    var newDateImagesList = arrayListOf<DateImagesBean>()
    // Insertion-ordered sets, so each date label appears once and groups keep the order in which
    // their first image arrived from the server.
    val dates: MutableSet<String> = LinkedHashSet()
    val newDates: MutableSet<String> = LinkedHashSet()

    // Select-all toggle state driven by the title bar's right button.
    var result = false
    var isErr = false
    var imageMultiItemAdapter: ImageMultiItemAdapter? = null
    var failResult: Boolean = false
    // The first download batch shows a dialog linking to the download centre; later batches only
    // show a toast.
    var isFirstShowDownload = true
    var downloadSuccess = 0
    // Kept so onDestroy can dismiss the dialog if it is still showing.
    var showDownloadDialog: ShareCommonDialog? = null
    var testUrl = "https://www.baidu.com/img/bd_logo1.png"
    var testUrl1 = "/storage/emulated/0/DCIM/Camera/IMG20200406162418.jpg"
    var testUrl2 = "https://images.unsplash.com/photo-1587754551134-74d789c4f22e?ixlib=rb-1.2.1&q=80&fm=jpg&crop=entropy&cs=tinysrgb&w=400&fit=max&ixid=YOUR_IXID"

    // Applies a deletion announced by a "delete_image_action" broadcast to the local list, using
    // the same removal as a successful server delete.
    private val deleteImageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.i(TAG, "onReceive start and intent.action is:" + intent.action)
            if ("delete_image_action".equals(intent.getAction())) {
                // The extra must hold a serialized RequestDeleteImageModel under
                // "intent_delete_image_success".
                val requestDeleteImageModel: RequestDeleteImageModel = intent.getSerializableExtra(
                    "intent_delete_image_success"
                ) as RequestDeleteImageModel
                if (requestDeleteImageModel != null) {
                    Log.i(TAG, "requestDeleteImageModel is not null")
                    //收到删除图片广播，更新本地图片数据
                    if (clearSelectImagesDatas(requestDeleteImageModel)) {
                        LogUtil.i(TAG, "clearSelectImagesDatas success and will update adapter")
                        updateRecycleView()
                    } else {
                        LogUtil.i(TAG, "clearSelectImagesDatas fail")
                    }
                } else {
                    Log.i(TAG, "requestDeleteImageModel is null")
                }
            }
        }
    }

    // Flattens the grouped page-1 data into newDatas as header, then its images, per group. For
    // example, groups A(a1, a2) and B(b1) give [HeadA, a1, a2, HeadB, b1]. An empty group list
    // switches to the no-favourites view instead.
    fun getDatas() {
        if (dateImagesList.size == 0) {
            Log.i(TAG, "dateImagesList.size == 0")
            showNoLike()
            return
        }
        for (i in dateImagesList.indices) {
            val headBean = dateImagesList.get(i).headBean
            newDatas.add(headBean)
            val images = dateImagesList.get(i).images
            for (i in images.indices) {
                val image = images[i]
                newDatas.add(image)
            }
        }
        // The adapter is built only once newDatas holds page 1; later pages mutate the same list
        // and call notifyDataSetChanged.
        initImages()
        Log.i(TAG, "newDatas toString is:" + newDatas.toString())
    }

    @SuppressLint("RestrictedApi")
    fun initImages() {
        imageMultiItemAdapter = ImageMultiItemAdapter(newDatas)
        recycleview.adapter = imageMultiItemAdapter
        // currentCounter is only assigned here.
        currentCounter = imageMultiItemAdapter!!.itemCount
        imageMultiItemAdapter!!.setClickListener(this)
        // Four columns: images fill one column each and headers span the whole row.
        val gridLayoutManager = GridLayoutManager(this, 4)
        //添加分割线
        val spaceMap = hashMapOf<String,Int>("top_decoration" to 4,
                "bottom_decoration" to 4,
                "left_decoration" to 4,
                "right_decoration" to 4)
        recycleview.addItemDecoration(RecyclerViewSpacesItemDecoration(spaceMap))


        //根据item type决定所占列数：日期占满一行，图片占一列
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {

                // Type 1 (date header) spans all 4 columns, type 2 (image) takes 1 column, so each
                // row holds up to 4 images. Any other type also takes a full row.
                when (imageMultiItemAdapter!!.getItemViewType(position)) {
                    1 -> return 4;
                    2 -> return 1;
                    else -> return 4;
                }
            }
        }
        recycleview.layoutManager = gridLayoutManager
        // Load-more paging is wired only here, so it starts after page 1 has been bound.
        imageMultiItemAdapter!!.setOnLoadMoreListener(this, recycleview)
    }

    // Opens the preview with every image across all dates, headers removed, plus the tapped
    // image's position in that list. With [HeadA, a1, a2, HeadB, b1], tapping b1 sends [a1, a2,
    // b1] and index 2.
    override fun imageClick(helper: BaseViewHolder?, image: FavoriteModel.Image?) {
        //点击图片进入预览界面
        Log.i(TAG, "imageClick start imageClick toString is:" + image?.toString())
        val images = ArrayList<FavoriteModel.Image>()
        val copyResult = copyImages(images)
        if (!copyResult) {
            Log.i(TAG, "copyImages fail")
            return
        }
        Log.i(TAG, "images toString is:" + images.toString())
        // The tapped image must be non-null here; the index is found by matching ids.
        val currentImageIndex = getCurrentImageIndex(images, image!!)
        Log.i(TAG, "currentImageIndex is:" + currentImageIndex)
        startActivity(Intent(this, ImagePreViewActivity::class.java)
            .putExtra(FAVORITE_IMAGE_GROUP_LIST, images)
            .putExtra(FAVORITE_IMAGE_GROUP_INDEX, currentImageIndex)
            .putExtra("intent_from", "intent_from_favourite")
        )
    }

    override fun onItemLongClick(image: FavoriteModel.Image?): Boolean {
        Log.i(TAG, "onItemLongClick start ImagesSection toString is:" + image?.toString())
        // Returns true and does nothing besides logging.
        return true;
    }

    // Checking a date header checks or unchecks that header and every image whose parentId equals
    // its id. The button state is then recomputed and the grid redrawn.
    override fun dateCheckBoxOnClick(
        helper: BaseViewHolder?,
        headBean: HeadBean?,
        isCheck: Boolean
    ) {
        Log.i(
            TAG,
            "dateCheckBoxOnClick start isCheck is" + isCheck + " headBean.toString is:" + headBean?.toString()
        )
        //根据日期的选中状态，来选中图片
        changeCheckBox(helper, headBean, isCheck)
        changeFontColor()
        imageMultiItemAdapter!!.notifyDataSetChanged()
    }

    /**
     * 根据日期的选中状态，来选中图片
     */
    fun changeCheckBox(helper: BaseViewHolder?, headBean: HeadBean?, isCheck: Boolean) {
        Log.i(TAG, "before newDatas to String is:" + newDatas.toString())
        // Headers are matched by id and images by parentId against the tapped header's id. set(i,
        // …) writes the same object back in place.
        if (newDatas.isEmpty()) {
            return
        }
        for (i in newDatas.indices) {
            val entity = newDatas.get(i)
            if (entity != null && 1 == entity.itemType) {
                val bean = entity as HeadBean
                if (headBean?.id == bean.id) {
                    bean.isCheck = isCheck
                    newDatas.set(i, bean)
                }
            } else {
                val image = entity as FavoriteModel.Image
                if (headBean?.id == image.parentId) {
                    image.isSelect = isCheck
                    newDatas.set(i, image)
                }
            }
        }
        Log.i(TAG, "after newDatas to String is:" + newDatas.toString())
    }

    /**
     * 1、根据图片的选中状态，来改变日期的选中状态
     * 2、根据整个列表数据的选中状态来改变底部按钮的状态
     */
    override fun imageCheckBoxOnClick(
        helper: BaseViewHolder?,
        image: FavoriteModel.Image?,
        isCheck: Boolean
    ) {
        // Syncs the header with its images. The first pass sets isSelect on the image with the
        // tapped id. Unchecking then clears the parent header. Checking sets the header only when
        // every image under the same parent is selected. Example: a date with 3 images, 2 already
        // selected; checking the third leaves foundSame true, so the header is checked.
        Log.i(
            TAG,
            "imageCheckBoxOnClick start isCheck is" + isCheck + " headBean.toString is:" + image?.toString()
        )
        var id = image!!.id
        for (i in newDatas.indices) {
            val entity = newDatas.get(i)
            if (entity != null && 2 == entity.itemType) {
                val bean = entity as FavoriteModel.Image
                var beanId = bean.id
                if (TextUtils.isEmpty(beanId)) {
                    Log.i(TAG, "TextUtils.isEmpty(iamgeBeanId)")
                    // An entry with an empty id ends the whole method here, before the buttons or
                    // adapter are refreshed.
                    return
                }
                if (beanId.equals(image.id)) {
                    bean.isSelect = isCheck
                    newDatas.set(i, bean)
                }
            }
        }

        // Any unchecked image means its date can no longer count as fully selected.
        if (!isCheck) {
            var parentId = image.parentId
            for (i in newDatas.indices) {
                val entity = newDatas.get(i)
                if (entity != null && 1 == entity.itemType) {
                    val bean = entity as HeadBean
                    if (parentId.equals(bean.id)) {
                        bean.isCheck = isCheck
                        newDatas.set(i, bean)
                    }
                }
            }
        } else {
            var parentId = image.parentId
            if (TextUtils.isEmpty(parentId)) {
                Log.i(TAG, "TextUtils.isEmpty(imageParentId)")
                return
            }
            Log.i(TAG, "imageParentId is:" + parentId)
            // Starts true and drops to false as soon as one sibling under the same parentId is
            // unselected.
            var foundSame = true
            for (i in newDatas.indices) {
                val entity = newDatas.get(i)
                if (entity != null && 2 == entity.itemType) {
                    val bean = entity as FavoriteModel.Image
                    val beanParentId = bean.parentId
                    if (TextUtils.isEmpty(parentId) || TextUtils.isEmpty(beanParentId)) {
                        Log.i(TAG, "TextUtils.isEmpty(imageParentId) || TextUtils.isEmpty(beanParentId)")
                        // An empty parentId on any image also ends the method without a refresh.
                        return
                    }
                    if (parentId.equals(beanParentId) && !bean.isSelect) {
                        foundSame = false
                    }
                }
            }
            if (foundSame) {
                for (i in newDatas.indices) {
                    val entity = newDatas.get(i)
                    if (entity != null && 1 == entity.itemType) {
                        val bean = entity as HeadBean
                        if (parentId.equals(bean.id)) {
                            bean.isCheck = foundSame
                            newDatas.set(i, bean)
                        }
                    }
                }
            }
        }
        // Every path that completes the scan ends by re-evaluating whether any image is selected
        // and redrawing the grid.
        changeFontColor()
        imageMultiItemAdapter!!.notifyDataSetChanged()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_my_love
    }

    override fun injectorCompontent() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        // Styles the title bar and status bar with a white background and dark text.
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_favorite)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
    }

    // The right title button (the edit icon set by showHaveLike) shows all checkboxes and toggles
    // selection. Starting from result = false, the first press clears every selection, the second
    // selects everything, and the third clears again.
    override fun onTitleRightTipPressed() {
        Log.i(TAG, "onTitleRightTipPressed is start")
        // A flag on the adapter's companion rather than on this instance; initData resets it to
        // false when the screen opens.
        ImageMultiItemAdapter.isShowAllCheckbox = true
        mPTitleBarView.setPageRightBtn(this, R.drawable.checkbox_num_selector, -1)
        if (!result) {
            mPTitleBarView.setSelected(result)
            result = true
            if (imageMultiItemAdapter != null) {
                changeAllSeleced(false);
                imageMultiItemAdapter!!.notifyDataSetChanged()
            }
        } else {
            mPTitleBarView.setSelected(result)
            result = false
            if (imageMultiItemAdapter != null) {
                changeAllSeleced(true);
                imageMultiItemAdapter!!.notifyDataSetChanged()
            }
        }
        changeFontColor()
    }

    /**
     * 全选/全不选
     */
    fun changeAllSeleced(status: Boolean) {
        // Sets every header and every image to the given state. It does not redraw; callers follow
        // it with notifyDataSetChanged.
        if (newDatas == null || newDatas.size == 0) {
            Log.i(TAG, "selectAll newDatas == null || newDatas.size == 0")
            return
        }
        for (i in newDatas.indices) {
            val entity = newDatas.get(i)
            if (entity != null && 1 == entity.itemType) {
                val bean = entity as HeadBean
                bean.isCheck = (status)
                newDatas.set(i, bean)
            } else {
                val image = entity as FavoriteModel.Image
                image.isSelect = status
                newDatas.set(i, image)
            }
        }
    }

    //无收藏时的按钮，跳转到首页
    override fun initListener() {
        // The empty-state button opens MainActivity with tab index 1.
        btn_go.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java).putExtra(
                "intent_param_tab_index", 1));
        }
    }

    /**
     * 没网时吐toast并关闭页面，有网时加载列表数据
     */
    override fun initData() {

        // Clears the stored "my_love_is_show_red_point" flag each time this screen loads.
        SPHelper.getInstance().setBoolean("my_love_is_show_red_point", false)
        ImageMultiItemAdapter.isShowAllCheckbox = false;
        // Registered before the network check so the receiver is in place on every path, including
        // the early close; onDestroy unregisters it.
        initBroadcast()
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showShort(R.string.text_net_error)
            // With no network, a toast is shown and the page finishes after 1000 ms; no request is
            // made.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    finish()
                }
            }, 1000)//延迟1s关闭页面
            return
        }
        // Requests type 1, page 1, 30 items per page; onLoadMoreRequested repeats the same type
        // and size.
        getImagesData(1, currentPage, 30)
        // Only attaches click handlers; the buttons stay disabled until something is selected.
        downLoadOrDeleteImage()
    }

    /**
     * 接口请求失败弹toast
     */
    fun requestFail() {
        ToastUtils.showShort(R.string.text_request_love_image_fail)
    }

    fun deleteImagesFail() {
        ToastUtils.showShort(R.string.toast_delete_fialed)
    }

    fun deleteImagesSuccess() {
        ToastUtils.showShort(R.string.toast_delete_succeed)
    }

    fun initBroadcast() {
        val intentFilter = IntentFilter()
        // The same action string the receiver checks before handling a deletion.
        intentFilter.addAction("delete_image_action")
        //注册动态广播接收器
        ContextCompat.registerReceiver(this, deleteImageReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        super.onDestroy()
        //注销广播
        unregisterReceiver(deleteImageReceiver)
        if (showDownloadDialog != null) {
            showDownloadDialog?.dismiss();
        }
    }

    companion object {
        /**
         * Extra keys for the image list and starting index passed to ImagePreViewActivity.
         */
        const val FAVORITE_IMAGE_GROUP_LIST = "favorite_image_group_list"
        const val FAVORITE_IMAGE_GROUP_INDEX = "favorite_image_group_index"
    }

    /**
     * 展示无收藏页面
     */
    fun showNoLike() {
        // Empty state: shows the no-favourites panel and hides the grid and bottom bar.
        ll_my_love.visibility = View.VISIBLE
        recycleview.visibility = View.GONE
        ll_bottom.visibility = View.GONE
    }

    /**
     * 展示有收收藏页面
     */
    fun showHaveLike() {
        // The edit button appears only once favourites exist. The bottom buttons start disabled
        // because nothing is selected yet.
        mPTitleBarView.setPageRightBtn(this, R.drawable.nav_ic_edit, -1)
        ll_my_love.visibility = View.GONE
        recycleview.visibility = View.VISIBLE
        ll_bottom.visibility = View.VISIBLE
        //隐藏下载和删除按钮
        hideDownloadAndDelete()
    }

    /**
     * 隐藏下载和删除按钮
     */
    fun hideDownloadAndDelete() {
        // Colour t5 with disabled containers marks the buttons as unavailable;
        // showDownloadAndDelete restores t1 and enables them.
        tvOne.setTextColor(resources.getColor(R.color.t5))
        tvTwo.setTextColor(resources.getColor(R.color.t5))
        llOne.setEnabled(false)
        llTwo.setEnabled(false)
    }

    /**
     * 展示下载和删除按钮
     */
    fun showDownloadAndDelete() {
        tvOne.setTextColor(resources.getColor(R.color.t1))
        tvTwo.setTextColor(resources.getColor(R.color.t1))
        llOne.setEnabled(true)
        llTwo.setEnabled(true)
    }

    /**
     * 下载和删除图片
     */
    fun downLoadOrDeleteImage() {
        // llOne downloads and llTwo deletes the currently selected images.
        llOne.setOnClickListener {
            Log.i(TAG, "ll_download.setOnClickListener start")
            checkPermisson()
        }

        llTwo.setOnClickListener {
            Log.i(TAG, "ll_delete.setOnClickListener start")
            // Returns null only when newDatas is empty; otherwise it returns a model whose ids
            // list may be empty.
            val deleteImageModel = getDeleteImageModel()
            if (deleteImageModel != null) {
                deleteImages(deleteImageModel)
            }
            // Runs right after the request is sent, before the server answers, so it reflects the
            // selection as it stands then.
            changeFontColor()
        }
    }

    /**
     * 检查存储权限，再下载图片
     */
    fun checkPermisson() {
        // Requests read and write storage together; RxPermissions emits true only when both are
        // granted.
        RxPermissions(this)
            .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(object : Consumer<Boolean> {
                override fun accept(b: Boolean) {
                    if (b) {
                        if (!NetworkUtils.isNetworkConnected(this@MyFavouriteActivity)) {
                            ToastUtils.showShort(R.string.text_net_error)
                            return
                        }
                        val listurl: ArrayList<FavoriteModel.ImageUrl>? = getUrls()
                        // No network or no selected URL means nothing is downloaded.
                        if (null == listurl || listurl.size == 0) {
                            Log.i(TAG, "null == listurl || listurl.size == 0")
                            return
                        }
                        downloadTasks(listurl)
                    } else {
                        Log.i(TAG, "requestCameraPermission error")
                        ToastUtils.showShort(getString(R.string.text_no_permisson))
                    }
                }
            })
    }

    /**
     * 获取图片的链接地址
     */
    fun getUrls(): ArrayList<FavoriteModel.ImageUrl>? {
        // Collects the url objects of selected images in list order, skipping images whose urls is
        // null. Returns null only for an empty list.
        if (newDatas == null || newDatas.size == 0) {
            return null
        }
        val imageUrls = arrayListOf<FavoriteModel.ImageUrl>()
        for (i in newDatas.indices) {
            val entity = newDatas.get(i)
            if (entity != null && 2 == entity.itemType) {
                val bean = entity as FavoriteModel.Image
                if (bean.isSelect) {
                    val url = bean.urls
                    if (url != null) {
                        imageUrls.add(url)
                    }
                }
            }
        }
        Log.i(TAG, "imageUrls is:" + imageUrls.toString())
        return imageUrls
    }

    /**
     * 批量下载图片：第一个任务直接执行，其余任务加入下载队列
     */
    fun downloadTasks(imageUrls: ArrayList<FavoriteModel.ImageUrl>) {
        // Three URLs at time T are named T.png, T+1000.png and T+2000.png, so names within one
        // batch differ.
        if (imageUrls == null || imageUrls.size == 0) {
            Log.i(TAG, "imageUrls == null || imageUrls.size == 0")
            return
        }
        // isFirstShowDownload is cleared on first use, so the dialog appears once per activity
        // instance.
        if (isFirstShowDownload) {
            isFirstShowDownload = false;
            showDownloadDialog();
        } else {
            ToastUtils.showShort(R.string.toast_download)
        }
        for (i in imageUrls.indices) {
            val url = imageUrls[i]
            val bean = SearchBean()
            bean.imageUrl = url
            var name = (System.currentTimeMillis() + i * 1000).toString() + ".png"
            Log.i(TAG, "name is:" + name)
            bean.name = name
            val task = DownloadUtil.DownloadTask(bean)
            // DownloadUtil.downloadTasks is a shared queue. A task starts at once only when the
            // queue is empty; otherwise it is just appended. In a batch of three with an empty
            // queue, the first task runs and the other two are queued behind it.
            if (DownloadUtil.downloadTasks.size == 0) {
                Log.i(DownloadUtil.TAG, "size == 0")
                DownloadUtil.downloadTasks.add(task)
                task.execute(url, null, null)
                Log.i(DownloadUtil.TAG, "startTask.execute(urls, null, null) start")
            } else {
                Log.i(DownloadUtil.TAG, "DownloadUtil.downloadTasks.add(task)")
                DownloadUtil.downloadTasks.add(task)
            }
        }
    }

    // 展示下载提示弹窗
    fun showDownloadDialog() {
        var msg: String = ""
        msg = getResources().getString(R.string.tip_download)
        // Confirming the dialog opens the download centre.
        showDownloadDialog = ShareCommonDialog(msg, object : ShareCommonDialog.ConfirmListener {
            override fun call(view: View?) {
                var intent: Intent? = null
                intent = Intent(this@MyFavouriteActivity, DownloadCenterActivity::class.java)
                startActivity(intent)
            }
        })
        showDownloadDialog?.show(supportFragmentManager, TAG)
    }


    /**
     * 得到删除选中图片的model类
     */
    fun getDeleteImageModel(): RequestDeleteImageModel? {
        // Builds the delete request from every selected image's id, each tagged with type 1.
        if (newDatas == null || newDatas.size == 0) {
            return null
        }
        val requestDeleteImageModel = RequestDeleteImageModel()
        requestDeleteImageModel.ids = arrayListOf<RequestDeleteImageModel.Image>()
        for (i in newDatas.indices) {
            val entity = newDatas.get(i)
            if (entity != null && 2 == entity.itemType) {
                val bean = entity as FavoriteModel.Image
                if (bean.isSelect) {
                    val favoriteImage = RequestDeleteImageModel.Image()
                    favoriteImage.id = bean.id
                    favoriteImage.type = 1
                    requestDeleteImageModel.ids.add(favoriteImage)
                }
            }
        }
        Log.i(TAG, "deleteImageModel is:" + requestDeleteImageModel.toString())
        return requestDeleteImageModel
    }

    fun deleteImages(requestDeleteImageModel: RequestDeleteImageModel) {
        // With no network, the request is skipped and a toast is shown.
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showShort(R.string.text_net_error)
            return
        }
        // The request runs on the IO scheduler and results arrive on the main thread.
        ApiManager.deleteFavoriteList(requestDeleteImageModel)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseModel<*>> {
                override fun onError(e: Throwable) {
                    LogUtil.i(TAG, "deleteImages onError start")
                    deleteImagesFail()
                    e.printStackTrace()
                }

                override fun onComplete() {
                    LogUtil.i(TAG, "deleteImages onComplete start")
                }

                override fun onSubscribe(d: Disposable) {
                    LogUtil.i(TAG, "deleteImages onSubscribe start")
                }

                override fun onNext(t: ResponseModel<*>) {
                    LogUtil.i(TAG, "返回成功t.code,token为" + t.code)
                    LogUtil.i(TAG, "返回成功t.code,token为" + t.data.toString())
                    // A response code of 0 is treated as success; any other code shows the
                    // delete-failed toast.
                    if (t.code == 0) {//弹删除成功的提示
                        deleteImagesSuccess()
                        //删除本地图片
                        if (clearSelectImagesDatas(requestDeleteImageModel)) {
                            LogUtil.i(TAG, "clearSelectImagesDatas success and will update adapter")
                            updateRecycleView()
                        } else {
                            LogUtil.i(TAG, "clearSelectImagesDatas fail")
                        }
                    } else {
                        deleteImagesFail()
                    }
                }

            })
    }

    /**
     * 删除本地选中图片数据，返回操作是否成功
     */
    fun clearSelectImagesDatas(requestDeleteImageModel: RequestDeleteImageModel): Boolean {
        Log.i(TAG, "clearSelectImagesDatas before is:" + newDatas.toString())
        // FavoriteUtil.deleteLocalImages receives the request and newDatas; its boolean result
        // decides whether the caller refreshes the adapter.
        val result =
            FavoriteUtil.deleteLocalImages(requestDeleteImageModel, newDatas)
        Log.i(TAG, "clearSelectImagesDatas after is:" + newDatas.toString())
        return result
    }

    /**
     * 根据创建时间得到分组用的日期，无法处理时转换为日期字符串
     */
    fun getDateByCreateTime(createTime: Long, context: Context?): String {
        // Returns "" when createTime is not positive or context is null, so all such images share
        // one group. Otherwise it uses FavoriteUtil.handleDate's label, falling back to
        // stampToDate when that is empty. The activity is passed as context, not the parameter.
        var date = ""
        if (createTime <= 0 || context == null) {
            Log.i(TAG, "createTime <= 0 || context == null")
            return date
        }
        val handlResult = FavoriteUtil.handleDate(createTime, this)
        Log.i(TAG, "handlResult is:" + handlResult)
        if (!TextUtils.isEmpty(handlResult)) {
            return handlResult;
        } else {
            date = FavoriteUtil.stampToDate(createTime, this)
            Log.i(TAG, "date is:" + date)
            return date
        }
    }

    // Groups page 1 into headers with their images, then flattens the groups. Example: on the
    // first call, labels [Today, Today, Yesterday] give headers "0" (Today, numbers 2) and "1"
    // (Yesterday, numbers 1). Each image's parentId is set to its header's id.
    fun initDate(favoriteModel: FavoriteModel) {
        val list = favoriteModel?.list
        if (list == null || list.size == 0) {
            return
        }
        //1、从图片的创建时间中，得到所有不一样的日期
        val size = list.size
        for (i in 0 until size) {
            val favoriteImages = list.get(i)
            //不一样的日期
            val date = getDateByCreateTime(favoriteImages.createTime, this)
            // dates is never cleared; it is only filled here, for page 1.
            dates.add(date!!)
        }
        Log.i(TAG, "dates is:" + dates.toString())
        //2、根据日期来分组
        //分成日期标题和图片
        for (date in dates) {
            val head = HeadBean()
            val dateImageBean = DateImagesBean()
            head.date = date
            head.id = (headId++).toString()
            dateImageBean.headBean = head
            dateImagesList.add(dateImageBean)
        }

        //3、给日期图片打上父id
        for (m in dateImagesList.indices) {
            //遍历图片，日期与当前日期标题相同的就是它的子项
            val covertInstances = arrayListOf<FavoriteModel.Image>()
            val head = dateImagesList.get(m).headBean
            // Each group rescans the whole page and recomputes every label, so work grows as
            // groups × images.
            for (i in list.indices) {
                val image = list[i]
                val imageDate: String? = getDateByCreateTime(image.createTime, this)
                Log.i(TAG, "imageDate is:" + imageDate)
                Log.i(TAG, "headbean.date is:" + head.date)
                if (imageDate.equals(head.date) ) {
                    image.parentId = head.id
                    covertInstances.add(image)
                }
            }
            val numbers = covertInstances.size
            Log.i(TAG, "numbers is:" + numbers)
            head.numbers = numbers
            dateImagesList.get(m).setHeadBean(head)
            dateImagesList.get(m).setImages(covertInstances)
        }
        Log.i(TAG, "dateImagesList is:" + dateImagesList.toString())
        //4、得到数据列表
        getDatas()
    }

    /**
     * 获取我的收藏图片列表
     * 第一页：无数据展示无收藏页面，有数据初始化列表
     * 其它页：无数据结束加载更多，有数据追加到列表
     */
    fun getImagesData(type: Int, currentPage: Int, pageSize: Int) {
        // On page 1, an empty list shows the empty state and any data builds the grid. On later
        // pages, an empty list ends load-more and any data is appended.
        val favoriteImageModel = RequestFavoriteImageModel()
        favoriteImageModel.page = currentPage
        favoriteImageModel.type = type
        favoriteImageModel.pageSize = pageSize
        ApiManager.getFavoriteList(favoriteImageModel)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseModel<FavoriteModel>> {
                override fun onError(e: Throwable) {
                    LogUtil.i(TAG, "getImagesData onError start")
                    requestFail()
                    // Any request failure shows a toast, marks load-more as failed and closes the
                    // page after 1000 ms.
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            finish()
                        }
                    }, 1000)//延迟1s关闭页面
                    e.printStackTrace()
                    imageMultiItemAdapter?.loadMoreFail();
                }

                override fun onComplete() {
                    LogUtil.i(TAG, "getImagesData onComplete start")
                }

                override fun onSubscribe(d: Disposable) {
                    LogUtil.i(TAG, "getImagesData onSubscribe start")
                }

                override fun onNext(t: ResponseModel<FavoriteModel>) {
                    LogUtil.i(TAG, "getImagesData 返回成功t.code,token为" + t.code)
                    LogUtil.i(TAG, "getImagesData 返回成功t.code,token为" + t.data.toString())
                    // Uses the parameter, which shadows the currentPage field.
                    if (currentPage == 1) {//第一页
                        // Only a non-null empty list counts as "no favourites". A null list goes
                        // on to initDate, which returns without building anything.
                        if (t.data.list != null && t.data.list.size == 0) {
                            LogUtil.i(TAG, "t.data.list.size == 0}")
                            showNoLike()
                            return
                        }
                        showHaveLike()
                        initDate(t.data)
                    } else {//非第一页
                        if (t.data.list != null && t.data.list.size == 0) {//如果没有更多数据，就关闭掉加载更多的功能
                            // Called with false, it stops further load-more requests for this
                            // list.
                            imageMultiItemAdapter!!.loadMoreEnd(false)
                            return
                        }
                        // Appends the page in place, then redraws and releases the load-more state
                        // so the next page can be requested.
                        update(t.data)
                        imageMultiItemAdapter!!.notifyDataSetChanged()
                        imageMultiItemAdapter!!.loadMoreComplete();
                    }
                }
            })
    }

    /**
     * 追加新一页的数据：
     * 1、得到列表中最后一个日期标题的日期
     * 2、新一页中与该日期相同的图片追加到列表尾部，并增加该日期标题的数量
     * 3、其余日期按日期分组后，依次添加日期标题和图片到newDatas
     */
    @Synchronized
    fun update(favoriteModel: FavoriteModel) {
        //1、得到上一个头，拿到日期
        var headlist = arrayListOf<HeadBean>();
        // Collects headers in list order; the last one is the date the new page may continue.
        for (i in newDatas.indices) {
            val entity = newDatas.get(i)
            if (entity != null && 1 == entity.itemType) {
                headlist.add(entity as HeadBean)
            }
        }
        Log.i(TAG, "headlist is:" + headlist.toString())
        Log.i(TAG, "headlist.size is:" + headlist.size)
        // Without any header, nothing is appended.
        if (headlist == null || headlist.size <= 0) {
            Log.i(TAG, "headlist.size <= 0")
            return
        }
        var lastHeadDate = headlist.get(headlist.size - 1).date
        var lastHeadId = headlist.get(headlist.size - 1).id
        Log.i(TAG, "lastHeadDate is:" + lastHeadDate)
        Log.i(TAG, "lastHeadId is:" + lastHeadId)
        //最新的一组图片
        val list = favoriteModel?.list
        if (list == null || list.size == 0) {
            return
        }
        //得到新一页图片日期数组
        newDates.clear()
        newDateImagesList.clear()
        val size = list.size
        for (i in 0 until size) {
            val favoriteImages = list.get(i)
            //不一样的日期
            val date = getDateByCreateTime(favoriteImages.createTime, this)
            newDates.add(date!!)
        }
        Log.i(TAG, "newDates toString" + newDates.toString())
        //先处理newDates第一项日期
        var firstDate: String = newDates.first() //第一项日期
        Log.i(TAG, "firstDate is:" + firstDate)
        // Merge case: the page starts on the same date as the list's last header. Example: the
        // list ends with header "4" for Yesterday and headId is 5. New labels [Yesterday,
        // Yesterday, Earlier] append two images under "4", raise that header's numbers by 2 and
        // leave only Earlier for new headers.
        if (firstDate.equals(lastHeadDate)) {//如果newDates的第一个日期等于上一页的最后一个日期
            Log.i(TAG, "if firstDate != null && firstDate.equals(lastHeadDate)")
            Log.i(TAG, "before newDatas" + newDatas.toString())
            var index = 0; //上一页日期下相同日期的数量
            // Counts only the leading run of images with the last date and stops at the first
            // image with a different date.
            for (m in list.indices) {
                val favoriteImages = list.get(m)
                val date = getDateByCreateTime(favoriteImages.createTime, this)
                if (lastHeadDate.equals(date)) {//如果相等，就增加到列表尾部，并且增加数量
                    index++
                    favoriteImages.parentId = (headId - 1).toString() //给日期图片打上父id
                    Log.i(TAG, "image.parentId is:" + favoriteImages.parentId)
                    newDatas.add(favoriteImages)
                } else {//统计完数量就跳出循环
                    break
                }
            }
            Log.i(TAG, "lastDateCount is:" + index)
            //更新newDatas中该日期标题的数量
            var headBean: HeadBean? = null
            // Adds the count to every header whose date equals the last date.
            for (j in newDatas.indices) {
                val entity = newDatas.get(j)
                if (entity != null && 1 == entity.itemType) {
                    headBean = entity as HeadBean
                    if (headBean.date.equals(lastHeadDate)) {
                        headBean.numbers = (headBean.numbers + index)
                        Log.i(TAG,
                            "headBean.numbers = (headBean.numbers + lastDateCount) is:" + headBean.numbers)
                        newDatas.set(j, headBean)
                    }
                }
            }
            Log.i(TAG, "after newDatas" + newDatas.toString())
            //去除newDates首项
            var deleteFirstResult = newDates.remove(firstDate)
            Log.i(TAG, "deleteFirstResult is:" + deleteFirstResult)
        }
        Log.i(TAG, "after newDates toString" + newDates.toString())
        //日期图片分组
        for (date in newDates) {
            val head = HeadBean()
            val dateImageBean = DateImagesBean()
            head.date = date
            head.id = (headId++).toString()
            dateImageBean.headBean = head
            newDateImagesList.add(dateImageBean)
        }
        //给日期图片打上父id
        for (m in newDateImagesList.indices) {
            //遍历图片，日期与当前日期标题相同的就是它的子项
            val covertInstances = arrayListOf<FavoriteModel.Image>()
            val head = newDateImagesList.get(m).headBean
            // Same assignment as initDate: every image in the page whose label matches gets this
            // header as its parent.
            for (i in list.indices) {
                val image = list[i]
                val imageDate: String? = getDateByCreateTime(image.createTime, this)
                Log.i(TAG, "imageDate is:" + imageDate)
                Log.i(TAG, "headbean.date is:" + head.date)
                if (imageDate.equals(head.date)) {
                    image.parentId = head.id
                    covertInstances.add(image)
                }
            }
            val numbers = covertInstances.size
            Log.i(TAG, "numbers is:" + numbers)
            head.numbers = numbers
            newDateImagesList.get(m).setHeadBean(head)
            newDateImagesList.get(m).setImages(covertInstances)
        }
        Log.i(TAG, "NewDateImagesList is:" + newDateImagesList.toString())
        Log.i(TAG, "before newDatas toString is:" + newDatas.toString())
        //从归类的日期和图片来获取数据，一项一项的添加
        for (m in newDateImagesList.indices) {
            val head = newDateImagesList.get(m).headBean
            newDatas.add(head)
            val images = newDateImagesList.get(m).images
            for (i in images.indices) {
                val image = images[i]
                newDatas.add(image)
            }
        }
        Log.i(TAG, "after newDatas toString is:" + newDatas.toString())
    }

    // Fills the caller's list with every non-header entry in list order. It returns false only
    // when newDatas is empty.
    fun copyImages(images: ArrayList<FavoriteModel.Image>): Boolean {
        if (newDatas == null || newDatas.size == 0) {
            return false
        }
        var entity: MultiItemEntity? = null
        for (i in newDatas.indices) {
            entity = newDatas.get(i)
            if (entity != null && 1 == entity.itemType) {
                continue
            } else {
                val image = entity as FavoriteModel.Image
                images.add(image)
            }
        }
        Log.i(TAG, "images toString is:" + images.toString())
        return true
    }

    // Returns the position of the entry with the same id. It returns 0 when the list is empty,
    // when no entry matches, or when an empty id stops the scan.
    fun getCurrentImageIndex(
        images: ArrayList<FavoriteModel.Image>,
        image: FavoriteModel.Image
    ): Int {
        if (images?.size == 0) {
            return 0
        }
        var currentImageIndex = 0
        var entity: FavoriteModel.Image? = null
        if (images != null) {
            for (i in images!!.indices) {
                entity = images!!.get(i)
                if (entity == null || TextUtils.isEmpty(entity.id) || TextUtils.isEmpty(image?.id)) {
                    Log.i(
                        TAG,
                        "entity == null || image == null || TextUtils.isEmpty(entity.getId()) || TextUtils.isEmpty(image.getId())"
                    )
                    break;
                }
                if (entity.id.equals(image.id)) {
                    currentImageIndex = i
                    break;
                }
            }
        }
        return currentImageIndex;
    }

    /**
     * 更新adapter，刷新数据
     */
    fun updateRecycleView() {
        // Redraws the whole grid; the adapter may still be null if page 1 never loaded.
        if (imageMultiItemAdapter != null) {
            imageMultiItemAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * 根据是否有选中图片改变底部下载和删除按钮的状态
     */
    fun changeFontColor() {
        // Runs after every selection change, so the bottom buttons stay enabled only while at
        // least one image is selected.
        var result = isSelect()
        Log.i(TAG, "changeFontColor result is:" + result)
        if (result) {
            showDownloadAndDelete();
        } else {
            hideDownloadAndDelete();
        }
    }

    /**
     * 是否选中图片
     */
    fun isSelect(): Boolean {
        // Stops at the first selected image; headers are ignored.
        if (newDatas == null || newDatas.size == 0) {
            return false
        }
        for (i in newDatas.indices) {
            val entity = newDatas.get(i)
            if (entity != null && 2 == entity.itemType) {
                val bean = entity as FavoriteModel.Image
                if (bean.isSelect) {
                    return true
                }
            }
        }
        return false
    }

    @Synchronized
    fun getDownloadSuccessCount(size: Int) {
        // Synchronized so concurrent callbacks each add exactly one.
        downloadSuccess += 1;
        Log.i(TAG, "getDownloadSuccessCount downloadSuccess is:" + downloadSuccess)
    }

    /**
     * 加载图片并保存到本地
     */
    fun dowmload(context: Context?, url: String?, path: String, fileName: String, size: Int) {
        // Loads the url as a Bitmap and saves it to path/fileName with ShareFileUtil. A true
        // result counts one success; false shows the failure toast.
        Glide.with(context!!)
            .asBitmap()//以Bitmap加载
            .load(url)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?,
                ) {
                    Log.i(TAG, "onResourceReady start")
                    val imagePath = ShareFileUtil.saveBitmapToImage(resource, path, fileName)
                    Log.i(TAG, "result is" + imagePath)
                    if (imagePath) {//统计下载成功的数量
                        getDownloadSuccessCount(size);
                    } else {
                        ToastUtils.showShort(getString(R.string.toast_download_failed))
                    }
                }

                override fun onLoadStarted(placeholder: Drawable?) {
                    super.onLoadStarted(placeholder)
                    Log.i(TAG, "onLoadStarted start")
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    // failResult is never reset, so the load-failure toast appears at most once
                    // per activity instance.
                    if (!failResult) {
                        failResult = true;
                        Log.i(TAG, "onLoadFailed start")
                        ToastUtils.showShort(getString(R.string.toast_download_failed))
                    }
                }
            })
    }


    // Called by the adapter near the end of the list; it requests the next page with the same type
    // and size as the first.
    override fun onLoadMoreRequested() {
        Log.i(TAG, "onLoadMoreRequested start")
        currentPage++;
        getImagesData(1, currentPage, 30);
    }
}
