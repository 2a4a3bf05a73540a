/*
 * Binds each device user to a row of the shared-area list. The row shows a label made of the
 * user's name and their shared-file count, plus a circle-cropped avatar. convert builds the label
 * from the text_shared_file_num format string and loads the avatar file, found through PersonUtil,
 * with Glide. A tap on the row layout hands that user to onItemClick.
 */
package com.cylerix.android.keepdrop.transfer.adapter

import android.widget.ImageView
import android.widget.LinearLayout
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.util.PersonUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 传送门分享共享区列表
 */
class ShareAreaAdapter(
    data: MutableList<DeviceUserModel>,
    var onItemClick: (item: DeviceUserModel) -> Unit
) : BaseQuickAdapter<DeviceUserModel, BaseViewHolder>(R.layout.item_share_area_list, data) {

    override fun convert(helper: BaseViewHolder?, item: DeviceUserModel?) {
        item?.apply {
            val ivShare: ImageView? = helper!!.getView(R.id.ivShareImg)
            val name = item.name
            var innerContent = ""
            // The label is cleared first and filled in only when name is non-null.
            helper.setText(R.id.tvShareContent, innerContent)
            // A null name leaves the label empty, so the shared count is not shown either.
            name?.apply {
                innerContent += name
                val content = mContext.getString(R.string.text_shared_file_num)
                // For example, if the name is Ann and the format gives "5 files", the label reads
                // "Ann:5 files".
                val share = String.format(content, item.shareNum)
                innerContent += ":$share"
                helper.setText(R.id.tvShareContent, innerContent)   //显示用户共享
            }
            val share = helper.getView<LinearLayout>(R.id.llShareLayout)
            // The tap target is llShareLayout. It is set again on every bind, so it always sends
            // the row's current user.
            share.setOnClickListener {
                onItemClick(item)
            }
            val path = item.avatarFilePath
            val headPortrait = PersonUtil.getHeadPortraitByPath(mContext, path)   //得到头像文件
            // The load runs only when PersonUtil finds an avatar file, and the image is
            // circle-cropped.
            headPortrait?.let {   //头像文件非空
                mContext.let {
                    Glide.with(it).load(headPortrait)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                }?.into(ivShare!!)
            }
        }

    }
}
