/*
 * Companion-object helpers for file work: writing bytes or bitmaps to disk, listing directory
 * contents, grouping image paths under date labels read from their numeric file names, making
 * thumbnails, listing received files and copying an apk. saveThumb picks a thumbnail builder by
 * file type. Each builder gets its target through getFilePathByFileName and only builds a
 * thumbnail when that file is not already there. The audio builder writes through saveFile.
 * Methods share only the TAG log tag and the directories held in PathConstants.
 */
package com.cylerix.android.keepdrop.util

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.account.favorite.util.FavoriteUtil
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.PortalConstant
import com.cylerix.android.keepdrop.util.permission.PermissionsHelper
import com.blankj.utilcode.util.LogUtils
import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class ShareFileUtil {

    companion object {
        /**
         * Mutable log tag used by most methods here; changing it changes every log line they emit.
         */
        var TAG = "ShareFileUtil"
        /**
         * 将byte[] 类型数据 写入流中
         */
        fun saveFile(data: ByteArray, filePath: String, append: Boolean = true, off: Int = 0, len: Int = 0) {
            // Creates missing parent directories, then opens the file in append mode by default.
            // Exceptions are printed and swallowed, so the caller gets no sign that a write
            // failed.
            var dos: OutputStream? = null
            try {
                val destDir = File(filePath)
                if (!destDir.parentFile.exists()) {
                    destDir.parentFile.mkdirs()
                }

                dos = FileOutputStream(File(filePath), append)
                // With off at 0 the whole array is written and len is ignored; otherwise len bytes
                // are written starting at off, e.g. off=4, len=10 writes data[4] through data[13].
                if (off == 0){
                    dos.write(data)
                } else {
                    dos.write(data, off, len)
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    // Runs whether or not the write succeeded; the safe calls skip closing when
                    // the stream never opened.
                    dos?.flush()
                    dos?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }

        /**
         * Returns true only after a quality-100 JPEG has been written and closed; returns false
         * for an empty path or name, or on an I/O exception.
         */
        fun saveBitmapToImage(bitmap: Bitmap, path: String, fileName: String): Boolean {
            // 首先保存图片
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
                Log.i(TAG, "bitmap == null || TextUtils.isEmpty(path) || TextUtils.isEmpty(name)")
                return false
            }
            try {
                val appDir = File(path)
                if (!appDir.exists()) {
                    appDir.mkdirs()
                }

                val file = File(appDir, fileName)
                // Opened without append, so an existing file of the same name is replaced.
                val fos = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
                fos.close()
                Log.i(TAG, "savesaveBitmap success")
                return true
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                Log.i(TAG, "saveBitmap name:" + fileName + " fail")
            } catch (e: IOException) {
                e.printStackTrace()
                Log.i(TAG, "saveBitmap name:" + fileName + " fail")
            }

            return false
        }

        /**
         * Sums File.length() over the list; a missing file adds 0, and an empty list gives 0.
         */
        fun getFileListSize(fileList : List<File>): Long {
            var resultSize : Long = 0
            for (file in fileList) {
                resultSize += file.length()
            }
            return resultSize
        }

        /**
         * Recurses into every subdirectory and returns only plain files. It drops file names that
         * start with "." but still descends into directories whose names start with ".". An
         * unreadable path or a non-directory gives a null listing and an empty result.
         */
        fun getFiles(path : String): ArrayList<File> {
            val files = File(path).listFiles()
            val resultFileList = arrayListOf<File>()
            if (files != null){
                for (file in files){
                    if (file.isDirectory){
                        resultFileList.addAll(getFiles(file.absolutePath))
                    } else {
                        val name = file.name
                        if (!name.startsWith(".")) {
                            resultFileList.add(file)
                        }
                    }
                }
            }
            return resultFileList
        }

        /**
         * Not recursive: returns the absolute paths of the direct children, directories and hidden
         * entries included; an empty, missing or non-directory path gives an empty list.
         */
        fun getFilesPath(path : String): ArrayList<String> {
            val list: ArrayList<String> = ArrayList()
            if (android.text.TextUtils.isEmpty(path)) {
                return list
            }

            val file = File(path)
            if (file.exists() && file.isDirectory) {
                val files = file.listFiles()
                if (files != null) {
                    for (f in files) {
                        list.add(f.absolutePath)
                    }
                }
            } else {
                Log.i(TAG, "file == null || !file.exists() || !file.isDirectory")
            }
            return list
        }

        /**
         * Same listing rules as getFilesPath, but it returns the File objects themselves.
         */
        fun getFilesByPath(path : String): ArrayList<File> {
            val list: ArrayList<File> = ArrayList()
            if (android.text.TextUtils.isEmpty(path)) {
                return list
            }
            val file = File(path)
            if (file.exists() && file.isDirectory) {
                val files = file.listFiles()
                if (files != null) {
                    for (f in files) {
                        list.add(f)
                    }
                }
            } else {
                Log.i(TAG, "file == null || !file.exists() || !file.isDirectory")
            }
            return list
        }

        /**
         * Builds an ordered map from date label to paths in two passes. The first pass gathers the
         * qualifying timestamps, sorts them newest first and inserts one key per label, so
         * LinkedHashMap iteration runs newest date first. The second pass appends each path under
         * its label, keeping input order within a label.
         */
        fun getDatesAndImagePaths(content : Context, paths : ArrayList<String>): LinkedHashMap<String, ArrayList<String>> {
            val map = LinkedHashMap<String, ArrayList<String>>()
            val dates : ArrayList<Long> = arrayListOf()
            if (paths.size == 0) {
                return map
            }
            // Digit count of the current epoch milliseconds; only names with exactly this many
            // digits are kept, so "123.jpg" parses but is skipped when the clock has 13 digits.
            val timeSize = System.currentTimeMillis().toString().length
            Log.i(TAG, "timeSize is:" + timeSize)
            for (p in paths) {
                val strings = File(p).name.split(".")
                // A name needs at least one dot; names with no extension are ignored.
                if (strings.size > 1) {
                    // File.name holds no separator, so this split gives one element and blTime is
                    // the whole part of the name before the first dot.
                    val createTime = strings[0].split(File.separator)

                    val size = createTime.size
                    Log.i(TAG, "size is:" + size)
                    val blTime = createTime[createTime.size - 1]
                    Log.i(TAG, "createTime is:" + blTime)
                    // The file name before the first dot must parse as a Long, or the path is
                    // skipped. For "/a/b/1234567890123.jpg" it reads "1234567890123".
                    val newCreateTiem = blTime.toLongOrNull() ?: continue
                    if (blTime.length == timeSize) {
                        dates.add(newCreateTiem)
                    }
                }
            }
            // Sorting and then reversing gives descending order, newest timestamp first.
            dates.sort()
            Log.i(TAG, "dates is:" + dates.toString())
            dates.reverse()
            Log.i(TAG, "new dates is:" + dates.toString())

            // Timestamps that map to the same label share one key; the first, newest one fixes
            // where that key sits.
            for (time in dates) {
                val date = FavoriteUtil.getDate(time, content)
                Log.i(TAG, "date is:" + date)
                if (!map.containsKey(date)) {
                    map[date] = arrayListOf()
                }
            }

            // Second pass repeats the first pass's parsing and length filter, so every path added
            // here normally finds its key already made.
            for (p in paths) {
                val strings = File(p).name.split(".")
                if (strings.size > 1) {
                    val createTime = strings[0].split(File.separator)
                    val size = createTime.size
                    Log.i(TAG, "size is:" + size)
                    val blTime = createTime[createTime.size - 1]
                    Log.i(TAG, "createTime is:" + blTime)
                    val newCreateTiem = blTime.toLongOrNull() ?: continue
                    Log.i(TAG, "newCreateTiem is:" + newCreateTiem)
                    val date = FavoriteUtil.getDate(newCreateTiem, content)
                    Log.i(TAG, "date is:" + date)
                    if (blTime.length == timeSize) {
                        if (!map.containsKey(date)) {
                            map[date] = arrayListOf()
                        }
                        map[date]?.add(p)
                    }
                }
            }
            return map
        }

        /**
         * 对 指定 文件 制作 缩略图
         */
        fun saveThumb(model: FileGroupModel) {
            // Paths that are empty do nothing, and the model keeps its current thumbnail fields.
            if (TextUtils.isEmpty(model.filePath)) {
                return
            }
            // thumbFileId is set even for types that none of the branches below match;
            // thumbFilePath changes only for the four listed types.
            model.thumbFileId = model.fileId + "_thumb"
            val filePath = model.filePath ?: ""
            when (model.fileType) {
                PortalConstant.CONTENT_LIST_ITEM_TYPE_APP -> {
                    model.thumbFilePath = savaAppThumb(filePath)
                    model.thumbFileId = model.fileId + "_thumb"
                }
                PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE -> {
                    model.thumbFilePath = savaImageThumb(filePath)
                    model.thumbFileId = model.fileId + "_thumb"
                }
                PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO -> {
                    model.thumbFilePath = savaVideoThumb(filePath)
                    model.thumbFileId = model.fileId + "_thumb"
                }
                PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO -> {
                    model.thumbFilePath = savaAudioThumb(filePath)
                    model.thumbFileId = model.fileId + "_thumb"
                }
            }
            // Logs the whole model as JSON under the tag "PortalTransUtil".
            LogUtils.i("PortalTransUtil", " saveThumb " + JsonUtil.toJson(model))
        }

        /**
         * The target is the file's base name plus "_audioThumb.jpg". An existing file at that path
         * is reused, so sources with the same base name share one thumbnail. Returns "" only when
         * no embedded cover data is found.
         */
        fun savaAudioThumb(strFilePath: String): String {
            val fileName = FileUtils.getFileNameNoExtension(strFilePath)
            val strThumbPath = getFilePathByFileName(fileName, "_audioThumb.jpg")
            if (!FileUtils.isFileExists(strThumbPath)) {
                val data = ImageUtil.getCover(strFilePath) ?: return ""
                saveFile(data, strThumbPath)
            }
            return strThumbPath
        }

        /**
         * Uses a full-screen-kind frame from the video. The computed path is returned even when no
         * bitmap could be made, in which case no file is written.
         */
        fun savaVideoThumb(strFilePath: String): String {
            //生成的缩略图
            val fileName = FileUtils.getFileNameNoExtension(strFilePath)
            val strThumbPath = getFilePathByFileName(fileName, "_videoThumb.jpg")
            Log.i("savaVideoThumb", " saveThumb " + strThumbPath)
            if (!FileUtils.isFileExists(strThumbPath)) {
                val videoThumbnail = ThumbnailUtils.createVideoThumbnail(strFilePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND)
                videoThumbnail?.let { bitmap ->
                    FileOutputStream(File(strThumbPath)).use { fileOutputStream ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                    }
                }
            }
            return strThumbPath
        }

        /**
         * Delegates to ApkUtil and returns "" when there is no application context or no parsed
         * info.
         */
        fun savaAppThumb(strFilePath: String): String {
            val apkInfo = ShareApplication.application?.applicationContext?.let { ApkUtil.parseApkFile(it, strFilePath) }
            return apkInfo?.thumbPath ?: ""
        }

        /**
         * Decodes the whole source image and stores it as a quality-30 JPEG under the
         * "_imageThumb.jpg" name. The path is returned even if decoding gave null.
         */
        fun savaImageThumb(strFilePath: String): String {
            val fileName = FileUtils.getFileNameNoExtension(strFilePath)
            val strThumbPath = getFilePathByFileName(fileName, "_imageThumb.jpg")
            //生成的缩略图
            if (!FileUtils.isFileExists(strThumbPath)) {
                val originBitmap = BitmapFactory.decodeFile(File(strFilePath).absolutePath)
                originBitmap?.let { bitmap ->
                    FileOutputStream(File(strThumbPath)).use { fileOutputStream ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fileOutputStream)
                    }
                }
            }
            return strThumbPath
        }


        /**
         * Lists the receive directory without recursion. A fileType of 0 keeps every entry,
         * directories included; any other value keeps names whose KeepShareUtil type equals it. A
         * missing or empty directory gives an empty list.
         */
        fun getReceiveFile(fileType: Int): ArrayList<FileGroupModel> {
            val list = arrayListOf<String>()
            val files = File(PathConstants.SOCKET_RECEIVE_PATH).listFiles()
            if (files.isNullOrEmpty()) return arrayListOf()
            for (file in files) {
                if (fileType == 0) {
                    list.add(file.absoluteFile.path)
                } else {
                    if (fileType == KeepShareUtil.getFileType(file.absoluteFile.name)) {
                        list.add(file.absoluteFile.path)
                    }
                }
            }
            return TransferBusinessUtil.pathListToFileGroupList(list)
        }


        /**
         * Names longer than 200 encoded bytes are cut to their first 200 bytes. A cut inside a
         * multi-byte character decodes to a replacement character. The result is appended straight
         * to the thumbnail directory path with no separator added.
         */
        fun getFilePathByFileName(strFileName: String, strFileExtension: String): String {
            var fileName = strFileName
            if (strFileName.toByteArray().count() > 200) {
                fileName = String(strFileName.toByteArray().slice(0..199).toByteArray())
            }
            return "${PathConstants.SAVE_SHARE_THUMB_PATH}$fileName$strFileExtension"
        }

        /**
         * 文件重命名
         * 返回 代表 重命名是否成功
         */
        fun renameFile(oldPath: String?, newPath: String?): Boolean {
            // Returns false for an empty path; otherwise returns File.renameTo's own result, which
            // is false when the move fails.
            if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
                Log.i(TAG, "TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)")
                return false
            }
            return File(oldPath).renameTo(File(newPath))
        }

        /**
         * Needs both storage permissions. It returns true at once if KeepDrop.apk already exists,
         * without checking its content. Otherwise it copies from the path saved under
         * "current_apk_path", so the source file stays in place.
         */
        fun renameApk(content : Context) : Boolean {
            if (!PermissionsHelper.checkPermissions(content, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.i(TAG, "do not have permission")
                return false
            }
            val file = File(PathConstants.SAVE_APK + "KeepDrop.apk")
            if (file.exists()) {
                return true
            } else {
                val apkPath = SPHelper.getInstance().getString("current_apk_path", "")
                if (TextUtils.isEmpty(apkPath)){
                    Log.i(TAG, "apkPath is ''")
                    return false
                }
                return FileUtils.copyFile(apkPath, PathConstants.SAVE_APK + "KeepDrop.apk")
            }
        }
    }
}
