/*
 * Binds a mixed transfer list for one PortalContentModel into RecyclerView rows, choosing a layout
 * per item type through BaseMultiItemQuickAdapter. For app, audio, file and video rows, convert
 * derives each model's fileStatus from isCancel and progress, writes it back into the model, and
 * passes it to setFileStatus, which shows at most one of the close icon, finish icon or cancel
 * label. Tapping the close icon marks the model cancelled in place and reports it through
 * cancleClick, so later rebinds keep the cancelled look whatever the progress. Image groups get a
 * nested five-column grid whose taps come back through onPicClick to onPictureClick with the
 * tapped index.
 */
package com.cylerix.android.keepdrop.transfer.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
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
import com.cylerix.android.keepdrop.util.FileSizeUtil
import com.cylerix.android.keepdrop.util.GlideUtils
import com.cylerix.android.keepdrop.widget.ImageCleanGridDecoration
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.syvitia.common.DisplayUtil

/**
 * All rows share the one portalModel passed in here, and every callback is handed that same model.
 * fromActivity only changes whether the close icon stays visible on app, audio, file and video
 * rows.
 */
class PortalSubAdapter(
  var fromActivity: Int, var portalModel: PortalContentModel,
  data: List<MultiItemEntity>, var cancleClick: (FileGroupModel, PortalContentModel) -> Unit, var onPictureClick: (ArrayList<FileImageModel>, Int) -> Unit,
  var onItemClick: (FileGroupModel, PortalContentModel) -> Unit, var onAppClick: (FileGroupModel) -> Unit
) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

  /**
   * App, video, audio, contact and file types share the common row layout, while image and text
   * have their own layouts. convert has no branch for the contact type, so those rows show only
   * what their layout holds by default.
   */
  init {
    addItemType(PortalConstant.CONTENT_LIST_ITEM_TYPE_APP, R.layout.item_portal_common_list)
    addItemType(PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE, R.layout.item_portal_image_list)
    addItemType(PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO, R.layout.item_portal_common_list)
    addItemType(PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO, R.layout.item_portal_common_list)
    addItemType(PortalConstant.CONTENT_LIST_ITEM_TYPE_CONTACT, R.layout.item_portal_common_list)
    addItemType(PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE, R.layout.item_portal_common_list)
    addItemType(PortalConstant.CONTENT_LIST_ITEM_TYPE_TXT, R.layout.item_portal_text_list)
  }

  /**
   * Turns a tap in the nested image grid into a list plus position. indexOf compares with equals,
   * so for a three-image list where the second is tapped the index is 1. An image not found in the
   * list gives -1, and that value is passed on as it is. With an empty list nothing is invoked.
   */
  private val onPicClick: (PortalContentModel, FileImageModel, ArrayList<FileImageModel>) -> Unit =
    { protalModel, fileModel, fileList ->
      if (!fileList.isNullOrEmpty()) {
        var indexOf = fileList!!.indexOf(fileModel)
        onPictureClick?.invoke(fileList!!, indexOf)
      }
    }

  /**
   * The item is cast to the model class that matches its itemType, so the type code and the model
   * class must agree. For app, audio, file and video the cast sits inside the try and a mismatch
   * is only printed. For image and text it sits outside the try and the exception is not caught
   * there.
   */
  override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {

    when (item!!.itemType) {

      PortalConstant.CONTENT_LIST_ITEM_TYPE_APP -> {
        val fileModel = item as FileAppModel
        try {
          // Rows are recycled, so a null fileName leaves whatever text the view showed for an
          // earlier item.
          fileModel.fileName?.let { helper!!.setText(R.id.tvFileName, it) }

          val ivFileThumb = helper?.getView<ImageView>(R.id.ivFileThumb)
          // The thumbnail is only loaded when a path exists; otherwise the ImageView keeps its
          // current drawable.
          fileModel.thumbFilePath?.let {
            GlideUtils.loadImageByPath(mContext, it, ivFileThumb, R.drawable.file_ic_app)
          }
          helper!!.setText(R.id.tvFileType, getFileType(fileModel.fileType))
          // Shows finished over total for the group, e.g. 2 of 5 renders as "(2/5)".
          helper!!.setText(R.id.tvFileCount, "(" + fileModel.fileFinishCount + "/" + fileModel.fileTotalCount + ")")
          // Only the row flagged isFirst shows the group header, so a group's title appears once
          // above its items.
          helper.getView<LinearLayout>(R.id.llFileTitle)?.apply {
            if (fileModel.isFirst) {
              visibility = View.VISIBLE
            } else {
              visibility = View.GONE
            }
          }
          helper!!.setText(R.id.tvFileSize, FileSizeUtil.getSize(fileModel.fileSize))
          val pbFileProgress = helper.getView<ProgressBar>(R.id.pbFileProgress)
          // Cancel takes priority over progress, which is treated as a 0..1 fraction. A progress
          // of 0 means waiting with the bar hidden, and 1 or more means finished. Anything in
          // between, e.g. 0.375, shows the bar at 37 because toInt truncates, and the row still
          // counts as waiting.
          if (fileModel.isCancel) {
            pbFileProgress.visibility = View.GONE
            // The derived status is written back into the model, and the click setup further down
            // reads it from there.
            fileModel.fileStatus = PortalConstant.FILE_STATUS_CANCLE
          } else {
            if (fileModel.progress == 0f) {
              pbFileProgress.visibility = View.GONE
              fileModel.fileStatus = PortalConstant.FILE_STATUS_WAIT
            } else if (fileModel.progress >= 1f) {
              pbFileProgress.visibility = View.GONE
              fileModel.fileStatus = PortalConstant.FILE_STATUS_FINISH
            } else {
              pbFileProgress.visibility = View.VISIBLE
              pbFileProgress.progress = (fileModel.progress * 100).toInt()
              fileModel.fileStatus = PortalConstant.FILE_STATUS_WAIT
            }
          }
          val ivFileClose = helper.getView<ImageView>(R.id.ivFileClose)
          val ivFileFinish = helper.getView<ImageView>(R.id.ivFileFinish)
          val tvFileCancle = helper.getView<TextView>(R.id.tvFileCancle)
          if (ivFileClose != null && ivFileFinish != null && tvFileCancle != null) {
            // setFileStatus has to run before the fromActivity check, because for the waiting
            // status it makes the close icon visible and the check then hides it again.
            setFileStatus(fileModel.fileStatus, ivFileClose, tvFileCancle, ivFileFinish)

            if (fromActivity == 7 || fromActivity == 8) {
              //隐藏关闭按钮
              ivFileClose?.visibility = View.GONE
            }
            // Updates the view and the model at once instead of waiting for a rebind. Setting
            // isCancel makes the next convert derive the cancelled status even if progress keeps
            // arriving.
            ivFileClose.setOnClickListener(object : View.OnClickListener {
              override fun onClick(v: View) {
                pbFileProgress.visibility = View.GONE
                fileModel.fileStatus = PortalConstant.FILE_STATUS_CANCLE
                fileModel.isCancel = true
                setFileStatus(PortalConstant.FILE_STATUS_CANCLE, ivFileClose, tvFileCancle, ivFileFinish)
                cancleClick?.invoke(fileModel, portalModel)
              }
            })
          }
          // Received apps that finished and have a local file can be opened
          if (!portalModel.isSend && fileModel.fileStatus == PortalConstant.FILE_STATUS_FINISH && !StringUtils.isEmpty(fileModel.filePath)) {
            // Only received, finished apps with a non-empty filePath react to a row tap, and the
            // model is handed to onAppClick.
            helper.getView<LinearLayout>(R.id.llItem).setOnClickListener(object : View.OnClickListener {
              override fun onClick(v: View) {
                onAppClick?.invoke(fileModel)
              }
            })
          } else {
            // Clearing the listener matters because a recycled holder may still carry the listener
            // from an earlier finished app row.
            helper.getView<LinearLayout>(R.id.llItem).setOnClickListener(null)
          }
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
      // Binds like the app branch with two differences. The thumbnail is skipped when the path is
      // null or empty, and a row tap always goes to onItemClick whatever the status.
      PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO -> {
        val fileModel = item as FileAudioModel
        try {
          fileModel.fileName?.let { helper!!.setText(R.id.tvFileName, it) }

          val ivFileThumb = helper?.getView<ImageView>(R.id.ivFileThumb)

          // StringUtils.isEmpty is true for both null and "", so neither triggers an image load.
          if (!StringUtils.isEmpty(fileModel.thumbFilePath)) {
            GlideUtils.loadImageByPath(mContext, fileModel.thumbFilePath, ivFileThumb, R.drawable.file_ic_music)
          }

          helper!!.setText(R.id.tvFileType, getFileType(fileModel.fileType))
          helper!!.setText(R.id.tvFileCount, "(" + fileModel.fileFinishCount + "/" + fileModel.fileTotalCount + ")")
          helper.getView<LinearLayout>(R.id.llFileTitle)?.apply {
            if (fileModel.isFirst) {
              visibility = View.VISIBLE
            } else {
              visibility = View.GONE
            }
          }
          helper!!.setText(R.id.tvFileSize, FileSizeUtil.getSize(fileModel.fileSize))
          val pbFileProgress = helper.getView<ProgressBar>(R.id.pbFileProgress)
          if (fileModel.isCancel) {
            pbFileProgress.visibility = View.GONE
            fileModel.fileStatus = PortalConstant.FILE_STATUS_CANCLE
          } else {
            if (fileModel.progress == 0f) {
              pbFileProgress.visibility = View.GONE
              fileModel.fileStatus = PortalConstant.FILE_STATUS_WAIT
            } else if (fileModel.progress >= 1f) {
              pbFileProgress.visibility = View.GONE
              fileModel.fileStatus = PortalConstant.FILE_STATUS_FINISH
            } else {
              pbFileProgress.visibility = View.VISIBLE
              pbFileProgress.progress = (fileModel.progress * 100).toInt()
              fileModel.fileStatus = PortalConstant.FILE_STATUS_WAIT
            }
          }
          val ivFileClose = helper.getView<ImageView>(R.id.ivFileClose)
          val ivFileFinish = helper.getView<ImageView>(R.id.ivFileFinish)
          val tvFileCancle = helper.getView<TextView>(R.id.tvFileCancle)
          // Returning here leaves convert entirely, so neither the row listener nor the close
          // listener is bound for this holder.
          if (ivFileClose == null || ivFileFinish == null || tvFileCancle == null) {
            return
          }
          setFileStatus(fileModel.fileStatus, ivFileClose, tvFileCancle, ivFileFinish)

          // Runs after setFileStatus so it overrides the close icon that the waiting status has
          // just made visible.
          if (fromActivity == 7 || fromActivity == 8) {
            //隐藏关闭按钮
            ivFileClose?.visibility = View.GONE
          }
          // The whole row reports the model and the shared portalModel through onItemClick, with
          // no status check.
          helper.getView<LinearLayout>(R.id.llItem).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
              onItemClick?.invoke(fileModel, portalModel)
            }
          })
          // The same in-place cancel as the app branch: the bar is hidden, the model is marked
          // cancelled, the labels are switched and the callback is fired.
          ivFileClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
              pbFileProgress.visibility = View.GONE
              fileModel.fileStatus = PortalConstant.FILE_STATUS_CANCLE
              fileModel.isCancel = true
              setFileStatus(PortalConstant.FILE_STATUS_CANCLE, ivFileClose, tvFileCancle, ivFileFinish)
              cancleClick?.invoke(fileModel, portalModel)
            }
          })
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
      // Plain files use a fixed icon instead of a loaded thumbnail. Otherwise the branch matches
      // the audio branch, including the early return when a status view is missing.
      PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE -> {
        val fileModel = item as FileFileModel
        try {
          fileModel.fileName?.let { helper!!.setText(R.id.tvFileName, it) }

          val ivFileThumb = helper?.getView<ImageView>(R.id.ivFileThumb)
          // The icon is set on every bind, so a recycled view never shows an earlier item's
          // thumbnail here.
          ivFileThumb?.setImageResource(R.drawable.files_ic_files)
          helper!!.setText(R.id.tvFileType, getFileType(fileModel.fileType))
          helper!!.setText(R.id.tvFileCount, "(" + fileModel.fileFinishCount + "/" + fileModel.fileTotalCount + ")")
          helper.getView<LinearLayout>(R.id.llFileTitle)?.apply {
            if (fileModel.isFirst) {
              visibility = View.VISIBLE
            } else {
              visibility = View.GONE
            }
          }
          helper!!.setText(R.id.tvFileSize, FileSizeUtil.getSize(fileModel.fileSize))
          val pbFileProgress = helper.getView<ProgressBar>(R.id.pbFileProgress)
          if (fileModel.isCancel) {
            pbFileProgress.visibility = View.GONE
            fileModel.fileStatus = PortalConstant.FILE_STATUS_CANCLE
          } else {
            if (fileModel.progress == 0f) {
              pbFileProgress.visibility = View.GONE
              fileModel.fileStatus = PortalConstant.FILE_STATUS_WAIT
            } else if (fileModel.progress >= 1f) {
              pbFileProgress.visibility = View.GONE
              fileModel.fileStatus = PortalConstant.FILE_STATUS_FINISH
            } else {
              pbFileProgress.visibility = View.VISIBLE
              pbFileProgress.progress = (fileModel.progress * 100).toInt()
              fileModel.fileStatus = PortalConstant.FILE_STATUS_WAIT
            }
          }
          val ivFileClose = helper.getView<ImageView>(R.id.ivFileClose)
          val ivFileFinish = helper.getView<ImageView>(R.id.ivFileFinish)
          val tvFileCancle = helper.getView<TextView>(R.id.tvFileCancle)
          if (ivFileClose == null || ivFileFinish == null || tvFileCancle == null) {
            return
          }
          setFileStatus(fileModel.fileStatus, ivFileClose, tvFileCancle, ivFileFinish)

          if (fromActivity == 7 || fromActivity == 8) {
            //隐藏关闭按钮
            ivFileClose?.visibility = View.GONE
          }
          helper.getView<LinearLayout>(R.id.llItem).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
              onItemClick?.invoke(fileModel, portalModel)
            }
          })
          ivFileClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
              pbFileProgress.visibility = View.GONE
              fileModel.fileStatus = PortalConstant.FILE_STATUS_CANCLE
              fileModel.isCancel = true
              setFileStatus(PortalConstant.FILE_STATUS_CANCLE, ivFileClose, tvFileCancle, ivFileFinish)
              cancleClick?.invoke(fileModel, portalModel)
            }
          })
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
      // Unlike the audio and file branches, missing status views only skip the status setup here.
      // The row tap and the close listener are still bound.
      PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO -> {
        val fileModel = item as FileVideoModel
        try {
          fileModel.fileName?.let { helper!!.setText(R.id.tvFileName, it) }

          val ivFileThumb = helper?.getView<ImageView>(R.id.ivFileThumb)
          fileModel.thumbFilePath?.let {
            GlideUtils.loadImageByPath(mContext, it, ivFileThumb, R.drawable.file_ic_video)
          }

          helper!!.setText(R.id.tvFileType, getFileType(fileModel.fileType))
          helper!!.setText(R.id.tvFileCount, "(" + fileModel.fileFinishCount + "/" + fileModel.fileTotalCount + ")")
          helper.getView<LinearLayout>(R.id.llFileTitle)?.apply {
            if (fileModel.isFirst) {
              visibility = View.VISIBLE
            } else {
              visibility = View.GONE
            }
          }
          helper!!.setText(R.id.tvFileSize, FileSizeUtil.getSize(fileModel.fileSize))
          val pbFileProgress = helper.getView<ProgressBar>(R.id.pbFileProgress)
          if (fileModel.isCancel) {
            pbFileProgress.visibility = View.GONE
            fileModel.fileStatus = PortalConstant.FILE_STATUS_CANCLE
          } else {
            if (fileModel.progress == 0f) {
              pbFileProgress.visibility = View.GONE
              fileModel.fileStatus = PortalConstant.FILE_STATUS_WAIT
            } else if (fileModel.progress >= 1f) {
              pbFileProgress.visibility = View.GONE
              fileModel.fileStatus = PortalConstant.FILE_STATUS_FINISH
            } else {
              pbFileProgress.visibility = View.VISIBLE
              pbFileProgress.progress = (fileModel.progress * 100).toInt()
              fileModel.fileStatus = PortalConstant.FILE_STATUS_WAIT
            }
          }
          val ivFileClose = helper.getView<ImageView>(R.id.ivFileClose)
          val ivFileFinish = helper.getView<ImageView>(R.id.ivFileFinish)
          val tvFileCancle = helper.getView<TextView>(R.id.tvFileCancle)
          // The fromActivity check sits inside this null check, so it is skipped together with the
          // status setup.
          if (ivFileClose != null && ivFileFinish != null && tvFileCancle != null) {
            setFileStatus(fileModel.fileStatus, ivFileClose, tvFileCancle, ivFileFinish)

            if (fromActivity == 7 || fromActivity == 8) {
              //隐藏关闭按钮
              ivFileClose?.visibility = View.GONE
            }
          }
          helper.getView<LinearLayout>(R.id.llItem).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
              onItemClick?.invoke(fileModel, portalModel)
            }
          })
          // The safe call means a missing close icon simply leaves this listener unset.
          ivFileClose?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
              pbFileProgress.visibility = View.GONE
              fileModel.fileStatus = PortalConstant.FILE_STATUS_CANCLE
              fileModel.isCancel = true
              setFileStatus(PortalConstant.FILE_STATUS_CANCLE, ivFileClose, tvFileCancle, ivFileFinish)
              cancleClick?.invoke(fileModel, portalModel)
            }
          })
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
      // Image groups derive no status from progress; the model's stored fileStatus is shown as it
      // is. No progress bar or thumbnail is bound in this branch.
      PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE -> {
        val fileModel = item as FileImageModel
        helper!!.setText(R.id.tvFileType, getFileType(fileModel.fileType))
        helper!!.setText(R.id.tvFileCount, "(" + fileModel.fileFinishCount + "/" + fileModel.fileTotalCount + ")")
        val ivFileClose = helper.getView<ImageView>(R.id.ivFileClose)
        val ivFileFinish = helper.getView<ImageView>(R.id.ivFileFinish)
        val tvFileCancle = helper.getView<TextView>(R.id.tvFileCancle)
        if (ivFileClose != null && ivFileFinish != null && tvFileCancle != null) {
          setFileStatus(fileModel.fileStatus, ivFileClose, tvFileCancle, ivFileFinish)
        }
        // The nested grid is only configured when the layout actually contains rvList.
        helper.getView<RecyclerView>(R.id.rvList)?.let { rv ->
          var images = ArrayList<FileImageModel>()
          if (fileModel?.imageList != null && !fileModel!!.imageList.isNullOrEmpty()) {
            images.addAll(fileModel.imageList!!)
          }
          if (!images.isNullOrEmpty()) {
            rv!!.visibility = View.VISIBLE
            // A new nested adapter is created on every bind, replacing whatever the recycled row
            // held before.
            var adapter = PortalSubImageAdapter(portalModel, images, onPicClick)
            rv.adapter = adapter
            // The layout manager is also replaced on each bind, always with five columns.
            rv.layoutManager = GridLayoutManager(mContext, 5)
            // The row is rebound on every update; add the spacing only once
            if (rv.itemDecorationCount == 0) {
              rv.addItemDecoration(ImageCleanGridDecoration(DisplayUtil.dp2px(5f)))
            }
          } else {
            // An empty or missing imageList hides the grid, so a recycled row does not show
            // another group's images.
            rv!!.visibility = View.GONE
          }
        }
      }
      // Text rows only show fileName in tvFileText, with no status, progress or click handling.
      PortalConstant.CONTENT_LIST_ITEM_TYPE_TXT -> {
        val fileModel = item as FileTextModel
        // A null fileName leaves the recycled view's previous text in place.
        fileModel.fileName?.let { helper!!.setText(R.id.tvFileText, it) }
      }
    }
  }

  /**
   * Maps a type code to its localized label. Text, contact and any unknown code fall through and
   * yield an empty string, which makes the type label blank.
   */
  fun getFileType(fileType: Int): String {
    var result = ""
    when (fileType) {
      PortalConstant.CONTENT_LIST_ITEM_TYPE_APP -> {
        result = mContext.getString(R.string.text_apps)
      }
      PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE -> {
        result = mContext.getString(R.string.text_photos)
      }
      PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO -> {
        result = mContext.getString(R.string.text_videos)
      }
      PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO -> {
        result = mContext.getString(R.string.text_audio)
      }
      PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE -> {
        result = mContext.getString(R.string.text_files)
      }
    }
    return result
  }

  /**
   * 初始化 取消按钮
   */
  fun setFileStatus(fileStatus: Int, ivFileClose: ImageView, tvFileCancle: TextView, ivFileFinish: ImageView) {
    // Everything is hidden first so that at most one indicator ends up visible. A status not
    // listed below leaves all three hidden.
    ivFileClose.visibility = View.GONE
    tvFileCancle.visibility = View.GONE
    ivFileFinish.visibility = View.GONE
    when (fileStatus) {
      // While waiting, the close icon is what lets the user cancel; the click handlers in convert
      // are attached to it.
      PortalConstant.FILE_STATUS_WAIT -> {
        ivFileClose.visibility = View.VISIBLE
      }
      // Finished rows show only the finish icon, so they can no longer be cancelled from the row.
      PortalConstant.FILE_STATUS_FINISH -> {
        ivFileFinish.visibility = View.VISIBLE
      }
      PortalConstant.FILE_STATUS_CANCLE -> {
        //已经取消了（status肯定是3）
        tvFileCancle.visibility = View.VISIBLE
      }
      // Errors reuse the cancel label, so on screen a failed transfer looks the same as a
      // cancelled one.
      PortalConstant.FILE_STATUS_ERROR -> {
        tvFileCancle.visibility = View.VISIBLE
      }
    }
  }
}
