package com.cylerix.android.keepdrop.game

/**
 * EventBus event: the recently played games changed; the Me tab reloads them.
 */
class UpdateRecentPlayGame
