package com.cylerix.android.keepdrop.util

import android.text.TextUtils
import java.io.File
import com.blankj.utilcode.util.FileUtils as Files

/**
 * File helpers; paths may be null or empty, which gives false / "".
 */
object FileUtils {

    @JvmStatic
    fun isFileExists(path: String?): Boolean = !TextUtils.isEmpty(path) && File(path!!).exists()

    /**
     * True when path names an existing local file, so a URL or a missing path gives false.
     */
    @JvmStatic
    fun isFile(path: String?): Boolean = !TextUtils.isEmpty(path) && File(path!!).isFile

    /**
     * Deletes a file or a directory with its content; true if nothing is left.
     */
    @JvmStatic
    fun delete(path: String?): Boolean = TextUtils.isEmpty(path) || Files.delete(path)

    @JvmStatic
    fun delete(file: File?): Boolean = file == null || Files.delete(file)

    /**
     * Deletes only a plain file; false for a directory or when deleting fails.
     */
    @JvmStatic
    fun deleteFile(path: String?): Boolean {
        if (TextUtils.isEmpty(path)) return false
        val file = File(path!!)
        return !file.exists() || (file.isFile && file.delete())
    }

    /**
     * Last path segment of a path or URL.
     */
    @JvmStatic
    fun getFileName(path: String?): String = if (path == null) "" else path.substring(path.lastIndexOf('/') + 1)

    @JvmStatic
    fun getFileNameNoExtension(path: String?): String {
        val name = getFileName(path)
        val dot = name.lastIndexOf('.')
        return if (dot == -1) name else name.substring(0, dot)
    }

    /**
     * Readable size of a file or directory, e.g. "1.50KB"; "" when it does not exist.
     */
    @JvmStatic
    fun getFileSize(path: String?): String = if (isFileExists(path)) Files.getSize(path) else ""

    @JvmStatic
    fun listFilesInDir(dirPath: String?): List<File> = File(dirPath ?: "").listFiles()?.toList() ?: ArrayList()

    /**
     * Renames the file inside its directory; newName is a file name, not a path.
     */
    @JvmStatic
    fun rename(path: String?, newName: String?): Boolean = !TextUtils.isEmpty(path) && !TextUtils.isEmpty(newName) && Files.rename(path, newName)

    @JvmStatic
    fun copyFile(srcPath: String?, destPath: String?): Boolean =
        !TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(destPath) && Files.copy(srcPath, destPath)
}
