/*
 * Binds favorite images to a gallery list. For each FavoriteModel.Image, Glide fills the row's
 * PhotoView with a bitmap from the image's regular URL, and CertUtil.handleSSLHandshake is called
 * right before every load.
 */
package com.cylerix.android.keepdrop.account.favorite.adapter

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.data.net.model.FavoriteModel
import com.cylerix.android.keepdrop.util.CertUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.chrisbanes.photoview.PhotoView

class FavoriteImagesGalleryAdapter(data: List<FavoriteModel.Image>) : BaseQuickAdapter<FavoriteModel.Image, BaseViewHolder>(R.layout.item_gallery_list, data) {
    override fun convert(helper: BaseViewHolder?, item: FavoriteModel.Image?) {
        if (item != null) {
            val photoView = helper!!.getView<PhotoView>(R.id.pvPhotoView)/**
             * init glide
             */
            item?.apply {
                // Rows whose regular URL is null get no load request. DiskCacheStrategy.ALL keeps
                // both the fetched data and the decoded result on disk for later binds.
                if (urls.regular != null) {
                    CertUtil.handleSSLHandshake()
                    Glide.with(mContext)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .load(urls.regular)
                        .into(photoView)
                }
            }
        }


    }
}
