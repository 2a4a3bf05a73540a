/*
 * Measures a file, or a folder recursively, in bytes and turns byte counts into text or numbers in
 * B, KB, MB or GB, all on base 1024. getFileOrFilesSize and getAutoFileOrFilesSize choose
 * getFileSize or the recursive getFileSizes by path type, then pass the total to one of the two
 * FormetFileSize overloads. getSizeUnit and getSizeSpeedUnit split a count into a number and a
 * unit, which getSize and getSpeed then join. Failures while measuring are logged and counted as
 * 0.
 */
package com.cylerix.android.keepdrop.util

import android.util.Log
import com.syvitia.common.IOUtil
import com.syvitia.common.MLog
import java.io.File
import java.io.FileInputStream
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

/**
 * 获取指定文件大小

 */
object FileSizeUtil {
    /**
     * These are the selector values for getFileOrFilesSize, and the private setter keeps them
     * read-only to other classes.
     */
    var SIZETYPE_B = 1//获取文件大小单位为B的double值
        private set
    var SIZETYPE_KB = 2//获取文件大小单位为KB的double值
        private set
    var SIZETYPE_MB = 3//获取文件大小单位为MB的double值
        private set
    var SIZETYPE_GB = 4//获取文件大小单位为GB的double值
        private set

    /**
     * 获取文件指定文件的指定单位的大小
     *
     * 字符串，文件路径
     *
     * 来获取文件大小的单位

     *
     * @return double值的大小
     */
    fun getFileOrFilesSize(filePath: String, sizeType: Int): Double {
        // The value is assigned only after measuring succeeds. If measuring throws, it stays 0, so
        // the failure reads as an empty file.
        var blockSize: Long = 0
        try {
            val file = File(filePath)
            if (file.isDirectory) {
                blockSize = getFileSizes(file)
            } else {
                blockSize = getFileSize(file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("获取文件大小", "获取失败!")
        }

        // A sizeType matching none of the SIZETYPE values returns 0.0.
        return FormetFileSize(blockSize, sizeType)
    }

    fun getAutoFileOrFilesSize(filePath: String): String {
        var blockSize: Long = 0
        try {
            val file = File(filePath)
            if (file.isDirectory) {
                blockSize = getFileSizes(file)
            } else {
                blockSize = getFileSize(file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("获取文件大小", "获取失败!")
        }

        // Text such as "1.50KB" comes from the one-argument FormetFileSize.
        return FormetFileSize(blockSize)
    }

    @Throws(Exception::class)
    fun getFileSize(file: File): Long {
        var size: Long = 0
        if (file.exists()) {
            var `is`: FileInputStream? = null
            try {
                `is` = FileInputStream(file)
                // The channel size is a Long, so files beyond Int.MAX_VALUE are measured in full.
                size = `is`!!.channel.size()
            } finally {
                IOUtil.close(`is`)
            }
        } else {
            // A missing file is reported as 0.
            Log.e("获取文件大小", "文件不存在!")
        }
        return size
    }

    @Throws(Exception::class)
    private fun getFileSizes(f: File): Long {
        var size: Long = 0
        // A folder that cannot be listed throws here. The exception reaches the caller's catch, so
        // the whole total becomes 0, even when the failure is in a nested folder.
        val flist = f.listFiles()!!
        for (i in flist.indices) {
            if (flist[i].isDirectory) {
                size = size + getFileSizes(flist[i])
            } else {
                size = size + getFileSize(flist[i])
            }
        }
        return size
    }

    fun FormetFileSize(fileS: Long): String {
        val df = DecimalFormat("#.00")
        var fileSizeString = ""
        // Zero is the only value shown as "0B". Other values below 1024 get the "Byte" suffix with
        // two decimals, so 512 gives "512.00Byte". The pattern follows the default locale, so the
        // separator can differ from '.'.
        if (fileS == 0L) {
            fileSizeString = "0B"
        } else if (fileS < 1024) {
            fileSizeString = df.format(fileS.toDouble()) + "Byte"
        } else if (fileS < 1048576) {
            fileSizeString = df.format(fileS.toDouble() / 1024) + "KB"
        } else if (fileS < 1073741824) {
            fileSizeString = df.format(fileS.toDouble() / 1048576) + "M"
        } else {
            fileSizeString = df.format(fileS.toDouble() / 1073741824) + "G"
        }
        return fileSizeString
    }

    /**
     * 转换文件大小
     * fileS
     *
     * @return
     */
    private fun FormetFileSize(fileS: Long, sizeType: Int): Double {
        // Forcing '.' as the separator lets parseDouble read the formatted text back in every
        // locale. The format-and-parse round trip rounds to two decimals, so 1536 bytes with
        // SIZETYPE_KB gives "1.50" and then 1.5.
        val df = DecimalFormatSymbols()
        df.decimalSeparator = '.'
        var fileSizeLong = 0.0
        try {
            val df1 = DecimalFormat("#.00")
            df1.decimalFormatSymbols = df
            if (sizeType == SIZETYPE_B) {
                fileSizeLong = java.lang.Double.parseDouble(df1.format(fileS.toDouble()).toString())
            } else if (sizeType == SIZETYPE_KB) {
                fileSizeLong = java.lang.Double.parseDouble(df1.format(fileS.toDouble() / 1024).toString())
            } else if (sizeType == SIZETYPE_MB) {
                fileSizeLong = java.lang.Double.parseDouble(df1.format(fileS.toDouble() / 1048576).toString())
            } else if (sizeType == SIZETYPE_GB) {
                fileSizeLong = java.lang.Double.parseDouble(df1.format(fileS.toDouble() / 1073741824).toString())
            }
        } catch (e: NumberFormatException) {
            MLog.e("link", e.message)
            e.printStackTrace()
        }

        return fileSizeLong
    }

    fun getSizeUnit(size: Long): Array<String?> {
        val sizeArrays = arrayOfNulls<String>(2)
        // 1024 * 1024 * 1024 is 1073741824, which fits in Int, and dividing the Long size by it
        // keeps Long arithmetic.
        val gBase = size / (1024 * 1024 * 1024)
        val mBase = size / (1024 * 1024)
        val kBase = size / 1024
        if (gBase > 0) {
            val sizeD = (size.toDouble() / (1024 * 1024 * 1024)).toDouble()
            val numberFormat = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
            // "#.#" keeps at most one decimal and drops a trailing zero, so 1610612736 bytes gives
            // "1.5" GB and 2147483648 gives "2". Locale.US fixes '.' as the separator.
            numberFormat.applyPattern("#.#")

            sizeArrays[0] = numberFormat.format(sizeD)
            sizeArrays[1] = "GB"
        } else if (mBase > 0) {
            val sizeD = (size.toDouble() / (1024 * 1024)).toDouble()
            val numberFormat = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
            numberFormat.applyPattern("#.#")

            sizeArrays[0] = numberFormat.format(sizeD)
            sizeArrays[1] = "MB"
        } else if (kBase > 0) {
            // The KB case truncates to whole kilobytes, so 1536 bytes gives "1" and "KB".
            val sizeD = kBase
            sizeArrays[0] = sizeD.toString()
            sizeArrays[1] = "KB"
        } else {
            val sizeD = size
            sizeArrays[0] = sizeD.toString()
            sizeArrays[1] = "B"
        }
        return sizeArrays
    }

    fun getSize(size: Long): String {
        val sizeArrays = getSizeUnit(size)
        // There is no space between number and unit, as in "1.5GB". Both entries are filled by
        // every branch of getSizeUnit, so neither is null here.
        return sizeArrays[0] + sizeArrays[1]
    }

    fun getSpeed(size: Long): String {
        val sizeArrays = getSizeSpeedUnit(size)
        return sizeArrays[0] + sizeArrays[1]
    }

    /**
     * This uses the same thresholds and formatting as getSizeUnit, with a per-second suffix on the
     * unit, so 2048 gives "2" and "KB/S".
     */
    fun getSizeSpeedUnit(size: Long): Array<String?> {
        val sizeArrays = arrayOfNulls<String>(2)
        val gBase = size / (1024 * 1024 * 1024)
        val mBase = size / (1024 * 1024)
        val kBase = size / 1024
        if (gBase > 0) {
            val sizeD = (size.toDouble() / (1024 * 1024 * 1024)).toDouble()
            val numberFormat = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
            numberFormat.applyPattern("#.#")

            sizeArrays[0] = numberFormat.format(sizeD)
            sizeArrays[1] = "GB/S"
        } else if (mBase > 0) {
            val sizeD = (size.toDouble() / (1024 * 1024)).toDouble()
            val numberFormat = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
            numberFormat.applyPattern("#.#")
            sizeArrays[0] = numberFormat.format(sizeD)
            sizeArrays[1] = "MB/S"
        } else if (kBase > 0) {
            val sizeD = kBase
            sizeArrays[0] = sizeD.toString()
            sizeArrays[1] = "KB/S"
        } else {
            val sizeD = size
            sizeArrays[0] = sizeD.toString()
            sizeArrays[1] = "B/S"
        }
        return sizeArrays
    }
}
