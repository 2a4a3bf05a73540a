/*
 * Deletes a list of image files one at a time on an RxJava io thread, shows a running count and a
 * progress bar, and then reports the result through StatusCallBack. setData must run before
 * initData, because initData reads the path list that setData supplies. initData records each
 * file's size first and then streams the paths through flatMap, and results move to the main
 * thread for the UI updates. The deletion step and the cancel button both lock imagePathListSizes,
 * so the disposed check and the counter updates cannot interleave with cancellation.
 */
package com.cylerix.android.keepclean.ui.dialog

import android.content.DialogInterface
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.ui.dialog.BaseDialog
import com.cylerix.android.keepdrop.util.FileUtils
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.cylerix.android.keepdrop.widget.AppSpecialDeleteProgressView
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class ImageCleanDeleteProgressDialog(var mode: Int) : BaseDialog() {
    var fileMode: Int = 0
    var statusCallBack: StatusCallBack? = null
    private lateinit var imagePathList: ArrayList<String>
    /**
     * Count of files deleted so far. Deletion follows list order, so the first deleteNum paths are
     * exactly the deleted ones.
     */
    private var deleteNum = 0
    /**
     * Running byte total of the deleted files, built from sizes captured before deletion.
     */
    private var deleteFilesSize = 0L

    private lateinit var disposable: Disposable

    constructor(mode: Int, fileMode: Int) : this(mode) {
        this.fileMode = fileMode
    }

    protected override fun getLayoutId(): Int {
        return R.layout.dialog_imageclean_file_delete
    }

    protected override fun initView(view: View) {}

    protected override fun initData() {
        val tvDesc = view!!.findViewById<TextView>(R.id.tvDesc)
        tvDesc.text = getString(com.example.language.R.string.PictureCleanup_Deleting)

        val btnCancel = view!!.findViewById<TextView>(R.id.btnCancel)
        btnCancel.text = getString(com.example.language.R.string.PictureCleanup_Deleting_Cancel)

        // Sizes are read before any deletion because File.length gives 0 once a file is gone.
        // Index i matches imagePathList[i].
        imagePathList.forEach { path ->
            imagePathListSizes.add(File(path).length())
        }


        val tvTotalNum = view!!.findViewById<TextView>(R.id.tvTotalNum)
        tvTotalNum.text = "/" + imagePathList.size

        Observable.fromIterable(imagePathList)
            .flatMap {
                // This lock is shared with the cancel button, so once cancel has disposed under
                // it, no further file is deleted or counted.
                synchronized(imagePathListSizes) {
                    if (!disposable.isDisposed) {
                        FileUtils.deleteFile(it)
                        // deleteNum also serves as the index of the current path. For example, the
                        // third path adds imagePathListSizes[2], and then deleteNum becomes 3.
                        deleteFilesSize += imagePathListSizes[deleteNum]
                        deleteNum += 1
                    }
                }
                try {
                    // Adds 100 ms per file, so 50 files take at least 5 s. An interrupt restores
                    // the thread's interrupt flag.
                    Thread.sleep(100)
                } catch (ex: InterruptedException) {
                    ex.printStackTrace()
                    Thread.currentThread().interrupt()
                }

                return@flatMap Observable.just(deleteNum)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Int> {

                override fun onSubscribe(d: Disposable) {
                    this@ImageCleanDeleteProgressDialog.disposable = d
                }

                override fun onNext(t: Int) {
                    if (view!!.findViewById<TextView?>(R.id.tvDeleteum) != null) {
                        view!!.findViewById<TextView>(R.id.tvDeleteum).text = deleteNum.toString()
                        // Fraction deleted, read back from the label just set. For example, 3 of
                        // 12 files gives 0.25.
                        view!!.findViewById<AppSpecialDeleteProgressView>(R.id.progressView).setProgressNum(view!!.findViewById<TextView>(R.id.tvDeleteum).text.toString().toDouble() / imagePathList.size)
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onComplete() {
                    // Waits 500 ms and reports only if the dialog is still visible, so a dialog
                    // already dismissed by cancel gets no success callbacks.
                    Handler().postDelayed({

                        if (this@ImageCleanDeleteProgressDialog.isVisible()) {
                            LogUtil.i("ImageCleanDeleteProgressDialog", "onComplete,isVisible true")
                            statusCallBack?.onDeleteSuccess()
                            ToastUtils.showShort(getString(com.example.language.R.string.Picturecleaning_Recycle_deletesuccess, imagePathList.size))
                            statusCallBack?.deleteFilesPath(imagePathList)

                            LogUtil.i("ImageCleanDeleteProgressDialog", "图片清理，回调Size$deleteFilesSize")
                            statusCallBack?.deleteFilesSize(deleteFilesSize)
                            dismissAllowingStateLoss()
                        } else {
                            LogUtil.i("ImageCleanDeleteProgressDialog", "onComplete完成,isVisible false")
                        }
                    }, 500)

                }
            })
    }


    private val imagePathListSizes: ArrayList<Long> = ArrayList()

    /**
     * Cancel dismisses first, then disposes under the shared lock so no deletion is partway
     * through. It then reports the deleted prefix of paths and the sum of their recorded sizes;
     * for example, with deleteNum 4 it sums sizes 0 through 3.
     */
    protected override fun initListener() {
        view!!.findViewById<TextView>(R.id.btnCancel).setOnClickListener { _ ->
            statusCallBack?.onCancelClick()
            dismissAllowingStateLoss()
            synchronized(imagePathListSizes) {
                disposable.dispose()
            }
            // Report only the files already deleted before cancelling
            statusCallBack?.deleteFilesPath(ArrayList(imagePathList.subList(0, deleteNum)))
            var size: Long = 0
            repeat(deleteNum) {
                size += imagePathListSizes[it]
            }
            statusCallBack?.deleteFilesSize(size)
            ToastUtils.showShort(getString(com.example.language.R.string.Picturecleaning_Recycle_deletesuccess, deleteNum))
        }
    }

    /**
     * Must be called before initData runs, because initData reads imagePathList.
     */
    fun setData(imagePathList: ArrayList<String>, statusCallBack: StatusCallBack) {
        this.imagePathList = imagePathList
        this.statusCallBack = statusCallBack
    }

    /**
     * Returning false leaves key events unconsumed.
     */
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    interface StatusCallBack {
        fun onCancelClick()
        fun onDeleteSuccess()
        fun deleteFilesPath(pathes: ArrayList<String>)
        fun deleteFilesSize(size: Long)
    }

    companion object {
        const val MODE_DELETE = 0
        const val MODE_RECOVER = 1
        const val MODE_TO_TRASH = 2
    }
}
