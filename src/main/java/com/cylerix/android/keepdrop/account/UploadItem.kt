/*
 * Closed base for upload list entries, whose item type MultiItemEntity exposes to multi-type
 * adapters.
 */
package com.cylerix.android.keepdrop.account

import com.chad.library.adapter.base.entity.MultiItemEntity

sealed class UploadItem : MultiItemEntity
