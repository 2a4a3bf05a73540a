/*
 * Shows each connected user as a row with their nickname, thumbnail and updateTime formatted by
 * TimeUtil, and passes the tapped user to itemClick.
 */
package com.cylerix.android.keepdrop.local.adapter

import com.cylerix.android.dao.model.ConnectUser
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.util.TimeUtil
import com.cylerix.android.keepdrop.widget.L3_1View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class LocalConnectUserListAdapter(data: List<ConnectUser>, var itemClick: (ConnectUser)-> Unit): BaseQuickAdapter<ConnectUser, BaseViewHolder>(R.layout.item_local_connect_user_list, data){
    override fun convert(helper: BaseViewHolder?, item: ConnectUser?) {
        item?.let {
            val l3_1View = helper!!.getView<L3_1View>(R.id.l3View)
            val fUpdateTime = item.updateTime
            val timeString = TimeUtil.getDateToString(fUpdateTime)
            // thumb is passed by name, so it binds to that parameter of setData regardless of its
            // position.
            l3_1View.setData(false, it.nickName, timeString, thumb = it.thumb)

            l3_1View.setOnClickListener {
                itemClick.invoke(item)
            }
        }
    }
}
