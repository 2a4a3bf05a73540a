/*
 * Binds each device user to a row of the portal member list, showing the name and a circle-cropped
 * avatar. BaseQuickAdapter calls convert for each row it binds. The avatar file is found by
 * passing the user's avatar path to PersonUtil. A tap on the avatar runs itemUserClick, which
 * takes no argument, so the callback gets no hint of which user was tapped.
 */
package com.cylerix.android.keepdrop.transfer.adapter

import android.widget.ImageView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.util.PersonUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 传送门成员列表
 */
class PortalUserAdapter(
    data: MutableList<DeviceUserModel>,
    var itemUserClick: () -> Unit
) : BaseQuickAdapter<DeviceUserModel, BaseViewHolder>(R.layout.item_portal_user_list, data) {

    override fun convert(helper: BaseViewHolder?, item: DeviceUserModel?) {
        // A null item leaves the row as it was, so a recycled row keeps whatever it showed before.
        item?.apply {
            val name = item.name   //显示用户名称
            helper!!.setText(R.id.tvPortalName, name)
            val ivPortalPic: ImageView? = helper.getView(R.id.ivPortalPic)    //显示用户头像
            val path = item.avatarFilePath
            val headPortrait = PersonUtil.getHeadPortraitByPath(mContext, path)   //得到头像文件
            // With no avatar file no Glide load runs, so any pending load is cleared and the image
            // view is emptied.
            headPortrait?.let {   //头像文件非空
                // mContext.let returns the Glide request, so the safe call before into only deals
                // with the nullable type.
                mContext.let {
                    Glide.with(it).load(headPortrait)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                }?.into(ivPortalPic!!)
            }
            if (headPortrait == null && ivPortalPic != null) {
                Glide.with(mContext).clear(ivPortalPic)
                ivPortalPic.setImageDrawable(null)
            }
            // The listener is set again on every bind, so it replaces the one from the row's
            // previous user.
            ivPortalPic?.setOnClickListener { itemUserClick() }
        }

    }
}
