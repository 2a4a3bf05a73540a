/*
 * Renders a mixed list of two row kinds registered in init: device connect/disconnect notices
 * (PortalInOutModel) and transfer records (PortalContentModel). A transfer row gets a highlighted
 * sender/receiver line, a count-and-size summary, close and finish icons chosen from the record's
 * state and fromActivity, an avatar, a nested PortalSubAdapter file list and a PortalBottomView.
 * Only canclePortalClick is wired here. The other callbacks are passed into each nested
 * PortalSubAdapter, so file-level taps reach the same owner handlers.
 */
package com.cylerix.android.keepdrop.transfer.adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.FileImageModel
import com.cylerix.android.keepdrop.model.PortalConstant
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.model.PortalInOutModel
import com.cylerix.android.keepdrop.util.FileSizeUtil
import com.cylerix.android.keepdrop.util.PersonUtil
import com.cylerix.android.keepdrop.util.SpanStringUtil
import com.cylerix.android.keepdrop.widget.PortalBottomView
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 设备上下线及传送内容
 *
 */
class PortalContentAdapter(
    var fromActivity: Int,
    data: List<MultiItemEntity>,
    var cancleFileClick: (fileList: FileGroupModel, portal: PortalContentModel) -> Unit,
    var canclePortalClick: (portal: PortalContentModel, position: Int) -> Unit,
    var onPictureClick: (list: ArrayList<FileImageModel>, position: Int) -> Unit,
    var onItemClick: (models: FileGroupModel, portal: PortalContentModel) -> Unit,
    var onAppClick: (model: FileGroupModel) -> Unit
) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    /**
     * Each itemType value must be registered with its layout before binding, or the row has no
     * layout to inflate.
     */
    init {
        addItemType(PortalConstant.LIST_ITEM_TYPE_IN_OUT, R.layout.item_portal_in_out_list)
        addItemType(PortalConstant.LIST_ITEM_TYPE_CONTENT, R.layout.item_portal_content_list)
    }

    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        when(item!!.itemType) {
            PortalConstant.LIST_ITEM_TYPE_IN_OUT -> {
                // The cast depends on only PortalInOutModel carrying this item type; a mismatch
                // throws here, outside the try block.
                val entity = item as PortalInOutModel
                if (entity.name != null) {
                    var name = entity.name + mContext.getString(R.string.text_connected)
                    // A status of 2 selects the disconnected text; any other status reads as
                    // connected.
                    if (entity.status == 2) {
                        name = entity.name + mContext.getString(R.string.text_disconnected)
                    }
                    helper!!.setText(R.id.tvPortalInOut, name)
                }
            }
            PortalConstant.LIST_ITEM_TYPE_CONTENT -> {
                val content = item as PortalContentModel
                try {
                    val fromName = content.fromName
                    if (fromName != null) {
                        // The line is fromName, the send-to text, then toName when present. The
                        // sender is highlighted unless isSend is false and a receiver exists.
                        // Example: from "A", to "B", isSend false gives "A <send-to> B" with "B"
                        // highlighted.
                        var send = "${content.fromName} ${mContext.getString(R.string.text_send_to_1)} "
                        var highlightName: String = fromName
                        if (!content.toName.isNullOrEmpty()) {
                            send += content.toName
                            if (!content.isSend) {
                                highlightName = content.toName as String
                            }
                        }
                        helper!!.setText(R.id.tvPortalSend, SpanStringUtil.highlight(send, highlightName, "#2d6ff4"))
                    }

                    var isPicture = false
                    // Only a list holding exactly one file of type CONTENT_LIST_ITEM_TYPE_TXT sets
                    // this flag; it hides both icons in the branch below.
                    if (content.fileList.size == 1 && content.fileList[0].fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_TXT) {
                        isPicture = true
                    }

                    // The summary fills tip_file_overview with fileCount and fileSize formatted by
                    // FileSizeUtil.getSize.
                    helper!!.setText(R.id.tvPortalFile, String.format(mContext.getString(R.string.tip_file_overview), content.fileCount, FileSizeUtil.getSize(content.fileSize)))

                    // In this BaseViewHolder, setGone with true shows the view and false hides it.
                    // So a finished record shows only the finish icon, and an unfinished record
                    // shows only the close icon.
                    if (content.isFinish) {
                        helper.setGone(R.id.ivPortalClose, false)
                        helper.setGone(R.id.ivPortalFinish, true)
                    } else if (isPicture) {
                        helper.setGone(R.id.ivPortalClose, false)
                        helper.setGone(R.id.ivPortalFinish, false)
                    } else {
                        helper.setGone(R.id.ivPortalClose, true)
                        helper.setGone(R.id.ivPortalFinish, false)
                    }

                    // For fromActivity 7 or 8 the close icon is hidden whatever the earlier
                    // branches chose.
                    if (fromActivity == 7 || fromActivity == 8) {
                        helper.setGone(R.id.ivPortalClose, false)
                    }

                    helper.getView<ImageView>(R.id.ivPortalClose)?.also {
                        it.setOnClickListener {
                            // adapterPosition is read at click time and can be
                            // RecyclerView.NO_POSITION if the row was removed meanwhile.
                            canclePortalClick.invoke(content, helper.adapterPosition)
                        }
                    }

                    val ivPortalContentPic = helper.getView<ImageView>(R.id.ivPortalContentPic)
                    if (!StringUtils.isEmpty(content.fromDeviceThumb)) {
                        Glide.with(ivPortalContentPic).load(PersonUtil.getHeadPortraitByPath(ivPortalContentPic.context, content.fromDeviceThumb!!)).apply(RequestOptions.bitmapTransform(CircleCrop())).into(ivPortalContentPic)
                    } else {
                        // Clearing first stops a Glide load started for this recycled view's
                        // previous item from overwriting the default drawable.
                        Glide.with(ivPortalContentPic).clear(ivPortalContentPic)
                        ivPortalContentPic.setImageResource(R.drawable.head_portrait_1)
                    }

                    // 显示文件内容列表
                    helper.getView<RecyclerView>(R.id.rvPortalImage)?.also {
                        // An empty file list hides the nested list, so no sub-adapter is built.
                        if (content.fileList.isNullOrEmpty()) {
                            it.visibility = View.GONE
                        } else {
                            it.visibility = View.VISIBLE
                            // A new sub-adapter is created on every bind. The layout manager is
                            // set only once because a recycled RecyclerView keeps its own.
                            it.adapter = PortalSubAdapter(fromActivity, content, content.fileList, cancleFileClick, onPictureClick, onItemClick, onAppClick)
                            if (it.layoutManager == null) {
                                it.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                            }
                        }
                    }

                    // The whole content record goes to the bottom view, which draws its own part
                    // of the row.
                    helper.getView<PortalBottomView>(R.id.portalBottonView).also {
                        it.setData(content)
                    }

                } catch (e: Exception) {
                    // Any exception during this row's binding is printed and swallowed, so the row
                    // may be left only partly updated.
                    e.printStackTrace()
                }


            }
        }
    }
}
