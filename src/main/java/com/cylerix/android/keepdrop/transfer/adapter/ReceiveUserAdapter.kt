/*
 * Binds each device user to a row of the list used to pick who receives a send, showing the name
 * and a circle-cropped avatar. For each bound row, convert resolves the avatar file through
 * PersonUtil. It clears the image when there is no file and otherwise loads the file with Glide. A
 * tap on the avatar is then passed to itemUserClick with that row's user.
 */
package com.cylerix.android.keepdrop.transfer.adapter

import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.util.PersonUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 传送门发送选择成员列表
 */
class ReceiveUserAdapter(
    data: MutableList<DeviceUserModel>,
    var itemUserClick: (item: DeviceUserModel) -> Unit
) : BaseQuickAdapter<DeviceUserModel, BaseViewHolder>(R.layout.item_receive_user_list, data) {

    override fun convert(helper: BaseViewHolder?, item: DeviceUserModel?) {
        item?.apply {
            val ivPortal: ImageView? = helper?.getView(R.id.ivReceivePic)
            val tvPortal: TextView? = helper?.getView(R.id.tvReceiveUser)
            val name = item.name   //显示用户名称
            // If the name view is missing, the name is simply not shown.
            tvPortal?.text = name
            val path = item.avatarFilePath
            val headPortrait = PersonUtil.getHeadPortraitByPath(mContext, path)   //得到头像文件
            // With no avatar file any earlier load is cleared, so the view shows no image.
            if (headPortrait == null) {
                Glide.with(mContext).clear(ivPortal!!)
                ivPortal.setImageDrawable(null)
            }
            headPortrait?.let {   //头像文件非空
                mContext.let {
                    Glide.with(it).load(headPortrait)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                }?.into(ivPortal!!)
            }
            // Set on every bind, so a recycled row reports the user it shows now, not the one it
            // showed before.
            ivPortal!!.setOnClickListener { itemUserClick(item) }
        }

    }
}
