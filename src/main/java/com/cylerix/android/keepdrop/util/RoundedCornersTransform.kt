/*
 * Glide bitmap transformation that center-crops the image and then rounds only the chosen corners.
 * The radius is used in pixels as given. setNeedCorner replaces the corner flags, and r turns each
 * flag into the radius or 0. key builds a string from the radius and all four flags, and that
 * string drives the disk cache digest, equals and hashCode.
 */
package com.cylerix.android.keepdrop.util

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Center-crops and rounds only the corners chosen with setNeedCorner (all four by default).
 */
class RoundedCornersTransform(context: Context, private val radius: Int) : BitmapTransformation() {
    /**
     * The order is leftTop, rightTop, rightBottom, leftBottom, the same order in which
     * roundedCorners takes topLeft, topRight, bottomRight, bottomLeft.
     */
    private var corners = booleanArrayOf(true, true, true, true)

    fun setNeedCorner(leftTop: Boolean, rightTop: Boolean, rightBottom: Boolean, leftBottom: Boolean) {
        corners = booleanArrayOf(leftTop, rightTop, rightBottom, leftBottom)
    }

    private fun r(i: Int) = if (corners[i]) radius.toFloat() else 0f

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight), r(0), r(1), r(2), r(3))

    /**
     * For example, radius 8 with only the top corners set gives "RoundedCornersTransform8true,
     * true, false, false".
     */
    private fun key() = "RoundedCornersTransform$radius${corners.joinToString()}"

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(Key.CHARSET))
    }

    /**
     * Comparing by key keeps instances with different corner sets apart in Glide's caches.
     */
    override fun equals(other: Any?): Boolean = other is RoundedCornersTransform && other.key() == key()

    override fun hashCode(): Int = key().hashCode()
}
