package com.cylerix.android.keepdrop.data.net.model

/**
 * @description 请求分类游戏列表
 * @param page 页码
 * @param categoryId 分类id
 */
class GameCenterGameListRequest(var page: Int?, var categoryId: Int?) : java.io.Serializable
