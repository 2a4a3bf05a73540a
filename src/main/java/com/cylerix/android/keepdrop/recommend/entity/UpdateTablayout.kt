package com.cylerix.android.keepdrop.recommend.entity

/**
 * EventBus event: the video channel list or order changed; the video tab rebuilds its tabs.
 */
class UpdateTablayout
