/*
 * Carries one video browse-or-play record for statistics upload. The constructor copies its six
 * arguments into mutable properties, getBody turns them into a one-element JSON array stamped with
 * the current time, and isReportImmediately asks for direct upload. The success and failed
 * callbacks do nothing.
 */
package com.cylerix.android.keepdrop.statistics.event

import android.content.Context

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Nullable IDs are passed through as given, and a null ID is written to the JSON as a JSON null.
 */
class VideoPlayEvent(video_id:String?,
                     channel_id:String?,
                     category_id:String?,
                     play_percent:Int,//播放观看完成度
                     play_duration:Int,//播放持续时间
                     browse_type:Int) //区分某个视频是被浏览还是被播放
    : BaseStatisticsEvent() {

    var video_id: String? = null
    var channel_id: String? = null
    var category_id: String? = null
    var play_percent = 0

    var play_duration = 0

    var browse_type = 0


    init {
        this.video_id = video_id
        this.channel_id = channel_id
        this.category_id = category_id
        this.play_percent = play_percent
        this.play_duration = play_duration
        this.browse_type = browse_type
    }

    /**
     * Builds a fresh array on each call, so the timestamp marks when the body is built, not when
     * the event was made. If building throws, the stack trace is printed and an empty array is
     * returned.
     */
    override fun getBody(context: Context): JsonArray {
        val array = JsonArray()
        try {
            val jsonObject = JsonObject()
            jsonObject.addProperty("timestamp", System.currentTimeMillis())
            jsonObject.addProperty("event", "feedVideoBrowse")
            jsonObject.addProperty("video_id", video_id)
            jsonObject.addProperty("channel_id",channel_id)
            jsonObject.addProperty("category_id", category_id)
            jsonObject.addProperty("play_percent", play_percent)
            jsonObject.addProperty("play_duration", play_duration)
            jsonObject.addProperty("browse_type", browse_type);
            array.add(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return array
    }

    override fun success(context: Context) {

    }

    override fun failed(context: Context, fail: String) {

    }


    override fun isReportImmediately(context: Context): Boolean {
        return true //现在确定要直接上报
    }

    companion object {

    const val TYPE_SHOW: Int = 0x1          // 展示
    const val TYPE_PLAY: Int = 0x2           // 播放

    }
}
