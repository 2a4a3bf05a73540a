package com.cylerix.android.keepdrop.data.net.model

/**
 * @description 请求分类游戏列表
 * @param page 页码
 */
class GameCenterCategoryListRequest(var page: Int?) : java.io.Serializable
