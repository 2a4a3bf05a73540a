/*
 * Groups LocalImageModel entries under one createTime and orders such groups newest first.
 */
package com.cylerix.android.keepdrop.model

import java.io.Serializable

class LocalImageTitleModel(var list: ArrayList<LocalImageModel>, var createTime: Long = 0) :
    Serializable, Comparable<LocalImageTitleModel> {

    /**
     * Reversed comparison: with createTime 200 against 100 this returns -1, so 200 sorts ahead.
     */
    override fun compareTo(other: LocalImageTitleModel): Int {
        return when {
            other.createTime < createTime -> -1
            other.createTime == createTime -> 0
            else -> 1
        }
    }
}
