package com.cylerix.android.keepdrop.recommend.entity

/**
 * EventBus event: the recommended free-play apps changed; the game and Me tabs reload them.
 */
class UpdateFreePlay
