/*
 * Renders images grouped under a creation time. Each group row hosts a nested four-column grid
 * whose adapter receives the group's list, the click callbacks and the isSelectShow flag given to
 * this adapter. A change to isSelectShow reaches a group only when its row is bound again, because
 * the flag is copied into a fresh child adapter on each bind.
 */
package com.cylerix.android.keepdrop.local.adapter

import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.LocalImageModel
import com.cylerix.android.keepdrop.model.LocalImageTitleModel
import com.cylerix.android.keepdrop.util.TimeUtil
import com.cylerix.android.keepdrop.widget.ImageCleanGridDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syvitia.common.DisplayUtil

class LocalImageListAdapter(data: MutableList<LocalImageTitleModel>, var onItemClick: (LocalImageModel)-> Unit, var onSelectClick: (LocalImageModel) -> Unit, var isSelectShow: Boolean = false): BaseQuickAdapter<LocalImageTitleModel, BaseViewHolder>(R.layout.item_local_image_title_list, data) {
    override fun convert(helper: BaseViewHolder?, item: LocalImageTitleModel?) {
        item?.let {
            val recyclerView = helper!!.getView<RecyclerView>(R.id.rvImageList)

            val adapter = LocalSubImageAdapter(it.list, onItemClick, onSelectClick, isSelectShow)
            recyclerView.adapter = adapter
            // A recycled row keeps its layout manager and decoration, so they are added only on
            // the first bind. Adding the decoration on every bind would stack another 5dp of
            // spacing each time.
            if(recyclerView.layoutManager == null) {
                recyclerView.layoutManager = GridLayoutManager(mContext, 4)
                recyclerView.addItemDecoration(ImageCleanGridDecoration(DisplayUtil.dp2px(5f)))
            }

            val tvCreateTime = helper.getView<TextView>(R.id.tvCreateTime)

            if(it.createTime != 0L) {
                tvCreateTime.text = TimeUtil.getDateToString(it.createTime)
            }

        }

    }
}
