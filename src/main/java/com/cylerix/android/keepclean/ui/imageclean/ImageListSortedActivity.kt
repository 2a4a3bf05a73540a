/*
 * Shows groups of matching pictures in a three-column grid, each group led by a full-width header
 * row, and lets the user choose which copies to delete. The grouped paths come in through
 * IntentModel and are turned by generateData into the flat datas list, plus index tables used by
 * the adapter, the grid decoration and the group-selection logic. The total size of the chosen
 * files drives the clean button, and deletions are handed to ImageCleanDeleteProgressDialog or,
 * for one picture, to ViewImageActivity. Every deleted path is kept in deleteImgPathList so the
 * list can be rebuilt without it and returned to the caller when the user goes back.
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
import com.cylerix.android.keepdrop.util.GlideUtils
import com.cylerix.android.keepdrop.util.StorageUtil
import com.cylerix.android.keepdrop.widget.ImageCleanGridDecoration
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

import kotlinx.android.synthetic.main.activity_imagelist.*

import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class ImageListSortedActivity : BaseActivity() {

    override fun getLayoutResID(): Int {
        return R.layout.activity_imagelist
    }

    override fun injectorCompontent() {
    }

    /**
     * View type of picture rows; each takes one of the three grid columns.
     */
    private val LIST_ITEM_TYPE_GALLERY = 0x1

    /**
     * View type of group header rows, which span all three columns.
     */
    private var LIST_ITEM_TYPE_TIME = 0

    /**
     * Read from the launching intent and passed on unchanged to the delete dialog and to
     * ViewImageActivity.
     */
    private var fileMode: Int = 0

    /**
     * Flat adapter data: each group is a GalleryTime header followed directly by its GalleryImage
     * rows, so a position here equals an adapter position.
     */
    private val datas = ArrayList<ChooseBase>()

    /**
     * Maps a header's position in datas to the positions of that group's pictures, e.g. {0: [1, 2,
     * 3], 4: [5, 6]}.
     */
    private val indexMap = HashMap<Int, ArrayList<Int>>()

    /**
     * Positions of pictures in the first grid column (index 0, 3, 6… within their group), used for
     * item spacing.
     */
    private val leftImageIndexList: ArrayList<Int> = ArrayList()

    /**
     * Positions of pictures in the second grid column (index 1, 4, 7… within their group).
     */
    private val middleImageIndexList: ArrayList<Int> = ArrayList()

    private var galleryAdapter: GalleryAdapter? = null

    private var decoration: ImageCleanGridDecoration? = null

    private var deleteProcessDialog: ImageCleanDeleteProgressDialog? = null

    private var deleteTipDialog: ImageCleanDeleteTipDialog? = null

    /**
     * Running total of bytes reported by the delete dialog; returned to the caller in
     * onBackPressed.
     */
    private var deleteFileSize = 0L

    /**
     * Group key mapped to that group's picture paths; generateData removes deleted paths from
     * these lists in place.
     */
    private var sortedFileData: HashMap<String, ArrayList<String>> = HashMap()

    /**
     * Every path deleted so far, by the progress dialog or from the single-picture view.
     */
    private var deleteImgPathList = ArrayList<String>()

    /**
     * True when the title button reads "select all"; notifyChooseSize flips it once every row, or
     * no row, is chosen.
     */
    private var showAllChoose = true

    /**
     * Paths of every chosen picture, in datas order; imagePath is always set by generateData, so
     * the !! holds for rows built there.
     */
    val chooseimagePathes: ArrayList<String>
        get() {
            val strings = ArrayList<String>()
            datas
                .filterIsInstance<GalleryImage>()
                .filter {
                    it.isChoose
                }
                .mapTo(strings) {
                    it.imagePath!!
                }
            return strings
        }

    /**
     * Rebuilds the rows after a batch delete; the decoration must be replaced because the column
     * index lists were rebuilt.
     */
    fun refreshDeleteImages() {
        generateData()
        resetDocoration()
        galleryAdapter?.notifyDataSetChanged()
    }

    /**
     * The old decoration is removed first so spacing is not applied twice, then a new one is made
     * from the freshly filled column lists.
     */
    fun resetDocoration() {
        val decoration_width = resources.getDimensionPixelOffset(R.dimen.grid_space_imageclean)
        if (decoration != null) {
            rvGallery.removeItemDecoration(decoration!!)
        }
        decoration =
                ImageCleanGridDecoration(decoration_width, leftImageIndexList, middleImageIndexList)
        rvGallery.addItemDecoration(decoration!!)
    }

    /**
     * The shared IntentModel field is copied and then nulled, so the data is only taken once.
     */
    override fun initView(savedInstanceState: Bundle?) {
        IntentModel.toImageListDataSorted
            ?.let {
                // HashMap's copy constructor copies only the outer map; the path lists are the
                // same objects, so removals in generateData also reach them.
                sortedFileData = HashMap(it)
            }
        IntentModel.toImageListDataSorted = null
        fileMode = intent.getIntExtra(INTENT_FILE_MODE, 0)
        addStatusBar()
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.white))
        mPTitleBarView.setPageLeftBackDrawable(
            applicationContext,
            R.drawable.nav_ic_white_return
        )
        mPTitleBarView.setPageRightBtn(this, -1, com.example.language.R.string.Picturecleaning_Recycle_Selectall)
        // Confirming the tip dialog builds a new progress dialog, so it uses the selection as it
        // stands at that moment.
        deleteTipDialog = ImageCleanDeleteTipDialog(1)
        deleteTipDialog?.cancelFunc = {
            onClickEvent("PictureCleanup_Gallery_Dialog_Cancel_Click")
        }
        deleteTipDialog?.confirmFunc = {
            onClickEvent("PictureCleanup_Gallery_Dialog_Confirm_Click")
            initProgressDialog()
            if (!isFinishing) {
                // Showing a dialog fragment on a finishing activity is avoided by this check, here
                // and at the other show calls.
                deleteProcessDialog?.show(supportFragmentManager)
            }
        }
    }

    override fun initListener() {
        btnClean.setOnClickListener {
            onClickEvent("PictureCleanup_Gallery_Cleanup_Click")
            // When the user has opted out of the tip, deletion starts at once; otherwise the tip
            // dialog asks first.
            val donot_disturb = SPHelper.getInstance().getBoolean("image_move_to_trash_donot_disturb", false)
            // Built before either branch; in the tip path the confirm callback builds it again.
            initProgressDialog()
            if (donot_disturb) {
                if (!isFinishing) {
                    deleteProcessDialog?.show(supportFragmentManager)
                }
            } else {
                onClickEvent("PictureCleanup_Gallery_Dialog_Show")
                if (!isFinishing) {
                    deleteTipDialog?.show(supportFragmentManager)
                }
            }
        }
    }

    /**
     * Sets every row, headers included, to the same state, then notifyChooseSize updates the
     * button label and title text.
     */
    override fun onTitleRightTipPressed() {
        if (showAllChoose) {
            datas
                    .filterIsInstance<ChooseBase>()
                    .forEach {
                        it.isChoose = true
                    }
        } else {
            datas
                    .filterIsInstance<ChooseBase>()
                    .forEach {
                        it.isChoose = false
                    }
        }
        galleryAdapter?.notifyDataSetChanged()
        notifyChooseSize()
    }

    /**
     * Each call makes a new dialog holding a snapshot of chooseimagePathes; its callbacks feed
     * deleteFileSize and deleteImgPathList.
     */
    private fun initProgressDialog() {
        deleteProcessDialog = ImageCleanDeleteProgressDialog(2, fileMode)
        deleteProcessDialog?.setData(chooseimagePathes, object : ImageCleanDeleteProgressDialog.StatusCallBack {
            override fun deleteFilesSize(size: Long) {
                deleteFileSize += size
            }

            // The dialog reports the removed paths; the list is rebuilt without them, the button
            // total redone and the empty view shown if no group is left.
            override fun deleteFilesPath(pathes: java.util.ArrayList<String>) {
                deleteImgPathList.addAll(pathes)
                refreshDeleteImages()
                notifyChooseSize()
                refreshEmpty()
            }

            override fun onDeleteSuccess() {
                onClickEvent("PictureCleanup_Gallery_SuccessedDelete_Show")
            }

            override fun onCancelClick() {
                onClickEvent("PictureCleanup_Gallery_CancelDelete_Click")
            }

        })
    }

    override fun onPause() {
        super.onPause()
    }

    override fun initData() {
        // Reading and clearing the field releases the shared reference; the value itself is not
        // used here.
        IntentModel.toImageListData
        IntentModel.toImageListData = null
        val title = intent.getStringExtra(INTENT_TITLE)
        mPTitleBarView.setSubPageTitle(title)
        //数据生成
        generateData()
        val gridLayoutManager = GridLayoutManager(this, 3)
        galleryAdapter = GalleryAdapter(datas)
        rvGallery.layoutManager = gridLayoutManager
        resetDocoration()
        rvGallery.adapter = galleryAdapter
        // Headers fill the whole row of three spans and pictures take one; an unknown type also
        // gets the full row.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val type = galleryAdapter?.getItem(position)?.itemType
                return if (type == LIST_ITEM_TYPE_TIME) {
                    3
                } else if (type == LIST_ITEM_TYPE_GALLERY) {
                    1
                } else {
                    3
                }
            }
        }
        galleryAdapter?.notifyDataSetChanged()
        notifyChooseSize()
    }

    /**
     * Only called after deletions; when every group is gone the grid and clean bar are hidden and
     * the empty view shown.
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
     * Rebuilds all rows from sortedFileData minus deleteImgPathList. Example: groups A [a1, a2,
     * a3] and B [b1, b2] give rows 0 header A, 1–3 pictures, 4 header B, 5–6 pictures; indexMap
     * {0: [1, 2, 3], 4: [5, 6]}, left column [1, 5], middle [2, 6]. Group order follows HashMap
     * iteration order.
     */
    private fun generateData() {
        datas.clear()
        leftImageIndexList.clear()
        middleImageIndexList.clear()
        indexMap.clear()
        // Deleted path mapped to its group key, collected first so the lists are not changed while
        // being iterated.
        val copySortedFileData = HashMap<String, String>()
        sortedFileData
                .let {
                    HashMap(sortedFileData)
                }
                .forEach { map ->
                    map.value.forEach { item ->
                        if (deleteImgPathList.contains(item)) {
                            copySortedFileData[item] = map.key
                        }
                    }
                }
        copySortedFileData.forEach { map ->
            sortedFileData[map.value]?.remove(map.key)
        }
        sortedFileData
            .forEach { map ->
                val size = datas.size
                // A group whose pictures have all been deleted gets no header; a group with one
                // picture left is still shown.
                if (map.value.size == 0) {
                    return@forEach
                }
                val galleryTime = GalleryTime()
                galleryTime.timeStr = getString(com.example.language.R.string.PictureCleanup_Samepictures_Title, map.value.size)
                datas.add(galleryTime)
                // size is the header's position, so each picture lands at size + itemIndex + 1.
                indexMap[size] = ArrayList()
                var itemIndex = 0
                map.value.forEach {
                    val galleryImage = GalleryImage()
                    galleryImage.imagePath = (it)
                    //除了第一张，其他都预先选中
                    galleryImage.isChoose = (itemIndex != 0)
                    datas.add(galleryImage)
                    // The pictures' column comes from itemIndex % 3 because each header fills a
                    // whole row, making every group start in the first column.
                    indexMap[size]?.add(size + itemIndex + 1)
                    if (itemIndex % 3 == 0) {
                        leftImageIndexList.add(size + itemIndex + 1)
                    } else if (itemIndex % 3 == 1) {
                        middleImageIndexList.add(size + itemIndex + 1)
                    }
                    itemIndex++
                }
            }
    }

    /**
     * Sums the on-disk size of chosen pictures for the clean button and sets the title button.
     * isToLeft stays true only if no row is chosen; isToRight stays true only if every row,
     * headers included, is chosen.
     */
    internal fun notifyChooseSize() {
        var imageSize = 0L
        var isToLeft = true
        var isToRight = true
        datas
                .forEach {
                    if (it.isChoose) {
                        isToLeft = false
                    } else {
                        isToRight = false
                    }
                    if (it is GalleryImage)
                        if (it.isChoose) {
                            imageSize += File(it.imagePath!!).length()
                        }
                }
        // A total that converts to 0.0, such as nothing chosen or only empty files, disables the
        // button.
        val storageSize = StorageUtil.convertStorageSize(imageSize)
        if (storageSize.value == 0.0) {
            btnClean.text = getString(com.example.language.R.string.PictureCleanup_CleanupNone)
            resetBtnEnable(false)
        } else {
            btnClean.text = getString(
                    com.example.language.R.string.PictureCleanup_Cleanup,
                String.format(Locale.ENGLISH, "%.1f", storageSize.value) + storageSize.suffix
            )
            resetBtnEnable(true)
        }
        // With every row chosen the title button offers cancel; with a mix of states it keeps its
        // current text.
        if (isToRight) {
            showAllChoose = false
            mPTitleBarView.setPageRightBtn(this, -1, com.example.language.R.string.Cancel)
        }
        // Checked last, so an empty datas, where both flags stay true, ends on "select all".
        if (isToLeft) {
            showAllChoose = true
            mPTitleBarView.setPageRightBtn(this, -1, com.example.language.R.string.Picturecleaning_Recycle_Selectall)
        }
    }

    private fun resetBtnEnable(reset: Boolean) {
        if (reset) {
            btnClean.background = resources.getDrawable(com.syvitia.libs.statistics.R.drawable.bg_button_clean)
            btnClean.isEnabled = true
        } else {
            btnClean.background = resources.getDrawable(R.drawable.bg_button_clean_disable)
            btnClean.isEnabled = false
        }
    }

    /**
     * index must be a header position; any other position has no indexMap entry and the !! throws.
     */
    internal fun resetChooseTime(index: Int, sellect_all: Boolean) {
        indexMap[index]!!
            .forEach {
                (datas[it] as GalleryImage).isChoose = sellect_all
            }
    }

    /**
     * Finds the group holding the picture at index and updates its header: unchoosing a picture
     * unchecks the header, and choosing one checks it only when all of the group's pictures are
     * now chosen.
     */
    internal fun resetChooseByImage(index: Int, sellcet: Boolean): Int {
        indexMap.forEach {
            if (it.value.contains(index)) {
                val timeGroup = datas[it.key] as GalleryTime
                if (!sellcet && timeGroup.isChoose) {
                    timeGroup.isChoose = false
                } else if (sellcet && !timeGroup.isChoose) {
                    //检测所有图片是否均选中
                    var allChoosed = true
                    // allChoosed ends false if any picture in the group is still unchosen.
                    it.value
                        .forEach { value ->
                            val chooseBase = datas[value]
                            if (chooseBase is GalleryImage && !chooseBase.isChoose) {
                                allChoosed = false
                                return@forEach
                            }
                        }
                    if (allChoosed)
                        timeGroup.isChoose = true
                }
                // Returns the header position so the adapter can redraw that row; 0 is returned
                // when no group holds the index.
                return it.key
            }
        }
        return 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ViewImageActivity returns one deleted path; it is recorded and the whole list rebuilt as
        // after a batch delete.
        if (requestCode == REQUEST_CODE_VIEW_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            val path = data.getStringExtra("INTENT_RESULT_IMAGE_PATH")
            deleteImgPathList.add(path)
            generateData()
            resetDocoration()
            galleryAdapter?.notifyDataSetChanged()
            notifyChooseSize()
            refreshEmpty()
        }
    }

    /**
     * Always reports RESULT_OK with every deleted path and the byte total gathered from the
     * progress dialog.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra(INTENT_RESULT_IMAGE_PATH, deleteImgPathList as Serializable?)
        intent.putExtra(INTENT_RESULT_IMAGE_DELETE_SIZE, deleteFileSize)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    /**
     * Selection flag shared by header and picture rows, so select-all and notifyChooseSize can
     * treat both alike.
     */
    private abstract class ChooseBase : MultiItemEntity {
        var isChoose = false
    }

    private inner class GalleryTime : ChooseBase() {
        override fun getItemType(): Int {
            return LIST_ITEM_TYPE_TIME
        }

        var timeStr: String? = null
    }

    private inner class GalleryImage : ChooseBase() {
        override fun getItemType(): Int {
            return LIST_ITEM_TYPE_GALLERY
        }

        var imagePath: String? = null
        var fileTime: Long? = null
    }

    /**
     * Binds header and picture rows; selection clicks change the ChooseBase objects in datas
     * directly and then ask the activity to recount.
     */
    private inner class GalleryAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

        init {
            addItemType(LIST_ITEM_TYPE_TIME, R.layout.item_dim_time)
            addItemType(LIST_ITEM_TYPE_GALLERY, R.layout.item_dim_picture)
        }

        override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
            if (item!!.itemType == LIST_ITEM_TYPE_TIME) {
                val timeGroup = item as GalleryTime
                helper?.setText(R.id.tv_date, timeGroup.timeStr)
                val iv_choose = helper?.getView<ImageView>(R.id.iv_choose)
                if (timeGroup.isChoose) {
                    iv_choose?.setImageResource(R.drawable.ic_choose)
                } else {
                    iv_choose?.setImageResource(R.drawable.ic_un_choose)
                }
                iv_choose?.setOnClickListener {
                    timeGroup.isChoose = !timeGroup.isChoose
                    // adapterPosition equals the header's index in datas, which is the key
                    // resetChooseTime looks up in indexMap.
                    resetChooseTime(helper!!.adapterPosition, timeGroup.isChoose)
                    notifyDataSetChanged()
                    notifyChooseSize()
                }
            } else if (item.itemType == LIST_ITEM_TYPE_GALLERY) {
                val galleryImage = item as GalleryImage
                val iv_choose = helper?.getView<ImageView>(R.id.iv_choose)
                if (galleryImage.isChoose) {
                    iv_choose?.setImageResource(R.drawable.ic_choose)
                } else {
                    iv_choose?.setImageResource(R.drawable.ic_un_choose_gray)
                }
                iv_choose?.setOnClickListener {
                    galleryImage.isChoose = !galleryImage.isChoose
                    // Only the header row and this picture row are redrawn, not the whole list.
                    val updateDateIndex = resetChooseByImage(helper!!.adapterPosition, galleryImage.isChoose)
                    notifyChooseSize()
                    notifyItemChanged(updateDateIndex)
                    notifyItemChanged(helper.adapterPosition)
                }
                GlideUtils.loadImageByPath(
                    helper?.itemView?.context, galleryImage.imagePath,
                    helper?.getView<ImageView>(R.id.iv_thumb)
                )
                // Tapping the picture itself opens the single-picture view; its result comes back
                // through onActivityResult.
                helper?.itemView?.setOnClickListener {
                    //点击item 跳转到图片view ->处理单一图片删除
                    startActivityForResult(Intent(this@ImageListSortedActivity,ViewImageActivity::class.java).apply {
                        putExtra("intent_path_image_path", galleryImage.imagePath)
                        putExtra("intent_param_filemode", fileMode)
                    },REQUEST_CODE_VIEW_IMAGE)
                }
            }
        }
    }

    companion object {
        /**
         * Request code matched in onActivityResult for results from ViewImageActivity.
         */
        const val REQUEST_CODE_VIEW_IMAGE = 12
        const val INTENT_TITLE = "intent_title"
        const val INTENT_FILE_MODE = "intent_file_mode"
        const val PARAMS_FILES = "files"
        const val INTENT_RESULT_IMAGE_PATH = "intent_result_image_path"
        const val INTENT_RESULT_IMAGE_DELETE_SIZE = "intent_result_image_delete_size"
    }
}
