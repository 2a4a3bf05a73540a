/*
 * Holds image-cleaning scan results per instance, in the same categories as ImageCleanFileCache.
 */
package com.cylerix.android.keepdrop.data.intentmodel

import java.io.File
import java.util.ArrayList
import java.util.HashMap

class ImageCleanFileData {
    var screenshotFiles = ArrayList<File>()//截屏
    var bigFiles = ArrayList<File>()//长图
    var similarFiles = java.util.HashMap<String, ArrayList<String>>()//相似
    var dimFiles = ArrayList<File>()//模糊
    var repeatFiles = HashMap<String, ArrayList<String>>()
    var thumbFiles = ArrayList<File>()//缩略图

    fun isEmpty(): Boolean {
        // Unlike ImageCleanFileCache.isEmpty, repeatFiles is checked here and nothing is logged.
        if (screenshotFiles.size == 0 && bigFiles.size == 0 && similarFiles.size == 0 && dimFiles.size == 0  && repeatFiles.size == 0 && thumbFiles.size == 0)
            return true
        return false
    }
}
