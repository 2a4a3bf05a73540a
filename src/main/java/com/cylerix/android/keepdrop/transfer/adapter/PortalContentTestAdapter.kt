/*
 * Shows a list that mixes two kinds of rows: connection events, where a device's name is shown as
 * connected or disconnected, and transfer entries. Transfer entries show the sender and recipient,
 * the file count and total size, an avatar, a cancel or finished icon, and a nested list of files.
 * Each model's itemType picks both the layout built in onCreateViewHolder and the model class that
 * onBindViewHolder casts to. The three callbacks from the constructor are handed to the transfer
 * rows and their nested adapters, so clicks inside a row reach the owning screen.
 */
package com.cylerix.android.keepdrop.transfer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.FileImageModel
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.model.PortalInOutModel
import com.cylerix.android.keepdrop.model.PortalItemModel
import com.cylerix.android.keepdrop.ui.recycleView.BaseRecyclerAdapter
import com.cylerix.android.keepdrop.util.FileSizeUtil
import com.cylerix.android.keepdrop.util.PersonUtil
import com.cylerix.android.keepdrop.util.SpanStringUtil
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

/**
 * The callbacks are vars, so the owner can swap them after construction. cancleFileClick gets a
 * file group and a device id, canclePortalClick gets the whole transfer entry, and onPictureClick
 * is passed unchanged to each nested adapter.
 */
class PortalContentTestAdapter(
    var cancleFileClick: (FileGroupModel, String?) -> Unit,
    var canclePortalClick: (PortalContentModel) -> Unit,
    var onPictureClick: (ArrayList<FileImageModel>, Int) -> Unit,
    context: Context
) : BaseRecyclerAdapter<PortalItemModel, RecyclerView.ViewHolder>(context) {

    //1 进出， 2，内容
    override fun getItemViewType(position: Int): Int {
        // The type is read from the model itself, so a model's itemType must agree with its class:
        // onBindViewHolder casts on this value alone.
        return mItemLists[position].itemType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Only 2 picks the content layout; 1 and any other value get the in/out layout, but
        // onBindViewHolder fills rows of type 1 and 2 only.
        if (viewType == 2) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_portal_content_list, parent, false)
            return PortalContentHolder(view, mContext)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_portal_in_out_list, parent, false)
            return InOutHolder(view, mContext)
        }

    }

    /**
     * Returns the adapter's own list object, so changes made through it change the rows directly.
     */
    override fun getItemLists(): MutableList<PortalItemModel> {
        return this.mItemLists
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        LogUtils.i(
            "onBindViewHolder",
            "holder.itemViewType:" + holder.itemViewType + " " + mItemLists.size + " " + position
        )
        if (holder.itemViewType == 1) {
            val inOutHolder = holder as InOutHolder
            // This branch has no try block, so a type-1 item that is not a PortalInOutModel throws
            // here.
            val portalInOutModel = mItemLists[position] as PortalInOutModel
            if (portalInOutModel != null) {
                val name = portalInOutModel.name
                if (name != null) {

                    var finalName = name + mContext.getString(R.string.text_connected)
                    // Only status 2 counts as disconnected; every other status is shown as
                    // connected. For example, name "Pad" with status 2 shows "Pad" followed by the
                    // disconnected text.
                    if (portalInOutModel.status == 2) {

                        finalName = name + mContext.getString(R.string.text_disconnected)
                    }

                    inOutHolder.tvPortalInOut.text = finalName
                }
            }

        } else if (holder.itemViewType == 2) {
            val portalHolder = holder as PortalContentHolder

            val portalContentModel = mItemLists[position] as PortalContentModel


            if (portalContentModel != null) {

                // Any exception while binding is caught and printed, so the steps after it are
                // skipped for this row only, and the list keeps drawing.
                try {
                    val fromName = portalContentModel.fromName
                    if (fromName != null) {

                        // Builds the sender, then the send-to text, then the recipient when one is
                        // present. For example, "Ann" and "Bob" give "Ann" + send-to text + "Bob",
                        // and only the "Ann" part is coloured.
                        var finalName = fromName + mContext.getString(R.string.text_send_to_1)

                        val toName = portalContentModel.toName
                        if (!toName.isNullOrEmpty()) {
                            finalName += portalContentModel.toName
                        }

                        //发送者 发送文件到 接收者
                        portalHolder.tvPortalSend.text = SpanStringUtil.highlight(
                            finalName,
                            fromName,
                            "#2d6ff4"
                        )
                    }

                    // The format takes the file count first and then the size text from
                    // FileSizeUtil.
                    val format = mContext.getString(R.string.tip_file_overview)
                    //5个文件 ，共计 34MB
                    portalHolder.tvPortalFile.text = String.format(
                        format,
                        portalContentModel.fileCount,
                        FileSizeUtil.getSize(portalContentModel.fileSize)
                    )

                    // Exactly one of the two icons is visible: the close icon while the transfer
                    // runs, the finish icon once it is done.
                    if (portalContentModel.isFinish) {
                        portalHolder.ivPortalClose.visibility = View.GONE
                        portalHolder.ivPortalFinish.visibility = View.VISIBLE
                    } else {
                        portalHolder.ivPortalClose.visibility = View.VISIBLE
                        portalHolder.ivPortalFinish.visibility = View.GONE
                    }
                    // The listener is set again on every bind, so a recycled holder cancels the
                    // entry it now shows and not the one it first held.
                    portalHolder.ivPortalClose.setOnClickListener {

                        canclePortalClick.invoke(portalContentModel)
                    }

                    val ivPortalContentPic = portalHolder.ivPortalContentPic
                    val fromDeviceThumb = portalContentModel.fromDeviceThumb
                    // With no thumbnail the view is cleared, so a recycled row does not keep the
                    // avatar it last showed.
                    if (fromDeviceThumb != null) {
                        Glide.with(ivPortalContentPic)
                            .load(
                                PersonUtil.getHeadPortraitByPath(
                                    ivPortalContentPic.context,
                                    fromDeviceThumb
                                )
                            )
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .into(ivPortalContentPic)
                    } else {
                        Glide.with(ivPortalContentPic).clear(ivPortalContentPic)
                    }


                    val rvPortalImage = portalHolder.rvPortalImage
                    val fileList = portalContentModel.fileList
                    if (fileList != null && fileList.isNotEmpty()) {
                        rvPortalImage.visibility = View.VISIBLE
                        // A new nested adapter is built on each bind, tied to this entry and
                        // sharing this adapter's callbacks.
                        val portalSubAdapter =
                            PortalSubTestAdapter(
                                portalContentModel,
                                cancleFileClick,
                                onPictureClick,
                                rvPortalImage.context
                            )
                        rvPortalImage.adapter = portalSubAdapter
                        // The items are set after the adapter is attached to the nested list.
                        portalSubAdapter.setItemLists(fileList)

                        // The holder's init already sets a layout manager, so this only acts if it
                        // has since been removed.
                        if (rvPortalImage.layoutManager == null) {
                            rvPortalImage.layoutManager =
                                LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
                        }

                        (rvPortalImage.adapter as PortalSubAdapter)
                            .setOnItemChildClickListener { adapter, view, position ->
                                if (view.id == R.id.ivFileClose) {
                                    // The file at the clicked position is sent together with the
                                    // entry's toDeviceId.
                                    cancleFileClick.invoke(
                                        fileList[position],
                                        portalContentModel.toDeviceId
                                    )
                                }
                            }

                    } else {
                        // Hidden when fileList is null or empty, so a recycled row does not show
                        // an earlier entry's files.
                        rvPortalImage.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        }
    }


    class InOutHolder internal constructor(itemView: View, context: Context) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * The only view that connection rows fill.
         */
        var tvPortalInOut: TextView = itemView.findViewById(R.id.tvPortalInOut)

    }


    class PortalContentHolder internal constructor(itemView: View, context: Context) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once when the holder is created, then reused on every bind.
         */
        var tvPortalFile: TextView = itemView.findViewById(R.id.tvPortalFile)
        var tvPortalSend: TextView = itemView.findViewById(R.id.tvPortalSend)
        var ivPortalClose: ImageView = itemView.findViewById(R.id.ivPortalClose)
        var ivPortalFinish: ImageView = itemView.findViewById(R.id.ivPortalFinish)
        var ivPortalContentPic: ImageView = itemView.findViewById(R.id.ivPortalContentPic)
        var rvPortalImage: RecyclerView = itemView.findViewById(R.id.rvPortalImage)

        init {
            // Gives the nested file list a vertical layout before its first bind.
            rvPortalImage.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
    }

    fun notifyPositionByModel (fileId: String, position: Int) {
    }
}
