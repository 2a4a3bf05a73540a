/*
 * Holds one recommended image's id, channel, count, favorite flag and five image strings,
 * defaulting to empty or zero.
 */
package com.cylerix.android.keepdrop.model.flutterbridge

class FlutterRecommendImageItem {
    var channelId: Long = 0

    var raw: String = ""

    var full: String = ""

    var small: String = ""

    var thumb: String = ""

    var count = 0

    var regular: String = ""

    var id: String = ""

    var favoriteFlag: Int = 0
}
