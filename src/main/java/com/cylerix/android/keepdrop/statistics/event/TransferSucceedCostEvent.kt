/*
 * Summarises one transfer for timing statistics. The constructor walks the file list to total a
 * byte size and a file count. getBody sends these with the scene, cost time, sender count and data
 * id as one transferSucceedCost object. isReportImmediately returns false when no file
 * contributed, which happens when nothing finished or made any progress, leaving amount at 0.
 */
package com.cylerix.android.keepdrop.statistics.event

import android.content.Context
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.PortalConstant
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class TransferSucceedCostEvent : BaseStatisticsEvent {

    var scene: Int

    var size: Long = 0

    var amount: Int = 0

    var costTime: Long = 0

    var senderNumber: Int = 0

    var dataId: String = ""

    companion object {
        const val TYPE_SINGLE = 1//单发

        const val TYPE_GROUP = 2//群发

        const val TYPE_CHANGE = 3//换机

        const val TYPE_SHARE = 4//共享

        const val TYPE_PC = 5//传送到pc
    }

    constructor(
        scene: Int,
        costTime: Long,
        senderNumber: Int,
        dataId: String,
        fileList: ArrayList<FileGroupModel>
    ) : super() {
        this.scene = scene
        this.costTime = costTime
        this.senderNumber = senderNumber
        this.dataId = dataId
        // A finished file counts in full. An unfinished one counts only when progress is above
        // zero, with its size scaled by progress and converted to Long. For example, finished
        // files of 2000 and 500 bytes plus one file with zero progress give size 2500 and amount
        // 2.
        if (fileList.isNotEmpty()) {
            fileList.forEach {
                if (it.fileStatus == PortalConstant.FILE_STATUS_FINISH) {
                    size += it.fileSize
                    amount++
                } else if (it.progress > 0) {
                    size += (it.fileSize * it.progress).toLong()
                    amount++
                }
            }
        }
    }

    override fun success(context: Context?) {

    }

    override fun failed(context: Context?, fail: String?) {
    }

    override fun isReportImmediately(context: Context?): Boolean {
        return amount != 0
    }

    override fun getBody(context: Context?): JsonArray {
        val jsonArray = JsonArray()
        try {
            val jsonObject = JsonObject()
            jsonObject.addProperty("timestamp", System.currentTimeMillis())
            jsonObject.addProperty("event", "transferSucceedCost")
            jsonObject.addProperty("scene", scene)
            jsonObject.addProperty("size", size)
            jsonObject.addProperty("amount", amount)
            jsonObject.addProperty("cost_time", costTime)
            jsonObject.addProperty("sender_number", senderNumber)
            jsonObject.addProperty("data_id", dataId)
            jsonArray.add(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonArray
    }
}
