/*
 * Scans the device for installed apps, APK files, camera and gallery images, videos, audio, text
 * documents, zip archives and epub files, and keeps each result in a field of this singleton.
 * scanFiles runs every scan once, in a fixed order, on an RxJava io thread, then stores all eight
 * results as one JSON string in SPHelper under "file_scan_cache". hasCacheData and resumeSpCache
 * let a caller reload that snapshot into the same fields without scanning again. Each scan builds
 * a fresh result and assigns it to its field at the end, except scanImages, which fills in the
 * existing imageData object. Most lists are sorted newest first by the file's last-modified time.
 */
package com.cylerix.android.keepdrop.manager

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log

import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.clean.cleantrash.util.AppUtil
import com.cylerix.android.keepdrop.constant.FileConstants
import com.cylerix.android.keepdrop.data.intentmodel.ImageCleanGallery
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterApkInfo
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterAudioInfo
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterAudioInfoItem
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterDocumentInfo
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterDocumentInfoItem
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterEpumInfo
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterEpumInfoItem
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterImageInfo
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterVideoInfo
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterVideoInfoItem
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterZipInfo
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterZipInfoItem
import com.cylerix.android.keepdrop.recommend.entity.UpdateFreePlay
import com.cylerix.android.keepdrop.search.util.DataUtil
import com.cylerix.android.keepdrop.util.ApkUtil
import com.cylerix.android.keepdrop.util.AppsInstalledUtil
import com.cylerix.android.keepdrop.util.DateUtil
import com.cylerix.android.keepdrop.util.FileSizeUtil
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.ShareFileUtil
import com.cylerix.android.keepdrop.util.ShareTimeUtil
import com.cylerix.android.keepdrop.util.SilentTransUtil

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.greenrobot.eventbus.EventBus

object FileScanManager {
    /**
     * Log tag taken from the runtime class name of this object.
     */
    val TAG = javaClass.name
    /**
     * Results of the last scan or cache restore. scanImages sets fields on this object in place
     * instead of replacing it.
     */
    var imageData = FlutterImageInfo()
    /**
     * Installed packages, split into user and system items and sorted by first install time,
     * newest first. AppsInstalledUtil is initialised from these lists.
     */
    var apkDataInstalled = FlutterApkInfo()
    /**
     * APK files found in shared storage. All accepted files go into userItems, and allSize is
     * their summed size.
     */
    var apkDataAll = FlutterApkInfo()
    var videoData = FlutterVideoInfo()
    var audioData = FlutterAudioInfo()
    var documentData = FlutterDocumentInfo()
    var zipData = FlutterZipInfo()
    var epumData = FlutterEpumInfo()
    /**
     * Starts a full scan and returns at once, because the work runs later on an io thread. The
     * listener, if given, is called after the file scans finish but before the cache is written
     * and before DataUtil.isLoadComplete becomes true.
     */
    fun scanFiles(context: Context, fileScanManagerListener: FileScanManagerListener? = null) {
        // A single empty string is emitted only so that onNext, which holds all the work, runs
        // once on Schedulers.io().
        Observable.just("")
            .observeOn(Schedulers.io())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(aVoid: String) {
                    val timeBegin = System.currentTimeMillis()
                    // These flags are set first so that other code can tell a scan is running
                    // until isLoadComplete is set back to true at the end.
                    DataUtil.isLoadComplete = false
                    DataUtil.isStartScan = true
                    //先重命名apk
                    ShareFileUtil.renameApk(context)
                    // Installed apps are scanned first because the next line builds
                    // AppsInstalledUtil from apkDataInstalled, and it must not see stale or empty
                    // lists.
                    scanAPKsInstalled(context)
                    AppsInstalledUtil.init(apkDataInstalled.userItems)
                        .init(apkDataInstalled.systemItems, false)
                    // Storage APKs are scanned after AppsInstalledUtil is initialised, and after
                    // the rename step above, so the paths returned by the media query are the
                    // renamed ones.
                    scanAPKs(context)

                    AppUtil.spliteApks(context)

                    scanImages(context)
                    scanVideoes(context)
                    scanAudioes(context)
                    scanDocuments(context)
                    scanZips(context)
                    scanEpums(context)
                    val timeEnd = System.currentTimeMillis()
                    // Logs the total scan time in milliseconds, for example 4200 when the scan
                    // starts at time 1000 and ends at 5200.
                    LogUtil.i(TAG, "扫描一共耗时" + (timeEnd - timeBegin) + "毫秒")
                    fileScanManagerListener?.onComplete()
                    // The snapshot is written after every scan has assigned its field, so the
                    // cache never mixes old and new results from one run.
                    updateSpCache()
                    DataUtil.getAllDatas()
                    DataUtil.isLoadComplete = true
                }

                // An error is only printed. The listener is not called, and
                // DataUtil.isLoadComplete is left false.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onComplete() {}
            })
    }

    /**
     * Reports true when the key holds any non-empty string. It does not check that the string
     * parses into a FileScanSpModel.
     */
    fun hasCacheData(): Boolean {
        val jsonCache = SPHelper.getInstance().getString("file_scan_cache", "")
        LogUtil.i(TAG, "查看缓存," + (jsonCache.isNotEmpty()))
        return jsonCache.isNotEmpty()
    }

    /**
     * Replaces all eight result fields with the cached snapshot in one pass. hasCacheData is the
     * check for whether that snapshot exists.
     */
    fun resumeSpCache() {
        val jsonCache = SPHelper.getInstance().getString("file_scan_cache", "")
        val model = JsonUtil.pareModel(FileScanSpModel::class.java, jsonCache)
        imageData = model.imageData
        apkDataInstalled = model.apkDataInstalled
        apkDataAll = model.apkDataAll
        videoData = model.videoData
        audioData = model.audioData
        documentData = model.documentData
        zipData = model.zipData
        epumData = model.epumData
    }

    /**
     * Copies the current field references into a FileScanSpModel and serialises it, overwriting
     * any earlier snapshot under the same key.
     */
    private fun updateSpCache() {
        val spModel = FileScanSpModel()
        spModel.imageData = imageData
        spModel.apkDataInstalled = apkDataInstalled
        spModel.apkDataAll = apkDataAll
        spModel.videoData = videoData
        spModel.audioData = audioData
        spModel.documentData = documentData
        spModel.zipData = zipData
        spModel.epumData = epumData
        SPHelper.getInstance().setString("file_scan_cache", JsonUtil.toJson(spModel))
    }

    /**
     * Builds two views of images. cameraData holds files directly in the DCIM camera path, grouped
     * by a date string. galleryData holds every jpeg or png known to MediaStore, grouped by parent
     * folder name. totalSize counts only the camera files.
     */
    private fun scanImages(context: Context) {
        val imageList = ArrayList<String>()
        val files = ShareFileUtil.getFiles(FileConstants.PATH_DCIM_CAMERA)
        for (file in files) {
            // The suffix check is case sensitive, so a name ending in ".JPG" is not included.
            if (file.name.endsWith(".jpg") || file.name.endsWith(".png")) {
                imageList.add(file.absolutePath)
            }
        }
        // A LinkedHashMap keeps its keys in insertion order. Because paths are inserted newest
        // first, the date groups also come out newest first.
        val cameraList: MutableMap<String, ArrayList<String>> = LinkedHashMap()
        var totalSize = 0L
        for (item in imageList) {
            totalSize += File(item).length()
        }
        //按修改时间进行排序，最新的放在最前边
        imageList.sortWith(Comparator { path1: String, path2: String ->
            val timeStamp1 = File(path1).lastModified()
            val timeStamp2 = File(path2).lastModified()
            when {
                timeStamp1 == timeStamp2 -> {
                    0
                }
                timeStamp1 > timeStamp2 -> {
                    -1
                }
                else -> {
                    1
                }
            }
        })
        // Files with the same date string share one list. For example, two photos from one day and
        // one from an earlier day give two keys: the newer day with two paths, then the older day
        // with one.
        for (path in imageList) {
            val timeStamp = File(path).lastModified()
            val dateTime =
                DateUtil.getImageCleanDateStr(ShareApplication.application!!.applicationContext, timeStamp)
            if (cameraList[dateTime] == null) {
                val pathItemList = ArrayList<String>()
                pathItemList.add(path)
                cameraList[dateTime] = pathItemList
            } else {
                cameraList[dateTime]?.add(path)
            }
        }
        // This cast works because LinkedHashMap is a subclass of HashMap, and the insertion order
        // is kept.
        imageData.cameraData = cameraList as HashMap<String, ArrayList<String>>

        //扫描图库
        val galleryItemList = getMyGallery(context)
        val galleryList = HashMap<String, ArrayList<String>>()
        for (galleryItem in galleryItemList) {
            val items = ArrayList<String>()
            for (file in galleryItem.subFileList) {
                items.add(file.absolutePath)
            }
            // getMyGallery merges folders by name, so each name appears at most once here and no
            // entry is overwritten.
            galleryList[galleryItem.name!!] = items
        }
        imageData.galleryData = galleryList
        imageData.totalSize = totalSize
        LogUtil.i(TAG, "scanImages结束,imageList的值为:$imageList")
    }

    /**
     * Queries MediaStore for jpeg and png images and groups them into one ImageCleanGallery per
     * parent folder name. Each group is sorted newest first, and its cover image is set. Any
     * exception is printed, and the folders collected up to that point are returned.
     */
    fun getMyGallery(context: Context): ArrayList<ImageCleanGallery> {
        val foldersList = ArrayList<ImageCleanGallery>()
        val folderNameList = ArrayList<String>()
        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        try {
            val mPhotoCursor = context.contentResolver?.query(
                mImageUri,
                null,
                MediaStore.MediaColumns.MIME_TYPE + "=? or "
                        + MediaStore.MediaColumns.MIME_TYPE + "=?",
                arrayOf("image/jpeg", "image/png"),
                MediaStore.Images.Media.DATE_MODIFIED
            )
            // The cursor is closed in the finally block even if reading a row fails. The outer
            // catch then swallows that failure.
            if (mPhotoCursor != null) try {
                while (mPhotoCursor.moveToNext()) {
                    val path = mPhotoCursor.getString(mPhotoCursor.getColumnIndex(MediaStore.Images.Media.DATA))
                    val file = File(path)
                    // Skips files that are empty or no longer exist on disk, since File.length()
                    // returns 0 for a missing file.
                    if (file.length() == 0L){
                        continue
                    }
                    val parentFile = file.parentFile
                    //  如果列表包含了这个文件夹 就添加到子列表中
                    if (folderNameList.contains(parentFile.name)) {
                        for (item in foldersList) {
                            if (parentFile.name == item.name) {
                                item.subFileList.add(file)
                                break
                            }
                        }
                    } else { //  如果默认列表不包含此文件夹，就新增图片文件夹对象
                        val folderData =
                            ImageCleanGallery()
                        folderData.name = parentFile.name
                        folderData.subFileList.add(file)
                        foldersList.add(folderData)
                        folderNameList.add(parentFile.name)
                    }
                }
                // The query orders rows by DATE_MODIFIED ascending, so each folder is sorted again
                // here to put the newest file first.
                for (item in foldersList) {
                    sortSubFileListAndSetImage(item)
                }
            } finally {
                mPhotoCursor.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return foldersList
    }

    /**
     * Sorts one folder's files by last-modified time, newest first, and uses the first file as the
     * folder's imagePath. An empty list is left as it is, so imagePath is not set.
     */
    private fun sortSubFileListAndSetImage(item: ImageCleanGallery) {
        if (item.subFileList.size == 0) {
            return
        }
        //排序图片列表
        item.subFileList.sortWith(Comparator { file1, file2 ->
            val timeStamp1 = file1.lastModified()
            val timeStamp2 = file2.lastModified()
            when {
                timeStamp1 == timeStamp2 -> {
                    0
                }
                timeStamp1 > timeStamp2 -> {
                    -1
                }
                else -> {
                    1
                }
            }
        })
        //设置图片
        val image: File = item.subFileList[0]
        item.imagePath = image.absolutePath
    }

    /**
     * Finds files whose path ends in ".apk" through the MediaStore Files table. Each one is parsed
     * with its modification time, and it is kept only when both appName and packageName are
     * present. The list keeps the cursor's ascending DATE_MODIFIED order and is not sorted again.
     */
    fun scanAPKs(context: Context) {
        LogUtil.i(TAG, "scanAPKs开始")
        val mImageUri = MediaStore.Files.getContentUri("external")
        val cursor = context.contentResolver?.query(
            mImageUri,
            null,
            "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.apk')",
            null,
            MediaStore.Files.FileColumns.DATE_MODIFIED
        )
        val apkInfo = FlutterApkInfo()
        apkInfo.allSize = 0L
        // If the query returns null, apkDataAll is still replaced, but with an empty result whose
        // allSize is 0.
        if (cursor != null) try {
            while (cursor.moveToNext()) {
                val path =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))
                val timeStamp =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED))
                LogUtil.i(TAG, "scanAPK path is: $path")
                val info = ApkUtil.parseApkFile(context, path, timeStamp)
                if (info != null) {
                    if (!TextUtils.isEmpty(info.appName) && !TextUtils.isEmpty(info.packageName)) {
                        apkInfo.userItems.add(info)
                        apkInfo.allSize += info.size
                        Log.i(TAG, "scanAPKs userItems is:" + info.toString())
                    }
                }
            }
        } finally {
            cursor.close()
        }
        apkDataAll = apkInfo
        LogUtil.i(TAG, "scanAPKs结束,扫描到:" + apkDataAll.userItems.size)
        LogUtil.i(TAG, "scanAPKs结束,扫描到:" + apkDataAll.allSize)
    }

    /**
     * Reads every package from PackageManager, parses its installed APK through sourceDir, and
     * splits the items by FLAG_SYSTEM. totalSize is the summed size of all parsed items, user and
     * system together. Packages with an empty sourceDir, or whose APK fails to parse, are skipped.
     */
    fun scanAPKsInstalled(context: Context) {
        LogUtil.i(TAG, "scanAPKsInstalled开始")
        val info = context.packageManager?.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES)
        val apkInfo = FlutterApkInfo()
        var totalSize = 0L
        if (info != null)
            for (p in info) {
                val flags = p.applicationInfo.flags
                val apkPath = p.applicationInfo.sourceDir
                if (TextUtils.isEmpty(apkPath)) {
                    continue
                }
                // Installed APKs are parsed with a timestamp of 0, unlike scanAPKs, which passes
                // the MediaStore modification time.
                val apkItem = ApkUtil.parseApkFile(context, apkPath, 0L)
                if (apkItem != null) {
                    // A nonzero result of the bitwise and means the FLAG_SYSTEM bit is set in the
                    // package's flags.
                    if ((flags and ApplicationInfo.FLAG_SYSTEM) > 0) {
                        apkInfo.systemItems.add(apkItem)
                    } else {
                        apkInfo.userItems.add(apkItem)
                    }
                    totalSize += apkItem.size
                }
            }
        apkInfo.totalSize = totalSize
        // Both lists use the same comparator, which puts newer installs first. For example,
        // install times 500 and 300 return -1, so the app installed at 500 comes first.
        apkInfo.systemItems.sortWith(Comparator { item1, item2 ->
            when {
                item1.firstInstallTime > item2.firstInstallTime -> {
                    -1
                }
                item1.firstInstallTime < item2.firstInstallTime -> {
                    1
                }
                else -> {
                    0
                }
            }
        })
        apkInfo.userItems.sortWith(Comparator { item1, item2 ->
            when {
                item1.firstInstallTime > item2.firstInstallTime -> {
                    -1
                }
                item1.firstInstallTime < item2.firstInstallTime -> {
                    1
                }
                else -> {
                    0
                }
            }
        })
        // The result is published before isReadApkFinish is set, so code that waits on the flag
        // sees the new lists.
        apkDataInstalled = apkInfo
        LogUtil.i(TAG, "scanAPKsInstalled结束,扫描到:" + apkDataInstalled.userItems.size)
        DataUtil.isReadApkFinish = true

        // A sticky event stays on the EventBus and is delivered to subscribers that register after
        // it is posted. It is posted only when the silent list is non-null and has at least one
        // entry.
        SilentTransUtil.getAllSilentList()?.let {
            if (it.size > 0)
                EventBus.getDefault().postSticky(UpdateFreePlay())
        }
    }

    /**
     * Reads every video in MediaStore's external table and skips rows with an empty path or a file
     * that is empty or missing. A thumbnail is generated for each kept file, so this step's time
     * grows with the number of videos.
     */
    private fun scanVideoes(context: Context) {
        val videoInfo = FlutterVideoInfo()
        LogUtil.i(TAG, "scanVideoes开始")
        var totalSize = 0L
        val mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val cursor = context.contentResolver?.query(
            mImageUri, null, null, null,
            MediaStore.Video.Media.DATE_MODIFIED
        )
        if (cursor != null) try {
            while (cursor.moveToNext()) {
                val path =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
                val dateDuration =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))
                val lastModifyTime =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED))
                val item = FlutterVideoInfoItem()
                if (TextUtils.isEmpty(path)) {
                    continue
                }
                val file = File(path)
                if (file.length() == 0L) {
                    continue
                }
                item.fileName = file.name
                // The size comes from the file on disk, not from MediaStore's size column.
                totalSize += file.length()
                item.sizeStr = FileSizeUtil.getSize(file.length())
                item.duration = dateDuration
                item.timeStr = ShareTimeUtil.getDurationStr(dateDuration)
                item.filePath = path
                // modifyTime keeps MediaStore's DATE_MODIFIED, which is in seconds, while the sort
                // below uses File.lastModified() in milliseconds.
                item.modifyTime = lastModifyTime
                item.thumbPath = ShareFileUtil.savaVideoThumb(path)
                videoInfo.items.add(item)
            }
        } finally {
            cursor.close()
        }
        videoInfo.totalSize = totalSize
        // Sorted newest first by the file's own modification time. This overrides the cursor's
        // ascending order.
        videoInfo.items.sortWith(Comparator { model1, model2 ->
            val timeStamp1 = File(model1.filePath).lastModified()
            val timeStamp2 = File(model2.filePath).lastModified()
            when {
                timeStamp1 == timeStamp2 -> {
                    0
                }
                timeStamp1 > timeStamp2 -> {
                    -1
                }
                else -> {
                    1
                }
            }
        })
        videoData = videoInfo
        LogUtil.i(TAG, "scanVideoes结束,videoData的值为:$videoData")
    }

    /**
     * Reads MediaStore audio in the same way as the video scan, builds a thumbnail for each kept
     * file, and sorts the list newest first by file modification time. The result is stored in
     * audioData.
     */
    private fun scanAudioes(context: Context) {
        val videoInfo = FlutterAudioInfo()
        LogUtil.i(TAG, "scanAudioes开始")
        var totalSize = 0L
        val mImageUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val cursor = context.contentResolver?.query(
            mImageUri, null, null, null,
            MediaStore.Audio.Media.DATE_MODIFIED
        )
        if (cursor != null) try {
            while (cursor.moveToNext()) {
                val path =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
                val dateDuration =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))
                val lastModifyTime =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED))
                val item = FlutterAudioInfoItem()
                if (TextUtils.isEmpty(path)) {
                    continue
                }
                val file = File(path)
                // Also drops entries with zero duration and files that are empty or missing.
                if (file.length() == 0L || dateDuration == 0L) {
                    continue
                }
                item.fileName = file.name
                totalSize += file.length()
                item.sizeStr = FileSizeUtil.getSize(file.length())
                item.duration = dateDuration
                item.timeStr = ShareTimeUtil.getDurationStr(dateDuration)
                item.filePath = path
                // Thumbnails are made only for files that passed the empty-path, empty-file and
                // zero-duration checks above.
                item.thumbPath = ShareFileUtil.savaAudioThumb(path)
                item.modifyTime = lastModifyTime
                videoInfo.items.add(item)
            }
        } finally {
            cursor.close()
        }
        videoInfo.totalSize = totalSize
        videoInfo.items.sortWith(Comparator { model1, model2 ->
            val timeStamp1 = File(model1.filePath).lastModified()
            val timeStamp2 = File(model2.filePath).lastModified()
            when {
                timeStamp1 == timeStamp2 -> {
                    0
                }
                timeStamp1 > timeStamp2 -> {
                    -1
                }
                else -> {
                    1
                }
            }
        })
        audioData = videoInfo
        LogUtil.i(TAG, "scanAudioes结束,audioData的值为:$audioData")
    }

    /**
     * Collects files whose path ends in ".txt" from the MediaStore Files table, skipping empty or
     * missing files. The list is sorted newest first by File.lastModified().
     */
    private fun scanDocuments(context: Context) {
        LogUtil.i(TAG, "scanDocuments开始")
        val mImageUri = MediaStore.Files.getContentUri("external")
        val cursor = context.contentResolver?.query(
            mImageUri,
            null,
            "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.txt')",
            null,
            MediaStore.Files.FileColumns.DATE_MODIFIED
        )
        // documentData is assigned only inside the non-null cursor branch. If the query returns
        // null, the previous value stays in place.
        val documentInfo = FlutterDocumentInfo()
        if (cursor != null) try {
            var totalSize = 0L
            while (cursor.moveToNext()) {
                val item = FlutterDocumentInfoItem()
                val path =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))
                val time =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED))
                LogUtil.i(TAG, "scanDocuments,$path")
                val file = File(path)
                if (file.length() == 0L) {
                    continue
                }
                item.fileName = file.name
                item.path = path
                totalSize += file.length()
                item.sizeStr = FileSizeUtil.getSize(file.length())
                item.modifyTime = time
                documentInfo.items.add(item)
            }
            // totalSize is the sum of on-disk lengths of the kept files only.
            documentInfo.totalSize = totalSize
            documentInfo.items.sortWith(Comparator { model1, model2 ->
                val timeStamp1 = File(model1.path).lastModified()
                val timeStamp2 = File(model2.path).lastModified()
                when {
                    timeStamp1 == timeStamp2 -> {
                        0
                    }
                    timeStamp1 > timeStamp2 -> {
                        -1
                    }
                    else -> {
                        1
                    }
                }
            })
            documentData = documentInfo
        } finally {
            cursor.close()
        }
        LogUtil.i(TAG, "scanDocuments结束,扫描到:" + documentData.items.size)
    }

    /**
     * Collects ".zip" files the same way as the document scan: it skips empty or missing files,
     * sums their lengths, and sorts them newest first by file modification time.
     */
    private fun scanZips(context: Context) {
        LogUtil.i(TAG, "scanZips开始")
        val mImageUri = MediaStore.Files.getContentUri("external")
        val cursor = context.contentResolver?.query(
            mImageUri,
            null,
            "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.zip')",
            null,
            MediaStore.Files.FileColumns.DATE_MODIFIED
        )
        val zipInfo = FlutterZipInfo()
        if (cursor != null) try {
            var totalSize = 0L
            while (cursor.moveToNext()) {
                val item = FlutterZipInfoItem()
                val path =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))
                val time =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED))
                val file = File(path)
                if (file.length() == 0L) {
                    continue
                }
                totalSize += file.length()
                item.fileName = file.name
                item.path = path
                item.sizeStr = FileSizeUtil.getSize(file.length())
                item.modifyTime = time
                zipInfo.items.add(item)
            }
            zipInfo.items.sortWith(Comparator { model1, model2 ->
                val timeStamp1 = File(model1.path).lastModified()
                val timeStamp2 = File(model2.path).lastModified()
                when {
                    timeStamp1 == timeStamp2 -> {
                        0
                    }
                    timeStamp1 > timeStamp2 -> {
                        -1
                    }
                    else -> {
                        1
                    }
                }
            })
            zipInfo.totalSize = totalSize
            // As with documents, zipData changes only when the cursor is non-null.
            zipData = zipInfo
        } finally {
            cursor.close()
        }
        LogUtil.i(TAG, "scanZips结束,扫描到:" + zipData.items.size)
    }

    /**
     * Collects ".epub" files with the same steps as the zip and document scans, and stores the
     * result in epumData.
     */
    private fun scanEpums(context: Context) {
        LogUtil.i(TAG, "scanEpums开始")
        val mImageUri = MediaStore.Files.getContentUri("external")
        val cursor = context.contentResolver?.query(
            mImageUri,
            null,
            "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.epub')",
            null,
            MediaStore.Files.FileColumns.DATE_MODIFIED
        )
        val epumInfo = FlutterEpumInfo()
        if (cursor != null) try {
            var totalSize = 0L
            while (cursor.moveToNext()) {
                val item = FlutterEpumInfoItem()
                val path =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))
                val time =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED))
                val file = File(path)
                if (file.length() == 0L) {
                    continue
                }
                totalSize += file.length()
                item.fileName = file.name
                item.path = path
                item.sizeStr = FileSizeUtil.getSize(file.length())
                item.modifyTime = time
                epumInfo.items.add(item)
            }
            epumInfo.totalSize = totalSize
            epumInfo.items.sortWith(Comparator { model1, model2 ->
                val timeStamp1 = File(model1.path).lastModified()
                val timeStamp2 = File(model2.path).lastModified()
                when {
                    timeStamp1 == timeStamp2 -> {
                        0
                    }
                    timeStamp1 > timeStamp2 -> {
                        -1
                    }
                    else -> {
                        1
                    }
                }
            })
            // Assigned inside the cursor branch, so a null cursor leaves epumData unchanged.
            epumData = epumInfo
        } finally {
            cursor.close()
        }
        LogUtil.i(TAG, "scanEpums结束,扫描到:" + epumData.items.size)
    }

    /**
     * A plain holder for one snapshot of all eight scan results, serialised to and parsed from
     * JSON by JsonUtil. Its fields match the singleton's result fields one to one, so
     * updateSpCache and resumeSpCache can copy between them field by field.
     */
    class FileScanSpModel {
        var imageData =
            FlutterImageInfo()
        var apkDataInstalled =
            FlutterApkInfo()
        var apkDataAll =
            FlutterApkInfo()
        var videoData =
            FlutterVideoInfo()
        var audioData =
            FlutterAudioInfo()
        var documentData =
            FlutterDocumentInfo()
        var zipData =
            FlutterZipInfo()
        var epumData =
            FlutterEpumInfo()
    }
}
