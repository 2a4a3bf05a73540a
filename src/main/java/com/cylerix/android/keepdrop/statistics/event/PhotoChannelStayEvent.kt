/*
 * Records how long the user stayed in one photo channel, as a single recPhotoChannelStay JSON
 * object holding the channel id and the duration given to the constructor. The timestamp is taken
 * when getBody runs, not when the event is built. success and failed do nothing, and
 * isReportImmediately always returns true.
 */
package com.cylerix.android.keepdrop.statistics.event

import android.content.Context

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class PhotoChannelStayEvent : BaseStatisticsEvent {

    var imgChannel: Long = 0

    var duration: Long = 0

    override fun success(context: Context?) {

    }

    override fun failed(context: Context?, fail: String?) {
    }

    constructor(imgChannel: Long, duration: Long) : super() {
        this.imgChannel = imgChannel
        this.duration = duration
    }

    override fun getBody(context: Context?): JsonArray {
        val jsonArray = JsonArray()
        try {
            val jsonObject = JsonObject()
            jsonObject.addProperty("timestamp", System.currentTimeMillis())
            jsonObject.addProperty("event", "recPhotoChannelStay")
            jsonObject.addProperty("img_channel", imgChannel)
            jsonObject.addProperty("duration", duration)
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
