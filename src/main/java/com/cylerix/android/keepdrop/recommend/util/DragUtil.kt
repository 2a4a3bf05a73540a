/*
 * Holds one mutable, process-wide list that any caller can change directly; the object has no
 * methods of its own.
 */
package com.cylerix.android.keepdrop.recommend.util

object DragUtil {
    val TAG: String = DragUtil::class.java.name

    //禁止拖动监测的下标
    var prohibitDragIndexs = ArrayList<Int>()
}
