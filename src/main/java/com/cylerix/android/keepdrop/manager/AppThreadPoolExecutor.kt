/*
 * Runs image scans on a shared pool of five threads and stores the results in SimilarData and
 * ImageCleanFileCache, where other code reads them. Each load method keeps a volatile flag, so a
 * call made while its scan is running is logged and dropped. pushRunable lets other code run its
 * own tasks on the same five threads.
 */
package com.cylerix.android.keepdrop.manager

import com.cylerix.android.keepdrop.data.ImageCleanFileCache
import com.cylerix.android.keepdrop.data.SimilarData
import com.cylerix.android.keepdrop.util.ImageCategoryUtil
import com.cylerix.android.keepdrop.util.LogUtil

import java.util.concurrent.Executors

/**
 * 后台加载图片缓存、解析相似图片的线程池
 */
object AppThreadPoolExecutor {

    @Volatile
    private var isImageCacheLoading: Boolean = false//图片缓存是否加载中
    @Volatile
    private var isSimilarImageLoading: Boolean = false//相似照片是否加载中

    private var TAG = AppThreadPoolExecutor::class.java.simpleName
    /**
     * The pool is fixed at five threads, so long scans here can delay tasks passed to pushRunable.
     */
    private val cachedThreadPool = Executors.newFixedThreadPool(5)

    fun pushRunable(runnable: Runnable) {
        cachedThreadPool.execute(runnable)
    }

    /**
     * 解析相似照片
     */
    fun loadSimilarImage() {
        if (!isSimilarImageLoading) {
            cachedThreadPool.execute {
                isSimilarImageLoading = true
                LogUtil.i(TAG, "相似图片解析，开始")
                val similarFiles = ImageCategoryUtil.getSimilarFiles()
                LogUtil.i(TAG, "相似图片解析，结束")
                //赋值
                SimilarData.similarFiles = similarFiles;
                isSimilarImageLoading = false

            }
        } else {
            LogUtil.i(TAG, "相似图片解析正在进行，不重复操作")
        }
    }

    /**
     * 图片文件缓存
     */
    fun loadImageCache() {
        if (!isImageCacheLoading) {
            cachedThreadPool.execute {
                LogUtil.i(TAG, "图片缓存加载，开始")
                isImageCacheLoading = true
                // The five categories are scanned one after another on one pool thread, and each
                // cache field is replaced as soon as its own scan returns.
                ImageCleanFileCache.screenshotFiles = ImageCategoryUtil.getScreenshotFiles()
                ImageCleanFileCache.bigFiles = ImageCategoryUtil.getBigFiles()
                ImageCleanFileCache.dimFiles = ImageCategoryUtil.getDimImages()
                ImageCleanFileCache.thumbFiles = ImageCategoryUtil.getDcimThumbnailFiles()
                ImageCleanFileCache.repeatFiles = ImageCategoryUtil.getRepeatFiles()
                isImageCacheLoading = false
                LogUtil.i(TAG, "图片缓存加载，结束")
            }
        } else {
            LogUtil.i(TAG, "图片缓存加载正在进行，不重复操作")
        }
    }
}
