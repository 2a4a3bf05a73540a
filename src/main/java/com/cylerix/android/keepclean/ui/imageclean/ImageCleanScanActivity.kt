/*
 * Shows a scanning animation while three background lookups (screenshots, dim images, DCIM
 * thumbnails) run, then merges their results with large, duplicate and similar images read from
 * shared caches and opens the image-clean main screen. initData starts the cache loaders, a
 * delayed flag that keeps the screen up for at least three seconds, and a timer that counts a
 * progress label. It then zips the three lookups. The zip function waits for the flag, builds an
 * ImageCleanFileData, stores a formatted total size, publishes the data through IntentModel and
 * navigates away unless the user has backed out.
 */
package com.cylerix.android.keepclean.ui.imageclean

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.clean.cleantrash.util.ScanTimeUtil
import com.cylerix.android.keepdrop.data.ImageCleanFileCache
import com.cylerix.android.keepdrop.data.SimilarData
import com.cylerix.android.keepdrop.data.intentmodel.ImageCleanFileData
import com.cylerix.android.keepdrop.data.intentmodel.IntentModel
import com.cylerix.android.keepdrop.manager.AppThreadPoolExecutor
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.util.ImageCategoryUtil
import com.cylerix.android.keepdrop.util.ShareFileUtil
import com.cylerix.android.keepdrop.util.StorageUtil
import com.example.language.R

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class ImageCleanScanActivity : BaseActivity() {

    /**
     * Minimum time the scan screen stays up before results are handed off; the fake progress also
     * spreads its 99 ticks over this span.
     */
    private val TIME_SECOND_TRANSITION = TimeUnit.SECONDS.toMillis(3)
    /**
     * One sweep of the scan line; with REVERSE and INFINITE repeat it goes down in 1 s and back up
     * in 1 s, forever.
     */
    private val TIME_SECOND_TRANSITION_ONCE = TimeUnit.SECONDS.toMillis(1)


    /**
     * Written on the main thread by the delayed Handler and polled in the zip function on a
     * background thread; volatile makes the write visible to that loop.
     */
    @Volatile
    var animateComplete = false
    /**
     * Assigned in the first global layout callback and cancelled once results are ready.
     */
    lateinit var animator: ObjectAnimator
    private var analizeProgress: Int = 0
    /**
     * Set on back press; the zip function then stores results but does not open the main screen.
     */
    var activityFinished = false
    /**
     * Drives startFakeProgress and is cancelled in onDestroy.
     */
    private var timerUpload: Timer? = null


    override fun getLayoutResID(): Int = com.cylerix.android.keepdrop.R.layout.activity_imageclean_scan

    override fun injectorCompontent() {

    }

    override fun initView(savedInstanceState: Bundle?) {

        addStatusBar()
        mPTitleBarView.setSubPageTitle(R.string.text_trash_photos)
        mPTitleBarView.setSubTitleColor(resources.getColor(com.cylerix.android.keepdrop.R.color.white))
        mPTitleBarView.setPageLeftBackDrawable(applicationContext, com.cylerix.android.keepdrop.R.drawable.nav_ic_white_return)

        ScanTimeUtil.imageScanStartTime = System.currentTimeMillis()
        initScanAnim()

    }

    private fun initScanAnim() {
        // Deferred to layout because the holder's height, which sets the sweep distance, is zero
        // before the first layout pass.
        findViewById<ImageView>(com.cylerix.android.keepdrop.R.id.ivHolder).viewTreeObserver.addOnGlobalLayoutListener(

                object : ViewTreeObserver.OnGlobalLayoutListener {

                    override fun onGlobalLayout() {
                        val ivHolder = findViewById<ImageView>(com.cylerix.android.keepdrop.R.id.ivHolder)
                        val ivScan = findViewById<ImageView>(com.cylerix.android.keepdrop.R.id.ivScan)
                        // The sweep distance equals the holder's height, so a 600 px holder moves
                        // the scan line from 0 to 600 px.
                        var ivHeightFloat = ivHolder.height.toFloat() - 0

                        // Scan line sweeps up and down across the holder image
                        animator = ObjectAnimator.ofFloat(ivScan, "translationY", 0f, ivHeightFloat)
                        animator.duration = TIME_SECOND_TRANSITION_ONCE
                        animator.repeatMode = ObjectAnimator.REVERSE
                        animator.repeatCount = ObjectAnimator.INFINITE
                        animator.start()
                        // Removing the listener keeps this to one animator; later layout passes
                        // would otherwise start more.
                        findViewById<ImageView>(com.cylerix.android.keepdrop.R.id.ivHolder)
                                .viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
    }

    override fun initData() {
        onClickEvent("AGCU00200002")
        // The zip function later reads SimilarData and ImageCleanFileCache directly rather than
        // waiting on these calls.
        AppThreadPoolExecutor.loadSimilarImage()
        AppThreadPoolExecutor.loadImageCache()

        // After three seconds this releases the wait loop inside the zip function.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                animateComplete = true
            }
        }, TIME_SECOND_TRANSITION)

        timerUpload = Timer()
        startFakeProgress()


        // zip calls apply once each of the three lookups has emitted its list; since they run on
        // Schedulers.io, apply runs off the main thread, hence the runOnUiThread calls for views
        // and the animator.
        var obsImageCleanData = Observable.zip(getScreenshotObservable(), getDimObservable(),
                getThumbObservable(), object :
                Function3<ArrayList<File>, ArrayList<File>, ArrayList<File>, String> {
            override fun apply(t1: ArrayList<File>, t2: ArrayList<File>, t3: ArrayList<File>): String {
                // Keep the scan screen visible for at least TIME_SECOND_TRANSITION
                while (!animateComplete) {

                }
                // Replaces the fake counter, which stops at 99.
                runOnUiThread {
                    val tvProgress: TextView = findViewById(com.cylerix.android.keepdrop.R.id.tvProgress)
                    tvProgress.text = "100"
                }
                val imageCleanFileData = ImageCleanFileData()
                imageCleanFileData.screenshotFiles = t1
                imageCleanFileData.bigFiles = ImageCleanFileCache.bigFiles
                imageCleanFileData.similarFiles = SimilarData.similarFiles
                imageCleanFileData.repeatFiles = ImageCleanFileCache.repeatFiles
                imageCleanFileData.dimFiles = t2
                imageCleanFileData.thumbFiles = t3

                // Total bytes across all six categories, passed to the next screen as an extra.
                var updateImageCleanSpCache = updateImageCleanSpCache(imageCleanFileData)

                // The file lists travel through the static IntentModel; only the total size goes
                // in the Intent.
                IntentModel.toImageCleanMainData = imageCleanFileData
                if (!activityFinished) {
                    runOnUiThread { animator.cancel() }

                    ScanTimeUtil.imageScanEndTime = System.currentTimeMillis()

                    val intent = Intent(this@ImageCleanScanActivity, ImageCleanMainActivity::class.java)

                    intent.putExtra("intent_param_total_size_cache", updateImageCleanSpCache)

                    startActivity(intent)

                    finish()
                }
                // The value is discarded; onNext ignores it.
                return ""
            }
        })
        // bindToLifecycle ties the subscription to the activity; an error from any lookup or from
        // apply is only printed.
        obsImageCleanData.compose(bindToLifecycle<String>()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: String) {
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * Sums bytes over six categories. Repeat and similar results are maps of group to paths, so
     * they go through getSortedDataFileSize. The total is formatted to one decimal in English
     * locale; a converted value of 12.34 with its suffix is stored as "12.3" plus that suffix. A
     * value of exactly 0.0 removes the key instead.
     */
    protected fun updateImageCleanSpCache(imageCleanFileData: ImageCleanFileData): Long {
        val dimSize = ShareFileUtil.getFileListSize(imageCleanFileData.dimFiles)
        val bigSize = ShareFileUtil.getFileListSize(imageCleanFileData.bigFiles)
        val repeatSize = getSortedDataFileSize(imageCleanFileData.repeatFiles)
        val screenshotSize = ShareFileUtil.getFileListSize(imageCleanFileData.screenshotFiles)
        val similarSize = getSortedDataFileSize(imageCleanFileData.similarFiles)
        val thumbSize = ShareFileUtil.getFileListSize(imageCleanFileData.thumbFiles)
        val totalSize = dimSize + bigSize + repeatSize + screenshotSize + similarSize + thumbSize
        val storageSize = StorageUtil.convertStorageSize(totalSize)
        val totalSizeStr = String.format(Locale.ENGLISH, "%.1f", storageSize.value).toString()

        if (storageSize.value == 0.0) {
            SPHelper.getInstance().remove("image_clean_decri_mainactivity")
        } else {
            SPHelper.getInstance()
                    .setString("image_clean_decri_mainactivity", totalSizeStr + storageSize.suffix)
        }
        return totalSize
    }

    /**
     * Adds File.length of every path in every group. A missing file has length 0 and adds nothing.
     * A path listed in two groups is counted twice.
     */
    private fun getSortedDataFileSize(similarDataMap: HashMap<String, ArrayList<String>>): Long {
        var totalSize = 0L
        for (entry in similarDataMap) {
            entry.value.forEach {
                totalSize += File(it).length()
            }
        }
        return totalSize
    }

    /**
     * Each of these three sources emits a single list and completes, doing the lookup on an io
     * thread.
     */
    private fun getScreenshotObservable(): Observable<ArrayList<File>> {
        return Observable.create<ArrayList<File>> { emitter ->
            emitter.onNext(ImageCategoryUtil.getScreenshotFiles())
            emitter.onComplete()
        }.compose(bindToLifecycle<ArrayList<File>>()).subscribeOn(Schedulers.io())
    }

    private fun getDimObservable(): Observable<ArrayList<File>> {
        return Observable.create<ArrayList<File>> { emitter ->
            emitter.onNext(ImageCategoryUtil.getDimImages())
            emitter.onComplete()
        }.compose(bindToLifecycle<ArrayList<File>>()).subscribeOn(Schedulers.io())
    }

    private fun getThumbObservable(): Observable<ArrayList<File>> {
        return Observable.create<ArrayList<File>> { emitter ->
            emitter.onNext(ImageCategoryUtil.getDcimThumbnailFiles())
            emitter.onComplete()
        }.compose(bindToLifecycle<ArrayList<File>>()).subscribeOn(Schedulers.io())
    }

    private fun convertFileList(fileList: ArrayList<File>): ArrayList<String> {
        var resultList = ArrayList<String>()
        fileList.forEach {
            resultList.add(it.absolutePath)
        }
        return resultList
    }

    override fun initListener() {
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The zip function checks this flag before navigating.
        activityFinished = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the progress ticks once the activity is gone.
        timerUpload?.cancel()
    }

    // Counts the progress text up to 99 over TIME_SECOND_TRANSITION, independent of the real scan
    private fun startFakeProgress() {
        // The period is 3000 / 99 = 30 ms by integer division, so 99 ticks take about 2970 ms. The
        // counter keeps rising past 99, but the label only updates up to 99.
        timerUpload!!.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    analizeProgress++
                    if (analizeProgress <= 99) {
                        val tvProgress: TextView = findViewById(com.cylerix.android.keepdrop.R.id.tvProgress)
                        tvProgress.text = analizeProgress.toString()
                    }
                }
            }
        }, 0, TIME_SECOND_TRANSITION / 99)
    }
}
