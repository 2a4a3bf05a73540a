/*
 * A FrameLayout card that summarizes one category of image cleanup: a title picked by mode, the
 * total byte size of its files, and up to four square thumbnails, the fourth showing a "+N" count
 * when more files remain. One constructor takes a flat file list; the other takes a map of grouped
 * path lists, read by the similar and repeat modes. Both constructors inflate the layout, then
 * call initView to fill it and initListener to wire clicks. A click stores the data in
 * IntentModel's static fields, starts a list activity for result, then runs clickCallback.
 * refreshDataByDelPathes drops deleted paths and rebuilds the card by calling initView again.
 */
package com.cylerix.android.keepdrop.widget

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.keepclean.ui.imageclean.ImageListActivity
import com.cylerix.android.keepclean.ui.imageclean.ImageListSortedActivity
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.data.intentmodel.ImageCleanGallery
import com.cylerix.android.keepdrop.data.intentmodel.IntentModel
import com.cylerix.android.keepdrop.util.ConvertUtils
import com.cylerix.android.keepdrop.util.DeviceUtils
import com.cylerix.android.keepdrop.util.GlideUtils
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.StorageUtil
import kotlinx.android.synthetic.main.view_item_image_clean.view.*
import java.io.File
import java.util.Locale

//公用同类型之间的照片控件
class ImageCleanItemView : FrameLayout {


    /**
     * Mode picks the title, the data source and the target screen: MODE_SIMILAR and MODE_REPEAT
     * read sortedData, and every other mode reads filedata.
     */
    companion object {
        const val MODE_SCREENSHOT = 0
        const val MODE_BIG = 1
        const val MODE_SIMILAR = 2
        const val MODE_DIM = 3
        const val MODE_REPEAT = 4
        const val MODE_THUMB = 5
    }

    /**
     * Used to start the list screens; when null, a click only runs clickCallback.
     */
    var activity: Activity? = null
    /**
     * The default -1 matches no title branch and falls into the filedata path.
     */
    var mode: Int = -1
    /**
     * Filled by addAll, so removing entries here leaves the caller's list unchanged, though the
     * File objects are shared.
     */
    var filedata: ArrayList<File> = arrayListOf()
    /**
     * Neither constructor fills this list; it is only sorted in initView and pruned in
     * refreshDataByDelPathes.
     */
    var galleryData: ArrayList<ImageCleanGallery> = arrayListOf()
    /**
     * Only the value lists of paths are read here; the keys are ignored when flattening.
     */
    var sortedData: HashMap<String, ArrayList<String>> = hashMapOf()
    var clickCallback: ((ImageCleanItemView) -> Unit) = { _ -> }


    /**
     * Constructor for flat modes; sortedData stays empty, so a grouped mode given here would hide
     * the card.
     */
    constructor(activity: Activity, mode: Int, filedata: ArrayList<File>) : super(activity) {
        this.activity = activity
        this.mode = mode
        this.filedata.addAll(filedata)
        FrameLayout.inflate(context, R.layout.view_item_image_clean, this)
        initView()
        initListener()
    }

    /**
     * Constructor for grouped modes; filedata stays empty, so a flat mode given here would hide
     * the card.
     */
    constructor(activity: Activity, mode: Int, sortedData: HashMap<String, ArrayList<String>>) : super(activity) {
        this.activity = activity
        this.mode = mode
        this.sortedData = hashMapOf()
        this.sortedData.putAll(sortedData)
        FrameLayout.inflate(context, R.layout.view_item_image_clean, this)
        initView()
        initListener()
    }

    /**
     * Runs from both constructors and after every refresh, so it rebuilds everything from the
     * current data.
     */
    fun initView() {
        // Sorts newest first: a larger lastModified returns -1. A missing file reports 0 and sorts
        // last.
        filedata.sortWith(Comparator { o1, o2 ->
            if ((o1?.lastModified() ?: 0) > (o2?.lastModified() ?: 0)) {
                return@Comparator -1
            } else if ((o1?.lastModified() ?: 0) < (o2?.lastModified() ?: 0)) {
                return@Comparator 1
            } else {
                return@Comparator 0
            }
        })
        galleryData.sortWith(Comparator { o1, o2 ->
            if ((File(o1.imagePath).lastModified() ?: 0) > (File(o2.imagePath).lastModified() ?: 0)) {
                return@Comparator -1
            } else if ((File(o1.imagePath).lastModified() ?: 0) < (File(o2.imagePath).lastModified() ?: 0)) {
                return@Comparator 1
            } else {
                return@Comparator 0
            }
        })
        // Four thumbnails share the screen width minus 76dp, e.g. a 1080px screen at 3x density
        // gives (1080 - 228) / 4 = 213px per side, with integer division.
        var imageWidth = (DeviceUtils.getScreenWidth(context) - ConvertUtils.dp2px(76f)) / 4
        // Cleared first so a repeated call does not stack a second row of thumbnails.
        vgContainer.removeAllViews()
        when (mode) {
            ImageCleanItemView.MODE_SCREENSHOT -> {
                tvName.text = context.getString(R.string.Picturecleaning_Screenshotpicture)
            }
            ImageCleanItemView.MODE_BIG -> {
                tvName.text = context.getString(R.string.Picturecleaning_Bigpicture)
            }
            ImageCleanItemView.MODE_SIMILAR -> {
                tvName.text = context.getString(R.string.Picturecleaning_Similarpictures)
            }
            ImageCleanItemView.MODE_DIM -> {
                tvName.text = context.getString(R.string.PictureCleanup_BlurPicture)
            }
            ImageCleanItemView.MODE_REPEAT -> {
                tvName.text = context.getString(R.string.Picturecleaning_Samepictures)
            }
            ImageCleanItemView.MODE_THUMB -> {
                tvName.text = context.getString(R.string.PictureCleanup_Thumbnail)
            }
        }

        // Grouped modes flatten all groups into one list in HashMap iteration order, which is
        // unsorted, unlike filedata.
        if (mode == MODE_SIMILAR || mode == MODE_REPEAT) {
            var galsubList = arrayListOf<File>()
            sortedData.forEach { (_, value) ->
                value.forEach {
                    galsubList.add(File(it))
                }
            }
            // Sums File.length (0 for a missing file), then formats with one decimal under
            // Locale.ENGLISH, so the separator is always a dot.
            var size = StorageUtil.convertStorageSize(galsubList.fold(0L, { total, entry -> total + entry.length() }))
            tvSize.text = "${String.format(Locale.ENGLISH, "%.1f", size.value)}${size.suffix}"
            // An empty category hides the whole card; the size text is set before the return, but
            // no thumbnails are drawn.
            if (galsubList.size == 0) {
                visibility = GONE
                return
            }
            // Only indices 0 to 3 draw, laid out as thumb, gap, thumb, gap, thumb, gap, fourth.
            galsubList.forEachIndexed { index, file ->
                if (index >= 4) return@forEachIndexed
                // In the fourth slot, exactly four files show a plain image; more files show the
                // overlay layout with the hidden count, e.g. 10 files gives "+6".
                if (index == 3) {
                    if (galsubList.size == 4) {
                        var imageView = ImageView(context)
                        var lp = ViewGroup.LayoutParams(imageWidth, imageWidth)
                        GlideUtils.loadImageByPath(context, file.absolutePath, imageView)
                        vgContainer.addView(imageView, lp)
                    } else {
                        var view = View.inflate(context, R.layout.view_item_image_clean_lastpic, null)
                        val ivThumb = view.findViewById<ImageView>(R.id.ivThumb)
                        var tvRemainsize = view.findViewById<TextView>(R.id.tvTotalNum)
                        GlideUtils.loadImageByPath(context, file.absolutePath, ivThumb)
                        tvRemainsize.text = "+${galsubList.size - 4}"
                        var lp = ViewGroup.LayoutParams(imageWidth, imageWidth)
                        vgContainer.addView(view, lp)
                    }

                } else {
                    var imageView = ImageView(context)
                    var lp = ViewGroup.LayoutParams(imageWidth, imageWidth)
                    GlideUtils.loadImageByPath(context, file.absolutePath, imageView)
                    vgContainer.addView(imageView, lp)
                }
                if (index != 3) {
                    var view = View(context)
                    // The spacer is 6dp wide but only 6 raw pixels high.
                    var lp = ViewGroup.LayoutParams(ConvertUtils.dp2px(6f), 6)
                    vgContainer.addView(view, lp)
                }
            }
        } else {
            // Same size and thumbnail logic as the grouped branch, applied to the sorted filedata.
            var size = StorageUtil.convertStorageSize(filedata.fold(0L, { total, entry -> total + entry.length() }))
            tvSize.text = "${String.format(Locale.ENGLISH, "%.1f", size.value)}${size.suffix}"
            // With no files the card hides after setting its size text, and no thumbnails are
            // added.
            if (filedata.size == 0) {
                visibility = GONE
                return
            }
            filedata.forEachIndexed { index, file ->
                if (index >= 4) return@forEachIndexed

                if (index == 3) {
                    // With exactly four files the fourth thumbnail has no count overlay, since
                    // none are hidden.
                    if (filedata.size == 4) {
                        var imageView = ImageView(context)
                        var lp = ViewGroup.LayoutParams(imageWidth, imageWidth)
                        GlideUtils.loadImageByPath(context, file.absolutePath, imageView)
                        vgContainer.addView(imageView, lp)
                    } else {
                        var view = View.inflate(context, R.layout.view_item_image_clean_lastpic, null)
                        val ivThumb = view.findViewById<ImageView>(R.id.ivThumb)
                        var tvRemainsize = view.findViewById<TextView>(R.id.tvTotalNum)
                        GlideUtils.loadImageByPath(context, file.absolutePath, ivThumb)
                        tvRemainsize.text = "+${filedata.size - 4}"
                        var lp = ViewGroup.LayoutParams(imageWidth, imageWidth)
                        vgContainer.addView(view, lp)
                    }

                } else {
                    var imageView = ImageView(context)
                    var lp = ViewGroup.LayoutParams(imageWidth, imageWidth)
                    GlideUtils.loadImageByPath(context, file.absolutePath, imageView)
                    vgContainer.addView(imageView, lp)
                }
                if (index != 3) {
                    var view = View(context)
                    var lp = ViewGroup.LayoutParams(ConvertUtils.dp2px(6f), 6)
                    vgContainer.addView(view, lp)
                }
            }
        }
    }

    /**
     * Sets one click listener for the whole card; the mode is read when the click happens.
     */
    fun initListener() {
        this.setOnClickListener {
            if (mode == MODE_REPEAT || mode == MODE_SIMILAR) {
                // The grouped map goes through a static field instead of the Intent and is handed
                // over by reference, not copied.
                IntentModel.toImageListDataSorted = this.sortedData
                activity?.apply {
                    val intent = Intent(this@ImageCleanItemView.context, ImageListSortedActivity::class.java)
                    intent.putExtra("intent_title", tvName.text)
                    intent.putExtra("intent_file_mode", mode)
                    // Request code 14 marks grouped screens and 12 marks flat ones, so the host's
                    // onActivityResult can tell them apart.
                    startActivityForResult(intent, 14)
                }
            } else {
                // Flat modes pass absolute path strings, the same form refreshDataByDelPathes
                // later matches against.
                var result = arrayListOf<String>()
                filedata.forEach {
                    result.add(it.absolutePath)
                }
                IntentModel.toImageListData = result
                activity?.apply {
                    val intent = Intent(this@ImageCleanItemView.context, ImageListActivity::class.java)
                    // Big mode sends a different title string from the card's own label.
                    if (mode == ImageCleanItemView.MODE_BIG) {
                        intent.putExtra("intent_title", this@ImageCleanItemView.context.getString(R.string.Picturecleaning_Bigpicture1))
                    } else {
                        intent.putExtra("intent_title", tvName.text)
                    }
                    intent.putExtra("intent_file_mode", mode)
                    startActivityForResult(intent, 12)
                }
            }
            // Runs on every click, even when activity is null and nothing was launched.
            clickCallback.invoke(this)
        }
    }

    /**
     * Matches files by exact absolute-path string, so callers must pass paths in the same form as
     * File.absolutePath.
     */
    fun refreshDataByDelPathes(delPathes: ArrayList<String>) {
        try {
            //refresh filedata
            var filedataSubList = arrayListOf<File>()
            // Iterates a copy so that removing from filedata inside the loop does not throw
            // ConcurrentModificationException.
            filedataSubList.addAll(filedata)
            filedataSubList.forEach {
                if (delPathes.contains(it.absolutePath)) {
                    var result = filedata.remove(it)
                    LogUtil.e("", "onActivityResult deletePathes refreshDataByDelPathes result : ${result}  ptah :${it.absolutePath}")
                }
            }
            //update galleryData
            var deleteGalleryList = arrayListOf<ImageCleanGallery>()
            var subFileList = arrayListOf<File>()//暂存
            galleryData.forEach { imageCleanGallery ->
                //遍历删除item
                subFileList.clear()
                // The same copy-then-remove approach is used for each gallery's subFileList; the
                // scratch list is cleared per gallery.
                subFileList.addAll(imageCleanGallery.subFileList)
                subFileList.forEach {
                    if (delPathes.contains(it.absolutePath)) {
                        //从全部文件里减去删掉的文件
                        var result = imageCleanGallery.subFileList.remove(it)
                        LogUtil.e("", "onActivityResult deletePathes imageCleanGallery result : ${result}  ptah :${it.absolutePath}")
                    }
                }
                // Galleries left empty are collected and removed after the loop, since removing
                // them during forEach would fail.
                if (imageCleanGallery.subFileList == null || imageCleanGallery.subFileList.size == 0) {
                    deleteGalleryList.add(imageCleanGallery)
                }
            }
            //移除遍历完item被删空的玩意
            galleryData.removeAll(deleteGalleryList)
        } catch (e: Exception) {
            // Any exception is printed and swallowed, and initView still runs on whatever state
            // was reached.
            e.printStackTrace()
        }
        // Redraw resorts, recomputes the size, and hides the card if no files remain.
        initView()
    }

}
