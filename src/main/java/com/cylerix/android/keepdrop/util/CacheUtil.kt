/*
 * Measures and clears the app's internal cache folder, and also its external cache folder when
 * external storage is mounted. getTotalCacheSize walks both trees with getFolderSize and formats
 * the byte total through getFormatSize. clearAllCache removes both trees with the recursive
 * deleteDir. All unit steps are 1024.
 */
package com.cylerix.android.keepdrop.util

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

/**计算和清理缓存 */
object CacheUtil {
    const val KB = "KB"
    const val MB = "MB"
    const val GB = "GB"
    const val TB = "TB"
    const val ZEROK = "0KB"
    const val ONE = 1
    const val storageUnit = 1024//存储单位
    /**
     * 获取缓存大小
     * @return CacheSize
     * @throws Exception
     */
    @Throws(Exception::class)
    fun getTotalCacheSize(context: Context): String {
        var cacheSize = getFolderSize(context.cacheDir)//应用本身的缓存大小
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {//外部存储
            // The external cache counts only when the state is MEDIA_MOUNTED, the same check
            // clearAllCache uses before deleting it.
            cacheSize += getFolderSize(context.externalCacheDir)
        }
        return getFormatSize(cacheSize.toDouble())
    }

    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir)//应用缓存
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {//外部的缓存
            deleteDir(context.externalCacheDir)
        }
    }

    /**
     * Children are deleted depth-first, because File.delete removes a folder only when it is
     * empty. The first child that fails stops the walk and returns false, leaving the rest in
     * place. The folder passed in is deleted as well, not just its contents.
     */
    private fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            for (i in 0 until children.size) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
        }
        return dir!!.delete()
    }

    /**lenth ：字节
     * 获取文件夹的大小
     */
    // 往下递归，递归里面所有文件的大小
    @Throws(Exception::class)
    fun getFolderSize(file: File?): Long {
        var size: Long = 0
        try {
            // A null or unlistable folder throws inside this try and is caught. The method then
            // returns what it has summed so far, which is 0 in that case.
            val fileList = file!!.listFiles()// 将指定路径下的所有文件存入一个文件数组中
            for (i in fileList.indices) {
                // 如果下面还有文件
                size = if (fileList[i].isDirectory) {
                    size + getFolderSize(fileList[i])
                } else {
                    size + fileList[i].length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return size
    }

    fun getFormatSize(size: Double): String {
        val kiloByte = size / storageUnit
        // Anything below 1024 bytes becomes "0KB". For example, 500 bytes gives about 0.49
        // kilobytes.
        if (kiloByte < ONE) {
            return ZEROK
        }
        val megaByte = kiloByte / storageUnit
        if (megaByte < ONE) {
            // The value is rounded half-up to two places. For example, 1536 bytes gives kiloByte
            // 1.5 and megaByte about 0.0015, so the result is "1.50KB".
            val result1 = BigDecimal(kiloByte.toString())
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + KB
        }
        val gigaByte = megaByte / storageUnit
        if (gigaByte < ONE) {
            val result2 = BigDecimal(megaByte.toString())
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + MB
        }
        val teraBytes = gigaByte / storageUnit
        if (teraBytes < ONE) {
            val result3 = BigDecimal(gigaByte.toString())
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + GB
        }
        val result4 = BigDecimal(teraBytes)
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + TB
    }
}
