/*
 * Holds a video id and whether to favorite or unfavorite it.
 */
package com.cylerix.android.keepdrop.vedio.util

class FavTask(val id: String, val favOrUnFav: Boolean)
