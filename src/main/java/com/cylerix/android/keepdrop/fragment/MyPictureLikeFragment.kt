/*
 * Shows the user's favourite images in a four-column grid grouped under date headers, with paging,
 * multi-select, preview, download and delete. The first page flows from getImagesData through
 * initDate, which builds date groups, and getDatas, which flattens them into newDatas before
 * initImages attaches the adapter. Later pages go through update, which appends to the same
 * newDatas. newDatas is the shared state for all of this: a flat list where each HeadBean (item
 * type 1) sits before its images (item type 2), and each image is tied to its header by parentId
 * equal to the header id. Selection flags live on those same objects, and changeFontColor turns
 * the bottom download and delete buttons on or off from them.
 */
package com.cylerix.android.keepdrop.fragment

import android.Manifest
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.account.favorite.adapter.ImageMultiItemAdapter
import com.cylerix.android.keepdrop.account.favorite.bean.DateImagesBean
import com.cylerix.android.keepdrop.account.favorite.bean.HeadBean
import com.cylerix.android.keepdrop.account.favorite.decoration.RecyclerViewSpacesItemDecoration
import com.cylerix.android.keepdrop.account.favorite.util.CustomLoadMoreView
import com.cylerix.android.keepdrop.account.favorite.util.FavoriteUtil
import com.cylerix.android.keepdrop.base.BaseFragment
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.data.net.model.FavoriteModel
import com.cylerix.android.keepdrop.data.net.model.RequestDeleteImageModel
import com.cylerix.android.keepdrop.data.net.model.RequestFavoriteImageModel
import com.cylerix.android.keepdrop.data.net.model.ResponseModel
import com.cylerix.android.keepdrop.download.activity.DownloadCenterActivity
import com.cylerix.android.keepdrop.download.util.DownloadUtil
import com.cylerix.android.keepdrop.recommend.ImagePreViewActivity
import com.cylerix.android.keepdrop.search.bean.SearchBean
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.util.ShareFileUtil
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
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_my_love.*

class MyPictureLikeFragment : BaseFragment(), ImageMultiItemAdapter.ClickListener,
    BaseQuickAdapter.RequestLoadMoreListener {

    // Extra keys for the list of images and the clicked index that imageClick passes to the
    // preview screen.
    companion object {
        const val FAVORITE_IMAGE_GROUP_LIST = "favorite_image_group_list"
        const val FAVORITE_IMAGE_GROUP_INDEX = "favorite_image_group_index"
    }

    var TAG = "MyPictureLikeFragment"
    var pictureLike: View? = null
    // Page last requested; onLoadMoreRequested advances it before the request, and a failed later
    // page rolls it back in onError.
    var currentPage = 1
    var handler = Handler()
    // Incremented by getDownloadSuccessCount once for every bitmap that dowmload saves.
    var downloadSuccess = 0
    // Becomes true after the first Glide load failure in dowmload and is not reset afterwards, so
    // the failure toast from onLoadFailed appears once per fragment instance.
    var failResult = false

    var PAGE_SIZE = 6
    var TOTAL_COUNTER = 18
    private var currentCounter = 0
    var imageMultiItemAdapter: ImageMultiItemAdapter? = null
    // Flat adapter data in display order: a header followed by its images, for example [H0, a, b,
    // H1, c]. It is filled by getDatas and update and trimmed by FavoriteUtil.deleteLocalImages,
    // and the adapter keeps a reference to this same list.
    var newDatas: ArrayList<MultiItemEntity> = ArrayList()
    // Date groups built from the first page by initDate; entries are appended and only cleared in
    // onActivityCreated.
    var dateImagesList: ArrayList<DateImagesBean> = ArrayList()
    // Date groups for dates that first appear in a later page; update clears it for each page.
    var newDateImagesList: ArrayList<DateImagesBean> = ArrayList()
    // LinkedHashSet, so repeated date labels collapse into one and headers keep the order in which
    // the server list first shows each label.
    val dates: MutableSet<String> = LinkedHashSet()
    // Same role as dates, but for a single later page; update clears it for each page and drops
    // the date that continues the last header.
    val newDates: MutableSet<String> = LinkedHashSet()
    // The first download batch opens the download-center dialog; every later batch only shows a
    // toast.
    var isFirstShowDownload: Boolean = true
    var showDownloadDialog: ShareCommonDialog? = null
    var testUrl = "https://www.baidu.com/img/bd_logo1.png"
    var testUrl1 = "/storage/emulated/0/DCIM/Camera/IMG20200406162418.jpg"
    var testUrl2 =
        "https://images.unsplash.com/photo-1587754551134-74d789c4f22e?ixlib=rb-1.2.1&q=80&fm=jpg&crop=entropy&cs=tinysrgb&w=400&fit=max&ixid=YOUR_UNSPLASH_APP_ID"

    var broadcastManager: LocalBroadcastManager? = null
    // Counter for header ids. Each new header takes the current value, then the counter goes up,
    // so the newest header always has id headId - 1, which update relies on. onActivityCreated
    // does not reset it.
    var headId = 0


    // The layout is inflated once with no parent and kept in pictureLike; onCreateView returns
    // this same view, so the synthetic view references used later point into it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pictureLike = LayoutInflater.from(context).inflate(R.layout.activity_my_love, null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        UpEventUtil.onClickEvent("AMYF00100001", activity)
        return pictureLike
    }

    // Order matters: the shared lists are cleared before page 1 is requested so that initDate and
    // getDatas build on empty collections, and the bottom-button listeners are attached right away
    // even though the bar only appears after a long press.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        btn_go.setOnClickListener {
            UpEventUtil.onClickEvent("AMYF00100003", activity)
            startActivity(Intent(activity, MyImageActivity::class.java).apply {
                putExtra("route", "page_image_main")
            })
        }

        // Resets the adapter-wide isShowAllCheckbox flag before any adapter is built for this
        // screen.
        ImageMultiItemAdapter.isShowAllCheckbox = false
        initBroadcast()
        newDatas.clear()
        dateImagesList.clear()
        dates.clear()
        updateRecycleView()
        currentPage = 1
        // Asks for type 1, page 1, 30 items per page; the result is handled in getImagesData's
        // onNext.
        getImagesData(1, currentPage, 30)
        downLoadOrDeleteImage()
    }

    // Flattens dateImagesList into newDatas, each header followed by its images. For example,
    // groups A with images a1 and a2 and B with b1 give [A, a1, a2, B, b1]. It appends without
    // clearing, so newDatas must be empty beforehand. An empty group list switches to the
    // empty-state view and returns without building an adapter.
    fun getDatas() {


        if (dateImagesList.size == 0) {
            Log.i(TAG, "dateImagesList.size == 0")
            showNoLike()
            return
        }


        for (i in 0 until dateImagesList.size) {
            val headBean = dateImagesList[i].headBean
            newDatas.add(headBean)
            val images = dateImagesList[i].images
            for (j in 0 until images.size) {
                val iamge = images[j]
                newDatas.add(iamge)
            }
        }

        initImages()
        Log.i(TAG, "newDatas toString is:" + newDatas.toString())
    }


    // Builds a new adapter over the shared newDatas list. Later pages therefore only need to add
    // to newDatas and call notifyDataSetChanged. It also sets up a four-column grid with 4 units
    // of spacing on every side, the header-spanning lookup and the load-more hooks. Because the
    // method adds a fresh item decoration on each call, calling it again would stack the spacing.
    fun initImages() {

        imageMultiItemAdapter = ImageMultiItemAdapter(newDatas)
        recycleview.adapter = imageMultiItemAdapter
        currentCounter = imageMultiItemAdapter!!.itemCount
        if (imageMultiItemAdapter != null) {
            imageMultiItemAdapter!!.setClickListener(this)
        }
        val gridLayoutManager = GridLayoutManager(activity, 4)
        val spaces: HashMap<String, Int> = hashMapOf(
            "top_decoration" to 4.toInt(),
            "bottom_decoration" to 4.toInt(),
            "left_decoration" to 4.toInt(),
            "right_decoration" to 4.toInt()
        )
        recycleview.addItemDecoration(RecyclerViewSpacesItemDecoration(spaces))
        // Date headers span the whole row, images take one of four columns
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // A view type of 1 (header) fills all four columns and a view type of 2 (image) takes
            // one column; any other view type also fills the whole row.
            override fun getSpanSize(position: Int): Int {
                return when (imageMultiItemAdapter!!.getItemViewType(position)) {
                    1 -> 4
                    2 -> 1
                    else -> 4
                }
            }

        }

        recycleview.layoutManager = gridLayoutManager
        if (imageMultiItemAdapter != null) {
            imageMultiItemAdapter!!.setOnLoadMoreListener(this, recycleview)
        }
        if (imageMultiItemAdapter != null) {
            imageMultiItemAdapter!!.setLoadMoreView(CustomLoadMoreView())
        }

    }

    // Opens the preview on the clicked image. copyImages gathers every image in newDatas in grid
    // order, and getCurrentImageIndex finds the clicked image in that list by id. For example,
    // with newDatas [H0, a, b, H1, c], clicking c sends [a, b, c] and index 2. If newDatas is
    // empty, nothing opens.
    override fun imageClick(helper: BaseViewHolder?, image: FavoriteModel.Image?) {
        UpEventUtil.onClickEvent("AMYF00100005", activity)
        Log.i(TAG, "imageClick start imageClick toString is:" + image.toString())
        var images = ArrayList<FavoriteModel.Image>()
        val copyImageResult = copyImages(images)
        if (!copyImageResult) {
            Log.i(TAG, "copyImages fail")
            return
        }

        Log.i(TAG, "images toString is:" + images.toString())
        // Throws if the adapter passes a null image.
        val currentImageIndex = getCurrentImageIndex(images, image!!)
        Log.i(TAG, "currentImageIndex is:" + currentImageIndex)
        startActivity(Intent(activity, ImagePreViewActivity::class.java).apply {
            putExtra(FAVORITE_IMAGE_GROUP_LIST, images)
            putExtra(FAVORITE_IMAGE_GROUP_INDEX, currentImageIndex)
            putExtra("intent_from", "intent_from_favourite")

        })
    }


    // A long press only reveals the bottom bar, with both buttons disabled until changeFontColor
    // sees a selection. Returning true consumes the event so that no click follows.
    override fun onItemLongClick(image: FavoriteModel.Image?): Boolean {

        Log.i(TAG, "onItemLongClick start ImagesSection toString is:" + image.toString())
        ll_bottom.visibility = View.VISIBLE
        hideDownloadAndDelete()
        return true
    }

    // A header checkbox sets the same state on every image in its date group. The bottom buttons
    // and the whole adapter are then refreshed so the new image checkboxes appear.
    override fun dateCheckBoxOnClick(
        helper: BaseViewHolder?,
        headBean: HeadBean?, isCheck: Boolean
    ) {
        Log.i(
            TAG,
            "dateCheckBoxOnClick start isCheck is" + isCheck + " headBean.toString is:" + headBean.toString()
        )
        changeCheckBox(helper, headBean, isCheck)


        changeFontColor()
        imageMultiItemAdapter!!.notifyDataSetChanged()

    }

    // Matches the header by id and its images by parentId equal to that id. Any entry that is not
    // of type 1 is cast to an image, so newDatas must only ever hold headers and images.
    fun changeCheckBox(helper: BaseViewHolder?, headBean: HeadBean?, isCheck: Boolean) {
        Log.i(TAG, "before newDatas to String is:" + newDatas.toString())
        if (newDatas.isEmpty()) {
            return
        }


        for (index in 0 until newDatas.size) {
            val entity = newDatas[index]
            if (entity != null
                && 1 == entity.getItemType()
            ) {

                val temHead = entity as HeadBean
                if (headBean?.id.equals(temHead.id)) {
                    temHead.isCheck = isCheck
                    newDatas[index] = temHead
                }

            } else {
                val temImage = entity as FavoriteModel.Image
                if (headBean?.id.equals(temImage.parentId)) {
                    temImage.isSelect = isCheck
                    newDatas[index] = temImage
                }

            }
        }

        Log.i(TAG, "after newDatas to String is:" + newDatas.toString())
    }

    // Sets the tapped image's selection, then keeps its header in step. Unchecking any image
    // unchecks the header. Checking an image checks the header only if every image with the same
    // parentId is now selected. For example, in a group of three where two are already selected,
    // selecting the third checks the header.
    override fun imageCheckBoxOnClick(
        helper: BaseViewHolder?,
        image: FavoriteModel.Image?,
        isCheck: Boolean
    ) {
        Log.i(
            TAG,
            "imageCheckBoxOnClick start isCheck is" + isCheck + " headBean.toString is:" + image.toString()
        )
        UpEventUtil.onClickEvent("AMYF00100009", activity)
        val iamgeBeanId = image!!.id
        for (index in 0 until newDatas.size) {
            val entity = newDatas[index]
            if (entity != null
                && 2 == entity.getItemType()
            ) {
                val temImage = entity as FavoriteModel.Image
                val beanId = temImage.id
                // Any image in newDatas with an empty id ends the method here, before the header
                // update and the refresh at the end.
                if (TextUtils.isEmpty(beanId)) {
                    Log.i(TAG, "TextUtils.isEmpty(iamgeBeanId)")
                    return
                }

                if (beanId.equals(image.id)) {
                    temImage.isSelect = isCheck
                    newDatas[index] = temImage
                }
            }
        }


        // No scan of the siblings is needed on uncheck, because one unselected image is enough to
        // clear the header.
        if (!isCheck) {
            val headParentId = image.parentId
            for (index in 0 until newDatas.size) {
                val entity = newDatas[index]
                if (entity != null
                    && 1 == entity.getItemType()
                ) {
                    val temHead = entity as HeadBean
                    if (headParentId.equals(temHead.id)) {
                        temHead.isCheck = isCheck
                        newDatas[index] = temHead
                    }

                }
            }
        } else {
            val imageParentId = image.parentId
            if (TextUtils.isEmpty(imageParentId)) {
                Log.i(TAG, "TextUtils.isEmpty(imageParentId)")
                return
            }
            Log.i(TAG, "imageParentId is:" + imageParentId)
            // Starts true and becomes false as soon as one image of the same group is found
            // unselected.
            var isAllSeleced = true
            for (index in 0 until newDatas.size) {
                val entity = newDatas[index]
                if (entity != null
                    && 2 == entity.getItemType()
                ) {


                    val temImage = entity as FavoriteModel.Image
                    val beanParentId = temImage.parentId
                    // An empty parentId on any image ends the method here, without a header change
                    // or an adapter refresh.
                    if (TextUtils.isEmpty(imageParentId) || TextUtils.isEmpty(beanParentId)) {
                        Log.i(
                            TAG,
                            "TextUtils.isEmpty(imageParentId) || TextUtils.isEmpty(beanParentId)"
                        )
                        return
                    }
                    if (imageParentId.equals(beanParentId)) {
                        if (!temImage.isSelect) {
                            isAllSeleced = false
                        }
                    }
                }
            }

            if (isAllSeleced) {
                for (index in 0 until newDatas.size) {
                    val entity = newDatas[index]
                    if (entity != null
                        && 1 == entity.getItemType()
                    ) {
                        val temHead = entity as HeadBean
                        if (imageParentId.equals(temHead.id)) {
                            temHead.isCheck = isAllSeleced
                            newDatas[index] = temHead
                        }

                    }
                }
            }
        }

        changeFontColor()
        imageMultiItemAdapter!!.notifyDataSetChanged()
    }

    // Sets every header's isCheck and every image's isSelect to status. It leaves the adapter
    // refresh and the button state to the caller.
    fun changeAllSeleced(status: Boolean) {
        if (newDatas == null || newDatas.size == 0) {
            Log.i(TAG, "selectAll newDatas == null || newDatas.size == 0")
            return
        }


        for (i in 0 until newDatas.size) {
            val entity = newDatas[i]
            if (entity != null
                && 1 == entity.getItemType()
            ) {
                val headBean = entity as HeadBean
                headBean.isCheck = status
                newDatas[i] = headBean
            } else {
                val iamge = entity as FavoriteModel.Image
                iamge.isSelect = status
                newDatas[i] = iamge
            }
        }

    }

    fun requestFail() {
        ToastUtils.showShort(R.string.text_request_love_image_fail)
    }

    fun deleteImagesFail() {
        ToastUtils.showShort(R.string.toast_delete_fialed)
    }

    fun deleteImagesSuccess() {
        ToastUtils.showShort(R.string.toast_delete_succeed)
    }

    // Listens on the host activity's local broadcast manager for the delete action, so that
    // deletions reported from elsewhere also shrink this list. If there is no activity, nothing is
    // registered. onDestroy unregisters the receiver.
    fun initBroadcast() {
        broadcastManager = activity?.let { LocalBroadcastManager.getInstance(it) }
        var intentFilter = IntentFilter()
        intentFilter.addAction("delete_image_action")
        if (broadcastManager != null) {
            Log.i(TAG, "registerReceiver success")
            broadcastManager!!.registerReceiver(deleteImageReceiver, intentFilter)
        }
    }

    // The page number is advanced before the request; getImagesData's onError moves it back if
    // that page fails.
    override fun onLoadMoreRequested() {

        Log.i(TAG, "onLoadMoreRequested start")
        currentPage++
        getImagesData(1, currentPage, 30)

    }


    // Unregisters the delete receiver and dismisses the download dialog if it is still showing.
    override fun onDestroy() {
        super.onDestroy()
        if (broadcastManager != null) {
            broadcastManager!!.unregisterReceiver(deleteImageReceiver)
        }

        if (showDownloadDialog != null) {
            showDownloadDialog!!.dismiss()
        }
    }

    // Empty state: shows the placeholder, and hides both the grid and the bottom action bar.
    fun showNoLike() {
        ll_my_love.visibility = View.VISIBLE
        recycleview.visibility = View.GONE
        ll_bottom.visibility = View.GONE

    }

    // Does not touch the bottom bar, which stays hidden until a long press.
    fun showHaveLike() {
        ll_my_love.visibility = View.GONE
        recycleview.visibility = View.VISIBLE
    }


    // Greys out both bottom actions with colour t5 and disables their containers so taps do
    // nothing.
    fun hideDownloadAndDelete() {
        tvOne.setTextColor(resources.getColor(R.color.t5))
        tvTwo.setTextColor(resources.getColor(R.color.t5))
        llOne.isEnabled = false
        llTwo.isEnabled = false
    }

    // Restores colour t1 and enables both bottom actions.
    fun showDownloadAndDelete() {
        tvOne.setTextColor(resources.getColor(R.color.t1))
        tvTwo.setTextColor(resources.getColor(R.color.t1))
        llOne.isEnabled = true
        llTwo.isEnabled = true
    }


    // llOne starts the download path through the permission check. llTwo sends a delete request
    // for the selected images.
    fun downLoadOrDeleteImage() {
        llOne.setOnClickListener {
            UpEventUtil.onClickEvent("AMYF00100012", activity)
            Log.i(TAG, "ll_download.setOnClickListener start")
            checkPermisson()

        }
        llTwo.setOnClickListener {
            UpEventUtil.onClickEvent("AMYF00100013", activity)
            Log.i(TAG, "ll_delete.setOnClickListener start")
            val deleteImageModelList = getDeleteImageModel()
            // The request is null only when newDatas is empty; a list with nothing selected still
            // yields a request with an empty ids list.
            if (null != deleteImageModelList) {
                deleteImages(deleteImageModelList)
            }
            // This runs before the server replies, so it still sees the old selection; the success
            // path in deleteImages calls it again after the deleted items are removed.
            changeFontColor()


        }
    }

    // Asks for both storage permissions at once; RxPermissions emits a single granted value that
    // is true only when both are granted. If the fragment has no activity, the whole chain is
    // skipped. Once granted, it checks the network, collects the selected URLs and queues them for
    // download.
    fun checkPermisson(){
        activity?.let { RxPermissions(it) }?.request( Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ?.subscribe { granted ->
            if (granted) {

                if (!NetworkUtils.isNetworkConnected(activity)){
                    ToastUtils.showShort(R.string.text_net_error)
                    return@subscribe
                }

                val listurl = getUrls()
                if (null == listurl || listurl.size == 0) {
                    Log.i(TAG, "null == listurl || listurl.size == 0")
                    return@subscribe
                }
                downloadTasks(listurl)

            } else {
                Log.i(TAG, "requestCameraPermission error")
                ToastUtils.showShort(
                    getString(R.string.text_no_permisson)
                )
            }
        }
    }

    // Collects the url objects of the selected images in grid order and skips images whose urls is
    // null. It returns null only for an empty newDatas and an empty list when nothing is selected.
    fun getUrls(): ArrayList<FavoriteModel.ImageUrl>? {
        if (newDatas == null || newDatas.size == 0) {
            return null
        }
        var imageUrls: ArrayList<FavoriteModel.ImageUrl> = ArrayList()

        for (index in 0 until newDatas.size) {
            val entity = newDatas[index]
            if (entity != null
                && 2 == entity.getItemType()
            ) {
                val image = entity as FavoriteModel.Image
                if (image.isSelect) {
                    val urls = image.urls
                    if ((urls) != null) {
                        imageUrls.add(urls)
                    }

                }
            }
        }
        Log.i(TAG,"imageUrls is:${imageUrls.toString()}")
        return imageUrls

    }

    // Turns each URL into a SearchBean and a DownloadUtil.DownloadTask, and puts the tasks into
    // the shared DownloadUtil.downloadTasks queue.
    fun downloadTasks(imageUrls: ArrayList<FavoriteModel.ImageUrl>) {
        if (imageUrls == null || imageUrls.size == 0) {
            Log.i(TAG, "imageUrls == null || imageUrls.size == 0")
            return
        }
        if (isFirstShowDownload) {
            isFirstShowDownload = false
            showDownloadDialog()
        } else {
            ToastUtils.showShort(R.string.toast_download)
        }
        for (index in 0 until (imageUrls.size)) {
            val imageUrlBean = imageUrls[index]
            val searchBean = SearchBean()
            searchBean.imageUrl = imageUrlBean
            // Adding index seconds keeps the names within one batch distinct. For example, with
            // current time T, the first file is T.png and the second is (T+1000).png.
            val timeMillis: Long = System.currentTimeMillis() + index * 1000
            val name = timeMillis.toString() + ".png"
            Log.i(TAG, "name is:$name")
            searchBean.name = name
            val downloadTask = DownloadUtil.DownloadTask(searchBean)

            // Only the first queued task is started here; the rest wait in the queue
            if (DownloadUtil.downloadTasks.size == 0) {
                Log.i(DownloadUtil.TAG, "size == 0")
                DownloadUtil.downloadTasks.add(downloadTask)
                downloadTask.execute(imageUrlBean, null, null)
                Log.i(DownloadUtil.TAG, "startTask.execute(urls, null, null) start")
            } else {
                Log.i(DownloadUtil.TAG, "DownloadUtil.downloadTasks.add(task)")
                DownloadUtil.downloadTasks.add(downloadTask)
            }
        }

    }

    // The dialog's confirm action opens the download center. The dialog is kept in
    // showDownloadDialog so onDestroy can dismiss it, and it is shown only while a fragment
    // manager is available.
    fun showDownloadDialog() {
        val string = getString(R.string.tip_download)
        showDownloadDialog = ShareCommonDialog(string, ShareCommonDialog.ConfirmListener {
            startActivity(Intent(activity, DownloadCenterActivity::class.java))

        })


        if (fragmentManager != null) {
            showDownloadDialog!!.show(fragmentManager!!, TAG)
        }
    }

    // Builds the delete request from the selected images, one entry per image with its id and type
    // 1, in grid order. Headers are skipped.
    fun getDeleteImageModel(): RequestDeleteImageModel? {
        if (newDatas == null || newDatas.size == 0) {
            return null
        }

        var deleteImageModel = RequestDeleteImageModel()
        var imageIdBeans = ArrayList<RequestDeleteImageModel.Image>()
        for (index in 0 until newDatas.size) {
            val entity = newDatas[index]
            if (entity != null
                && 2 == entity.getItemType()
            ) {
                val image = entity as FavoriteModel.Image
                if (image.isSelect) {
                    val imageIdBean = RequestDeleteImageModel.Image()
                    imageIdBean.id = image.id
                    imageIdBean.type = 1
                    imageIdBeans.add(imageIdBean)
                }
            }

        }
        deleteImageModel.ids = imageIdBeans
        Log.i(TAG,"deleteImageModel is:${deleteImageModel.toString()}")
        return deleteImageModel
    }

    // Sends the delete request on the io scheduler and handles the reply on the main thread, bound
    // to the fragment lifecycle. A response code of 0 counts as success: the deleted images are
    // removed locally, the adapter is refreshed and the buttons are updated. Any other code, or an
    // error, only shows the failure toast and leaves the list as it was.
    fun deleteImages(requestDeleteImageModel: RequestDeleteImageModel) {
        if (!NetworkUtils.isNetworkConnected(activity)){
            ToastUtils.showShort(R.string.text_net_error)
            return
        }
        ApiManager.deleteFavoriteList(requestDeleteImageModel)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseModel<*>> {
                override fun onComplete() {
                    LogUtil.i(TAG, "deleteImages onComplete start")
                }

                override fun onSubscribe(d: Disposable) {
                    LogUtil.i(TAG, "deleteImages onSubscribe start")
                }

                override fun onNext(t: ResponseModel<*>) {
                    LogUtil.i(TAG, "返回成功t.code,token为" + t.code)
                    if (t.code != 0) {
                        deleteImagesFail()
                        return
                    }
                    deleteImagesSuccess()
                    val clearSelectImagesDatasResult =
                        clearSelectImagesDatas(requestDeleteImageModel)
                    if (clearSelectImagesDatasResult) {
                        LogUtil.i(TAG, "clearSelectImagesDatas success and will update adapter")
                        updateRecycleView()
                        changeFontColor()
                    } else {
                        LogUtil.i(TAG, "clearSelectImagesDatas fail")
                    }

                }

                override fun onError(e: Throwable) {
                    LogUtil.i(TAG, "deleteImages onError start")
                    deleteImagesFail()
                    e.printStackTrace()
                }

            })
    }

    // Hands the shared newDatas list itself to FavoriteUtil.deleteLocalImages together with the
    // ids that were deleted, and returns its result. Callers refresh the adapter only when it
    // returns true.
    fun clearSelectImagesDatas(requestDeleteImageModel: RequestDeleteImageModel): Boolean {

        Log.i(TAG, "clearSelectImagesDatas before is:" + newDatas.toString())


        val result = FavoriteUtil.deleteLocalImages(
            requestDeleteImageModel,
            newDatas
        )

        Log.i(TAG, "clearSelectImagesDatas after is:" + newDatas.toString())

        return result
    }


    // Returns the label that groups an image. The label from FavoriteUtil.handleDate wins when it
    // is not empty; otherwise the formatted date from stampToDate is used. A createTime of zero or
    // less, or a null context, gives an empty label, so all such images fall under a single header
    // with an empty date. Both helpers receive the fragment's activity, not the context argument.
    fun getDateByCreateTime(createTime: Long, context: Context?): String {
        if (createTime <= 0 || context == null) {
            Log.i(TAG, "createTime <= 0 || context == null")
            return ""
        }
        var handlResult = FavoriteUtil.handleDate(createTime, activity)
        Log.i(TAG, "handlResult is:$handlResult")
        if (!TextUtils.isEmpty(handlResult)) {
            return handlResult
        }
        val date = FavoriteUtil.stampToDate(createTime, activity)
        Log.i(TAG, "date is:$date")
        return date

    }

    // Groups one page into dateImagesList in three passes: collect the distinct labels in order,
    // create a header with a fresh id for each label, then attach each image whose label matches a
    // header, setting its parentId and the header's count. For example, labels [L1, L1, L2] with
    // headId 5 give header "5" holding two images with numbers 2 and header "6" holding one.
    // Labels are recomputed for each header-and-image pair.
    fun initDate(favoriteModel: FavoriteModel) {
        val list = favoriteModel.list
        if (list == null || list.size == 0) {
            return
        }

        for (index in 0 until list.size) {
            val image = list[index]
            val date = getDateByCreateTime(image.createTime, activity)
            dates.add(date)
        }

        Log.i(TAG, "dates is:" + dates.toString())

        val datesIterator = dates.iterator()
        while (datesIterator.hasNext()) {
            val date = datesIterator.next()
            val headBean = HeadBean()
            val dateImagesBean = DateImagesBean()
            headBean.date = date
            headBean.id = (headId++).toString()
            dateImagesBean.headBean = headBean
            dateImagesList.add(dateImagesBean)
        }

        for (index in 0 until dateImagesList.size) {
            val images = ArrayList<FavoriteModel.Image>()
            val headbean = dateImagesList[index].headBean
            for (index2 in 0 until list.size) {
                val image = list[index2]
                val imageDate = getDateByCreateTime(image.createTime, activity)
                Log.i(TAG, "imageDate is:$imageDate")
                Log.i(TAG, "headbean.date is:${headbean.date}")
                if (imageDate.equals(headbean.date)) {
                    image.parentId = headbean.id
                    images.add(image)
                }
            }
            val numbers = images.size
            Log.i(TAG, "numbers is:$numbers")
            headbean.numbers = numbers
            dateImagesList[index].headBean = headbean
            dateImagesList[index].images = images
        }
        Log.i(TAG, "dateImagesList is:" + dateImagesList.toString())
        getDatas()
    }


    // Requests one page of favourites and applies it on the main thread. Page 1 either shows the
    // empty state or builds the groups and the adapter through initDate. A later page is either
    // merged through update or ends paging when it comes back empty. Null data returns without any
    // load-more call.
    fun getImagesData(type: Int, page: Int, pageSize: Int) {

        val requestFavoriteImageModel = RequestFavoriteImageModel()
        requestFavoriteImageModel.page = page
        requestFavoriteImageModel.type = type
        requestFavoriteImageModel.pageSize = pageSize

        ApiManager.getFavoriteList(requestFavoriteImageModel)
            .compose(this.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseModel<FavoriteModel>> {
                override fun onSubscribe(d: Disposable) {
                    LogUtil.i(TAG, "getImagesData onSubscribe start")
                }

                override fun onNext(t: ResponseModel<FavoriteModel>) {
                    LogUtil.i(TAG, "getImagesData 返回成功t.code,token为" + t.code)
                    if (t.data == null) {
                        return
                    }
                    if (page == 1) {
                        // A null list is not treated as empty here; it falls through to initDate,
                        // which returns early on null.
                        if (t.data!!.list != null && t.data!!.list.size == 0) {
                            LogUtil.i(TAG, "t.data.list.size == 0}")
                            showNoLike()
                            UpEventUtil.onClickEvent("AMYF00100002", activity)


                            return
                        }
                        UpEventUtil.onClickEvent("AMYF00100004", activity)
                        showHaveLike()
                        initDate(t.data)
                    } else {
                        if (t.data!!.list != null && t.data!!.list.size == 0) {
                            // Ends paging; the true argument asks the adapter to hide the
                            // load-more footer instead of showing an end marker.
                            imageMultiItemAdapter!!.loadMoreEnd(true)
                        } else {
                            update(t.data)
                            imageMultiItemAdapter!!.notifyDataSetChanged()
                            imageMultiItemAdapter!!.loadMoreComplete()
                        }
                    }

                }

                override fun onError(e: Throwable) {
                    LogUtil.i(TAG, "getImagesData onError start")
                    requestFail()

                    e.printStackTrace()
                    // page is the value this request was made with, so the rollback undoes exactly
                    // the increment from onLoadMoreRequested.
                    if (page > 1) {
                        currentPage = page - 1
                    }
                    if (imageMultiItemAdapter != null) {
                        imageMultiItemAdapter!!.loadMoreFail()
                    }
                }

                override fun onComplete() {
                    LogUtil.i(TAG,"getImagesData onComplete start")
                }

            })
    }


    // Merges a later page into newDatas. If the page's first label matches the last header's date,
    // the leading images with that label go under that header, and the header count grows by how
    // many there are. Each remaining label gets a new header and group appended at the end. For
    // example, last header L1 with 5 images and page labels [L1, L1, L2] give L1 with 7 images
    // followed by a new header L2 with 1.
    @Synchronized
    fun update(favoriteModel: FavoriteModel) {
        var dataModel = favoriteModel
        var headlist = ArrayList<HeadBean>()

        for (index in 0 until    newDatas.size) {
            val entity = newDatas[index]
            if (entity != null
                && 1 == entity.getItemType()
            ) {
                val head = entity as HeadBean

                headlist.add(head)
            }
        }

        Log.i(TAG, "headlist is:" + headlist.toString())
        Log.i(TAG, "headlist.size is:" + headlist.size)
        // Without any header in newDatas there is nothing to continue from, and the page is
        // dropped.
        if (headlist.size <= 0) {
            Log.i(TAG,"headlist.size <= 0")
            return
        }
        var lastHeadDate = headlist[headlist.size - 1].date
        var lastHeadId = headlist[headlist.size - 1].id
        Log.i(TAG, "lastHeadDate is:" + lastHeadDate)

        Log.i(TAG, "lastHeadId is:" + lastHeadId)


        val firstDate: String
        val iamgesList = dataModel.list
        if (iamgesList == null || iamgesList.size == 0) {
            return
        }


        newDates.clear()
        newDateImagesList.clear()

        for (index in 0 until iamgesList.size) {
            val image = iamgesList[index]
            val date = getDateByCreateTime(image.createTime, activity)

            newDates.add(date)
        }
        Log.i(TAG, "newDates toString" + newDates.toString())
        // newDates cannot be empty here, because the page list was checked to be non-empty above
        // and every image adds a label.
        firstDate = newDates.first()


        Log.i(TAG, "firstDate is:" + firstDate)

        // Images of the page that continue the last shown date are appended under its existing header
        if (firstDate!=null&&firstDate.equals(lastHeadDate)) {
            Log.i(TAG, "if firstDate != null && firstDate.equals(lastHeadDate)")

            Log.i(TAG, "before newDatas" + newDatas.toString())

            var lastDateCount = 0

            // Stops at the first image with another label, so only the leading run joins the old
            // header. Images with the old label that come later match no new header below, because
            // that label is removed from newDates.
            for (index in 0 until iamgesList.size) {
                val tmpImage = iamgesList[index]
                val imageDate = getDateByCreateTime(tmpImage.createTime, activity)
                if (!lastHeadDate.equals(imageDate)) {
                    break
                }
                lastDateCount++
                tmpImage.parentId = (headId - 1).toString()
                Log.i(TAG, "image.parentId is:" + tmpImage.parentId)
                newDatas.add(tmpImage)
            }

            Log.i(TAG,"lastDateCount is:"+lastDateCount)

            // Matches headers by date text, so any header carrying lastHeadDate has its count
            // raised by lastDateCount.
            for (index in 0 until newDatas.size) {
                var entity =  newDatas[index]
                if (entity != null
                    && 1 == entity.getItemType()
                ) {

                    val headBean = entity as HeadBean
                    if (headBean.date.equals(lastHeadDate)) {
                        headBean.numbers = (headBean.numbers + lastDateCount)
                        Log.i(TAG,"headBean.numbers = (headBean.numbers + lastDateCount) is:"+headBean.numbers)
                        newDatas[index] = headBean
                    }
                }
            }
            Log.i(TAG,"after newDatas"+newDatas.toString())

            // Removing the continued date keeps the loop below from creating a second header for
            // it.
            val deleteFirstResult = newDates.remove(firstDate)

            Log.i(TAG,"deleteFirstResult is:"+deleteFirstResult)


        }
        Log.i(TAG, "after newDates toString" + newDates.toString())
        // New headers take fresh ids from headId, which keeps them unique across all pages.
        val datesIterator = newDates.iterator()
        while (datesIterator.hasNext()) {
            val date = datesIterator.next()
            val headBean = HeadBean()
            val dateImagesBean = DateImagesBean()
            headBean.date = date
            headBean.id = (headId++).toString()
            dateImagesBean.headBean = headBean
            newDateImagesList.add(dateImagesBean)
        }


        // Same matching as in initDate, limited to this page's images and the new headers.
        for (index in 0 until newDateImagesList.size) {
            val images = ArrayList<FavoriteModel.Image>()
            val headbean = newDateImagesList[index].headBean
            for (index2 in 0 until iamgesList.size) {
                val image = iamgesList[index2]
                val imageDate = getDateByCreateTime(image.createTime, activity)
                Log.i(TAG, "imageDate is:$imageDate")
                Log.i(TAG, "headbean.date is:${headbean.date}")
                if (imageDate.equals(headbean.date)) {
                    image.parentId = headbean.id
                    images.add(image)
                }
            }
            val numbers = images.size
            Log.i(TAG, "numbers is:$numbers")
            headbean.numbers = numbers
            newDateImagesList[index].headBean = headbean
            newDateImagesList[index].images = images
        }
        Log.i(TAG, "NewDateImagesList is:" + newDateImagesList.toString())



        Log.i(TAG, "before newDatas toString is:" + newDatas.toString())
        // New groups are appended after everything already in newDatas, following the continued
        // run of images, so grid order matches the order of the pages.
        for (index in 0 until newDateImagesList.size) {
            val headbean = newDateImagesList[index].headBean
            newDatas.add(headbean)
            val images = newDateImagesList[index].images
            for (index2 in 0 until images.size) {
                val image = images[index2]
                newDatas.add(image)
            }
        }
        Log.i(TAG, "after newDatas toString is:" + newDatas.toString())
    }

    // Collects every entry that is not of type 1 into images, keeping grid order so that indexes
    // match the preview list. It returns false only when newDatas is empty; with no images at all
    // it still returns true with an empty list.
    fun copyImages(images: ArrayList<FavoriteModel.Image>): Boolean {


        if (newDatas == null || newDatas.size == 0) {
            return false
        }

        for (i in 0 until newDatas.size) {
            val entity = newDatas[i]
            if (entity == null
                || 1 != entity.getItemType()
            ) {
                var image = entity as FavoriteModel.Image
                images.add(image)
            }

        }
        Log.i(TAG, "images toString is:" + images.toString())
        return true
    }

    // Returns the position of the first entry whose id equals image.id. For example, ids [a, b, c]
    // searching for c gives 2. It returns 0 when the list is empty, when no entry matches, or when
    // the scan reaches an entry or id that is empty before finding a match, because the loop
    // breaks there.
    fun getCurrentImageIndex(
        images: ArrayList<FavoriteModel.Image>,
        image: FavoriteModel.Image
    ): Int {


        if (images.size == 0) {
            return 0
        }
        for (i in 0 until images.size) {
            val entity = images[i]
            if (entity != null
                && !TextUtils.isEmpty(entity.id) && !TextUtils.isEmpty(image.id)
            ) {

                if (entity.id.equals(image.id)) {
                    return i
                }
            } else {
                Log.i(
                    TAG,
                    "entity == null || image == null || TextUtils.isEmpty(entity.getId()) || TextUtils.isEmpty(image.getId())"
                )
                break
            }

        }
        return 0
    }

    // Before the first page builds an adapter, this does nothing.
    fun updateRecycleView() {
        if (imageMultiItemAdapter != null) {
            imageMultiItemAdapter!!.notifyDataSetChanged()
        }

    }

    // Keeps the bottom actions in step with the selection: they are enabled while at least one
    // image is selected and greyed out otherwise.
    fun changeFontColor() {
        val isSelect = isSelect()
        Log.i(TAG, "changeFontColor result is:$isSelect")
        if (isSelect) {
            showDownloadAndDelete()
        } else {
            hideDownloadAndDelete()
        }
    }

    // Returns true at the first selected image. Header checkboxes are ignored, so a checked header
    // whose group is empty does not count.
    fun isSelect(): Boolean {
        if (newDatas == null || newDatas.size == 0) {
            return false
        }

        for (i in 0 until newDatas.size) {
            val entity = newDatas[i]
            if (entity != null
                && 2 == entity.getItemType()
            ) {

                val select = (entity as FavoriteModel.Image).isSelect
                if (select) {
                    return true
                }
            }

        }

        return false
    }

    // Handles delete results that arrive by local broadcast. It reads the RequestDeleteImageModel
    // serialized under "intent_delete_image_success", removes those images from newDatas and
    // refreshes the adapter. It does not call changeFontColor, so the bottom button state is left
    // as it was.
    private val deleteImageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.i(TAG, "onReceive start and intent.action is:" + intent.getAction())
            if ("delete_image_action".equals(intent.getAction())) {
                val requestDeleteImageModel =
                    intent.getSerializableExtra("intent_delete_image_success") as RequestDeleteImageModel
                if (null != requestDeleteImageModel) {
                    Log.i(TAG, "requestDeleteImageModel is not null")
                    val clearSelectImagesDatasResult =
                        clearSelectImagesDatas(requestDeleteImageModel)
                    if (clearSelectImagesDatasResult) {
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



    // Counts each bitmap that dowmload saved; it only increments downloadSuccess.
    @Synchronized
    fun getDownloadSuccessCount(size: Int) {
        downloadSuccess++
        Log.i(TAG, "getDownloadSuccessCount downloadSuccess is:" + downloadSuccess)
    }

    // Loads url as a bitmap with Glide and writes it to path/fileName through ShareFileUtil. A
    // successful save is counted. A failed save shows a toast every time, while load failures show
    // their toast only once. A null context throws immediately, before Glide is called.
    fun dowmload(context: Context?, url: String?, path: String, fileName: String, size: Int) {
        if (context == null) {
            throw NullPointerException()
        }
        Glide.with(context).asBitmap()
            .load(url)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    Log.i(TAG,"onResourceReady start")
                    // saveBitmapToImage reports success as a boolean, which decides between
                    // counting the file and showing the failure toast.
                    val result = ShareFileUtil.saveBitmapToImage(resource, path, fileName)
                    Log.i(TAG,"result is$result")
                    if (result){
                        getDownloadSuccessCount(size)
                    }else{

                        ToastUtils.showShort(getString(R.string.toast_download_failed))
                    }



                }

                override fun onLoadStarted(placeholder: Drawable?) {
                    super.onLoadStarted(placeholder)
                    Log.i(TAG,"onLoadStarted start")
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    // Only the first failure is reported to the user
                    if (!failResult){
                        failResult = true
                        Log.i(TAG,"onLoadFailed start")
                        ToastUtils.showShort(getString(R.string.toast_download_failed))
                    }

                }


            })
    }

}
