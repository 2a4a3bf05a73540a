/*
 * Shows the groups of a portal transfer in a RecyclerView, using two row layouts. getItemViewType
 * returns each item's itemType, onCreateViewHolder turns that into a common row or an image-grid
 * row, and onBindViewHolder fills the row. For common rows, the bind works out fileStatus from
 * isCancel and progress and writes it back into the model. setFileStatus then shows at most one of
 * the close, finished or cancelled indicators. Image rows hold a nested five-column grid whose
 * taps reach onPictureClick through onPicClick, and cancel taps are reported through cancleClick
 * together with portalModel.toDeviceId.
 */
package com.cylerix.android.keepdrop.transfer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.FileImageModel
import com.cylerix.android.keepdrop.model.PortalConstant
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.ui.recycleView.BaseRecyclerAdapter
import com.cylerix.android.keepdrop.util.FileSizeUtil
import com.cylerix.android.keepdrop.util.GlideUtils
import com.cylerix.android.keepdrop.widget.ImageCleanGridDecoration
import com.syvitia.common.DisplayUtil

/**
 * Items come from mItemLists and resources from mContext, both used through BaseRecyclerAdapter;
 * portalModel is passed into every nested image adapter.
 */
class PortalSubTestAdapter(var portalModel: PortalContentModel, var cancleClick: (FileGroupModel, String?) -> Unit, var onPictureClick: (ArrayList<FileImageModel>, Int) -> Unit, context: Context) : BaseRecyclerAdapter<FileGroupModel, RecyclerView.ViewHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Item types 1, 3, 4, 5 and 6 use the common row; everything else the image grid row
        return when (viewType) {
            // These values come straight from each item's itemType, so any item type not listed
            // here, including unknown ones, gets the image layout.
            1, 3, 4, 5, 6 -> {
                val mView = LayoutInflater.from(parent.context).inflate(R.layout.item_portal_common_list, parent, false)
                CommonHolder(mView, mContext)
            }
            else -> {
                val mView = LayoutInflater.from(parent.context).inflate(R.layout.item_portal_image_list, parent, false)
                ImageHolder(mView, mContext)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CommonHolder) {
            // Despite its name, mPosition is the item model at this position, not an index.
            var mPosition = mItemLists[position]
            try {
                mPosition.fileName?.let {
                    holder.tvFileName.text = it
                }
                mPosition.thumbFilePath?.let {
                    GlideUtils.loadImageByPath(mContext, it, holder.ivFileThumb)
                }
                holder.tvFileType.text = getFileType(mPosition.fileType)
                // For example, fileFinishCount 2 and fileTotalCount 5 show as "(2/5)".
                holder.tvFileCount.text = "(" + mPosition.fileFinishCount + "/" + mPosition.fileTotalCount + ")"

                // The header is set explicitly in both branches so a recycled row does not keep
                // the previous item's visibility.
                if (mPosition.isFirst) {
                    holder.llFileTitle.visibility = View.VISIBLE
                } else {
                    holder.llFileTitle.visibility = View.GONE
                }
                holder.tvFileSize.text = FileSizeUtil.getSize(mPosition.fileSize)

                // isCancel is checked first, so a cancelled item hides its bar even with partial
                // progress; progress is treated as a fraction where 0 means waiting and 1 or more
                // means finished.
                if (mPosition.isCancel) {
                    holder.pbFileProgress.visibility = View.GONE
                    mPosition.fileStatus = PortalConstant.FILE_STATUS_CANCLE
                } else if (mPosition.progress == 0f) {
                    holder.pbFileProgress.visibility = View.GONE
                    mPosition.fileStatus = PortalConstant.FILE_STATUS_WAIT
                } else if (mPosition.progress >= 1) {
                    holder.pbFileProgress.visibility = View.GONE
                    mPosition.fileStatus = PortalConstant.FILE_STATUS_FINISH
                } else {
                    holder.pbFileProgress.visibility = View.VISIBLE
                    // The fraction is scaled to a percentage, for example 0.37f becomes 37.
                    holder.pbFileProgress.progress = (100 * mPosition.progress).toInt()
                    mPosition.fileStatus = PortalConstant.FILE_STATUS_WAIT
                }

                // The status derived above is stored on the model before being shown, so later
                // binds start from it.
                setFileStatus(mPosition.fileStatus, holder.ivFileClose, holder.tvFileCancle, holder.ivFileFinish)
                // The listener is replaced on every bind so it captures the current item rather
                // than one left over from a recycled row.
                holder.ivFileClose.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The model is marked first so a later rebind keeps the cancelled state,
                        // then the views are updated at once without notifying the adapter.
                        mPosition.fileStatus = PortalConstant.FILE_STATUS_CANCLE
                        mPosition.isCancel = true
                        setFileStatus(PortalConstant.FILE_STATUS_CANCLE, holder.ivFileClose, holder.tvFileCancle, holder.ivFileFinish)
                        cancleClick(mPosition, portalModel.toDeviceId)
                    }
                })
            } catch (e: Exception) {
                // An exception anywhere in the common bind is only printed, leaving the row partly
                // filled.
                e.printStackTrace()
            }
        } else if (holder is ImageHolder) {
            // Any item reaching ImageHolder must be a FileImageModel, because this cast is outside
            // the try block and throws for any other type.
            val mPosition = mItemLists[position] as FileImageModel
            holder.tvFileType.text = getFileType(mPosition.fileType)
            holder.tvFileCount.text = "(" + mPosition.fileFinishCount + "/" + mPosition.fileTotalCount + ")"
            // Unlike common rows, image rows show the stored fileStatus as it is, without working
            // it out from progress.
            setFileStatus(mPosition.fileStatus, holder.ivFileClose, holder.tvFileCancle, holder.ivFileFinish)
            // Only images with a non-null filePath are kept, so the indexes later passed to
            // onPictureClick refer to this filtered list.
            var imageList = ArrayList<FileImageModel>()
            if (null != mPosition.imageList && mPosition.imageList!!.isNotEmpty()) {
                for (fileImage in mPosition.imageList!!) {
                    if (null != fileImage.filePath) {
                        imageList.add(fileImage)
                    }
                }
            }
            if (imageList.isNotEmpty()) {
                holder.rvImage.visibility = View.VISIBLE
                // A new adapter and layout manager are created on every bind.
                val imageAdapter = PortalSubImageAdapter(portalModel, imageList, onPicClick)
                holder.rvImage.adapter = imageAdapter
                holder.rvImage.layoutManager = GridLayoutManager(mContext, 5)
                // Recycled holders already carry the margin decoration
                if (holder.rvImage.itemDecorationCount == 0) {
                    holder.rvImage.addItemDecoration(ImageCleanGridDecoration(DisplayUtil.dp2px(5f)))
                }
            } else {
                // The grid is hidden when no image has a path, including a null or empty
                // imageList.
                holder.rvImage.visibility = View.GONE
            }

        }
    }

    // Opens the picture viewer at the tapped image's index
    private val onPicClick: (PortalContentModel, FileImageModel, ArrayList<FileImageModel>) -> Unit = { model, image, list ->
        if (list.isNotEmpty()) {
            // indexOf compares by equals and gives -1 if the tapped image is absent; the model
            // argument is ignored.
            val pos = list.indexOf(image)
            onPictureClick(list, pos)
        }
    }


    /**
     * Maps a content-type constant to its label string, and any other value to an empty string.
     */
    fun getFileType(fileType: Int): String {
        return when (fileType) {
            PortalConstant.CONTENT_LIST_ITEM_TYPE_APP -> {
                mContext.getString(R.string.text_apps)
            }
            PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE -> {
                mContext.getString(R.string.text_photos)
            }
            PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO -> {
                mContext.getString(R.string.text_videos)
            }
            PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO -> {
                mContext.getString(R.string.text_audio)
            }
            PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE -> {
                mContext.getString(R.string.text_files)
            }
            else -> {
                ""
            }
        }
    }

    /**
     * All three indicators are hidden first so that no more than one shows; an error shows the
     * same cancelled label, and an unknown status leaves all three hidden.
     */
    fun setFileStatus(fileStatus: Int, ivFileClose: ImageView, tvFileCancle: TextView, ivFileFinish: ImageView) {
        ivFileClose.visibility = View.GONE
        tvFileCancle.visibility = View.GONE
        ivFileFinish.visibility = View.GONE
        when (fileStatus) {
            PortalConstant.FILE_STATUS_WAIT -> {
                ivFileClose.visibility = View.VISIBLE
            }
            PortalConstant.FILE_STATUS_FINISH -> {
                ivFileFinish.visibility = View.VISIBLE
            }
            PortalConstant.FILE_STATUS_CANCLE -> {
                tvFileCancle.visibility = View.VISIBLE
            }
            PortalConstant.FILE_STATUS_ERROR -> {
                tvFileCancle.visibility = View.VISIBLE
            }

        }
    }

    /**
     * The item's own itemType is the view type, which decides the layout in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        var model = mItemLists[position]
        return model.itemType
    }


    /**
     * View lookups run once per holder, when it is created, rather than on every bind.
     */
    class CommonHolder(itemView: View, context: Context) : RecyclerView.ViewHolder(itemView) {
        var ivFileThumb: ImageView = itemView.findViewById(R.id.ivFileThumb)
        var tvFileName: TextView = itemView.findViewById(R.id.tvFileName)
        var tvFileType: TextView = itemView.findViewById(R.id.tvFileType)
        var tvFileCount: TextView = itemView.findViewById(R.id.tvFileCount)
        var llFileTitle: LinearLayout = itemView.findViewById(R.id.llFileTitle)
        var pbFileProgress: ProgressBar = itemView.findViewById(R.id.pbFileProgress)
        var ivFileClose: ImageView = itemView.findViewById(R.id.ivFileClose)
        var ivFileFinish: ImageView = itemView.findViewById(R.id.ivFileFinish)
        var tvFileCancle: TextView = itemView.findViewById(R.id.tvFileCancle)
        var tvFileSize: TextView = itemView.findViewById(R.id.tvFileSize)
    }

    /**
     * The image row has no name, thumbnail, size or progress views, which is why its bind skips
     * those fields.
     */
    class ImageHolder(itemView: View, context: Context) : RecyclerView.ViewHolder(itemView) {
        var tvFileType: TextView = itemView.findViewById(R.id.tvFileType)
        var tvFileCount: TextView = itemView.findViewById(R.id.tvFileCount)
        var ivFileClose: ImageView = itemView.findViewById(R.id.ivFileClose)
        var ivFileFinish: ImageView = itemView.findViewById(R.id.ivFileFinish)
        var tvFileCancle: TextView = itemView.findViewById(R.id.tvFileCancle)
        var rvImage: RecyclerView = itemView.findViewById(R.id.rvImage)
    }
}
