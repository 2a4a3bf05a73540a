/*
 * Records one user action on a video as a single feedVideoFeedback object with the video, channel
 * and category ids. The action is favourite, share, not interested, report or unfavourite, coded 1
 * to 5 by the TYPE_ constants. Reporting is always immediate, and success and failed do nothing.
 */
package com.cylerix.android.keepdrop.statistics.event

import android.content.Context

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * video feedback operation
 *
 * @param interact_type 1: fav, 2: share, 3: not interested, 4: report, 5: unfav
 */
class VideoFeedbackEvent : BaseStatisticsEvent {

    companion object {

        const val TYPE_FAV = 1

        const val TYPE_SHARE = 2

        const val TYPE_NOT_INTRESTED = 3

        const val TYPE_REPORT = 4

        const val TYPE_UN_FAV = 5

    }

    /**
     * These field names match the JSON keys written in getBody.
     */
    var video_id: String?

    var channel_id: String?

    var category_id: String?

    var interact_type: Int

    constructor(
        video_id: String?,
        channel_id: String?,
        category_id: String?,
        interact_type: Int
    ) : super() {
        this.video_id = video_id
        this.channel_id = channel_id
        this.category_id = category_id
        this.interact_type = interact_type
    }

    override fun success(context: Context?) {

    }

    override fun failed(context: Context?, fail: String?) {
    }

    override fun isReportImmediately(context: Context?): Boolean {
        return true
    }

    override fun getBody(context: Context?): JsonArray {
        val jsonArray = JsonArray()
        try {
            val jsonObject = JsonObject()
            jsonObject.addProperty("timestamp", System.currentTimeMillis())
            jsonObject.addProperty("event", "feedVideoFeedback")
            // The ids may be null. Gson's addProperty stores a null String as a JSON null, so the
            // keys are still present in the object.
            jsonObject.addProperty("video_id", video_id)
            jsonObject.addProperty("channel_id", channel_id)
            jsonObject.addProperty("category_id", category_id)
            jsonObject.addProperty("interact_type", interact_type)
            jsonArray.add(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonArray
    }
}
