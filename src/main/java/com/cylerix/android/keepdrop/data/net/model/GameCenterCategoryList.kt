/*
 * Holds the banner list and category list together as one serializable value; either may be null.
 */
package com.cylerix.android.keepdrop.data.net.model

data class GameCenterCategoryList(
    var bannerItems: List<BannerItem>?,
    var categoryItems: List<CategoryItems>?
) : java.io.Serializable
