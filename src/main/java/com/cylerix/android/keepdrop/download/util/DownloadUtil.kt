/*
 * Queues image downloads as AsyncTasks and runs them one after another. A DownloadTask reads a URL
 * over HttpURLConnection into memory, writing size, speed and percentage onto its SearchBean while
 * that bean sits in downloadBeans, then decodes the bytes into a bitmap and saves it to local
 * storage and the system gallery. downloadTasks is the shared queue: when a task finishes, fails
 * or is cancelled, it is removed and the task then at index 0 is executed with its bean's
 * imageUrl. Nothing here starts the first task. dowmload is a separate path that fetches a bitmap
 * through Glide and saves it without using the queue.
 */
package com.cylerix.android.keepdrop.download.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.data.net.model.FavoriteModel
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.search.bean.SearchBean
import com.cylerix.android.keepdrop.util.CertUtil
import com.cylerix.android.keepdrop.util.FileSizeUtil
import com.cylerix.android.keepdrop.util.ImageUtil
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.util.ReportDataUtil
import com.cylerix.android.keepdrop.util.ShareFileUtil
import com.cylerix.android.keepdrop.util.UnReadFileUtil
import com.cylerix.android.keepdrop.util.permission.PermissionsHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

object DownloadUtil {
    val TAG = javaClass.name

    /**
     * Any other HTTP status ends the task with false and moves the queue on.
     */
    const val SUCCESS_RESPONSE_CODE = 200

    /**
     * Buffer length in bytes for each inputStream.read call.
     */
    const val BYTE_SIZE = 512

    /**
     * One listener shared by every task, replaced by each setCallback call; when it is null,
     * outcomes are not reported.
     */
    var downloadCallback: DownloadCallback? = null

    /**
     * Beans with a download in progress. A task adds its bean after a 200 response and removes it
     * in finally, and progress is always written to the last element.
     */
    var downloadBeans = ArrayList<SearchBean>()
    /**
     * deleteTaskAndStartTask and onPostExecute remove the finishing task, then execute whatever is
     * at index 0.
     */
    var downloadTasks = ArrayList<DownloadTask>()

    /**
     * When false, onPostExecute skips the callback but still advances the queue.
     */
    var isShowToast = true

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Posts to the main looper because doInBackground runs on a worker thread, and
     * AsyncTask.execute has to be called from the main thread.
     */
    private fun postDeleteTaskAndStartTask(task: DownloadTask) {
        mainHandler.post { deleteTaskAndStartTask(task) }
    }

    /**
     * Downloads one SearchBean's image. The input is an ImageUrl, progress values are Ints passed
     * as Any, and the result is true only when the bytes were read and the save step ran.
     */
    class DownloadTask(searchBean: SearchBean) : AsyncTask<FavoriteModel.ImageUrl, Any, Boolean>() {

        /**
         * Reassigned through setBean on every chunk to the last bean in downloadBeans.
         */
        var searchBean: SearchBean? = searchBean

        fun getBean(): SearchBean? = searchBean

        fun setBean(searchBean: SearchBean) {
            this.searchBean = searchBean
        }

        override fun onPreExecute() {
            super.onPreExecute()
            Log.i(TAG, "DownloadTask start....")
        }

        override fun doInBackground(vararg params: FavoriteModel.ImageUrl?): Boolean {
            var rseult = false
            // Only params[0] is used. A null value ends the task with false and starts the next
            // queued task.
            val urls: FavoriteModel.ImageUrl = params[0] ?: run {
                Log.i(TAG, "urls is null")
                postDeleteTaskAndStartTask(this)
                return rseult
            }
            Log.i(TAG, "urls path is:${urls.toString()}")
            val path = urls.regular
            // An empty regular URL is handled like a null params[0].
            if (TextUtils.isEmpty(path)) {
                Log.i(TAG, "path is null")
                postDeleteTaskAndStartTask(this)
                return rseult
            }
            Log.i(TAG, "path is:$path")
            val name = searchBean?.name
            Log.i(TAG, "name is:$name")

            CertUtil.handleSSLHandshake()

            var startNextTask = false

            var openConnection: HttpURLConnection? = null
            try {
                val url = URL(path)
                openConnection = url.openConnection() as HttpURLConnection
                openConnection.doInput = true
                // Both the connect and read timeouts are 20000 ms.
                openConnection.connectTimeout = 20000
                openConnection.readTimeout = openConnection.connectTimeout

                val code = openConnection.responseCode
                Log.i(TAG, "code is:$code")

                // Setting startNextTask lets finally advance the queue after the return value is
                // fixed.
                if (code != SUCCESS_RESPONSE_CODE) {
                    startNextTask = true
                    return rseult
                }

                val inputStream = openConnection.inputStream
                val outputStream = ByteArrayOutputStream()
                // HttpURLConnection returns -1 when the server sends no length. That leads to the
                // -1 progress branch below.
                val count = openConnection.contentLength
                Log.i(TAG, "count is:$count")
                searchBean?.size = FileSizeUtil.getSize(count.toLong())
                downloadBeans.add(searchBean!!)
                val buffer = ByteArray(BYTE_SIZE)
                var len = 0
                var j = 0
                var startTime = System.currentTimeMillis()
                Log.i(TAG, "startTime is:$startTime")
                while (true) {
                    len = inputStream.read(buffer)
                    if (len == -1) {
                        break
                    }
                    j += len
                    val newTime = System.currentTimeMillis()
                    Log.i(TAG, "newTime is:$newTime")
                    Log.i(TAG, "progress is:$j")
                    Log.i(TAG, "newTime - startTime) is:${newTime - startTime}")
                    // The speed is in bytes per whole elapsed second, and anything under one
                    // second counts as 1 to avoid dividing by zero. Example: 1536 bytes after 2500
                    // ms gives times 2 and speedSize 768.
                    var times = (newTime - startTime) / 1000
                    Log.i(TAG, "times is:$times")
                    times = if (times == 0.toLong()) 1 else times
                    val speedSize = j / times
                    Log.i(TAG, "speedSize is:$speedSize")
                    val value = FileSizeUtil.getSpeed(speedSize)
                    Log.i(TAG, "value is:$value")

                    if (count <= 0) {
                        //无法计算文件大小
                        publishProgress(-1)
                    } else {
                        // Example: j = 256 with count = 1024 gives 25.
                        publishProgress((j.toFloat() / count * 100).toInt())
                    }

                    // Same value as the one just published, kept for the bean.
                    val progress = if (count > 0) (j.toFloat() / count * 100).toInt() else -1

                    val progressMsg = "progress is: $j"
                    Log.i(TAG, progressMsg)
                    val message = "=任务是否取消：" + isCancelled + "=======任务进度：" + progress + "%"
                    Log.i(TAG, message)

                    // Updates the most recently added bean and then assigns it to this task
                    // through setBean.
                    if (downloadBeans.size > 0) {
                        val bean = downloadBeans[downloadBeans.size - 1]
                        bean.setDownloadSpeed(value)
                        bean.downloadPercentage = progress
                        bean.hasDownloadSize = FileSizeUtil.getSize(j.toLong())
                        downloadBeans[downloadBeans.size - 1] = bean
                        setBean(bean)
                    }
                    // Cancellation is checked after each read, before the chunk is written. It
                    // returns false and starts the next task.
                    if (isCancelled) {
                        Log.i(TAG, "downloadTasks has cancel")
                        postDeleteTaskAndStartTask(this)
                        return rseult
                    }

                    outputStream.write(buffer, 0, len)
                }


                Log.i(TAG, "=========任务完成")


                //执行最后操作
                val bitmap = BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0, outputStream.size())
                Log.i(TAG, "onResourceReady start")

                // This runs only when the bean has a name. It saves the bitmap under
                // SAVE_IMAGES_PATH with that name, records the path, and copies the file into the
                // system gallery. result holds the Int returned by the last Log.i, or null when
                // name is null.
                val result = name?.let {
                    ShareFileUtil.saveBitmapToImage(bitmap, PathConstants.SAVE_IMAGES_PATH, it)
                    UnReadFileUtil.saveFilePath(PathConstants.SAVE_IMAGES_PATH + it, 8)
                    val file = File(PathConstants.SAVE_IMAGES_PATH, it)
                    Log.i(TAG, "file absolutePath is:${file.absolutePath}")
                    val saveSystemResult = ImageUtil.saveToSystemGallery(ShareApplication.application!!.applicationContext, file, it)
                    Log.i(TAG, "saveSystemResult is:$saveSystemResult")
                }
                Log.i(TAG, "result is" + result)
                // The red-point flag and report calls run after every complete read, even when no
                // name was available to save under.
                SPHelper.getInstance().setBoolean("download_center_is_show_red_point", true)
                ReportDataUtil.reportDownloadPhoteNum()
                ReportDataUtil.reportDownloadPhoteSize()

                rseult = true
                return rseult

            } catch (ex: Exception) {
                // Any exception starts the next task and falls through to return false.
                ex.printStackTrace()
                Log.i(TAG, "$path" + "DownloadTask has error")
                postDeleteTaskAndStartTask(this)
            } finally {
                // The finally block runs on every return after the try begins, including the
                // non-200 and cancel returns. It always disconnects and removes the bean, but
                // advances the queue only for the non-200 case.
                openConnection?.disconnect()
                Log.i(TAG, "finally----------------------------------------------------->")
                downloadBeans.remove(searchBean!!)
                if (startNextTask) {
                    postDeleteTaskAndStartTask(this)
                }
            }

            return rseult
        }

        /**
         * AsyncTask calls this on the main thread only for tasks that were not cancelled;
         * cancelled tasks go to onCancelled instead.
         */
        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            Log.i(TAG, "onPostExecute start")
            Log.i(TAG, "===============任务是否取消：" + isCancelled)
            Log.i(TAG, "result is:$result")
            Log.i(TAG, "isShowToast is:$isShowToast")
            if (isShowToast) {
                if (result!!) {
                    downloadCallback?.downloadSuccess()
                } else {
                    downloadCallback?.downloadFail()
                }
            }

            Log.i(TAG, "downloadTasks.size is:" + downloadTasks.size)
            // Only successes advance the queue here, because failure paths already posted
            // deleteTaskAndStartTask.
            if (result!!) {
                downloadTasks.remove(this)
                if (downloadTasks.size > 0) {
                    val dtask: DownloadUtil.DownloadTask = downloadTasks[0]
                    Log.i(TAG, "dtask.getBean()? is:${dtask.getBean()?.toString()}")
                    val urls: FavoriteModel.ImageUrl? = dtask.getBean()?.imageUrl
                    // Passes the URL and two nulls as varargs, and doInBackground reads only the
                    // first.
                    dtask.execute(urls, null, null)
                    Log.i(TAG, "task.execute(urls, null, null) start")
                }
            }
        }

        override fun toString(): String {
            return "DownloadTask(searchBean=$searchBean)"
        }

    }

    /**
     * Removes the given task and starts the new head with its bean's imageUrl. A null bean gives a
     * null parameter, which doInBackground treats as a failure. If the queue is empty, nothing
     * starts.
     */
    fun deleteTaskAndStartTask(task: DownloadUtil.DownloadTask) {
        downloadTasks.remove(task)
        if (downloadTasks.size > 0) {
            val dtask: DownloadUtil.DownloadTask = downloadTasks[0]
            Log.i(TAG, "dtask.getBean()? is:${dtask.getBean()?.toString()}")
            val imageUrl: FavoriteModel.ImageUrl? = dtask.getBean()?.imageUrl
            dtask.execute(imageUrl, null, null)
            Log.i(TAG, "task.execute(urls, null, null) start")
        }
    }


    /**
     * downloadSuccess and downloadFail are called from onPostExecute only while isShowToast is
     * true.
     */
    interface DownloadCallback {
        fun downloadFail()
        fun downloadSuccess()
    }


    fun setCallback(callback: DownloadUtil.DownloadCallback) {
        downloadCallback = callback
    }

    /**
     * Returns silently on a null context, no network, an empty URL, or missing storage
     * permissions. Otherwise Glide loads the URL and the bitmap is saved to path/fileName. The
     * queue and callback are not involved.
     */
    fun dowmload(context: Context?, url: String?, path: String, fileName: String) {
        if (context == null) {
            Log.i(TAG, "context == null")
            return
        }

        if (!NetworkUtils.isNetworkConnected(context)) {
            Log.i(TAG, "!NetworkUtils.isNetworkConnected(context)")
            return
        }

        if (TextUtils.isEmpty(url)) {
            Log.i(TAG, "TextUtils.isEmpty(url)")
            return
        }

        if (!PermissionsHelper.checkPermissions(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return
        }

        Glide.with(context).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                Log.i(TAG, "onResourceReady start")
                val result = ShareFileUtil.saveBitmapToImage(resource, path, fileName)
                Log.i(TAG, "result is" + result)
            }

            // A load failure only reaches super, so the caller is told nothing.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
            }

            override fun onLoadStarted(placeholder: Drawable?) {
                super.onLoadStarted(placeholder)
                Log.i(TAG, "onLoadStarted start")
            }
        })
    }


}
