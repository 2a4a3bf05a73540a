/*
 * Keeps image-cleaning scan results in one process-wide singleton, as lists of files per category
 * and maps of grouped paths. Callers fill and read the mutable fields directly, and isEmpty
 * reports whether the scan found anything.
 */
package com.cylerix.android.keepdrop.data

import com.cylerix.android.keepdrop.util.LogUtil
import java.io.File
import java.util.ArrayList
import java.util.HashMap

object ImageCleanFileCache {
    var screenshotFiles = ArrayList<File>()//截屏
    var bigFiles = ArrayList<File>()//长图
    var similarFiles = java.util.HashMap<String, ArrayList<String>>()//相似
    var dimFiles = ArrayList<File>()//模糊
    var thumbFiles = ArrayList<File>()//缩略图
    var repeatFiles = HashMap<String, ArrayList<String>>()



    /**
     * Returns true only when the five collections other than repeatFiles are all empty, and logs
     * each one's state before returning; entries in repeatFiles alone still give true.
     */
    fun isEmpty(): Boolean {
        if (screenshotFiles.isEmpty() && bigFiles.isEmpty() && similarFiles.isEmpty() && dimFiles.isEmpty() && thumbFiles.isEmpty()) {
            LogUtil.e("", " ImageCleanFileCache screenshotFiles.isEmpty() ? "+ screenshotFiles.isEmpty() + "   bigFiles.isEmpty() ? " + bigFiles.isEmpty() + "   similarFiles.isEmpty() ? " + similarFiles.isEmpty() + "  && dimFiles.isEmpty() ? " +  dimFiles.isEmpty() + "  thumbFiles.isEmpty() ? "  + thumbFiles.isEmpty())
            return true
        }
        return false
    }
}
