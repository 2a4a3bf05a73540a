/*
 * Shows the user's favorite images as a four-column grid grouped into dated sections, lets the
 * user select single images or whole sections, and then saves the selected images to local storage
 * or deletes them on the server. initData drives setup: it registers a delete receiver, closes the
 * screen after a second when offline, requests the favorite list, fills the shared `datas` list,
 * binds the adapter and wires the two bottom buttons. Selection lives in each image's isSelect
 * flag and each section header's isCheck flag inside `datas`. The adapter callbacks change those
 * flags, refresh the grid and then enable or grey out the buttons through changeFontColor. A
 * delete made here, or one announced by broadcast, removes the matching entries from `datas`
 * through FavoriteUtil before the grid is refreshed.
 */
package com.cylerix.android.keepdrop.account

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.account.favorite.adapter.MyFavoriteAdapter
import com.cylerix.android.keepdrop.account.favorite.bean.DateImagesBean
import com.cylerix.android.keepdrop.account.favorite.bean.HeadBean
import com.cylerix.android.keepdrop.account.favorite.decoration.RecyclerViewSpacesItemDecoration
import com.cylerix.android.keepdrop.account.favorite.util.FavoriteUtil
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.data.net.model.FavoriteModel
import com.cylerix.android.keepdrop.data.net.model.RequestDeleteImageModel
import com.cylerix.android.keepdrop.data.net.model.RequestFavoriteImageModel
import com.cylerix.android.keepdrop.data.net.model.ResponseModel
import com.cylerix.android.keepdrop.home.MainActivity
import com.cylerix.android.keepdrop.recommend.ImagePreViewActivity
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.util.ShareFileUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tbruyelle.rxpermissions2.RxPermissions
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_my_love.*

class MyLoveActivity : BaseActivity(), MyFavoriteAdapter.ClickListener {

    // Counts images saved in the current download batch. checkPermisson resets it to 0 before each
    // batch, and only getDownloadSuccessCount increments it.
    var downloadSuccess = 0;
    // Limits each download batch to one load-failure toast. It is reset together with
    // downloadSuccess when a batch starts and set by the first onLoadFailed call.
    var failResult = false

    var myFavoriteAdapter: MyFavoriteAdapter? = null
    // Page number sent with the first favorite-list request. Nothing in this activity changes it
    // after initData.
    var currentPage = 1
    // Created with the no-argument constructor while the activity is being built, so posted
    // actions run on the main thread; it is used only to delay finish().
    var handler: Handler = Handler()


    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar()
        mPTitleBarView.setSubPageTitle(null)
        mPTitleBarView.setSubPageTitle(R.string.text_favorite)
    }

    override fun initListener() {
        btn_go.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    override fun injectorCompontent() {

    }

    override fun initData() {
        // The receiver is registered before the network check, so the unregister in onDestroy has
        // a matching registration even when the activity finishes early below.
        initBroadcast()


        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showShort(R.string.text_net_error)

            // The screen closes 1000 ms after the toast; the early return skips the list request,
            // the grid data and the button wiring.
            handler.postDelayed({
                finish()
            }, 1000)
            return
        }


        // Requests type 1, page currentPage (1) and 30 items per page. The response only switches
        // the visible layout, while the grid content comes from initImageDatas on the next line.
        getImagesData(1, currentPage, 30)
        initImageDatas()
        show()
        // Only attaches the listeners. The buttons stay disabled until changeFontColor finds a
        // selected image.
        downLoadOrDeleteImage()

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

    // Extra keys under which imageClick passes the flattened image list and the tapped image's
    // index to ImagePreViewActivity.
    companion object {
        const val FAVORITE_IMAGE_GROUP_LIST = "favorite_image_group_list"
        const val FAVORITE_IMAGE_GROUP_INDEX = "favorite_image_group_index"

    }

    fun initBroadcast() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("delete_image_action")
        // RECEIVER_NOT_EXPORTED means broadcasts from other apps cannot reach this receiver.
        ContextCompat.registerReceiver(this, deleteImageReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    // Handles a delete reported through the "delete_image_action" broadcast. It runs the same
    // local clean-up as a successful deleteImages call but does not recompute the button state.
    private val deleteImageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.i(TAG, "onReceive start and intent.action is:" + intent.action)
            if ("delete_image_action" == intent.action) {
                // Precondition: the sender must put a RequestDeleteImageModel under
                // "intent_delete_image_success". The cast to a non-null type throws when the extra
                // is missing or has another type.
                val requestDeleteImageModel = intent.getSerializableExtra(
                    "intent_delete_image_success"
                ) as RequestDeleteImageModel

                if (null != requestDeleteImageModel) {
                    Log.i(TAG, "requestDeleteImageModel is not null")

                    // The grid is refreshed only when FavoriteUtil reports success for the ids in
                    // the model.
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

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the registration in initBroadcast, which always runs first in initData.
        unregisterReceiver(deleteImageReceiver)
    }

    // Empty state: shows the placeholder layout and hides both the grid and the bottom action bar.
    fun showNoLike() {
        ll_my_love.visibility = View.VISIBLE
        recycleview.visibility = View.GONE
        ll_bottom.visibility = View.GONE
    }

    // Shows the grid and the action bar with both buttons disabled, because no image has been
    // selected yet.
    fun showHaveLike() {
        ll_my_love.visibility = View.GONE
        recycleview.visibility = View.VISIBLE
        ll_bottom.visibility = View.VISIBLE

        hideDownloadAndDelete()
    }

    // llOne (download) and llTwo (delete) get colour t5 and are disabled, so their click listeners
    // set in downLoadOrDeleteImage do not fire.
    fun hideDownloadAndDelete() {


        tvOne.setTextColor(resources.getColor(R.color.t5))
        tvTwo.setTextColor(resources.getColor(R.color.t5))

        llOne.isEnabled = false
        llTwo.isEnabled = false
    }


    // Raw address shared by the first three images built in initImageDatas.
    var testUrl = "https://www.baidu.com/img/bd_logo1.png"

    // Counterpart of hideDownloadAndDelete: colour t1 and enabled. It is reached only through
    // changeFontColor when at least one image is selected.
    fun showDownloadAndDelete() {


        tvOne.setTextColor(resources.getColor(R.color.t1))
        tvTwo.setTextColor(resources.getColor(R.color.t1))

        llOne.isEnabled = true
        llTwo.isEnabled = true

    }

    fun downLoadOrDeleteImage() {
        // llOne starts the download flow; permissions are checked before any URL is collected.
        llOne.setOnClickListener {
            Log.i(TAG, "ll_download.setOnClickListener start")


            checkPermisson()
        }
        llTwo.setOnClickListener {
            Log.i(TAG, "ll_delete.setOnClickListener start")

            // A null model (no sections, or a section without an image list) ends the click
            // silently. Otherwise the model is sent even if it holds no ids.
            val requestDeleteImageModel = getDeleteImageModel() ?: return@setOnClickListener
            deleteImages(requestDeleteImageModel)

        }
    }

    fun checkPermisson() {
        // RxPermissions emits one combined boolean, which is true only when both storage
        // permissions are granted.
        RxPermissions(this)
            .request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribe { aBoolean ->
                if (aBoolean) {

                    val listurl = getUrls()

                    if (null == listurl || listurl.size == 0) {
                        Log.i(TAG, "null == listurl || listurl.size == 0")
                        return@subscribe
                    }

                    // Both counters are reset per batch, so the success count and the single
                    // failure toast refer only to this round of downloads.
                    downloadSuccess = 0
                    failResult = false

                    for (i in listurl.indices) {

                        // Every download starts at once and reports back through its own Glide
                        // callback. The file name is the current millisecond time followed by the
                        // loop index and ".png"; for example, time 1000 and index 2 give
                        // "10002.png". The index keeps names distinct within a batch that starts
                        // in the same millisecond.
                        dowmload(this, listurl[i],
                            PathConstants.SAVE_IMAGES_PATH,
                            Date().time.toString() + i + ".png", listurl.size)
                    }

                } else {
                    Log.i(TAG, "requestCameraPermission error")

                    ToastUtils.showShort(
                        getString(R.string.text_no_permisson)
                    )
                }
            }
    }

    // Walks the sections in order and collects the raw address of each selected image, skipping
    // null images, null urls and null raw values. It returns null when there are no sections or
    // any section has a null image list, and an empty list when nothing is selected.
    fun getUrls(): java.util.ArrayList<String>? {

        if (null == datas || datas.size == 0) {
            return null
        }

        val urlList = ArrayList<String>()
        val numbers = datas.size
        for (i in 0..numbers - 1) {
            val images = datas[i].getImages() ?: run {
                Log.i(TAG, "isSelect images is null")
                return null
            }
            val imageNumbers = images.size
            for (j in 0..imageNumbers - 1) {
                val image = images[j] ?: continue
                if (true == image.isSelect) {
                    val url = image.urls ?: continue
                    val rawUrl = url.raw ?: continue
                    urlList.add(rawUrl)
                }
            }
        }

        Log.i(TAG, "urlList is:" + urlList.toString())
        return urlList
    }

    // Uses the same walk as getUrls but adds one Image entry carrying the image id for each
    // selected image. It returns null under the same two conditions and a model with an empty ids
    // list when nothing is selected.
    fun getDeleteImageModel(): RequestDeleteImageModel? {

        if (null == datas || datas.size == 0) {
            return null
        }

        val requestDeleteImageModel = RequestDeleteImageModel()
        val imagesId = ArrayList<RequestDeleteImageModel.Image>()
        requestDeleteImageModel.ids = imagesId

        val numbers = datas.size
        for (i in 0..numbers - 1) {
            val images = datas[i].getImages() ?: run {
                Log.i(TAG, "isSelect images is null")
                return null
            }
            val imageNumbers = images.size
            for (j in 0..imageNumbers - 1) {
                val image = images[j] ?: continue
                if (true == image.isSelect) {
                    val deleteImage = RequestDeleteImageModel.Image()
                    deleteImage.id = image.id
                    // Every entry gets type 1, the same value initData passes as the request type
                    // to getImagesData.
                    deleteImage.type = 1
                    imagesId.add(deleteImage)
                }
            }
        }

        Log.i(TAG, "deleteImageModel is:" + requestDeleteImageModel.toString())
        return requestDeleteImageModel
    }

    fun deleteImages(requestDeleteImageModel: RequestDeleteImageModel) {

        // Offline deletes stop here with a toast and leave `datas` and the selection untouched.
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showShort(R.string.text_net_error)
            return
        }

        // The request is made on the io scheduler, and the observer below runs on the main thread,
        // so it can touch views and `datas` directly.
        ApiManager.deleteFavoriteList(requestDeleteImageModel)
            .compose(bindToLifecycle())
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
                    LogUtil.i(TAG, "返回成功t.code,token为" + t.data.toString())
                    // Code 0 is handled as success; any other code only shows the failure toast
                    // and keeps the local data.
                    if (t.code == 0) {

                        deleteImagesSuccess()

                        // Local clean-up uses the same model that was sent, so exactly the ids the
                        // server was asked to delete are removed from `datas`.
                        if (clearSelectImagesDatas(requestDeleteImageModel)) {
                            LogUtil.i(TAG, "clearSelectImagesDatas success and will update adapter")
                            updateRecycleView()
                        } else {
                            LogUtil.i(TAG, "clearSelectImagesDatas fail")
                        }
                        // Recomputed after the clean-up: once the selected images are gone,
                        // isSelect usually returns false and both buttons grey out again.
                        changeFontColor()

                    } else {
                        deleteImagesFail()
                    }
                }

                // Network or parsing errors only show the failure toast, so the selection stays
                // and the user can try again.
                override fun onError(e: Throwable) {
                    LogUtil.i(TAG, "deleteImages onError start")

                    deleteImagesFail()

                    e.printStackTrace()
                }

            })

    }

    // Passes the shared `datas` list together with the model to FavoriteUtil and returns its
    // result unchanged. Callers refresh the adapter only when the result is true.
    fun clearSelectImagesDatas(requestDeleteImageModel: RequestDeleteImageModel): Boolean {
        Log.i(TAG, "clearSelectImagesDatas start")

        Log.i(TAG, "clearSelectImagesDatas before is:" + datas.toString())

        val result = FavoriteUtil.deleteSelectImages(requestDeleteImageModel, datas)

        Log.i(TAG, "clearSelectImagesDatas after is:" + datas.toString())

        return result
    }


    // The parameter currentPage shadows the field of the same name; only the argument is sent.
    fun getImagesData(type: Int, currentPage: Int, pageSize: Int) {

        val requestFavoriteImageModel = RequestFavoriteImageModel()
        requestFavoriteImageModel.page = currentPage
        requestFavoriteImageModel.type = type
        requestFavoriteImageModel.pageSize = pageSize

        ApiManager.getFavoriteList(requestFavoriteImageModel)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseModel<FavoriteModel>> {
                override fun onComplete() {
                    LogUtil.i(TAG, "getImagesData onComplete start")
                }

                override fun onSubscribe(d: Disposable) {
                    LogUtil.i(TAG, "getImagesData onSubscribe start")
                }

                override fun onNext(t: ResponseModel<FavoriteModel>) {
                    LogUtil.i(TAG, "getImagesData 返回成功t.code,token为" + t.code)
                    LogUtil.i(TAG, "getImagesData 返回成功t.code,token为" + t.data.toString())
                    // Any response, whatever its code, switches to the grid layout; t.data is only
                    // logged here.
                    showHaveLike()
                }

                // A failed list request behaves like the offline path in initData: a toast, then
                // finish after 1000 ms.
                override fun onError(e: Throwable) {
                    LogUtil.i(TAG, "getImagesData onError start")

                    requestFail()

                    handler.postDelayed({
                        finish()
                    }, 1000)

                    e.printStackTrace()
                }

            })

    }


    // The shared section list. A list index equals the section number that the adapter callbacks
    // receive, and each DateImagesBean holds one HeadBean and that section's images.
    var datas = ArrayList<DateImagesBean>()

    // Appends two sections of five images each, with ids "0" to "9" in list order across both
    // sections. The ids are unique, so getDeleteImageModel can identify each image. Calling this
    // again would append the same ten images a second time.
    fun initImageDatas() {


        val urlOne = FavoriteModel.ImageUrl()
        urlOne.raw = testUrl
        val one = FavoriteModel.Image()
        one.urls = urlOne
        one.id = "0"

        val urlTwo = FavoriteModel.ImageUrl()
        urlTwo.raw = testUrl
        val two = FavoriteModel.Image()
        two.urls = urlTwo
        two.id = "1"

        val urlFour = FavoriteModel.ImageUrl()
        urlFour.raw = testUrl
        val four = FavoriteModel.Image()
        four.urls = urlFour
        four.id = "2"


        val urlFive = FavoriteModel.ImageUrl()
        urlFive.raw = "/storage/emulated/0/DCIM/Screenshots/Screenshot_2020-04-09-20-05-14-00.png"
        val five = FavoriteModel.Image()
        five.urls = urlFive
        five.id = "3"

        val urlThree = FavoriteModel.ImageUrl()
        urlThree.raw = "/storage/emulated/0/images/20200409_215150.jpg"
        val three = FavoriteModel.Image()
        three.urls = urlThree
        three.id = "4"

        // Insertion order one, two, four, five, three gives ids "0" to "4" in list order, which is
        // the position order used by the grid and by getCurrentImageIndex.
        val datas1 = ArrayList<FavoriteModel.Image>()
        datas1.add(one)
        datas1.add(two)
        datas1.add(four)
        datas1.add(five)
        datas1.add(three)
        val headBean = HeadBean()
        headBean.setDate("2020.02.02")
        // Header count set to 5 to match the five images added to this section.
        headBean.setNumbers(5)

        val dateImagesBean1 = DateImagesBean()
        dateImagesBean1.setHeadBean(headBean)
        dateImagesBean1.setImages(datas1)


        val urlOn = FavoriteModel.ImageUrl()
        urlOn.raw = "/storage/emulated/0/images/20200409_223150.jpg"
        val on = FavoriteModel.Image()
        on.urls = urlOn
        on.id = "5"

        val urlTw = FavoriteModel.ImageUrl()
        urlTw.raw = "/storage/emulated/0/images/20200409_230012.jpg"
        val tw = FavoriteModel.Image()
        tw.urls = urlTw
        tw.id = "6"

        val urlFre = FavoriteModel.ImageUrl()
        urlFre.raw = "/storage/emulated/0/DCIM/Screenshots/Screenshot_2020-04-09-20-04-50-34.png"
        val fre = FavoriteModel.Image()
        fre.urls = urlFre
        fre.id = "7"

        val urlFi = FavoriteModel.ImageUrl()
        urlFi.raw = "/storage/emulated/0/DCIM/Screenshots/Screenshot_2020-04-09-20-04-46-53.png"
        val fiv = FavoriteModel.Image()
        fiv.urls = urlFi
        fiv.id = "8"


        val urlSic = FavoriteModel.ImageUrl()
        urlSic.raw = "/storage/emulated/0/DCIM/Camera/IMG20200406162418.jpg"
        val six = FavoriteModel.Image()
        six.urls = urlSic
        six.id = "9"

        val datas2 = ArrayList<FavoriteModel.Image>()
        datas2.add(on)
        datas2.add(tw)
        datas2.add(fre)
        datas2.add(fiv)
        datas2.add(six)
        val headForBean = HeadBean()
        headForBean.setDate("2020.02.03")
        headForBean.setNumbers(5)
        val dateImagesForBean = DateImagesBean()
        dateImagesForBean.setHeadBean(headForBean)
        dateImagesForBean.setImages(datas2)


        datas.add(dateImagesBean1)
        datas.add(dateImagesForBean)

    }


    fun show() {
        // This activity is passed as the adapter's ClickListener, so taps, long clicks and both
        // kinds of checkbox taps come back to the overrides below.
        myFavoriteAdapter = MyFavoriteAdapter(
            this,
            datas
        )
        myFavoriteAdapter!!.setOnItemLongClickListener(this)

        // Tells RecyclerView that its own size does not change when adapter content changes, so
        // notifyDataSetChanged does not trigger a new measure of the list.
        recycleview.setHasFixedSize(true)

        val map = HashMap<String, Int>()
        // The same spacing value of 1 goes on every side of each item.
        map["top_decoration"] = 1
        map["bottom_decoration"] = 1
        map["left_decoration"] = 1
        map["right_decoration"] = 1
        recycleview.addItemDecoration(
            RecyclerViewSpacesItemDecoration(
                map
            )
        )

        //设置为一个4列的纵向网格布局
        val manager = GridLayoutManager(this, 4)
        // The lookup must receive the same manager it is attached to; it lets section headers span
        // all four columns while each image takes one.
        manager.spanSizeLookup =
            SectionedSpanSizeLookup(
                myFavoriteAdapter,
                manager
            )

        recycleview.layoutManager = manager
        recycleview.adapter = myFavoriteAdapter


    }

    // Formats a millisecond timestamp with a year-month-day pattern that has unit characters,
    // using the default locale and time zone.
    fun stampToDate(s: Long): String {
        return SimpleDateFormat("yyyy年MM月dd日").format(
            Date(s)
        )
    }

    // Same pattern as stampToDate, applied to the current time.
    fun getCurrentTime(): String {
        return SimpleDateFormat("yyyy年MM月dd日").format(
            Date(System.currentTimeMillis())
        )

    }

    // Flattens all sections into one list, turns the tapped (section, position) pair into an index
    // in that list, and opens the preview with both.
    override fun imageClick(viewHolder: MyFavoriteAdapter.MyItemViewHolder?, section: Int, position: Int) {
        Log.i(TAG, "imageClick section is: " + section + "position is:" + position)

        var images = ArrayList<FavoriteModel.Image>()
        if (!copyImages(images)) {
            Log.i(TAG, "copyImages fail")
            return
        }

        Log.i(TAG, "images toString is:" + images.toString())


        // Example: with two sections of five, tapping section 1 at position 2 gives 5 + 2 = 7, the
        // image with id "7".
        val currentImageIndex = getCurrentImageIndex(section, position)
        Log.i(TAG, "currentImageIndex is:" + currentImageIndex)

        startActivity(
            Intent(this, ImagePreViewActivity::class.java)
                .putExtra(FAVORITE_IMAGE_GROUP_LIST, images)
                .putExtra(FAVORITE_IMAGE_GROUP_INDEX, currentImageIndex)
                .putExtra("intent_from", "intent_from_favourite")
        )
    }

    // Appends every image of every section in section order, which is the order
    // getCurrentImageIndex counts in. It returns false when there are no sections or a section has
    // a null image list; in that case, images from earlier sections are already in the list.
    fun copyImages(images: ArrayList<FavoriteModel.Image>): Boolean {
        if (null == datas || datas.size == 0) {
            return false
        }

        val numbers = datas.size
        for (i in 0..numbers - 1) {
            val oldImages = datas[i].getImages() ?: run {
                Log.i(TAG, "oldImages is null")
                return false
            }
            val imageNumbers = oldImages.size
            for (k in 0..imageNumbers - 1) {
                val image = oldImages[k]
                if (image == null) {
                    Log.i(TAG, "image is null")
                }
                images.add(image)
            }
        }

        return true
    }


    // Adds the sizes of all sections before `section`, then adds position. No sections gives 0,
    // and a null image list in an earlier section makes the !! throw.
    fun getCurrentImageIndex(section: Int, position: Int): Int {
        if (null == datas || datas.size == 0) {
            return 0
        }

        var index = 0
        val numbers = datas.size
        for (i in 0..numbers - 1) {
            val oldImages = datas[i].getImages()
            if (oldImages == null) {
                Log.i(TAG, "oldImages is null")
            }
            if (i < section) {
                index += oldImages!!.size
            } else {
                break
            }
        }
        return index + position
    }

    // A long click only redraws the grid, and returning true consumes the event.
    override fun onItemLongClick(viewHolder: MyFavoriteAdapter.MyItemViewHolder?, section: Int, position: Int): Boolean {
        myFavoriteAdapter!!.notifyDataSetChanged()
        return true
    }

    // Sets every image in the tapped section, and the section header, to the checkbox state. A
    // section index outside `datas` matches no loop entry, so nothing changes apart from the
    // refresh. A null image list returns early without any refresh.
    override fun dateCheckBoxOnClick(isSelect: Boolean, section: Int) {
        Log.i(TAG, "dateCheckBoxOnClick start and isSelect is:" + isSelect + " section is " + section)
        var images: MutableList<FavoriteModel.Image>? = null
        var headBean: HeadBean? = null
        Log.i(TAG, "dateCheckBoxOnClick datas.indices is：" + datas.indices.toString())
        Log.i(TAG, "dateCheckBoxOnClick befoer datas.toString()：" + datas.toString())

        if (isSelect) {
            for (i in datas.indices) {
                if (i == section) {
                    images = datas.get(section).getImages() ?: run {
                        Log.i(TAG, "images is null")

                        return
                    }
                    for (j in images.indices) {
                        val imageItem = images[j]
                        imageItem.isSelect = true
                        // The flag was already set on the same object; set() only writes that
                        // object back into its slot.
                        images.set(j, imageItem!!)
                    }

                    headBean = datas[section].getHeadBean()
                    if (headBean != null) {
                        headBean.isCheck = true
                    } else {
                        Log.i(TAG, "dateCheckBoxOnClick if headBean is null")
                    }
                }
            }
        } else {
            for (i in datas.indices) {
                if (i == section) {
                    images = datas.get(section).getImages() ?: run {
                        Log.i(TAG, "images is null")
                        return
                    }
                    for (j in images.indices) {
                        val imageItem = images[j]
                        imageItem.isSelect = false
                        images.set(j, imageItem)
                    }

                    headBean = datas.get(section).getHeadBean()
                    if (headBean != null) {
                        headBean.isCheck = false
                    } else {
                        Log.i(TAG, "dateCheckBoxOnClick else headBean is null")
                    }
                }
            }
        }

        // Writes back the same list and header objects that were edited in place above.
        if (images != null) {
            datas.get(section).setImages(images)
        } else {
            Log.i(TAG, "dateCheckBoxOnClick images is null")
        }

        if (headBean != null) {
            datas.get(section).setHeadBean(headBean)
        } else {
            Log.i(TAG, "dateCheckBoxOnClick headBean is null")
        }


        Log.i(TAG, "----------------------------------------------------------------")
        Log.i(TAG, "dateCheckBoxOnClick after datas.toString()：" + datas.toString())
        // Redraws every section so the header checkbox and the image checkboxes show the new
        // flags.
        updateRecycleView()

        changeFontColor()
    }

    // Marks or unmarks one image and keeps the section header consistent with it. Example: if four
    // of five images are selected and the fifth is checked, count reaches 5 and the header is
    // checked.
    override fun imageCheckBoxOnClick(isSelect: Boolean, section: Int, position: Int) {
        Log.i(
            TAG,
            "imageCheckBoxOnClick start and isSelect is:" + isSelect + " section is " + section + " position" + position
        )
        var images: MutableList<FavoriteModel.Image>? = null
        var headBean: HeadBean? = null
        Log.i(TAG, "imageCheckBoxOnClick datas.indices is：" + datas.indices.toString())
        Log.i(TAG, "imageCheckBoxOnClick befoer datas.indices is：" + datas.indices.toString())
        Log.i(TAG, "imageCheckBoxOnClick befoer datas.toString()：" + datas.toString())

        if (isSelect) {
            for (i in datas.indices) {
                if (i == section) {
                    images = datas.get(section).getImages() ?: run {
                        Log.i(TAG, "images is null")
                        return
                    }
                    // Counts selected images after the tapped one is marked, so the header is
                    // checked only when every image in the section is selected.
                    var count = 0
                    for (j in images.indices) {
                        if (j == position) {
                            val imageItem = images[j]
                            imageItem.isSelect = true
                            images.set(j, imageItem)
                        }
                        val imageTestItem = images[j]
                        if (imageTestItem.isSelect) {
                            count++
                        }
                    }

                    if (count == images.size) {
                        headBean = datas.get(section).getHeadBean()
                        Log.i(TAG, "datas.get(section)" + datas.get(section).toString())
                        if (headBean != null) {
                            headBean.isCheck = true
                            Log.i(TAG, "if headBean != null")
                        } else {
                            Log.i(TAG, "imageCheckBoxOnClick if headBean is null")
                        }
                    }
                }
            }
        } else {
            for (i in datas.indices) {
                if (i == section) {

                    images = datas.get(section).getImages() ?: run {
                        Log.i(TAG, "images is null")
                        return
                    }
                    for (j in images.indices) {
                        if (j == position) {
                            val imageItem = images.get(j)
                            imageItem.isSelect = false
                            images.set(j, imageItem)
                        }
                    }

                    // Unselecting any image always unchecks the header, because the section can no
                    // longer be fully selected.
                    headBean = datas.get(section).getHeadBean()
                    Log.i(TAG, "datas.get(section)" + datas.get(section).toString())
                    if (headBean != null) {
                        Log.i(TAG, "else headBean != null")
                        headBean!!.isCheck = false
                    } else {
                        Log.i(TAG, "imageCheckBoxOnClick else headBean is null")
                    }
                }
            }

        }

        if (images != null) {
            datas.get(section).setImages(images)
        } else {
            Log.i(TAG, "imageCheckBoxOnClick images is null")
        }

        if (headBean != null) {
            datas.get(section).setHeadBean(headBean)
        } else {
            Log.i(TAG, "imageCheckBoxOnClick headBean is null")
        }

        Log.i(TAG, "----------------------------------------------------------------")
        Log.i(TAG, "imageCheckBoxOnClick befoer datas.toString()：" + datas.toString())
        updateRecycleView()

        changeFontColor()
    }


    // Redraws the whole grid from the current `datas` state after any selection or delete change.
    fun updateRecycleView() {
        myFavoriteAdapter!!.notifyDataSetChanged()
    }

    // Enables both buttons when at least one image is selected and disables them otherwise.
    fun changeFontColor() {
        val result = isSelect()
        Log.i(TAG, "changeFontColor result is:" + result)
        if (result) {
            showDownloadAndDelete()
        } else {
            hideDownloadAndDelete()
        }
    }

    // Returns true at the first selected image found. It returns false when there are no sections,
    // when no image is selected, or when a section with a null image list is reached before any
    // selected image.
    fun isSelect(): Boolean {

        if (null == datas || datas.size == 0) {
            return false
        }


        val numbers = datas.size
        for (i in 0..numbers - 1) {
            val images = datas[i].getImages() ?: run {
                Log.i(TAG, "isSelect images is null")
                return false
            }
            val imageNumbers = images.size
            for (j in 0..imageNumbers - 1) {
                val image = images[j] ?: continue
                if (true == image.isSelect) {
                    return true
                }
            }
        }
        return false
    }

    // Synchronized on the activity instance, so each download callback increments the counter in
    // turn.
    @Synchronized
    fun getDownloadSuccessCount(count: Int) {
        downloadSuccess++
        Log.i(TAG, "getDownloadSuccessCount downloadSuccess is:" + downloadSuccess)
    }


    // 网络图片下载到本地
    fun dowmload(context: Context?, url: String?, path: String, fileName: String, count: Int) {
        // Loads the address or local path as a bitmap. On success, the bitmap is written to
        // path/fileName through ShareFileUtil. A successful save increments the batch counter,
        // while a failed save shows a toast every time. context must be non-null because of the
        // !!.
        Glide.with(context!!).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                Log.i(TAG, "onResourceReady start")
                val result = ShareFileUtil.saveBitmapToImage(
                    resource,
                    path, fileName
                )
                Log.i(TAG, "result is" + result)
                if (result) {
                    getDownloadSuccessCount(count)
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
                // The first load failure in a batch sets the flag and shows the toast; later
                // failures in the same batch stay silent until checkPermisson resets the flag.
                if (!failResult) {
                    failResult = true
                    Log.i(TAG, "onLoadFailed start")
                    ToastUtils.showShort(getString(R.string.toast_download_failed))
                }
            }
        })
    }

    // Layout for this screen; the views used above, such as recycleview and the bottom buttons,
    // are reached through synthetic properties of this layout.
    override fun getLayoutResID(): Int {
        return R.layout.activity_my_love
    }
}
