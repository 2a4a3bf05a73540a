package com.cylerix.android.keepdrop.recommend.entity

/**
 * EventBus event: the home screen opens the video tab (from the empty liked-videos list).
 */
class UpdateMain
