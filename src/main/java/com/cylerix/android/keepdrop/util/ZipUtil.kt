package com.cylerix.android.keepdrop.util

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Helpers for packing the feedback attachments.
 */
object ZipUtil {

    /**
     * Zips the content of srcPath (recursively) into desPath/zipName. False on any I/O error.
     */
    @JvmStatic
    fun zipFolder(srcPath: String, desPath: String, zipName: String): Boolean {
        val src = File(srcPath)
        if (!src.exists()) return false
        val dest = File(desPath, zipName)
        dest.parentFile?.mkdirs()
        return try {
            ZipOutputStream(FileOutputStream(dest)).use { zip -> src.listFiles()?.forEach { addEntry(zip, it, "") } }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun addEntry(zip: ZipOutputStream, file: File, parent: String) {
        val name = parent + file.name
        if (file.isDirectory) {
            zip.putNextEntry(ZipEntry("$name/"))
            zip.closeEntry()
            file.listFiles()?.forEach { addEntry(zip, it, "$name/") }
        } else {
            zip.putNextEntry(ZipEntry(name))
            FileInputStream(file).use { it.copyTo(zip) }
            zip.closeEntry()
        }
    }

    @JvmStatic
    fun copyFile(oldPath: String, newPath: String): Boolean = try {
        File(oldPath).copyTo(File(newPath), true)
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    /**
     * Empties the directory and keeps it; true when it is empty afterwards (or does not exist).
     */
    @JvmStatic
    fun deleteDir(path: String): Boolean {
        val dir = File(path)
        dir.listFiles()?.forEach { it.deleteRecursively() }
        return dir.listFiles()?.isEmpty() ?: true
    }
}
