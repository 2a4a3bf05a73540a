package com.cylerix.android.keepdrop.recommend.entity

/**
 * EventBus event: the video tab reloads its feed (its tab was tapped again).
 */
class UpdateRefresh
