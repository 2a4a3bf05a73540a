/*
 * Binds each DeviceUserModel to an item_connect_user_list row that shows the user's name and
 * avatar. A tap on the row's connect button goes to the owner through onItemClick, which gets the
 * row's position and not the model, so the owner looks the user up in its own list.
 */
package com.cylerix.android.keepdrop.transfer.adapter

import android.widget.ImageView
import android.widget.TextView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.util.PersonUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 链接用户列表
 *
 */
class ConnectUserAdapter(data: MutableList<DeviceUserModel>, var onItemClick: (position: Int) -> Unit)
    : BaseQuickAdapter<DeviceUserModel, BaseViewHolder>(R.layout.item_connect_user_list, data) {

    override fun convert(helper: BaseViewHolder?, item: DeviceUserModel?) {
        if (item != null) {
            helper!!.getView<ImageView>(R.id.ivConnectImg).also {
                // The name is set only when it is non-null, so a recycled row whose new item has
                // no name keeps the text of its previous item.
                item.name?.let { name -> helper.setText(R.id.tvConnectName, name) }
                // The avatar is replaced only when PersonUtil returns a drawable; on null the
                // image view keeps whatever it showed before.
                PersonUtil.getHeadPortraitByPath(mContext, item.avatarFilePath).let { holder ->
                    if (holder != null) it.setImageDrawable(holder)
                }
            }

            helper.getView<TextView>(R.id.tvConnectBtn).setOnClickListener {
                // layoutPosition is read at click time, not captured at bind time, so the index
                // reflects the latest layout pass.
                onItemClick.invoke(helper.layoutPosition)
            }
        }
    }
}
