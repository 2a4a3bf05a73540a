/*
 * Binds each APK entry to a list row with a thumbnail from its thumbnail path, the app name, a
 * formatted size, and an action label chosen by whether ApkUtil reports the package as present.
 * The action view is registered as a child-click target, so taps on it reach whatever child-click
 * listener the adapter's owner sets.
 */
package com.cylerix.android.keepdrop.local.adapter

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.flutterbridge.FluterApkInfoItem
import com.cylerix.android.keepdrop.util.ApkUtil
import com.cylerix.android.keepdrop.util.FileSizeUtil
import com.cylerix.android.keepdrop.util.GlideUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class LocalAppListAdapter(data: MutableList<FluterApkInfoItem>): BaseQuickAdapter<FluterApkInfoItem, BaseViewHolder>(R.layout.item_local_app_list, data) {
    override fun convert(helper: BaseViewHolder?, item: FluterApkInfoItem?) {
        item?.let {info ->
            val tvAppName = helper!!.getView<TextView>(R.id.tvOpenOrInsert)
            val viewAppName = helper.getView<TextView>(R.id.tvAppName)
            val viewAppSize = helper.getView<TextView>(R.id.tvAppSize)
            val viewIcon = helper.getView<ImageView>(R.id.ivImage)

            val iconPath = info.thumbPath
            if(!TextUtils.isEmpty(iconPath)) {
                GlideUtils.loadImageByPath(mContext, iconPath, viewIcon)
            } else {
                // Clearing the Glide request and the drawable keeps a recycled row from showing
                // the previous item's icon when this entry has no thumbnail.
                Glide.with(mContext).clear(viewIcon)
                viewIcon.setImageDrawable(null)
            }


            viewAppName.text = info.appName
            viewAppSize.text = FileSizeUtil.getSize(info.size)
            if(ApkUtil.checkApkExist(mContext, info.packageName)) {
                tvAppName.text = mContext.getString(R.string.text_open)
            } else {
                tvAppName.text = mContext.getString(R.string.text_install)
            }


            helper.addOnClickListener(R.id.tvOpenOrInsert)
        }

    }
}
