/*
 * Fills the rows of a multi-type list that shows the items of one transfer record (apps, images,
 * video, audio, files and text). Each item's itemType picks a layout registered in init, and
 * convert casts the item to its model class to bind that row. Before any status is shown, convert
 * works out the model's fileStatus from isCancel and progress and writes it back into the model,
 * so both status helpers and later binds see that value. App rows get their status from
 * setAppStatus, which checks the file on disk and the installed package; video, audio and file
 * rows use setFileStatus. Taps go back out through the constructor callbacks together with the
 * shared portalModel.
 */
package com.cylerix.android.keepdrop.transfer.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.FileAppModel
import com.cylerix.android.keepdrop.model.FileAudioModel
import com.cylerix.android.keepdrop.model.FileFileModel
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.FileImageModel
import com.cylerix.android.keepdrop.model.FileTextModel
import com.cylerix.android.keepdrop.model.FileVideoModel
import com.cylerix.android.keepdrop.model.PortalConstant
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.util.ApkUtil
import com.cylerix.android.keepdrop.util.FileSizeUtil
import com.cylerix.android.keepdrop.util.FileUtils
import com.cylerix.android.keepdrop.util.GlideUtils
import com.cylerix.android.keepdrop.widget.ImageCleanGridDecoration
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.syvitia.common.DisplayUtil

/**
 * Holds one PortalContentModel for all its rows. Click lambdas read the portalModel property when
 * the tap happens, so reassigning it changes what existing listeners report. The nested image
 * adapter instead receives the value current at bind time.
 */
class PortalHistorySubAdapter(
    var portalModel: PortalContentModel,
    data: List<MultiItemEntity>,
    var onItemClick: (fileModel: FileGroupModel, contentModel: PortalContentModel) -> Unit,
    var onPictureClick: (PortalContentModel, ArrayList<FileImageModel>, Int) -> Unit,
    var onAppClick: (contentModel: PortalContentModel, FileGroupModel) -> Unit
) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data){


    /**
     * Adapts the image grid's click, which reports the tapped model and its list, into the outer
     * onPictureClick, which wants a position. The lambda's portalModel parameter shadows the
     * property, so the value the child adapter passes is the one forwarded. With an empty list
     * nothing is called.
     */
    private val onPicClick: (PortalContentModel, FileImageModel, ArrayList<FileImageModel>) -> Unit =
        { portalModel, fileModel, fileList ->
            if (fileList.isNotEmpty()) {
                // indexOf matches by equals. If the tapped model is the second of three, the index
                // is 1; a model not in the list gives -1.
                val index = fileList.indexOf(fileModel)
                onPictureClick.invoke(portalModel,fileList, index)
            }
        }



    /**
     * Maps each item type to its row layout. Audio reuses the video layout and file reuses the
     * common layout, so those branches find the same view ids.
     */
    init {
        addItemType(PortalConstant.CONTENT_LIST_ITEM_TYPE_APP, R.layout.item_history_app_list)
        addItemType(PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE, R.layout.item_portal_image_list)
        addItemType(PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO, R.layout.item_history_video_list)
        addItemType(PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO, R.layout.item_history_video_list)
        addItemType(PortalConstant.CONTENT_LIST_ITEM_TYPE_CONTACT, R.layout.item_history_common_list)
        addItemType(PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE, R.layout.item_history_common_list)
        addItemType(PortalConstant.CONTENT_LIST_ITEM_TYPE_TXT, R.layout.item_history_text_list)
    }

    /**
     * Runs for every visible row, including recycled ones, so each branch sets visibility both
     * ways rather than only turning views on. item and helper are forced non-null, so a null
     * throws before any binding.
     */
    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        when (item!!.itemType) {
            PortalConstant.CONTENT_LIST_ITEM_TYPE_APP -> {
                // The cast sits outside the try. An item whose class does not match its itemType
                // throws here and is not caught by this branch's handler.
                val appModel = item as FileAppModel
                try {
                    appModel?.fileName?.let {
                        helper!!.setText(R.id.tvFileName,it)
                    }
                    val ivThumb = helper?.getView<ImageView>(R.id.ivFileThumb)
                    appModel?.thumbFilePath?.let {
                        GlideUtils.loadImageByPath(mContext,it,ivThumb)
                    }
                    helper!!.setText(R.id.tvFileType, getFileType(appModel.fileType))
                    // Shows the done and total counts in brackets. For example, 3 of 5 finished
                    // gives "(3/5)".
                    helper.setText(R.id.tvSubFileCount, "(${appModel.fileFinishCount}/${appModel.fileTotalCount})")
                    val llTitle = helper.getView<LinearLayout>(R.id.llFileTitle)
                    llTitle?.apply {
                        // Only items flagged isFirst show the title block. Every other row hides
                        // it, which also clears a title left visible by a recycled row.
                        if (appModel.isFirst) {
                            visibility = View.VISIBLE
                        } else {
                            visibility = View.GONE
                        }
                    }

                    helper.setText(R.id.tvFileSize, FileSizeUtil.getSize(appModel.fileSize))
                    // Cancel takes precedence over progress. For example, isCancel false with
                    // progress 1.0 becomes FINISH even if an error status was stored. In any other
                    // case the stored status is kept. The result stays in the model, not just in
                    // the view.
                    if (appModel.isCancel) {
                        appModel.fileStatus = PortalConstant.FILE_STATUS_CANCLE
                    } else if (appModel.progress >= 1f) {
                        appModel.fileStatus = PortalConstant.FILE_STATUS_FINISH
                    }
                    // Despite its name, tvFileType holds the open/install view (tvOpenOrInsert),
                    // not the type label set above.
                    val tvFileType = helper.getView<TextView>(R.id.tvOpenOrInsert)
                    val tvFileStatus = helper.getView<TextView>(R.id.tvFileStatus)
                    tvFileStatus?.apply {
                        tvFileType?.apply {
                            // A null filePath is passed as an empty path, which is never found as
                            // a file, so the rest of this row's binding still runs.
                            setAppStatus(appModel.filePath ?: "", appModel.fileStatus, tvFileStatus, tvFileType)
                            // The listener is attached whatever the status. setAppStatus decides
                            // whether the view is visible and tappable to the user.
                            setOnClickListener {
                                onAppClick.invoke(portalModel, appModel)
                            }
                        }
                    }


                }catch (e: Exception) {
                    // Any failure while binding leaves this row partly filled with whatever was
                    // set before the exception. It is only printed.
                    e.printStackTrace()

                }
            }
            PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE -> {
                // Unlike the other file branches, image binding has no try, so an exception here
                // propagates to the list.
                val imageModel = item as FileImageModel
                helper!!.setText(R.id.tvFileType, getFileType(imageModel.fileType))
                helper.setText(R.id.tvSubFileCount, "(${imageModel.fileFinishCount}/${imageModel.fileTotalCount})")

                val ivClose = helper.getView<ImageView>(R.id.ivFileClose)
                // The close icon from the shared image layout is always hidden in history rows.
                ivClose.visibility = View.GONE
                val rvPicture = helper.getView<RecyclerView>(R.id.rvPortalPicture)
                rvPicture?.apply {
                    // Only images with a non-null filePath are kept. If imageList is null or every
                    // path is null, the list is empty and the grid is hidden.
                    val pathFileList = ArrayList<FileImageModel>()
                    imageModel.imageList?.forEach {
                        if (it.filePath !=null) {
                            pathFileList.add(it)
                        }
                    }
                    if (pathFileList.isNotEmpty()) {
                        this.visibility = View.VISIBLE
                        // A new child adapter and layout manager are created on every bind,
                        // replacing whatever a recycled holder had.
                        val portalAdapter = PortalSubImageAdapter(portalModel, pathFileList, onPicClick)
                        this.adapter = portalAdapter
                        // Lays the images out five per row.
                        layoutManager = GridLayoutManager(mContext,5)
                        // a recycled holder already carries the decoration
                        if (itemDecorationCount == 0) {
                            addItemDecoration(ImageCleanGridDecoration(DisplayUtil.dp2px(5f)))
                        }
                        // Lets the outer list handle scrolling, so the inner grid does not scroll
                        // on its own.
                        isNestedScrollingEnabled = false
                    }else {
                        this.visibility = View.GONE
                    }
                }
            }
            PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO -> {
                val videoModel = item as FileVideoModel
                try {
                    videoModel.fileName?.let {
                        helper!!.setText(R.id.tvFileName, it)
                    }
                    val ivThumb = helper?.getView<ImageView>(R.id.ivFileThumb)
                    videoModel.thumbFilePath?.let {
                        GlideUtils.loadImageByPath(mContext, it, ivThumb)
                    }
                    helper!!.setText(R.id.tvFileType, getFileType(videoModel.fileType))
                    helper.setText(R.id.tvSubFileCount, "(${videoModel.fileFinishCount}/${videoModel.fileTotalCount})")
                    val llTitle = helper.getView<LinearLayout>(R.id.llFileTitle)
                    llTitle?.apply {
                        if (videoModel.isFirst) {
                            visibility = View.VISIBLE
                        } else {
                            visibility = View.GONE
                        }
                    }
                    helper.setText(R.id.tvFileSize, FileSizeUtil.getSize(videoModel.fileSize))
                    if (videoModel.isCancel) {
                        videoModel.fileStatus = PortalConstant.FILE_STATUS_CANCLE
                    } else if (videoModel.progress >= 1f) {
                        videoModel.fileStatus = PortalConstant.FILE_STATUS_FINISH
                    }
                    val tvFileStatus = helper.getView<TextView>(R.id.tvFileStatus)
                    tvFileStatus?.apply {
                        // Sets the status text and makes it visible first. A recycled row whose
                        // status view was hidden by the branch below therefore gets it back when
                        // its file is not an opened received one.
                        setFileStatus(videoModel.fileStatus, this)
                        val tvOpenVideo = helper.getView<TextView>(R.id.tvOpenVideo)
                        // received and finished files can be opened directly
                        if (videoModel.fileStatus == PortalConstant.FILE_STATUS_FINISH && !portalModel.isSend) {
                            visibility = View.GONE
                            tvOpenVideo.visibility = View.VISIBLE
                            tvOpenVideo.setOnClickListener {
                                onItemClick.invoke(videoModel, portalModel)
                            }
                        } else {
                            tvOpenVideo.visibility = View.GONE
                        }
                    }

                    // Tapping anywhere on the row also reports the item, whatever its status. The
                    // open button is just a second way in once the file is ready.
                    helper.getView<LinearLayout>(R.id.llItem).setOnClickListener {
                        onItemClick.invoke(videoModel, portalModel)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO -> {
                // Same steps as the video branch. Because audio shares the video layout, its open
                // button is also looked up as tvOpenVideo.
                val audioModel = item as FileAudioModel
                try {
                    audioModel.fileName?.let {
                        helper!!.setText(R.id.tvFileName, it)
                    }
                    val ivThumb = helper?.getView<ImageView>(R.id.ivFileThumb)
                    audioModel.thumbFilePath?.let {
                        GlideUtils.loadImageByPath(mContext, it, ivThumb)
                    }
                    helper!!.setText(R.id.tvFileType, getFileType(audioModel.fileType))
                    helper.setText(R.id.tvSubFileCount, "(${audioModel.fileFinishCount}/${audioModel.fileTotalCount})")
                    val llTitle = helper.getView<LinearLayout>(R.id.llFileTitle)
                    llTitle?.apply {
                        if (audioModel.isFirst) {
                            visibility = View.VISIBLE
                        } else {
                            visibility = View.GONE
                        }
                    }
                    helper.setText(R.id.tvFileSize, FileSizeUtil.getSize(audioModel.fileSize))
                    if (audioModel.isCancel) {
                        audioModel.fileStatus = PortalConstant.FILE_STATUS_CANCLE
                    } else if (audioModel.progress >= 1f) {
                        audioModel.fileStatus = PortalConstant.FILE_STATUS_FINISH
                    }
                    val tvFileStatus = helper.getView<TextView>(R.id.tvFileStatus)
                    tvFileStatus?.apply {
                        setFileStatus(audioModel.fileStatus, this)
                        val tvOpenVideo = helper.getView<TextView>(R.id.tvOpenVideo)
                        // received and finished files can be opened directly
                        if (audioModel.fileStatus == PortalConstant.FILE_STATUS_FINISH && !portalModel.isSend) {
                            visibility = View.GONE
                            tvOpenVideo.visibility = View.VISIBLE
                            tvOpenVideo.setOnClickListener {
                                onItemClick.invoke(audioModel, portalModel)
                            }
                        } else {
                            tvOpenVideo.visibility = View.GONE
                        }
                    }

                    helper.getView<LinearLayout>(R.id.llItem).setOnClickListener {
                        onItemClick.invoke(audioModel, portalModel)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE -> {
                val fileModel = item as FileFileModel
                try {
                    fileModel?.fileName?.let {
                        helper!!.setText(R.id.tvFileName,it)
                    }
                    val ivThumb = helper?.getView<ImageView>(R.id.ivFileThumb)
                    // File rows always show the generic file icon and never load a thumbnail.
                    ivThumb?.setImageResource(R.drawable.files_ic_files)
                    helper!!.setText(R.id.tvFileType, getFileType(fileModel.fileType))
                    helper.setText(R.id.tvSubFileCount, "(${fileModel.fileFinishCount}/${fileModel.fileTotalCount})")
                    val llTitle = helper.getView<LinearLayout>(R.id.llFileTitle)
                    llTitle?.apply {
                        if (fileModel.isFirst) {
                            visibility = View.VISIBLE
                        } else {
                            visibility = View.GONE
                        }
                    }
                    helper.setText(R.id.tvFileSize, FileSizeUtil.getSize(fileModel.fileSize))
                    if (fileModel.isCancel) {
                        fileModel.fileStatus = PortalConstant.FILE_STATUS_CANCLE
                    } else if (fileModel.progress >= 1f) {
                        fileModel.fileStatus = PortalConstant.FILE_STATUS_FINISH
                    }
                    val tvFileStatus = helper.getView<TextView>(R.id.tvFileStatus)
                    tvFileStatus?.apply {
                        // File rows only show status text and have no open button, even when
                        // finished.
                        setFileStatus(fileModel.fileStatus, this)
                    }

                    // Row taps hand the file model and the record to onItemClick.
                    helper.getView<LinearLayout>(R.id.llItem).setOnClickListener {
                        onItemClick.invoke(fileModel,portalModel)
                    }
                }catch (e: Exception) {
                    e.printStackTrace()

                }
            }
            PortalConstant.CONTENT_LIST_ITEM_TYPE_TXT -> {
                // Text rows bind only the item's fileName into tvFileText. They have no status,
                // count or click handling, and no try.
                val textModel = item as FileTextModel
                textModel?.fileName?.let {
                    helper!!.setText(R.id.tvFileText,it)
                }
            }
        }
    }

    /**
     * Turns the same constants used as item types into the label shown in a row's type field. Any
     * value without a branch, such as the text or contact type, gives an empty label.
     */
    fun getFileType(fileType: Int): String {
        return when (fileType){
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

    // fileStatus: 2 finished, 3 cancelled, 1 and 4 failed
    fun setAppStatus(
        filePath: String, fileStatus: Int,
        tvFileStatus: TextView, tvOpenOrInsert: TextView
    ) {
        // Hides both views first, so at most the one chosen below becomes visible. A status
        // matching none of the four branches leaves both hidden.
        tvFileStatus?.visibility = View.GONE
        tvOpenOrInsert?.visibility = View.GONE
        when (fileStatus) {
            PortalConstant.FILE_STATUS_FINISH -> {
                // A finished app whose file is no longer at filePath shows the completed text
                // instead of an open/install button.
                if (FileUtils.isFileExists(filePath)) {
                    tvOpenOrInsert.visibility = View.VISIBLE
                    // The button's label is set only when the APK parses and yields a package
                    // name. Otherwise it becomes visible with whatever text it already had.
                    ApkUtil.parseApkFile(mContext, filePath)?.packageName?.let { packageName ->
                        if (ApkUtil.checkApkExist(
                                mContext,
                                packageName
                            )
                        ) {
                            // The package is already on the device, so the action offered is to
                            // open it.
                            tvOpenOrInsert.text = mContext.getString(R.string.text_open)
                        } else {
                            // The package is not installed, so the action offered is to install
                            // the received APK.
                            tvOpenOrInsert.text = mContext.getString(R.string.text_install)
                        }
                    }
                } else {
                    tvFileStatus.visibility = View.VISIBLE
                    tvFileStatus.text = mContext.getString(R.string.whitelist_Complete)
                }
            }
            PortalConstant.FILE_STATUS_CANCLE -> {
                tvFileStatus.visibility = View.VISIBLE
                tvFileStatus.text = mContext.getString(R.string.text_cancelled)
            }
            // A transfer still marked waiting is shown as failed here, with the same text as the
            // error status.
            PortalConstant.FILE_STATUS_WAIT -> {
                tvFileStatus.visibility = View.VISIBLE
                tvFileStatus.text = mContext.getString(R.string.tip_transfer_failed)
            }
            PortalConstant.FILE_STATUS_ERROR -> {
                tvFileStatus.visibility = View.VISIBLE
                tvFileStatus.text = mContext.getString(R.string.tip_transfer_failed)
            }
        }
    }

    /**
     * Always shows the status view, then picks one of three texts. Cancelled and finished get
     * their own wording, and every other value, for example a waiting status, is shown as failed.
     */
    fun setFileStatus(fileStatus: Int, tvFileStatus: TextView) {
        tvFileStatus?.visibility = View.VISIBLE
        when (fileStatus) {
            PortalConstant.FILE_STATUS_CANCLE -> {
                tvFileStatus.text = mContext.getString(R.string.text_cancelled)
            }
            PortalConstant.FILE_STATUS_FINISH -> {
                tvFileStatus.text = mContext.getString(R.string.whitelist_Complete)
            }
            else -> {
                tvFileStatus.text = mContext.getString(R.string.tip_transfer_failed)
            }
        }
    }

}
