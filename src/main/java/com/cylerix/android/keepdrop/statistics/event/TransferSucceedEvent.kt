/*
 * Builds per-type transfer totals for statistics. The constructor groups finished files by
 * fileType into TransferReportModel entries, and files in any other status are left out entirely.
 * getBody turns each entry into a transferSucceed object tagged with the data id.
 * isReportImmediately returns true even when no entry was made, and in that case getBody returns
 * an empty array.
 */
package com.cylerix.android.keepdrop.statistics.event

import android.content.Context
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.PortalConstant
import com.cylerix.android.keepdrop.model.TransferReportModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * 传输成功后的 event
 * @param fileList 传输的文件列表
 */
class TransferSucceedEvent : BaseStatisticsEvent {

    var list: ArrayList<TransferReportModel> = arrayListOf()

    var dataId: String = ""

    override fun success(context: Context?) {

    }

    override fun failed(context: Context?, fail: String?) {
    }

    constructor(fileList: ArrayList<FileGroupModel>, dataId: String) : super() {
        if (fileList.isNotEmpty()) {
            fileList.forEach {
                // Only files whose fileStatus is 2 are counted, and each type has one entry.
                if (it.fileStatus != PortalConstant.FILE_STATUS_FINISH) return@forEach
                // A linear search keeps one entry per type, in order of first appearance. For
                // example, finished files of type A sized 100 and 300 plus one of type B sized 50
                // give A with size 400 and amount 2, and B with size 50 and amount 1.
                val model =
                    list.find { model -> model.type == it.fileType }
                if (model != null) {
                    model.size += it.fileSize
                    model.amount += 1
                } else {
                    val reportModel = TransferReportModel()
                    reportModel.type = it.fileType
                    reportModel.size = it.fileSize
                    reportModel.amount = 1
                    list.add(reportModel)
                }
            }
        }
        this.dataId = dataId
    }

    override fun getBody(context: Context?): JsonArray {
        val jsonArray = JsonArray()
        try {
            if (list.isNotEmpty()) {
                list.forEach {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("timestamp", System.currentTimeMillis())
                    jsonObject.addProperty("event", "transferSucceed")
                    // type, size and amount are written as JSON strings rather than numbers.
                    jsonObject.addProperty("type", "${it.type}")
                    jsonObject.addProperty("size", "${it.size}")
                    jsonObject.addProperty("amount", "${it.amount}")
                    jsonObject.addProperty("data_id", dataId)
                    jsonArray.add(jsonObject)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonArray
    }

    override fun isReportImmediately(context: Context?): Boolean {
        return true
    }
}
