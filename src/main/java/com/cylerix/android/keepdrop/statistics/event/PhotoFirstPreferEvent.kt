/*
 * Records the photo channel picked as a first preference, as one recPhotoFirstPrefer JSON object
 * with the channel id and a timestamp taken when getBody runs. The JsonObject is created outside
 * the try block, so only the property writes and the add are guarded. Reporting is always
 * immediate and the result callbacks do nothing.
 */
package com.cylerix.android.keepdrop.statistics.event

import android.content.Context

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class PhotoFirstPreferEvent : BaseStatisticsEvent {

    var channelId: Long = 0

    override fun success(context: Context?) {

    }

    override fun failed(context: Context?, fail: String?) {
    }

    constructor(channelId: Long) : super() {
        this.channelId = channelId
    }

    override fun getBody(context: Context?): JsonArray {
        val jsonArray = JsonArray()
        val jsonObject = JsonObject()
        try {
            jsonObject.addProperty("timestamp", System.currentTimeMillis())
            jsonObject.addProperty("img_channel", channelId)
            jsonObject.addProperty("event", "recPhotoFirstPrefer")
            jsonArray.add(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonArray
    }

    override fun isReportImmediately(context: Context?): Boolean {
        return true
    }
}
