/*
 * Binds a mixed list of shared-content entries into rows, choosing the layout per item type in
 * init and the binding per type in convert. Image entries become one row that hosts a nested
 * five-column grid of thumbnails. App, video, audio and file entries become list rows with name,
 * thumbnail, size, copy progress and a selection icon. Taps leave through the two constructor
 * callbacks: grid taps go through onPictureSelect into onPicSelect, and selection-icon taps pass
 * the row's model to onItemSelect. Binding app, audio and file rows also writes fileStatus back
 * into the model from isCancel and progress, so the model's status reflects its most recent bind.
 */
package com.cylerix.android.keepdrop.transfer.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.FileImageModel
import com.cylerix.android.keepdrop.model.PortalConstant
import com.cylerix.android.keepdrop.model.ShareSpaceFileModel
import com.cylerix.android.keepdrop.util.FileSizeUtil
import com.cylerix.android.keepdrop.util.GlideUtils
import com.cylerix.android.keepdrop.widget.ImageCleanGridDecoration
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.syvitia.common.DisplayUtil

/**
 * Every item reaching convert must be a ShareSpaceFileModel at runtime, because each branch casts
 * before its try block, so a wrong type throws out of convert. onPicSelect receives the filtered
 * image list plus the tapped index, and onItemSelect receives the tapped row's model.
 */
class ShareSelectAdapter(
    data: List<MultiItemEntity>, var onPicSelect: (ArrayList<FileImageModel>, Int) -> Unit, var onItemSelect: (FileGroupModel) -> Unit
) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Maps each item type to its row layout; only images use the grid layout, while the other
     * types share the single list layout.
     */
    init {
        addItemType(PortalConstant.CONTENT_LIST_ITEM_TYPE_APP, R.layout.item_share_select_list)
        addItemType(PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE, R.layout.item_share_select_image_list)
        addItemType(PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO, R.layout.item_share_select_list)
        addItemType(PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO, R.layout.item_share_select_list)
        addItemType(PortalConstant.CONTENT_LIST_ITEM_TYPE_CONTACT, R.layout.item_share_select_list)
        addItemType(PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE, R.layout.item_share_select_list)
    }

    /**
     * Converts a tapped thumbnail into a position within the list the grid was built from, using
     * equals-based indexOf. An empty list produces no callback, and a model that is not found is
     * passed on as index -1.
     */
    private val onPictureSelect: ((fileModel: FileImageModel, fileList: ArrayList<FileImageModel>) -> Unit) = { fileModel, fileList ->
        if (fileList.isNotEmpty()) {
            val indexOf = fileList.indexOf(fileModel)
            onPicSelect(fileList, indexOf)
        }
    }

    /**
     * Both parameters are force-unwrapped, so a null holder or item throws before any view is
     * touched.
     */
    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        when (item!!.itemType) {
            PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE -> {
                val fileModel = item as ShareSpaceFileModel
                // The label comes from the model's fileType rather than itemType, and the counter
                // reads, for example, "(3/10)" when fileFinishCount is 3 and fileTotalCount is 10.
                helper!!.setText(R.id.tvFileType, getFileType(fileModel.fileType))
                helper.setText(R.id.tvFileSelCount, "(${fileModel.fileFinishCount}/${fileModel.fileTotalCount})")
                val recyclerView: RecyclerView? = helper.getView(R.id.recyclerView)
                if (recyclerView != null) {
                    // Entries with a null filePath are dropped here, so the index onPictureSelect
                    // reports matches the thumbnails actually shown in the grid.
                    val filterList = arrayListOf<FileImageModel>()
                    if (!fileModel.imageList.isNullOrEmpty()) {
                        fileModel.imageList!!.forEach {
                            if (it.filePath != null) {
                                filterList.add(it)
                            }
                        }
                    }
                    if (filterList.isNotEmpty()) {
                        recyclerView.visibility = View.VISIBLE
                        // A fresh adapter and layout manager are set on every bind, so a recycled
                        // row shows the current group. The decoration is added only once, because
                        // this RecyclerView survives recycling and each added decoration would add
                        // its spacing again.
                        recyclerView.adapter = ShareSelectImageAdapter(filterList, onPictureSelect)
                        recyclerView.layoutManager = GridLayoutManager(mContext, 5)
                        if (recyclerView.itemDecorationCount == 0) {
                            recyclerView.addItemDecoration(ImageCleanGridDecoration(DisplayUtil.dp2px(5f)))
                        }
                    } else {
                        // Hides the grid entirely when the group has no image with a path, leaving
                        // only the label and counter visible.
                        recyclerView.visibility = View.GONE
                    }
                }
            }

            PortalConstant.CONTENT_LIST_ITEM_TYPE_APP -> {
                val fileModel = item as ShareSpaceFileModel

                // Any exception thrown while binding is printed and swallowed, so the row stays
                // with whatever views were set before the failure.
                try {
                    fileModel.fileName?.let { helper!!.setText(R.id.tvFileName, it) }
                    val ivFileThumb = helper!!.getView<ImageView>(R.id.ivFileThumb)
                    fileModel.thumbFilePath?.run {
                        GlideUtils.loadImageByPath(mContext, this, ivFileThumb)
                    }
                    helper.setText(R.id.tvFileType, getFileType(fileModel.fileType))
                    helper.setText(R.id.tvFileSelCount, "(${fileModel.fileFinishCount}/${fileModel.fileTotalCount})")

                    // The group header appears only on the item flagged isFirst, so each group
                    // shows its title once, above its first row.
                    val tvFileType = helper.getView<LinearLayout>(R.id.llFileTitle)
                    tvFileType?.let {
                        if (fileModel.isFirst) {
                            it.visibility = View.VISIBLE
                        } else {
                            it.visibility = View.GONE
                        }
                    }
                    helper.setText(R.id.tvFileSize, FileSizeUtil.getSize(fileModel.fileSize))

                    val pbCopyFile = helper.getView<ProgressBar>(R.id.pbCopyFile)
                    // Branch order matters: a cancelled item is handled first whatever its
                    // progress. Zero progress means waiting, with the bar hidden; progress of 1.0
                    // or more means finished. Anything else, including a negative value, shows the
                    // bar. For example, progress 0.437 gives a bar value of 43, because toInt
                    // truncates. Partial progress still records FILE_STATUS_WAIT.
                    when {
                        fileModel.isCancel -> {
                            pbCopyFile.visibility = View.GONE
                            fileModel.fileStatus = PortalConstant.FILE_STATUS_CANCLE
                        }
                        fileModel.progress == 0f -> {
                            pbCopyFile.visibility = View.GONE
                            fileModel.fileStatus = PortalConstant.FILE_STATUS_WAIT
                        }
                        fileModel.progress >= 1.0f -> {
                            pbCopyFile.visibility = View.GONE
                            fileModel.fileStatus = PortalConstant.FILE_STATUS_FINISH
                        }
                        else -> {
                            pbCopyFile.visibility = View.VISIBLE
                            pbCopyFile.progress = (fileModel.progress * 100).toInt()
                            fileModel.fileStatus = PortalConstant.FILE_STATUS_WAIT
                        }
                    }

                    val ivShareSelImg = helper.getView<ImageView>(R.id.ivShareSelImg)
                    // The icon only mirrors isSelect; nothing here toggles it, so the caller must
                    // update the model and refresh the row. The click listener is replaced on
                    // every bind, so a recycled view always reports its current model.
                    ivShareSelImg.isSelected = fileModel.isSelect

                    ivShareSelImg.setOnClickListener {
                        onItemSelect(fileModel)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Matches the app branch field for field apart from the status writes, so a change to
            // one list branch usually needs the same change in the other two.
            PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO -> {
                val fileModel = item as ShareSpaceFileModel
                try {
                    fileModel.fileName?.let { helper!!.setText(R.id.tvFileName, it) }
                    val ivFileThumb = helper!!.getView<ImageView>(R.id.ivFileThumb)
                    fileModel.thumbFilePath?.run {
                        GlideUtils.loadImageByPath(mContext, this, ivFileThumb)
                    }
                    helper.setText(R.id.tvFileType, getFileType(fileModel.fileType))
                    helper.setText(R.id.tvFileSelCount, "(${fileModel.fileFinishCount}/${fileModel.fileTotalCount})")

                    val tvFileType = helper.getView<LinearLayout>(R.id.llFileTitle)
                    tvFileType?.let {
                        if (fileModel.isFirst) {
                            it.visibility = View.VISIBLE
                        } else {
                            it.visibility = View.GONE
                        }
                    }
                    helper.setText(R.id.tvFileSize, FileSizeUtil.getSize(fileModel.fileSize))

                    // Video items only update the progress bar, not the file status
                    val pbCopyFile = helper.getView<ProgressBar>(R.id.pbCopyFile)
                    when {
                        fileModel.isCancel -> {
                            pbCopyFile.visibility = View.GONE
                        }
                        fileModel.progress == 0f -> {
                            pbCopyFile.visibility = View.GONE
                        }
                        fileModel.progress >= 1.0f -> {
                            pbCopyFile.visibility = View.GONE
                        }
                        else -> {
                            pbCopyFile.visibility = View.VISIBLE
                            pbCopyFile.progress = (fileModel.progress * 100).toInt()
                        }
                    }

                    val ivShareSelImg = helper.getView<ImageView>(R.id.ivShareSelImg)
                    ivShareSelImg.isSelected = fileModel.isSelect

                    ivShareSelImg.setOnClickListener {
                        onItemSelect(fileModel)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Audio and file items share one binding that is identical to the app branch,
            // including the fileStatus write-back.
            PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO, PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE -> {
                val fileModel = item as ShareSpaceFileModel
                try {
                    fileModel.fileName?.let { helper!!.setText(R.id.tvFileName, it) }
                    val ivFileThumb = helper!!.getView<ImageView>(R.id.ivFileThumb)
                    fileModel.thumbFilePath?.run {
                        GlideUtils.loadImageByPath(mContext, this, ivFileThumb)
                    }
                    helper.setText(R.id.tvFileType, getFileType(fileModel.fileType))
                    helper.setText(R.id.tvFileSelCount, "(${fileModel.fileFinishCount}/${fileModel.fileTotalCount})")

                    val tvFileType = helper.getView<LinearLayout>(R.id.llFileTitle)
                    tvFileType?.let {
                        if (fileModel.isFirst) {
                            it.visibility = View.VISIBLE
                        } else {
                            it.visibility = View.GONE
                        }
                    }
                    helper.setText(R.id.tvFileSize, FileSizeUtil.getSize(fileModel.fileSize))

                    val pbCopyFile = helper.getView<ProgressBar>(R.id.pbCopyFile)
                    when {
                        fileModel.isCancel -> {
                            pbCopyFile.visibility = View.GONE
                            fileModel.fileStatus = PortalConstant.FILE_STATUS_CANCLE
                        }
                        fileModel.progress == 0f -> {
                            pbCopyFile.visibility = View.GONE
                            fileModel.fileStatus = PortalConstant.FILE_STATUS_WAIT
                        }
                        fileModel.progress >= 1.0f -> {
                            pbCopyFile.visibility = View.GONE
                            fileModel.fileStatus = PortalConstant.FILE_STATUS_FINISH
                        }
                        else -> {
                            pbCopyFile.visibility = View.VISIBLE
                            pbCopyFile.progress = (fileModel.progress * 100).toInt()
                            fileModel.fileStatus = PortalConstant.FILE_STATUS_WAIT
                        }
                    }

                    val ivShareSelImg = helper.getView<ImageView>(R.id.ivShareSelImg)
                    ivShareSelImg.isSelected = fileModel.isSelect

                    ivShareSelImg.setOnClickListener {
                        onItemSelect(fileModel)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Turns a type constant into the localized section label shown in tvFileType. Any type without
     * a case here, such as the contact type, yields an empty string.
     */
    fun getFileType(fileType: Int): String {
        return when (fileType) {
            PortalConstant.CONTENT_LIST_ITEM_TYPE_APP -> mContext.getString(R.string.text_apps)
            PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE -> mContext.getString(R.string.text_photos)
            PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO -> mContext.getString(R.string.text_videos)
            PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO -> mContext.getString(R.string.text_audio)
            PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE -> mContext.getString(R.string.text_files)
            else -> ""
        }
    }
}
