/*
 * Callback for a category list load: success delivers nullable banner and category lists, and
 * failure delivers a nullable error flag.
 */
package com.cylerix.android.keepdrop.util

import com.cylerix.android.keepdrop.data.net.model.BannerItem
import com.cylerix.android.keepdrop.data.net.model.CategoryItems

/**
 * 分类列表加载完成后的回调
 */
interface GameCenterCategoryListCallback {
    fun onGameCenterCategoryListSuccess(banner_items: List<BannerItem>?, category_items: List<CategoryItems>?)
    fun onGameCenterCategoryListFail(isError: Boolean?)
}
