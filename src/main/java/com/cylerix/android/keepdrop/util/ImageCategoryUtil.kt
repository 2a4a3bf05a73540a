/*
 * Finds groups of image files on external storage: thumbnails and screenshots come from fixed
 * folders, large or dim images from walking directory trees, and duplicate or similar photos from
 * grouping paths under an MD5 or fingerprint key. The public companion functions pick a root under
 * Constants.SD_PATH or FileConstants and hand it to private recursive scanners. Those scanners
 * catch exceptions and return whatever they had collected up to that point. The grouping functions
 * return maps from a key to a list of paths. The public wrappers drop groups holding one path, and
 * the list variants flatten the remaining groups into File lists after aligning modification times
 * within each group.
 */
package com.cylerix.android.keepdrop.util

import android.text.TextUtils
import com.cylerix.android.keepdrop.constant.Constants
import com.cylerix.android.keepdrop.constant.FileConstants
import com.cylerix.android.keepdrop.data.SimilarData
import java.io.File

class ImageCategoryUtil {
    companion object {
        const val TAG = "ImageCategoryUtil"

        fun getDcimThumbnailFiles():ArrayList<File> {
            return ShareFileUtil.getFiles(Constants.SD_PATH + "/DCIM/.thumbnails")
        }

        /**
         * Starts the large-image walk at the storage root itself, so every non-hidden folder tree
         * on it is considered.
         */
        fun getBigFiles():ArrayList<File> {
            return getLargeImages(Constants.SD_PATH)
        }

        /**
         * Falls back to Pictures/Screenshots only when DCIM/Screenshots yields no files, so the
         * result never combines both folders.
         */
        fun getScreenshotFiles(): ArrayList<File> {
            var screenList = ShareFileUtil.getFiles(Constants.SD_PATH + "/DCIM/Screenshots")
            if (screenList.size == 0) {
                screenList = ShareFileUtil.getFiles(Constants.SD_PATH + "/Pictures/Screenshots")
            }
            return screenList
        }

        fun getDimImages(): ArrayList<File> {
            return getDimImages(FileConstants.PATH_DCIM)
        }

        /**
         * Builds the same MD5 groups as getRepeatFiles() and then flattens them. Every file in a
         * group gets its modification time set on disk to the newest time in that group; for
         * example, times 100 and 250 both become 250. The return value of setLastModified is
         * ignored, so a file whose time could not be changed is still listed.
         */
        fun getRepeatFilesList(): ArrayList<File> {
            val repeatFilesList = ArrayList<File>()
            val repeatFilesMap = getRepeatFiles(Constants.SD_PATH)

            // Removes groups holding one path, since they have no duplicate. Removal goes through
            // the iterator because removing from the map while looping over it directly throws
            // ConcurrentModificationException.
            val its = repeatFilesMap.entries.iterator()
            while (its.hasNext()) {
                val entry = its.next()
                val list = entry.value
                if (list.size == 1) {
                    its.remove()
                }
            }

            for (entry in repeatFilesMap.entries) {
                val list = entry.value
                // Starts at 0, and File.lastModified returns 0 for a missing or unreadable file,
                // so if no file in the group reports a time, each one is set to 0.
                var lastModify: Long = 0
                for (filePath in list) {
                    val modifyTime = File(filePath).lastModified()
                    if (modifyTime > lastModify) {
                        lastModify = modifyTime
                    }
                }
                for (filePath in list) {
                    val file = File(filePath)
                    file.setLastModified(lastModify)
                    repeatFilesList.add(file)
                }
            }
            return repeatFilesList
        }

        /**
         * Reads SimilarData.similarFiles instead of scanning, so the result depends on what was
         * stored there earlier. It drops single-path groups through that map's entry iterator,
         * then flattens the rest like getRepeatFilesList, including the on-disk modification-time
         * change.
         */
        fun getSimilarFilesList(): ArrayList<File> {
            val similarFilesList = ArrayList<File>()
            val similarFilesMap = SimilarData.similarFiles
            val its = similarFilesMap.entries.iterator()
            while (its.hasNext()) {
                val entry = its.next()
                val list = entry.value
                if (list.size == 1) {
                    its.remove()
                }
            }

            for (entry in similarFilesMap.entries) {
                val list = entry.value
                var lastModify: Long = 0
                for (filePath in list) {
                    val modifyTime = File(filePath).lastModified()
                    if (modifyTime > lastModify) {
                        lastModify = modifyTime
                    }
                }
                val length = list.size
                for (i in 0 until length) {
                    val file = File(list[i])
                    file.setLastModified(lastModify)
                    similarFilesList.add(file)
                }
            }
            return similarFilesList
        }

        /**
         * Returns the MD5 groups of the whole storage root that hold at least two paths. An empty
         * map means either that no duplicates were found or that the scan stopped at an exception
         * before any group formed.
         */
        fun getRepeatFiles(): HashMap<String, ArrayList<String>> {
            val repeatFilesMap = getRepeatFiles(Constants.SD_PATH)
            val its = repeatFilesMap.entries.iterator()
            while (its.hasNext()) {
                val entry = its.next()
                val list = entry.value
                if (list.size == 1) {
                    its.remove()
                }
            }
            return repeatFilesMap
        }

        /**
         * Fingerprints only the files directly inside FileConstants.PATH_DCIM_CAMERA, then keeps
         * the groups that contain two or more images.
         */
        fun getSimilarFiles(): HashMap<String, ArrayList<String>> {
            LogUtil.i(TAG, "SimiLar,开始")
            val similarFilesMap = getSimilarFiles(FileConstants.PATH_DCIM_CAMERA)
            LogUtil.i(TAG, "SimiLar,结束")
            val its = similarFilesMap.entries.iterator()
            while (its.hasNext()) {
                val entry = its.next()
                val list = entry.value
                if (list.size == 1) {
                    its.remove()
                }
            }
            return similarFilesMap
        }

        /**
         * Recurses into every subdirectory, hidden ones included, and passes each file whose name
         * ends with jpeg, jpg or png to BitmapUtil.isFileDim. The name check is case-sensitive, so
         * a name ending in .JPG is skipped. An exception is caught by the call that scans that
         * directory, which ends only that directory's scan and keeps what it had already found.
         */
        private fun getDimImages(rootPath: String): ArrayList<File> {
            val dimImages = ArrayList<File>()
            try {
                val dirFile = File(rootPath)
                if (dirFile.exists()) {
                    val childs = dirFile.listFiles()
                    if (childs != null) {
                        for (subFile in childs) {
                            if (subFile.isDirectory) {
                                LogUtil.i(TAG, "文件夹,subFile的值为:" + subFile.name)
                                val filePath = subFile.absolutePath
                                dimImages.addAll(getDimImages(filePath))
                            } else {
                                LogUtil.i(TAG, "文件,subFile的值为:" + subFile.name)
                                val isMatch = subFile.name.endsWith("jpeg") || subFile.name.endsWith("jpg") || subFile.name.endsWith("png")
                                if (isMatch && BitmapUtil.isFileDim(subFile)) {
                                    dimImages.add(subFile)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return dimImages
        }

        /**
         * Examines directories only: plain files at the root level or inside ordinary folders are
         * never checked, and names starting with a dot are skipped. A folder whose lowercased name
         * contains image, img or camera is read one level deep, while any other folder is searched
         * recursively.
         */
        private fun getLargeImages(rootPath: String): ArrayList<File> {
            val largeImages = ArrayList<File>()
            try {
                val dirFile = File(rootPath)
                if (dirFile.exists()) {
                    val childs = dirFile.listFiles()
                    if(childs == null) {
                        return largeImages;
                    }
                    val length = childs.size
                    for(i in 0 until length) {
                        val subFile = childs[i]
                        if (subFile.name.startsWith(".")) {
                            continue
                        }
                        if (subFile.isDirectory) {
                            val path = subFile.name.toLowerCase()
                            if (path.contains("image") || path.contains("img") || path.contains("camera")) {
                                // listFiles returns null when a folder cannot be read; the
                                // continue skips that folder instead of ending the whole walk.
                                val cameraFiles = subFile.listFiles() ?: continue
                                for (subImgFile in cameraFiles) {
                                    val isMatch = subImgFile.name.endsWith("jpeg") || subImgFile.name.endsWith("jpg") || subImgFile.name.endsWith("png")
                                    // 5 * 1024 * 1024 = 5,242,880 bytes, and a file must be
                                    // strictly larger than that, so an image of exactly 5 MiB is
                                    // left out.
                                    if (isMatch && subImgFile.length() > 5 * 1024 * 1024) {
                                        largeImages.add(subImgFile)
                                    }
                                }
                            } else {
                                val filePath = subFile.absolutePath
                                largeImages.addAll(getLargeImages(filePath))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return largeImages
        }

        // 按文件MD5分组，找出相机目录中内容相同的图片
        private fun getRepeatFiles(rootPath: String): HashMap<String, ArrayList<String>> {
            val cameraMap = HashMap<String, ArrayList<String>>()
            try {
                val dirFile = File(rootPath)
                if (dirFile.exists()) {
                    val childs = dirFile.listFiles()
                    if (childs != null) {
                        // Only directories under rootPath lead to hashing: image files sitting
                        // directly in rootPath or directly in a non-camera folder are never
                        // hashed.
                        for (subFile in childs) {
                            if (!subFile.name.startsWith(".")) {
                                if (subFile.isDirectory) {
                                    // A camera folder is read one level deep. Other folders are
                                    // searched recursively and their groups are merged into this
                                    // map.
                                    if (subFile.name.toLowerCase().contains("camera")) {
                                        val cameraFiles = subFile.listFiles() ?: continue
                                        for (subImgFile in cameraFiles) {
                                            val isMatch = subImgFile.name.endsWith("jpeg") ||subImgFile.name.endsWith("jpg") || subImgFile.name.endsWith("png")
                                            if (isMatch) {
                                                val md5 = EncryptUtils.encryptMD5File2String(subImgFile)
                                                // Compares every existing key with this MD5 string,
                                                // which acts as a map lookup. If no key matches, a
                                                // new list is started for this path.
                                                val cameraIts = cameraMap.entries.iterator()
                                                var isStorage = false
                                                while (cameraIts.hasNext()) {
                                                    val cameraEntry = cameraIts.next()
                                                    val existMd5 = cameraEntry.key
                                                    val existValue = cameraEntry.value
                                                    if (existMd5 == md5) {
                                                        existValue.add(subImgFile.absolutePath)
                                                        isStorage = true
                                                    }
                                                }
                                                if (!isStorage) {
                                                    val list = ArrayList<String>()
                                                    list.add(subImgFile.absolutePath)
                                                    cameraMap.put(md5, list)
                                                }
                                            }
                                        }
                                    } else {
                                        val filePath = subFile.absolutePath
                                        // Merges the child folder's groups by key, so the same MD5
                                        // found in two camera folders becomes one group; for
                                        // example, one path from each folder forms a two-path
                                        // group.
                                        for ((md5, paths) in getRepeatFiles(filePath)) {
                                            cameraMap.getOrPut(md5) { ArrayList() }.addAll(paths)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return cameraMap
        }

        /**
         * Groups images found directly in rootPath, without recursion. Each group is keyed by the
         * fingerprint of its first image. A new image joins a group only if its difference from
         * every member is at most 8; differences of 3 and 9 to a group's two members keep it out.
         * The loop does not stop at the first match, so one image can join several groups.
         */
        private fun getSimilarFiles(rootPath: String): HashMap<String, ArrayList<String>> {
            val similarImagesUtil = SimilarFactory.getSimilarInstance(0)
            val similarMap = HashMap<String, ArrayList<String>>()
            val pathMap = HashMap<String, String>()
            try {
                val dirFile = File(rootPath)
                if (dirFile.exists()) {
                    val childs = dirFile.listFiles()?:return HashMap<String, ArrayList<String>>()
                    for (subFile in childs) {
                        if (!subFile.isDirectory) {
                            val isMatch = subFile.name.endsWith("jpeg") || subFile.name.endsWith("jpg") || subFile.name.endsWith("png")
                            if (isMatch) {
                                val filePath = subFile.absolutePath
                                val finger = similarImagesUtil.getImgFinger(filePath)
                                // Records the fingerprint of every matching file, even an empty
                                // one, before any group check. Only recorded paths are ever put
                                // into groups, which keeps the pathMap[oldImgPath]!! lookup below
                                // non-null.
                                pathMap.put(subFile.absolutePath, finger)
                                // Images with an empty fingerprint never join or start a group.
                                if (!TextUtils.isEmpty(finger)) {
                                    val mapIts = similarMap.entries.iterator()
                                    var isStorage = false
                                    while (mapIts.hasNext()) {
                                        val mapEntry = mapIts.next()
                                        val oldImgFinger = mapEntry.key
                                        val oldList = mapEntry.value
                                        var isSimilar = true
                                        // 与组内任一图片的指纹差异大于8即视为不相似
                                        for (oldImgPath in oldList) {
                                            val oldImgFinger = pathMap[oldImgPath]!!
                                            val similarDegree = SimilarImageUtil.diff(finger, oldImgFinger)
                                            if (similarDegree > 8) {
                                                isSimilar = false
                                            }
                                        }
                                        if (isSimilar) {
                                            oldList.add(subFile.absolutePath)
                                            isStorage = true
                                        }
                                    }
                                    if (!isStorage) {
                                        val list = ArrayList<String>()
                                        list.add(subFile.absolutePath)
                                        similarMap.put(finger, list)
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return similarMap
        }
    }
}
