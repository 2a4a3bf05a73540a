/*
 * Binds a mixed portal history list of date headers, transfer entries, and welcome and help
 * banners, choosing each row's layout by the item's itemType as registered in init. A transfer
 * entry shows a sender line with one name highlighted, a file count and size summary, the sender's
 * avatar, and a nested vertical list built by PortalHistorySubAdapter from the entry's fileList.
 * Only moreClick is invoked here. The other three callbacks are handed to each nested adapter, so
 * clicks on files, pictures or apps inside an entry come back together with the owning
 * PortalContentModel.
 */
package com.cylerix.android.keepdrop.transfer.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.FileImageModel
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.model.PortalHistoryDateModel
import com.cylerix.android.keepdrop.model.PortalHistoryHelpModel
import com.cylerix.android.keepdrop.model.PortalHistoryWelcomeModel
import com.cylerix.android.keepdrop.util.FileSizeUtil
import com.cylerix.android.keepdrop.util.PersonUtil
import com.cylerix.android.keepdrop.util.SpanStringUtil
import com.cylerix.android.keepdrop.util.TimeUtil
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * Each item must be an instance of the model class paired with its itemType, because convert casts
 * without checking and every cast sits outside the try block, so a mismatch throws.
 */
class PortalHistoryAdapter(
    data: List<MultiItemEntity>,
    var moreClick: (PortalContentModel, ImageView) -> Unit,
    var onItemClick: (fileGroupModel: FileGroupModel, portalModel: PortalContentModel) -> Unit,
    var onPictureClick: (portalModel: PortalContentModel, list: ArrayList<FileImageModel>, position: Int) -> Unit,
    var onAppClick: (portalModel: PortalContentModel, fileGroupModel: FileGroupModel) -> Unit
) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        // Both helper and item are force-unwrapped, so a null from the base adapter throws here.
        when (item!!.itemType) {
            TYPE_DATE -> {
                item as PortalHistoryDateModel
                // A zero date clears the text.
                if (item.date != 0L) {
                    helper!!.setText(R.id.tvPortalDate, TimeUtil.getDateToString(item.date))
                } else {
                    helper!!.setText(R.id.tvPortalDate, "")
                }
            }
            TYPE_CONTENT -> {
                item as PortalContentModel
                try {
                    // Example: fromName "A", toName "B" and isSend false give the line "A
                    // <send_to> B" with "B" highlighted. With isSend true, "A" is highlighted.
                    // With an empty toName, the line ends after the send-to word and "A" is
                    // highlighted.
                    var deviceName = item.fromName
                    // With a null fromName the sender line is cleared.
                    if (deviceName != null) {
                        // The highlighted name is the receiver when this device did not send
                        var nikeName = item.fromName + " " + mContext.getString(R.string.text_send_to_1) + " "
                        if (item.toName.isNullOrEmpty().not()) {
                            nikeName += item.toName
                            if (!item.isSend) {
                                deviceName = item.toName!!
                            }
                        }
                        helper!!.setText(
                            R.id.tvPortalSend,
                            SpanStringUtil.highlight(
                                nikeName,
                                deviceName,
                                "#2d6ff4"
                            )
                        )
                    } else {
                        helper!!.setText(R.id.tvPortalSend, "")
                    }
                    // The tip_file_overview format receives the count first and the human-readable
                    // size second, so its placeholders must accept those two in that order.
                    helper!!.setText(
                        R.id.tvPortalFile,
                        String.format(
                            mContext.getString(R.string.tip_file_overview),
                            item.fileCount,
                            FileSizeUtil.getSize(item.fileSize)
                        )
                    )
                    // Hides the finish marker on every content row.
                    helper.setGone(R.id.ivPortalFinish, false)
                    val header: ImageView = helper.getView(R.id.ivPortalContentPic)
                    val url = item.fromDeviceThumb
                    if (StringUtils.isEmpty(url).not()) {
                        Glide.with(header.context)
                            .load(PersonUtil.getHeadPortraitByPath(header.context, url!!))
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .into(header)
                    } else {
                        // Clearing first cancels any pending load on a recycled view, so an avatar
                        // requested for an earlier row cannot arrive after the default image is
                        // set.
                        Glide.with(header.context).clear(header)
                        header.setImageResource(R.drawable.head_portrait_1)
                    }
                    val more = helper.getView<ImageView>(R.id.ivPortalMore)
                    more.visibility = View.VISIBLE
                    // The listener is replaced on each bind, so it always reports the item
                    // currently shown rather than one from a recycled row.
                    more.setOnClickListener {
                        moreClick(item, more)
                    }
                    val rv = helper.getView<RecyclerView>(R.id.rvPortalImage)
                    if (rv != null) {
                        val list = item.fileList
                        if (list.isNullOrEmpty().not()) {
                            rv.visibility = View.VISIBLE
                            // A new sub-adapter and layout manager are created on every bind. With
                            // nested scrolling turned off, the inner list does not scroll on its
                            // own, and the outer list handles scrolling.
                            val subAdapter = PortalHistorySubAdapter(item, list!!, onItemClick, onPictureClick, onAppClick)
                            val gridLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                            rv.layoutManager = gridLayoutManager
                            rv.adapter = subAdapter
                            rv.isNestedScrollingEnabled = false
                        } else {
                            rv.visibility = View.GONE
                        }
                    }
                } catch (e: Exception) {
                    // Any failure while binding a content row is only printed, so the row can be
                    // left partly updated with values from its previous item.
                    e.printStackTrace()
                }
            }
            TYPE_WELCOME -> {
                item as PortalHistoryWelcomeModel
                val tvWelcomeDevice = helper!!.getView<TextView>(R.id.tvWelcome)

                // Fake bold draws the welcome text bold through the paint itself, without
                // switching to a bold typeface.
                tvWelcomeDevice.paint.isFakeBoldText = true

                val nikeName =
                    mContext.getString(R.string.text_keepshare) + " " + mContext.getString(
                        R.string.text_send_to_1
                    ) + " " + item.name

                // Only the device name inside the sentence gets the highlight colour; the rest
                // keeps the view's default styling.
                val ss = SpanStringUtil.highlight(nikeName, item.name, "#2d6ff4")

                helper.setText(R.id.tvWelcomeTitle, ss)
            }
            TYPE_HELP -> {
                item as PortalHistoryHelpModel
                val name = item.name
                val nikeName =
                    mContext.getString(R.string.text_keepshare) + " " + mContext.getString(
                        R.string.text_send_to_1
                    ) + " " + name
                val ss = SpanStringUtil.highlight(nikeName, name, "#2d6ff4")
                helper!!.setText(R.id.tvWelcomeTitle, ss)
                // Taps on the guide image go to the base adapter's child-click listener rather
                // than to any constructor callback.
                helper.addOnClickListener(R.id.fileGuideIv)
            }
        }
    }

    companion object {
        /**
         * These values must match the itemType each model reports, and they are the keys
         * registered with a layout in init.
         */
        const val TYPE_DATE = 1
        const val TYPE_CONTENT = 2
        const val TYPE_WELCOME = 3
        const val TYPE_HELP = 4
    }


    /**
     * Every type that convert handles is mapped to its row layout here; registration order has no
     * effect.
     */
    init {
        addItemType(TYPE_WELCOME, R.layout.item_portal_history_welcome_list)
        addItemType(TYPE_HELP, R.layout.item_portal_history_help_list)
        addItemType(TYPE_DATE, R.layout.item_portal_history_date_list)
        addItemType(TYPE_CONTENT, R.layout.item_history_portal_list)
    }
}
