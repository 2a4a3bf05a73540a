/*
 * Records how long a cleanup scan took, as one scanTime object holding the scan type from the
 * TYPE_ constants and the scanTime value passed to the constructor. getBody stamps the object with
 * the current time when it runs. The result callbacks do nothing and reporting is always
 * immediate.
 */
package com.cylerix.android.keepdrop.statistics.event

import android.content.Context

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class TrashCleanEvent : BaseStatisticsEvent {

    var type: Int

    var scanTime: Long

    var timestamp: Long = 0

    companion object {

        const val TYPE_TRASH_FILE = 1//缓存文件清理

        // 图片清理
        const val TYPE_IMAGE_CLEAR = 2

        const val TYPE_FILE_CLEAR = 3//文件清理

        const val TYPE_APP_CLEAR = 4//应用清理

    }

    override fun success(context: Context?) {
    }

    override fun failed(context: Context?, fail: String?) {
    }

    override fun isReportImmediately(context: Context?): Boolean {
        return true
    }

    constructor(type: Int, scanTime: Long) : super() {
        this.type = type
        this.scanTime = scanTime
    }

    override fun getBody(context: Context?): JsonArray {
        val jsonArray = JsonArray()
        try {
            val jsonObject = JsonObject()
            jsonObject.addProperty("timestamp", System.currentTimeMillis())
            jsonObject.addProperty("event", "scanTime")
            jsonObject.addProperty("type", type)
            jsonObject.addProperty("scan_time", scanTime)
            jsonArray.add(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return jsonArray
    }
}
