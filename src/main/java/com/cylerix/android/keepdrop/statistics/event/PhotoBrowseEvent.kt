/*
 * Turns one photo action on a list of images into statistics records. The action is reveal, click,
 * favourite, download or cancel-favourite, coded by the TYPE_ constants. getBody emits one
 * recPhotoBrowse JSON object per image id, and every object carries the same type and channel.
 * success and failed do nothing, and isReportImmediately always returns true.
 */
package com.cylerix.android.keepdrop.statistics.event

import android.content.Context

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * photo browse operation
 *
 * @param type: browse style
 * @param imgIds: img_id
 * @param imgChannel: recommended channel ID
 */
class PhotoBrowseEvent : BaseStatisticsEvent {

    companion object {

        const val TYPE_REVEAL = 1

        const val TYPE_CLICK = 2

        const val TYPE_FAVOURITE = 3

        const val TYPE_DOWNLOAD = 4

        const val TYPE_CANCEL_FAVOURITE = 5

    }

    var type: Int

    var imgIds: ArrayList<String>

    var imgChannel: Long

    constructor(type: Int, imgIds: ArrayList<String>, imgChannel: Long) : super() {
        this.type = type
        this.imgIds = imgIds
        this.imgChannel = imgChannel
    }

    override fun success(context: Context?) {

    }

    override fun failed(context: Context?, fail: String?) {
    }

    override fun getBody(context: Context?): JsonArray {
        val jsonArray = JsonArray()
        // An empty imgIds list yields an empty array. Each object takes its own timestamp, so
        // records from one batch may differ by a few milliseconds.
        imgIds.forEach {
            try {
                val jsonObject = JsonObject()
                jsonObject.addProperty("timestamp", System.currentTimeMillis())
                jsonObject.addProperty("event", "recPhotoBrowse")
                jsonObject.addProperty("type", type)
                jsonObject.addProperty("img_id", it)
                jsonObject.addProperty("img_channel", imgChannel)
                jsonArray.add(jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return jsonArray
    }

    override fun isReportImmediately(context: Context?): Boolean {
        return true
    }
}
