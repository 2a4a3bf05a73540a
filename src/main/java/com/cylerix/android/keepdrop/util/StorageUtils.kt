package com.cylerix.android.keepdrop.util

import android.content.Context
import android.os.Environment

object StorageUtils {

    class Volume(val path: String, val isRemovable: Boolean)

    /**
     * The mounted storage volumes (internal and SD cards), each with its root path.
     */
    @JvmStatic
    fun getVolume(context: Context?): List<Volume> {
        val list = ArrayList<Volume>()
        context?.getExternalFilesDirs(null)?.filterNotNull()?.forEach {
            list.add(Volume(it.path.substringBefore("/Android/"), Environment.isExternalStorageRemovable(it)))
        }
        return list
    }
}
