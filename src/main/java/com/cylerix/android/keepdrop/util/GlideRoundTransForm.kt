/*
 * Glide bitmap transformation that first center-crops the image to the requested size and then
 * rounds all four corners with one radius. The radius is converted from dp to pixels once. The
 * pixel radius then feeds the drawing, the disk cache key, equals and hashCode.
 */
package com.cylerix.android.keepdrop.util

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.syvitia.common.DisplayUtil
import java.security.MessageDigest

/**
 * Center-crops and rounds all corners with a radius given in dp.
 */
class GlideRoundTransForm(radiusDp: Int) : BitmapTransformation() {
    /**
     * Stored in pixels, so two instances built with the same dp value on the same device compare
     * equal. Glide can then reuse their cached results.
     */
    private val radius = DisplayUtil.dp2px(radiusDp.toFloat())

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight), radius)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The digest must change whenever the output changes; the pixel radius is the only input
        // that varies.
        messageDigest.update("GlideRoundTransForm$radius".toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is GlideRoundTransForm && other.radius == radius

    override fun hashCode(): Int = "GlideRoundTransForm$radius".hashCode()
}
