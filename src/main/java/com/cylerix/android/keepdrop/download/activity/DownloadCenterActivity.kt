/*
 * Lists the images saved under the save-images directory as a date-grouped grid, shows a live
 * banner for downloads still running, and lets the user select and delete saved images. After
 * storage permission is granted, getData turns the file paths into one flat list, newDatas, of
 * HeadBean date rows (itemType 1) each followed by its FavoriteModel.Image entries (itemType 2),
 * and DownloadImageAdapter draws that same list in a four-column grid. Selection state lives on
 * the list items themselves (HeadBean.isCheck and Image.isSelect); every checkbox handler changes
 * those flags and then calls changeFontColor to enable or disable the delete button. Counter polls
 * DownloadUtil.downloadTasks on the main handler every 3 seconds and reloads the list when the
 * task count changes. Deletions made elsewhere arrive through the "delete_image_action" broadcast
 * and are removed from the same list.
 */
package com.cylerix.android.keepdrop.download.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.account.favorite.bean.DateImagesBean
import com.cylerix.android.keepdrop.account.favorite.bean.HeadBean
import com.cylerix.android.keepdrop.account.favorite.decoration.RecyclerViewSpacesItemDecoration
import com.cylerix.android.keepdrop.account.favorite.util.FavoriteUtil
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.data.net.model.FavoriteModel
import com.cylerix.android.keepdrop.data.net.model.RequestDeleteImageModel
import com.cylerix.android.keepdrop.download.adapter.DownloadImageAdapter
import com.cylerix.android.keepdrop.download.util.DownloadUtil
import com.cylerix.android.keepdrop.home.MainActivity
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.recommend.ImagePreViewActivity
import com.cylerix.android.keepdrop.util.FileUtils
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.ReportDataUtil
import com.cylerix.android.keepdrop.util.ShareFileUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.cylerix.android.keepdrop.util.UnReadFileUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_download_center.*

import java.io.Serializable

class DownloadCenterActivity : BaseActivity(), DownloadImageAdapter.ClickListener {

    /**
     * Polling runnable for the download banner; init creates it only when tasks are pending, and
     * onDestroy removes its callbacks.
     */
    var counter: DownloadCenterActivity.Counter? = null
    /**
     * Built over newDatas in initRecycleView, so it stays null until permission is granted and
     * init has run; callers check for null or assert non-null for that reason.
     */
    var downloadImageAdapter: DownloadImageAdapter? = null
    /**
     * Select-all toggle state. While false, the next press clears every selection and sets it
     * true; the press after that selects everything and sets it false again.
     */
    var result: Boolean = false
    /**
     * The adapter is handed this same list instance, so getData clears and refills it in place and
     * a notifyDataSetChanged is enough to show the new contents.
     */
    var newDatas = arrayListOf<MultiItemEntity>()
    /**
     * Date groups built by getData and then flattened into newDatas; it is rebuilt from scratch on
     * every reload.
     */
    var dateImagesList = arrayListOf<DateImagesBean>()

    /**
     * Created during construction on the main thread, so Counter's posts run there and may touch
     * views directly.
     */
    var handler = Handler()

    /**
     * Task count seen on the previous Counter tick; a difference means a download finished or was
     * added and the saved-image list must be reloaded.
     */
    var oldTaskSize = 0

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_download_center)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
    }

    override fun initListener() {
        downloadingNumsLayout.setOnClickListener {
            startActivity(Intent(this@DownloadCenterActivity, DownloadingActivity::class.java))
        }
        // Deletes the selected files, removes their rows, then refreshes the delete button and the
        // header count. The two reports are sent even when nothing was selected.
        deleteImages.setOnClickListener {
            Log.i(TAG, "deleteSameFile.setOnClickListener")
            val requestDeleteImageModel = getDeleteImageModel()
            if (null != requestDeleteImageModel) {
                deleteImages(requestDeleteImageModel)
            }
            changeFontColor()
            // Counted after removal, because clearSelectImagesDatas has already taken the deleted
            // entries out of newDatas.
            val imageNums = getImageNums()
            Log.i(TAG, "imageNums is:$imageNums")
            updateFileNums(imageNums)
            ReportDataUtil.reportDownloadPhoteNum()
            ReportDataUtil.reportDownloadPhoteSize()
        }
        selectAll.setOnClickListener { selectAll() }
        // Opens the main screen with tab index 1 selected.
        btn_go.setOnClickListener {
            Log.i(TAG, "btn_go.setOnClickListener start")
            startActivity(Intent(this@DownloadCenterActivity, MainActivity::class.java).apply {
                putExtra("intent_param_tab_index", 1)
            })
        }
    }

    /**
     * Counts only image entries (itemType 2) and skips date rows; for example [head, img, img,
     * head, img] gives 3.
     */
    fun getImageNums(): Int {
        var count = 0
        for (i in 0..newDatas.size - 1) {
            val entity = newDatas[i]

            if (null != entity && 2 == entity.itemType) {
                count++
            }
        }
        return count
    }

    /**
     * File deletion and list removal are independent steps: the success toast appears only if
     * every file was deleted, but the rows are removed whatever the file outcome.
     */
    fun deleteImages(requestDeleteImageModel: RequestDeleteImageModel) {
        val deleteLocalIamgesResult = deleteLocalIamges(requestDeleteImageModel)
        if (deleteLocalIamgesResult) {
            deleteImagesSuccess()
        }

        val clearSelectImagesDatasResult = clearSelectImagesDatas(requestDeleteImageModel)
        if (clearSelectImagesDatasResult) {
            LogUtil.i(TAG, "clearSelectImagesDatas success and will update adapter")
            updateRecycleView()
        } else {
            LogUtil.i(TAG, "clearSelectImagesDatas fail")
        }
    }

    fun deleteImagesSuccess() {
        ToastUtils.showShort(R.string.toast_delete_succeed)
    }

    /**
     * Passes the live newDatas list, so entries removed by FavoriteUtil.deleteLocalImages
     * disappear from the adapter's data; the returned flag decides whether the grid is refreshed.
     */
    fun clearSelectImagesDatas(requestDeleteImageModel: RequestDeleteImageModel): Boolean {
        Log.i(TAG, "clearSelectImagesDatas before is:" + newDatas.toString())
        val deleteLocalImages = FavoriteUtil.deleteLocalImages(requestDeleteImageModel, newDatas)
        Log.i(TAG, "clearSelectImagesDatas after is:" + newDatas.toString())
        return deleteLocalImages
    }

    /**
     * Full refresh; it does nothing before the adapter exists, for example when a broadcast
     * arrives before init has run.
     */
    fun updateRecycleView() {
        if (null != downloadImageAdapter) {
            downloadImageAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Clears the red-point flag and the unread count. The receiver is registered before the
     * permission request so the unconditional unregister in onDestroy always has a matching
     * registration, even after a denial finishes the activity.
     */
    override fun initData() {
        SPHelper.getInstance().setBoolean("download_center_is_show_red_point", false)
        UnReadFileUtil.cleanFileCount(8)
        initBroadcast()
        checkPermisson()

    }

    /**
     * On grant the screen is built by init; on denial a toast is shown and the activity closes, so
     * nothing else ever reads the storage.
     */
    fun checkPermisson() {
        RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { aBoolean ->
            if (aBoolean!!) {
                init()

            } else {
                //没获权限
                Log.i(TAG, "requestCameraPermission error")
                ToastUtils.showShort(getString(R.string.text_no_permisson))
                finish()
            }
        }
    }

    /**
     * Rebuilds both lists from disk, so all selection flags are reset to false. With no saved
     * paths it shows the empty page, hides the list, and leaves newDatas empty.
     */
    fun getData() {
        dateImagesList.clear()
        newDatas.clear()
        var paths = ShareFileUtil.getFilesPath(PathConstants.SAVE_IMAGES_PATH)
        Log.i(TAG, "paths is:" + paths.toString())
        if (paths.isEmpty()) {
            Log.i(TAG, "paths.isEmpty()")
            showEmptyPage()
            hideShowDownloadImages()
            return
        }
        empty.visibility = View.GONE
        hasDownload.visibility = View.VISIBLE
        recycleview.visibility = View.VISIBLE
        ll_bottom.visibility = View.VISIBLE
        var counts = 0
        var headIndex = 0
        var startIndex = 0
        // The iteration order of this map's keys is the order of the date sections on screen.
        val datasAndImagePaths = ShareFileUtil.getDatesAndImagePaths(this, paths)
        for (key in datasAndImagePaths.keys) {
            val imagePahts = datasAndImagePaths.get(key)
            Log.i(TAG, "key is:" + key)
            val headbean = HeadBean()
            val dateImagesBean = DateImagesBean()
            headbean.date = key
            // Header ids count up from "0" in key order. For two dates holding 2 and 1 images, the
            // headers get "0" and "1"; the images get ids "0", "1" with parent "0" and "2" with
            // parent "1"; the count is 3.
            headbean.id = headIndex++.toString()
            headbean.numbers = imagePahts?.size
            counts += headbean.numbers!!
            dateImagesBean.setHeadBean(headbean)

            val images = arrayListOf<FavoriteModel.Image>()
            Log.i(TAG, "value is:" + imagePahts!!.toString())
            if (null != imagePahts) {
                for (imagePaht in imagePahts) {
                    val image = FavoriteModel.Image()
                    val imageUrl = FavoriteModel.ImageUrl()
                    // Every size field points at the same local file. Deletion later reads thumb
                    // as the file path, and preview can read whichever size it uses.
                    imageUrl.regular = imagePaht
                    imageUrl.raw = imagePaht
                    imageUrl.regular = imagePaht
                    imageUrl.small = imagePaht
                    imageUrl.full = imagePaht
                    imageUrl.thumb = imagePaht
                    image.id = startIndex++.toString()
                    image.urls = imageUrl
                    // headIndex was already incremented for this header, so subtracting one gives
                    // this group's header id, which links the image to its date row for checkbox
                    // handling.
                    image.parentId = (headIndex - 1).toString()
                    image.isSelect = false
                    images.add(image)
                }
            }

            dateImagesBean.setImages(images)
            dateImagesList.add(dateImagesBean)
        }

        Log.i(TAG, "newDatas is toString is:" + newDatas.toString())
        // counts holds the total number of images across all dates.
        updateFileNums(counts)
        // Flattens the groups so each date row is directly followed by its own images, which is
        // the order the grid displays.
        for (i in 0..(dateImagesList.size - 1)) {
            val headBean = dateImagesList[i].headBean
            newDatas.add(headBean)
            val images1 = dateImagesList[i].images
            for (j in 0..(images1.size - 1)) {
                val image: FavoriteModel.Image = images1[j]
                newDatas.add(image)
            }
        }

    }

    /**
     * Resets the adapter-wide checkbox flag, starts the banner only if downloads are pending,
     * records their count as the baseline for Counter, then builds the list, the adapter and the
     * delete-button state.
     */
    fun init() {
        DownloadImageAdapter.isShowAllCheckbox = false
        val downloadTaskSize = DownloadUtil.downloadTasks.size
        Log.i(TAG, "downloadTaskSize is:$downloadTaskSize")
        if (0 == downloadTaskSize) {
            hideDownload()
        } else {
            updateDownloadTaskNums(downloadTaskSize)
            oldTaskSize = downloadTaskSize
            counter = Counter(this)
            handler.post(counter)
        }

        getData()
        initRecycleView()
        changeFontColor()
    }

    /**
     * Grid of four spans. The span lookup makes each date row (type 1) take all four spans, a
     * full-width line, while each image (type 2) takes one, so images sit four per row; any other
     * type is full width.
     */
    fun initRecycleView() {
        downloadImageAdapter = DownloadImageAdapter(newDatas)
        recycleview.adapter = downloadImageAdapter
        downloadImageAdapter!!.setClickListener(this)
        val layoutManager = GridLayoutManager(this, 4)
        val map = HashMap<String, Int>()
        map["top_decoration"] = 4
        map["bottom_decoration"] = 4
        map["left_decoration"] = 4
        map["right_decoration"] = 4
        recycleview.addItemDecoration(RecyclerViewSpacesItemDecoration(map))
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int) =
                    when (downloadImageAdapter!!.getItemViewType(position)) {
                        1 -> 4 // 时间
                        2 -> 1 // 图片
                        else -> 4
                    }
        })

        recycleview.layoutManager = layoutManager


    }

    /**
     * Appends the count in grey via HTML, so 3 renders as the downloading label followed by a grey
     * "(3)".
     */
    fun updateDownloadTaskNums(downloadTaskSize: Int) {
        val cNum = "<font color = '#ADADAD'> (" + downloadTaskSize + ")</font>"
        val tDowning = resources.getString(R.string.text_downloading)
        downloadTaskNums.text = Html.fromHtml(tDowning + cNum)
    }

    /**
     * Same format as updateDownloadTaskNums, applied to the saved-image label.
     */
    fun updateFileNums(num: Int) {
        val cNum = "<font color = '#ADADAD'> (" + num + ")</font>"
        val tDowned = resources.getString(R.string.text_downloaded)
        hasDownloadNums.text = Html.fromHtml(tDowned + cNum)
    }

    /**
     * Hides both the banner entry and the progress area once no tasks remain.
     */
    fun hideDownload() {
        downloadingNumsLayout.visibility = View.GONE
        downloadingLayout.visibility = View.GONE
    }

    /**
     * Used together with showEmptyPage when no saved images exist.
     */
    fun hideShowDownloadImages() {
        hasDownload.visibility = View.GONE
        recycleview.visibility = View.GONE
        ll_bottom.visibility = View.GONE
    }

    fun showEmptyPage() {
        empty.visibility = View.VISIBLE
    }

    /**
     * Inner class so it can read oldTaskSize and handler and call the activity's update methods
     * directly.
     */
    inner class Counter(context: Context) : Runnable {

        var context: Context? = context

        override fun run() {
            val downloadTaskList = DownloadUtil.downloadTasks
            if (null != downloadTaskList) {
                for (downloadTask in downloadTaskList) {
                    val bean1 = downloadTask.getBean()
                    Log.i(TAG, "bean is:$bean1")
                }
            }
            // Relabels on every tick, whether or not the count changed.
            val taskSize = DownloadUtil.downloadTasks.size
            updateDownloadTaskNums(taskSize)
            Log.i(TAG, "oldTaskSize is:$oldTaskSize")
            Log.i(TAG, "taskSize is:$taskSize")
            // A change in count triggers a disk reload so newly saved files appear. The reload
            // also clears any selection in progress, because getData builds fresh unselected
            // items.
            if (oldTaskSize == taskSize) {
                Log.i(TAG, "oldTaskSize == taskSize")
            } else {
                Log.i(TAG, "oldTaskSize != taskSize")
                oldTaskSize = taskSize

                getData()
                updateRecycleView()
                changeFontColor()
            }
            // With no tasks left it cancels pending posts, hides the banner and does not repost,
            // so polling stops. For example, going from 1 to 0 reloads once, hides the banner and
            // ends.
            if (taskSize == 0) {
                handler.removeCallbacks(this)
                hideDownload()
            } else {
                val downloadTaskList = DownloadUtil.downloadTasks
                // Only the first task in the list is shown in the banner.
                val downloadTask = downloadTaskList[0]
                val bean = downloadTask.getBean()
                val name = bean?.name
                val thumbPath = bean?.imageUrl?.thumb

                val percent = bean?.downloadPercentage
                val size = bean?.size
                val hasDownloadSize = bean?.hasDownloadSize
                val speed = bean?.downloadSpeed
                Log.i(TAG, "name is:$name")
                Log.i(TAG, "thumbPath is:$thumbPath")
                Log.i(TAG, "percent is:$percent")
                if (null != context) {
                    // Loads the task's thumbnail into the banner image, using the same background
                    // drawable both while loading and on failure.
                    Glide.with(context!!)
                            .load(thumbPath)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.imagebackground)
                            .error(R.drawable.imagebackground)
                            .centerCrop()
                            .into(findViewById<View>(R.id.image) as ImageView)
                }
                imageName.text = name
                downloadProgress.progress = percent!!
                // Shows the "done/total" text only when both strings are non-empty; otherwise the
                // previous text remains.
                if (!TextUtils.isEmpty(hasDownloadSize) && !TextUtils.isEmpty(size)) {
                    percentTv.setText(hasDownloadSize!! + "/" + size!!)
                }
                if (null != speed) {
                    // Qualified with the activity because the local speed value shadows the view
                    // property of the same name.
                    this@DownloadCenterActivity.speed.text = speed
                }
                // Reschedules itself every 3000 ms while any task remains.
                handler.postDelayed(this, 3000)
            }
        }
    }

    override fun injectorCompontent() {
    }

    override fun getLayoutResID() = R.layout.activity_download_center

    /**
     * Builds the preview list from the current grid, finds the tapped image's position by id and
     * opens the preview with the list, the index and a source tag. It aborts when the grid is
     * empty.
     */
    override fun imageClick(helper: BaseViewHolder?, image: FavoriteModel.Image?) {
        Log.i(TAG, "imageClick start imageClick toString is:" + image.toString())
        val images = arrayListOf<FavoriteModel.Image>()
        val copyImageResult = copyImages(images)
        if (!copyImageResult) {
            Log.i(TAG, "copyImages fail")
            return
        }
        Log.i(TAG, "images toString is:" + images.toString())
        val currentImageIndex = getCurrentImageIndex(images, image!!)
        Log.i(TAG, "currentImageIndex is:$currentImageIndex")
        startActivity(Intent(this@DownloadCenterActivity, ImagePreViewActivity::class.java)
                .apply {
                    putExtra("favorite_image_group_list", images as Serializable)
                    putExtra("favorite_image_group_index", currentImageIndex)
                    putExtra("intent_from", "intent_from_download_center")
                })
    }

    /**
     * Collects every entry whose itemType is not 1, in grid order. For [head0, img0, img1, head1,
     * img2] it yields [img0, img1, img2]. It returns false only when newDatas is empty.
     */
    fun copyImages(images: ArrayList<FavoriteModel.Image>): Boolean {
        if (null == newDatas || 0 == newDatas.size) {
            return false
        }
        for (i in 0..newDatas.size - 1) {
            val multiItemEntity = newDatas.get(i)
            if (null == multiItemEntity || 1 != multiItemEntity.itemType) {
                val image = multiItemEntity as FavoriteModel.Image
                images.add(image)
            }
        }
        Log.i(TAG, "images toString is:" + images.toString())
        return true
    }

    /**
     * Returns the position of the first image with the same id; for the example in copyImages,
     * tapping img2 gives 2. It falls back to 0 when the list is empty, when no id matches, or as
     * soon as a scanned entry or the tapped image has an empty id.
     */
    fun getCurrentImageIndex(images: java.util.ArrayList<FavoriteModel.Image>, image: FavoriteModel.Image): Int {
        if (0 == images.size) {
            return 0
        }
        for (i in 0..images.size - 1) {
            val image1 = images.get(i)
            if (null == image1 || TextUtils.isEmpty(image1.id) || TextUtils.isEmpty(image.id)) {
                Log.i(TAG, "entity == null || image == null || TextUtils.isEmpty(entity.getId()) || TextUtils.isEmpty(image.getId())")
                return 0
            }

            if (image1.id == image.id) {
                return i
            }

        }
        return 0
    }

    /**
     * Returns true without changing any state.
     */
    override fun onItemLongClick(image: FavoriteModel.Image?): Boolean {
        Log.i(TAG, "onItemLongClick start ImagesSection toString is:" + image?.toString())
        return true
    }

    /**
     * Unregisters the receiver added in initData and cancels any queued Counter tick so no update
     * runs after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(deleteImageReceiver)
        handler.removeCallbacks(counter)
    }

    /**
     * Listens for deletions made elsewhere so this grid can drop the same images.
     */
    public fun initBroadcast() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("delete_image_action")
        registerReceiver(deleteImageReceiver, intentFilter)

    }

    /**
     * Removes the images named in the "intent_delete_image_success" extra from the list, then
     * refreshes the grid and the count and sends the reports. It does not delete files itself and
     * does not recompute the delete-button state.
     */
    private val deleteImageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.i(TAG, "onReceive start and intent.action is:" + intent.action)
            if ("delete_image_action" == intent.action) {
                val requestDeleteImageModel: RequestDeleteImageModel = intent.getSerializableExtra(
                        "intent_delete_image_success") as RequestDeleteImageModel
                if (null != requestDeleteImageModel) {
                    Log.i(TAG, "requestDeleteImageModel is not null")
                    val result = clearSelectImagesDatas(requestDeleteImageModel)
                    if (result) {
                        LogUtil.i(TAG, "clearSelectImagesDatas success and will update adapter")
                        updateRecycleView()
                        val imageNums = getImageNums()
                        Log.i(TAG, "imageNums is:$imageNums")
                        updateFileNums(imageNums)
                        ReportDataUtil.reportDownloadPhoteNum()
                        ReportDataUtil.reportDownloadPhoteSize()
                    } else {
                        LogUtil.i(TAG, "clearSelectImagesDatas fail")
                    }
                } else {
                    Log.i(TAG, "requestDeleteImageModel is null")
                }

            }
        }
    }

    /**
     * Applies a date checkbox to the whole group, then refreshes the delete button and redraws the
     * grid.
     */
    override fun dateCheckBoxOnClick(helper: BaseViewHolder?, headBean: HeadBean?, isCheck: Boolean) {
        Log.i(TAG, "dateCheckBoxOnClick start isCheck is" + isCheck + " headBean.toString is:" + headBean?.toString())
        changeCheckBox(helper, headBean, isCheck)
        changeFontColor()
        downloadImageAdapter!!.notifyDataSetChanged()
    }

    /**
     * Matches the date row by header id and its images by parentId. Checking header "1" sets
     * header 1 and every image with parentId "1" to the new state; other groups are untouched.
     */
    fun changeCheckBox(helper: BaseViewHolder?, headBean: HeadBean?, isCheck: Boolean) {
        Log.i(TAG, "before newDatas to String is:" + newDatas.toString())
        if (newDatas.isEmpty()) {
            return
        }
        for (i in 0..newDatas.size - 1) {
            val multiItemEntity = newDatas.get(i)!!
            if (null != multiItemEntity && 1 == multiItemEntity.itemType) {
                val headBean1 = multiItemEntity as HeadBean

                if (headBean?.id == headBean1.id) {
                    headBean1.isCheck = isCheck
                    newDatas.set(i, headBean1)
                }
            } else {
                val multiItemEntity = multiItemEntity as FavoriteModel.Image
                if (headBean?.id == multiItemEntity.parentId) {
                    multiItemEntity.isSelect = isCheck
                    newDatas.set(i, multiItemEntity)
                }
            }
        }

        Log.i(TAG, "after newDatas to String is:" + newDatas.toString())
    }

    /**
     * First sets the tapped image's flag by id, then keeps its date row consistent. Any empty id
     * met during the scan returns early, skipping the refresh at the end.
     */
    override fun imageCheckBoxOnClick(helper: BaseViewHolder?, image: FavoriteModel.Image?, isCheck: Boolean) {
        Log.i(TAG, "imageCheckBoxOnClick start isCheck is" + isCheck + " headBean.toString is:" + image.toString())
        val id = image!!.id
        for (i in 0..newDatas.size - 1) {
            val imagesSection = newDatas.get(i)
            if (null != imagesSection && 2 == imagesSection.itemType) {
                val iamgeBean = imagesSection as FavoriteModel.Image

                var iamgeBeanId = iamgeBean.id
                if (TextUtils.isEmpty(iamgeBeanId)) {
                    Log.i(TAG, "TextUtils.isEmpty(iamgeBeanId)")
                    return
                }
                if (iamgeBeanId == image.id) {
                    iamgeBean.isSelect = isCheck
                    newDatas.set(i, iamgeBean)
                }

            }

        }
        // Unchecking any image always unchecks its date row.
        if (!isCheck) {
            val imageParentId = image.parentId

            for (index in 0..newDatas.size - 1) {
                val multiItemEntity = newDatas.get(index)
                if (null != multiItemEntity && 1 == multiItemEntity.itemType) {
                    val headBean = multiItemEntity as HeadBean

                    if (imageParentId == headBean.id) {
                        headBean.isCheck = isCheck
                        newDatas.set(index, headBean)
                    }
                }

            }
        } else {
            // On checking, the date row becomes checked only if every image sharing the parentId
            // is selected. In a group of img0 and img1, checking img0 leaves the header unchecked;
            // checking img1 as well then checks it.
            val imageParentId = image.parentId
            if (TextUtils.isEmpty(imageParentId)) {
                Log.i(TAG, "TextUtils.isEmpty(imageParentId)")
                return
            }
            Log.i(TAG, "imageParentId is:" + imageParentId)
            var isAllChecked = true
            for (j in 0..(newDatas.size - 1)) {
                val iamgesSection = newDatas.get(j)
                if (null != iamgesSection && (2 == iamgesSection.itemType)) {
                    val image1 = iamgesSection as FavoriteModel.Image
                    val beanParentId = image1.parentId
                    if (TextUtils.isEmpty(imageParentId) || TextUtils.isEmpty(beanParentId)) {
                        Log.i(TAG, "TextUtils.isEmpty(imageParentId) || TextUtils.isEmpty(beanParentId)")
                        return
                    }

                    if (imageParentId == beanParentId) {
                        if (!image1.isSelect) {
                            isAllChecked = false
                        }
                    }
                }
            }

            if (isAllChecked) {
                for (index in 0..newDatas.size - 1) {
                    val multiItemEntity = newDatas.get(index)
                    if (null != multiItemEntity && 1 == multiItemEntity.itemType) {
                        val headBean = multiItemEntity as HeadBean

                        if (imageParentId == headBean.id) {
                            headBean.isCheck = isAllChecked
                            newDatas.set(index, headBean)
                        }
                    }

                }
            }
        }
        changeFontColor()
        downloadImageAdapter!!.notifyDataSetChanged()
    }

    /**
     * Enables the delete button and uses the t1 label color when any image is selected; otherwise
     * it uses t5 and disables the button.
     */
    fun changeFontColor() {
        var result = isSelect()
        Log.i(TAG, "changeFontColor result is:" + result)
        if (result) {
            showDownloadAndDelete()
        } else {
            hideDownloadAndDelete()
        }
    }

    /**
     * Returns at the first selected image. Date rows are ignored, so a checked header with no
     * selected image counts as no selection.
     */
    fun isSelect(): Boolean {
        if (null == newDatas || 0 == newDatas.size) {
            return false
        }
        for (i in 0..(newDatas.size - 1)) {
            val multiItemEntity = newDatas.get(i)
            if (null != multiItemEntity && 2 == multiItemEntity.itemType) {
                val imagesSection = multiItemEntity as FavoriteModel.Image
                if (imagesSection.isSelect) {
                    return true
                }
            }
        }
        return false
    }

    fun hideDownloadAndDelete() {
        delete.setTextColor(resources.getColor(R.color.t5))
        deleteImages.setEnabled(false)
    }

    fun showDownloadAndDelete() {
        delete.setTextColor(resources.getColor(R.color.t1))
        deleteImages.setEnabled(true)
    }

    /**
     * Makes every item's checkbox visible through the adapter-wide flag and swaps in the
     * selectable icon. The icon's selected state is set to the old toggle value before the toggle
     * flips.
     */
    fun selectAll() {
        Log.i(TAG, "onTitleRightTipPressed is start")
        DownloadImageAdapter.isShowAllCheckbox = true

        selectAll.setImageDrawable(getDrawable(R.drawable.checkbox_num_selector))
        if (!result) {
            selectAll.setSelected(result)
            result = true
            if (null != downloadImageAdapter) {
                changeAllSeleced(false)
                downloadImageAdapter!!.notifyDataSetChanged()
            }
        } else {
            selectAll.setSelected(result)
            result = false
            if (null != downloadImageAdapter) {
                changeAllSeleced(true)
                downloadImageAdapter!!.notifyDataSetChanged()
            }
        }
        changeFontColor()
    }

    /**
     * Sets every date row's isCheck and every image's isSelect to the same status.
     */
    fun changeAllSeleced(status: Boolean) {
        if (null == newDatas || 0 == newDatas.size) {
            Log.i(this@DownloadCenterActivity.TAG, "selectAll newDatas == null || newDatas.size == 0")
            return
        }
        for (i in 0..(newDatas.size - 1)) {
            val multiItemEntity = newDatas.get(i)
            if (null != multiItemEntity && 1 == multiItemEntity.itemType) {
                val headBean = multiItemEntity as HeadBean
                headBean.isCheck = status
                newDatas.set(i, headBean)
            } else {
                //图片类
                val imagesSection = multiItemEntity as FavoriteModel.Image
                imagesSection.isSelect = status
                newDatas.set(i, imagesSection)
            }

        }
    }

    /**
     * Returns null only when the list is empty; otherwise the model may hold an empty ids list.
     * For example, with img0 and img2 selected, ids holds entries for "0" and "2", each with type
     * 1.
     */
    fun getDeleteImageModel(): RequestDeleteImageModel? {
        if (null == newDatas || 0 == newDatas.size) {
            return null
        }

        val requestDeleteImageModel = RequestDeleteImageModel()
        requestDeleteImageModel.ids = arrayListOf()
        for (i in 0..(newDatas.size - 1)) {
            val multiItemEntity = newDatas.get(i)
            if (null != multiItemEntity && 2 == multiItemEntity.itemType) {
                val imagesSection = multiItemEntity as FavoriteModel.Image
                if (imagesSection.isSelect) {
                    val image = RequestDeleteImageModel.Image()
                    image.id = imagesSection.id
                    image.type = 1
                    requestDeleteImageModel.ids?.add(image)
                }
            }
        }
        Log.i(TAG, "deleteImageModel is:" + requestDeleteImageModel.toString())
        return requestDeleteImageModel
    }

    /**
     * Deletes each selected file at urls.thumb, which getData set to the local path. It stops and
     * returns false at the first failed deletion, leaving later files in place, and returns true
     * when all succeed or when ids is empty.
     */
    fun deleteLocalIamges(requestDeleteImageModel: RequestDeleteImageModel): Boolean {
        for (image in requestDeleteImageModel.ids!!) {
            val id = image.id
            for (i in 0..(newDatas.size - 1)) {
                val multiItemEntity = newDatas.get(i)
                if (null != multiItemEntity && 2 == multiItemEntity.itemType) {
                    val imagesSection = multiItemEntity as FavoriteModel.Image
                    if (id == imagesSection.id) {
                        val path = imagesSection.urls.thumb

                        Log.i(TAG, "delete path is:" + path)
                        val deleteSameFileResult = FileUtils.deleteFile(path)
                        Log.i(TAG, "deleteSameFileResult is:" + deleteSameFileResult)
                        if (!deleteSameFileResult) {
                            return false
                        }
                    }
                }
            }

        }
        return true
    }
}
