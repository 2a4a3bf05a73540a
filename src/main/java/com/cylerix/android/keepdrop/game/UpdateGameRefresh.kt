package com.cylerix.android.keepdrop.game

/**
 * EventBus event: the network is back; the game tab reloads its lists.
 */
class UpdateGameRefresh
