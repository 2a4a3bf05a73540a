/*
 * Shows image files as a three-column grid grouped under date headers, and lets the user select
 * images one by one, by date group or all at once, then delete them through a progress dialog.
 * initData takes the paths from IntentModel.toImageListData and turns them into File objects.
 * generateDataByTime then rebuilds the flat datas list and the index tables (indexMap,
 * leftImageIndexList, middleImageIndexList) that the adapter, the selection helpers and the grid
 * decoration all read. After any deletion the file list is pruned, datas is regenerated, the
 * decoration is recreated and the adapter is refreshed, in that order, so the stored positions
 * match the rows. On back, the deleted paths and the total deleted size are returned as the
 * activity result.
 */
package com.cylerix.android.keepclean.ui.imageclean

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

import com.cylerix.android.keepclean.ui.dialog.ImageCleanDeleteProgressDialog
import com.cylerix.android.keepclean.ui.dialog.ImageCleanDeleteTipDialog
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.clean.image.ViewImageActivity
import com.cylerix.android.keepdrop.data.intentmodel.IntentModel
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.util.DateUtil
import com.cylerix.android.keepdrop.util.GlideUtils
import com.cylerix.android.keepdrop.util.StorageUtil
import com.cylerix.android.keepdrop.widget.ImageCleanGridDecoration
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

import kotlinx.android.synthetic.main.activity_imagelist.*

import java.io.File
import java.util.Collections
import java.util.Locale

class ImageListActivity : BaseActivity() {

    private var deleteTipDialog: ImageCleanDeleteTipDialog? = null
    private var deleteProcessDialog: ImageCleanDeleteProgressDialog? = null
    /**
     * Row type values: a time header spans all 3 columns and an image spans 1, as applied by the
     * span lookup in initData and matched in GalleryAdapter.convert.
     */
    private val LIST_ITEM_TYPE_TIME = 0
    private val LIST_ITEM_TYPE_GALLERY = 1
    /**
     * Flat adapter rows, with each GalleryTime header followed by its GalleryImage rows. The same
     * list instance is given to GalleryAdapter, so refilling it in generateDataByTime changes what
     * is shown once the adapter is notified.
     */
    private val datas = ArrayList<ChooseBase>()
    private var galleryAdapter: GalleryAdapter? = null
    /**
     * Maps a header's position in datas to the positions of its images; two groups of 2 and 1
     * images give {0: [1, 2], 3: [4]}.
     */
    private val indexMap = HashMap<Int, ArrayList<Int>>()
    /**
     * Positions of images in the first column of their group (imageIndex % 3 == 0); these lists
     * are handed to ImageCleanGridDecoration.
     */
    private val leftImageIndexList = ArrayList<Int>()
    /**
     * Positions of images in the second column of their group (imageIndex % 3 == 1); third-column
     * positions are not recorded.
     */
    private val middleImageIndexList = ArrayList<Int>()
    private var decoration: ImageCleanGridDecoration? = null
    /**
     * Read from INTENT_FILE_MODE and passed on to the progress dialog and to ViewImageActivity.
     */
    var fileMode = 0
    private var fileList = ArrayList<File>()
    /**
     * When true the title-right button selects every row, when false it clears every row;
     * notifyChooseSize keeps it in step with the button label.
     */
    private var showAllChoose = true
    /**
     * Sum of the sizes reported by the progress dialog's deleteFilesSize callback across all
     * deletions; returned in onBackPressed.
     */
    private var deleteFileSize = 0L
    /**
     * Paths removed through the delete dialog or through ViewImageActivity's result; returned in
     * onBackPressed.
     */
    private var deleteImgPathList = ArrayList<String?>()

    override fun getLayoutResID(): Int {
        return R.layout.activity_imagelist
    }

    override fun injectorCompontent() {}
    /**
     * Built anew on each read from the selected GalleryImage rows in list order, newest first;
     * header rows are skipped even when chosen. The !! relies on every GalleryImage made in
     * generateDataByTime having its path set.
     */
    val chooseimagePathes: ArrayList<String>
        get() {

            val imagePaths = ArrayList<String>()
            for (chooseImage in datas) {
                if (chooseImage is GalleryImage && chooseImage.isChoose) {
                    imagePaths.add(chooseImage.imagePath!!)
                }
            }

            return imagePaths

        }


    /**
     * 从列表中移除已删除的图片并刷新
     *
     * @param imagePathList 已删除图片的路径
     */
    fun refreshDeleteImages(imagePathList: ArrayList<String>) {
        // Iterates over a copy, because removing from fileList while iterating it directly would
        // throw ConcurrentModificationException.
        val demolist = ArrayList<File>()
        demolist.addAll(fileList)
        for (file in demolist) {
            if (imagePathList.contains(file.absolutePath)) {
                fileList.remove(file)
            }
        }

        // Row positions shift after a removal, so the rows and every index table are rebuilt, and
        // the decoration is recreated from the new index lists.
        generateDataByTime(fileList)

        resetDocoration()


        if (galleryAdapter != null) {
            galleryAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * The old decoration is removed before a new one is added; otherwise both would add their
     * offsets to each item.
     */
    fun resetDocoration() {
        val space = getResources().getDimensionPixelOffset(R.dimen.grid_space_imageclean);
        if (decoration != null) {
            rvGallery.removeItemDecoration(decoration!!);
        }
        decoration = ImageCleanGridDecoration(
            space,
            leftImageIndexList,
            middleImageIndexList
        );
        rvGallery.addItemDecoration(decoration!!);
    }

    override fun initView(savedInstanceState: Bundle?) {
        fileMode = intent.getIntExtra(INTENT_FILE_MODE, 0)
        addStatusBar()
        mPTitleBarView.setPageRightBtn(this, -1, R.string.Picturecleaning_Recycle_Selectall)
        deleteTipDialog = ImageCleanDeleteTipDialog(1)
        // The tip dialog is created with a cancel hook that only logs an event.
        deleteTipDialog?.cancelFunc = {
            onClickEvent("PictureCleanup_Gallery_Dialog_Cancel_Click")
        }

        // On confirm a fresh progress dialog is built from the current selection before it is
        // shown; the isFinishing check avoids showing a dialog on an activity that is closing.
        deleteTipDialog?.confirmFunc = {
            onClickEvent("PictureCleanup_Gallery_Dialog_Confirm_Click")
            initProgressDialog()
            if (!isFinishing) {
                deleteProcessDialog?.show(supportFragmentManager)
            }
        }
        notifyChooseSize()
    }

    override fun initListener() {
        btnClean.setOnClickListener(View.OnClickListener {
            onClickEvent("PictureCleanup_Gallery_Cleanup_Click")
            // When the do-not-disturb preference is set, the tip dialog is skipped and deletion
            // starts at once; otherwise the tip dialog's confirmFunc shows the progress dialog.
            // The progress dialog is built first in both cases.
            var isDoNotDisturb = SPHelper.getInstance().getBoolean("image_move_to_trash_donot_disturb", false)
            initProgressDialog()
            if (isDoNotDisturb) {
                if (!isFinishing) {
                    deleteProcessDialog?.show(supportFragmentManager)
                }

            } else {
                onClickEvent("PictureCleanup_Gallery_Dialog_Show")
                if (!isFinishing) {
                    deleteTipDialog?.show(supportFragmentManager)
                }
            }
        })

    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Sets every row, headers included, to the state chosen by showAllChoose, then redraws the
     * list and updates the button text and title.
     */
    override fun onTitleRightTipPressed() {
        if (showAllChoose) {
            for (chooseBase in datas) {
                if (chooseBase is ChooseBase) {
                    chooseBase.isChoose = true
                }
            }
        } else {
            for (chooseBase in datas) {
                if (chooseBase is ChooseBase) {
                    chooseBase.isChoose = false
                }
            }
        }

        galleryAdapter?.notifyDataSetChanged()

        notifyChooseSize()
    }

    /**
     * A new dialog is made for each deletion and given the list chooseimagePathes builds at this
     * moment, so selection changes made later do not reach it.
     */
    private fun initProgressDialog() {
        deleteProcessDialog =
            ImageCleanDeleteProgressDialog(2, fileMode)
        deleteProcessDialog?.setData(chooseimagePathes, object : ImageCleanDeleteProgressDialog.StatusCallBack {
            override fun deleteFilesSize(filesSize: Long) {
                deleteFileSize += filesSize
            }

            override fun onCancelClick() {
                onClickEvent("PictureCleanup_Gallery_CancelDelete_Click")
            }

            override fun onDeleteSuccess() {
                onClickEvent("PictureCleanup_Gallery_SuccessedDelete_Show")
            }

            // Deleted paths arrive here: their rows are removed, the paths are recorded for the
            // result, and the button and empty view are updated.
            override fun deleteFilesPath(paths: ArrayList<String>) {
                refreshDeleteImages(paths)
                deleteImgPathList.addAll(paths)
                notifyChooseSize()
                refreshEmpty()
            }

        })
    }


    /**
     * The paths are read from the shared IntentModel field, which is then cleared so a later
     * screen does not reuse them.
     */
    override fun initData() {
        val fileList = IntentModel.toImageListData
        IntentModel.toImageListData = null
        val title = intent.getStringExtra(INTENT_TITLE)
        mPTitleBarView.setSubPageTitle(title)
        mPTitleBarView.setSubTitleColor(getResources().getColor(R.color.white))
        mPTitleBarView.setPageLeftBackDrawable(applicationContext, R.drawable.nav_ic_white_return)
        if (fileList != null) {
            for (path in fileList) {
                this.fileList.add(File(path))
            }
        }
        generateDataByTime(this.fileList)
        // Three columns; the span lookup below makes headers and any unknown row type take the
        // full width.
        val gridLayoutManager = GridLayoutManager(this, 3)
        galleryAdapter = GalleryAdapter(datas)
        rvGallery.setLayoutManager(gridLayoutManager)
        resetDocoration()
        rvGallery.setAdapter(galleryAdapter)
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val type = galleryAdapter?.getItem(position)?.getItemType()
                return when {
                    type == LIST_ITEM_TYPE_TIME ->
                        3
                    type == LIST_ITEM_TYPE_GALLERY ->
                        1
                    else -> 3
                }
            }

        })
        //刷新UI
        galleryAdapter?.notifyDataSetChanged()
    }


    /**
     * When no rows remain, the grid and the clean bar are hidden and the empty view is shown.
     */
    private fun refreshEmpty() {
        if (datas.size == 0) {
            rvGallery.visibility = View.GONE
            vgClean.visibility = View.GONE
            viewEmpty.visibility = View.VISIBLE
        } else {
            rvGallery.visibility = View.VISIBLE
            vgClean.visibility = View.VISIBLE
            viewEmpty.visibility = View.GONE
        }
    }

    /**
     * Sorts fileList in place, newest lastModified first, then groups the files by DateUtil's date
     * string. The LinkedHashMap keeps groups in first-seen order, so they stay newest first. Each
     * group then adds a header followed by its images while positions are recorded.
     */
    private fun generateDataByTime(fileList: ArrayList<File>) {
        datas.clear()
        leftImageIndexList.clear()
        middleImageIndexList.clear()
        indexMap.clear()
        Collections.sort(fileList) { lhs, rhs ->
            val lModified = lhs.lastModified()
            val rModified = rhs.lastModified()
            when {
                lModified == rModified -> 0
                lModified > rModified -> -1
                else -> 1
            }
        }
        val map = LinkedHashMap<String, ArrayList<File>>()
        for (file in fileList) {
            val image = GalleryImage()
            image.imagePath = file.absolutePath
            image.fileTime = file.lastModified()
            var time = DateUtil.getImageCleanDateStr(this, image.fileTime!!)
            if (map.get(time) == null) {
                val list = ArrayList<File>()
                list.add(file)
                map.put(time, list)
            } else {
                map.get(time)!!.add(file)
            }
        }
        for ((key, value) in map) {
            // The header's position is the current size of datas, because it is appended next.
            val index = datas.size
            val galleryTime = GalleryTime()
            galleryTime.timeStr = key
            datas.add(galleryTime)
            indexMap.put(index, ArrayList())
            var imageIndex = 0
            for (file in value) {
                val galleryImage = GalleryImage()
                galleryImage.imagePath = file.absolutePath
                // New rows start unselected, so every regeneration clears any previous selection.
                datas.add(galleryImage)
                // Image position = header index + imageIndex + 1; for a header at 3, the first
                // image is at 4.
                indexMap.get(index)?.add(index + imageIndex + 1)
                // Each header fills a whole row, so every group starts in column 0, and imageIndex
                // % 3 gives the image's column.
                when (imageIndex % 3) {
                    0 -> leftImageIndexList.add(index + imageIndex + 1)
                    1 -> middleImageIndexList.add(index + imageIndex + 1)
                }
                imageIndex++
            }
        }
    }

    /**
     * Adds up the file lengths of the selected images; headers add nothing. hasAllChoose stays
     * true only when no row is chosen, and hasNoChoose only when every row is chosen. When all
     * rows are chosen the title button shows Cancel and showAllChoose becomes false. When none are
     * chosen it shows Select all. An empty datas sets both flags, so the button ends on Select
     * all.
     */
    internal fun notifyChooseSize() {
        var size = 0L
        var hasNoChoose = true
        var hasAllChoose = true
        for (chooseImage in datas) {
            if (chooseImage.isChoose) {
                hasAllChoose = false
            } else {
                hasNoChoose = false
            }
            if (chooseImage is GalleryImage && chooseImage.isChoose) {
                size += File(chooseImage.imagePath!!).length()
            }
        }
        val storageSize = StorageUtil.convertStorageSize(size)
        // A converted value of 0.0 disables the clean button. Any other value is shown with one
        // decimal using a dot separator (Locale.ENGLISH), plus the unit suffix.
        if (storageSize.value == 0.0) {
            btnClean.text = getString(R.string.PictureCleanup_CleanupNone)
            resetBtnEnable(false)
        } else {
            btnClean.text = getString(R.string.PictureCleanup_Cleanup, String.format(Locale.ENGLISH, "%.1f", storageSize.value) + storageSize.suffix)
            resetBtnEnable(true)
        }
        if (hasNoChoose) {
            showAllChoose = false
            mPTitleBarView.setPageRightBtn(this, -1, R.string.Cancel)
        }
        if (hasAllChoose) {
            showAllChoose = true
            mPTitleBarView.setPageRightBtn(this, -1, R.string.Picturecleaning_Recycle_Selectall)
        }
    }

    private fun resetBtnEnable(enable: Boolean) {
        if (enable) {
            btnClean.background = resources.getDrawable(R.drawable.bg_button_clean)
            btnClean.isEnabled = true
        } else {
            btnClean.background = getResources().getDrawable(R.drawable.bg_button_clean_disable)
            btnClean.isEnabled = false
        }
    }

    /**
     * position is a header's adapter position and sets every image in its group. Positions with no
     * indexMap entry change nothing.
     */
    internal fun resetChooseTime(position: Int, select: Boolean) {
        try {
            if (indexMap.get(position) != null) {
                for (indexInt in indexMap.get(position)!!) {
                    (datas.get(indexInt) as GalleryImage).isChoose = select
                }
            }
        } catch (e: KotlinNullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Finds the group holding the image. Deselecting the image clears the header. Selecting it
     * sets the header only once every image in the group is chosen: in {0: [1, 2]}, choosing 1
     * while 2 is unchosen leaves header 0 unchosen. Returns the header position, or 0 when no
     * group holds the position.
     */
    internal fun resetChooseByImage(position: Int, select: Boolean): Int {
        for (entry in indexMap) {
            if (entry.value.contains(position)) {
                val timeDateData = datas.get(entry.key) as GalleryTime
                if (!select && timeDateData.isChoose) {
                    timeDateData.isChoose = false
                } else if (select && !timeDateData.isChoose) {
                    var hasAll = true
                    for (indexInt in entry.value) {
                        val image = datas[indexInt]
                        if (image is GalleryImage && !image.isChoose) {
                            hasAll = false
                        }
                    }
                    if (hasAll) {
                        timeDateData.isChoose = true
                    }
                }
                return entry.key
            }
        }
        return 0
    }

    /**
     * Binds header and image rows. Click handlers flip the row's flag, then call the activity's
     * selection helpers and notifyChooseSize.
     */
    private inner class GalleryAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
        init {
            addItemType(LIST_ITEM_TYPE_TIME, R.layout.item_dim_time);
            addItemType(LIST_ITEM_TYPE_GALLERY, R.layout.item_dim_picture);
        }

        override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
            when (item.getItemType()) {
                LIST_ITEM_TYPE_TIME -> {
                    val data = item as GalleryTime
                    helper.setText(R.id.tv_date, data.timeStr)
                    val ivChoose = helper.getView<ImageView>(R.id.iv_choose)
                    if (data.isChoose) {
                        ivChoose.setImageResource(R.drawable.ic_choose)
                    } else {
                        ivChoose.setImageResource(R.drawable.ic_un_choose)
                    }
                    ivChoose.setOnClickListener(View.OnClickListener {
                        data.isChoose = !data.isChoose
                        // The header's current adapter position is its key in indexMap.
                        resetChooseTime(helper.adapterPosition, data.isChoose)
                        // A full refresh, because every image in the group may have changed.
                        this.notifyDataSetChanged()
                        notifyChooseSize()
                    })
                }
                LIST_ITEM_TYPE_GALLERY -> {
                    val data = item as GalleryImage
                    val ivChoose = helper.getView<ImageView>(R.id.iv_choose)
                    if (data.isChoose) {
                        ivChoose.setImageResource(R.drawable.ic_choose)
                    } else {
                        ivChoose.setImageResource(R.drawable.ic_un_choose_gray)
                    }
                    ivChoose.setOnClickListener(View.OnClickListener {
                        data.isChoose = !data.isChoose
                        var position = resetChooseByImage(helper.adapterPosition, data.isChoose)
                        notifyChooseSize()
                        // Only the group header and the clicked image are redrawn.
                        notifyItemChanged(position)
                        notifyItemChanged(helper.adapterPosition)
                    })
                    GlideUtils.loadImageByPath(helper.itemView?.context, data.imagePath, helper.getView(R.id.iv_thumb))
                    helper.itemView?.setOnClickListener(View.OnClickListener {
                        var intent = Intent(this@ImageListActivity, ViewImageActivity::class.java)
                        intent.putExtra("intent_path_image_path", data.imagePath)
                        intent.putExtra("intent_param_filemode", fileMode)
                        // A path returned by ViewImageActivity is treated as deleted in
                        // onActivityResult.
                        startActivityForResult(intent, REQUEST_CODE_VIEW_IMAGE)
                    })
                }
                else -> {
                }
            }
        }
    }

    /**
     * Shared selection flag, so select-all and notifyChooseSize can treat headers and images
     * alike.
     */
    private abstract class ChooseBase : MultiItemEntity {
        var isChoose = false
    }

    private inner class GalleryImage : ChooseBase() {
        var fileTime: Long? = null
        var imagePath: String? = null

        override fun getItemType(): Int {
            return LIST_ITEM_TYPE_GALLERY
        }
    }

    private inner class GalleryTime : ChooseBase() {
        var timeStr: String? = null

        override fun getItemType(): Int {
            return LIST_ITEM_TYPE_TIME
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The returned path is recorded and pruned, then the list is rebuilt in the same order as
        // refreshDeleteImages, followed by the button and empty-view updates.
        if (REQUEST_CODE_VIEW_IMAGE == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            val imgPath = data.getStringExtra("INTENT_RESULT_IMAGE_PATH")
            deleteImgPathList.add(imgPath)

            val demolist = ArrayList<File>()
            demolist.addAll(fileList)
            for (file in demolist) {
                if (file.absolutePath == imgPath) {
                    fileList.remove(file)
                }
            }
            generateDataByTime(this@ImageListActivity.fileList)
            resetDocoration()
            if (galleryAdapter != null) {
                galleryAdapter?.notifyDataSetChanged()
            }
            notifyChooseSize()
            refreshEmpty()
        }
    }

    /**
     * Always returns RESULT_OK with the deleted paths and the accumulated size, even when nothing
     * was deleted.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra(INTENT_RESULT_IMAGE_PATH, deleteImgPathList)
        intent.putExtra(INTENT_RESULT_IMAGE_DELETE_SIZE, deleteFileSize)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    companion object {
        /**
         * Request code for ViewImageActivity, checked in onActivityResult.
         */
        const val REQUEST_CODE_VIEW_IMAGE = 12
        const val INTENT_TITLE = "intent_title"
        const val INTENT_FILE_MODE = "intent_file_mode"
        const val INTENT_RESULT_IMAGE_PATH = "intent_result_image_path"
        const val INTENT_RESULT_IMAGE_DELETE_SIZE = "intent_result_image_delete_size"
        const val PARAMS_FILES = "files"
    }
}
