package com.cylerix.android.keepdrop.recommend.entity

/**
 * EventBus event: something new was liked; the Me tab shows its red point.
 */
class UpdateRedPoint
