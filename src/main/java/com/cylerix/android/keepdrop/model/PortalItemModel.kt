package com.cylerix.android.keepdrop.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 门户列表
 */
abstract class PortalItemModel : MultiItemEntity
