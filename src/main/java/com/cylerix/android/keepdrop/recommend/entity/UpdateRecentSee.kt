package com.cylerix.android.keepdrop.recommend.entity

/**
 * EventBus event: the recently watched videos changed; the Me tab reloads them.
 */
class UpdateRecentSee
