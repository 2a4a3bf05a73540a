/*
 * Turns FileGroupModel lists into image models stamped with each file's last-modified time. It
 * then groups these into titled buckets keyed by a formatted time string and can flatten the
 * buckets back into one list. getImageTitleList builds on getImageList, and getGroupListByLocal
 * reverses the grouping.
 */
package com.cylerix.android.keepdrop.util

import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.LocalImageModel
import com.cylerix.android.keepdrop.model.LocalImageTitleModel
import com.blankj.utilcode.util.LogUtils
import java.io.File

open class LocalDataUtil {
    companion object {
        var TAG = "LocalDataUtil"
        fun getImageTitleList(list: List<FileGroupModel>): ArrayList<LocalImageTitleModel> {
            val titleList = ArrayList<LocalImageTitleModel>()
            val list2 = getImageList(list)
            if (list2.isNotEmpty()) {
                for (model in list2) {
                    // Models with a createTime of 0 are left out of every bucket.
                    if (model.createTime != 0L) {
                        val str = CleanTimeUtil.getTodayTime(model.createTime)
                        // Buckets are found by a linear scan over the titles built so far, so they
                        // keep the order in which their first member appears. Models with equal
                        // strings share a bucket even when they are not adjacent.
                        val imgTModel = titleList.firstOrNull {
                            str == it.createTime
                        }
                        if (imgTModel != null) {
                            imgTModel.list.add(model)
                        } else {
                            val list3 = ArrayList<LocalImageModel>()
                            list3.add(model)
                            titleList.add(LocalImageTitleModel(list3, str))
                        }
                    }
                }
            }
            return titleList
        }


        fun getImageList(list: List<FileGroupModel>): MutableList<LocalImageModel> {
            val list2 = ArrayList<LocalImageModel>()
            if (list.isNotEmpty()) {
                for (model in list) {
                    // Entries whose filePath is null are skipped.
                    model.filePath?.let {
                        val file = File(it)
                        // File.lastModified returns 0 for a missing file, so such an entry is
                        // still added, with time 0.
                        val long = file.lastModified()
                        val localModel = LocalImageModel(model, long)
                        list2.add(localModel)
                    }

                }
            }
            return list2
        }

        fun getGroupListByLocal(list: List<LocalImageTitleModel>): ArrayList<FileGroupModel> {
            val list2 = ArrayList<FileGroupModel>()
            if (list.isNotEmpty()) {
                for (model in list) {
                    LogUtils.i(TAG, "getGroupListByLocal:" + JsonUtil.toJson(model))
                    val list3 = model.list
                    if (list3.isNotEmpty()) {
                        // Adding LocalImageModel items to a FileGroupModel list relies on
                        // LocalImageModel being a FileGroupModel subtype. The output keeps bucket
                        // order, then member order within each bucket.
                        list2.addAll(list3)
                    }
                }
            }
            return list2
        }

    }

}
