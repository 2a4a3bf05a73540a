/*
 * Shows the shared DownloadUtil.downloadTasks list as a checkable list and lets the user delete
 * the checked tasks. init() rebuilds searchBeans from each task's bean, and the adapter displays
 * that same list object. Counter re-runs init() on the main-thread handler every 3 seconds until
 * no tasks remain. The delete button needs at least one checked bean, asks for confirmation in a
 * dialog, then deleteTask() removes the checked tasks, rebuilds and refreshes the list. The
 * isDelete flag makes Counter skip its rebuild while a deletion is running.
 */
package com.cylerix.android.keepdrop.download.activity

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.download.adapter.DownloadingAdapter
import com.cylerix.android.keepdrop.download.util.DownloadUtil
import com.cylerix.android.keepdrop.search.bean.SearchBean
import com.cylerix.android.keepdrop.search.util.DataUtil
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils

class DownloadingActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_downloading)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.deleteDownloadingTask).setOnClickListener {
            // The check looks at the checked flags in searchBeans, not at the task list itself.
            val selectedData = checkSelectedData()
            if (!selectedData) {
                ToastUtils.showShort(R.string.text_please_select_task)
                return@setOnClickListener
            }
            deleteSameFileDialog()
        }
    }

    var deleteDialog: ShareCommonDialog? = null

    fun deleteSameFileDialog() {
        val string = getString(R.string.tip_delete_download)
        deleteDialog = ShareCommonDialog(string, ShareCommonDialog.ConfirmListener { deleteTask() })

        // The !! cannot fail here because the dialog was assigned on the line above.
        deleteDialog!!.show(supportFragmentManager, TAG)
    }

    var isDelete = false

    fun deleteTask() {
        // While this is true, Counter.run skips its rebuild but still schedules its next run.
        isDelete = true
        val deleteResutlt = DataUtil.deleteDownloadingTask(DownloadUtil.downloadTasks)
        Log.i(TAG, "deleteResutlt is:" + deleteResutlt)
        val before = DownloadUtil.downloadTasks.size
        Log.i(TAG, "DownloadUtil.downloadTasks.size before is:" + before)
        // Only the first task is cancelled, and only when its bean is checked and it is still
        // RUNNING. For example, a checked first task that has already finished is not cancelled
        // here.
        if (before > 0) {
            val firstTask = DownloadUtil.downloadTasks[0]
            // This throws if the first task has no bean.
            val searchBean = firstTask.searchBean!!
            Log.i(TAG, "firstTask.searchBean isChecked is" + searchBean.isChecked)
            if (searchBean.isChecked && firstTask.status == AsyncTask.Status.RUNNING) {
                Log.i(TAG, "firstTask.getStatus() == AsyncTask.Status.RUNNING")
                firstTask.cancel(true)
            }
        }

        val after = DownloadUtil.downloadTasks.size
        Log.i(TAG, "DownloadUtil.downloadTasks.size after is:" + after)
        isDelete = false
        // The list is rebuilt so that it shows only the tasks that remain after the deletion.
        init()
        downloadingAdapter?.notifyDataSetChanged()
    }

    override fun initData() {
        // Counter must exist before it is posted. The post runs the first refresh on the next loop
        // pass, and each later run is scheduled 3 s after the one before.
        counter = Counter(this)
        init()

        showRecycleView()
        handler.post(counter!!)
    }

    var searchBeans: ArrayList<SearchBean> = ArrayList()

    var counter: Counter? = null

    fun init() {
        // The adapter was given this same list object, so it is cleared and refilled in place
        // rather than replaced.
        searchBeans.clear()
        val size = DownloadUtil.downloadTasks.size
        Log.i(TAG, "size is$size")
        val downloadTasks = DownloadUtil.downloadTasks
        if(downloadTasks != null){
            for (task in downloadTasks) {
                val bean = task.getBean()
                Log.i(TAG, "bean is:" + bean.toString())
                // Tasks with a null bean are skipped. As a result, a searchBeans index can differ
                // from the downloadTasks index. For example, if task 0 has no bean, searchBeans[0]
                // holds task 1's bean.
                if(bean != null){
                    searchBeans.add(bean)
                }
            }
        }

    }

    fun showRecycleView() {
        downloadingAdapter = DownloadingAdapter(R.layout.item_downloading, searchBeans)

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL

        findViewById<RecyclerView>(R.id.recycleview).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycleview).adapter = downloadingAdapter
        downloadingAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val appInfo = searchBeans[position]
            Log.i(TAG, "downloadingAdapter appInfo toString is:" + appInfo.toString())
            // A click position indexes searchBeans. It points at the same task only when init()
            // skipped no task.
            if (position < DownloadUtil.downloadTasks.size) {
                val task = DownloadUtil.downloadTasks[position]
                Log.i(TAG, "task toString is:$task")
                val bean = task.getBean()
            }
            when (view?.getId()) {
                R.id.checkbox -> {
                    val result = view.isSelected
                    Log.i(TAG, "result is:$result")
                    val isChecked = appInfo.isChecked
                    // Toggling the bean's flag is what checkSelectedData() and the delete path
                    // later read.
                    appInfo.isChecked = !isChecked
                    searchBeans[position] = appInfo
                }

            }
        }
    }

    /**
     * Returns true as soon as any bean is checked. It returns false for an empty list.
     */
    fun checkSelectedData(): Boolean {
        for (bean in searchBeans) {
            if (bean.isChecked) {
                return true
            }
        }
        return false
    }

    var downloadingAdapter: DownloadingAdapter? = null
    var handler: Handler = Handler()

    override fun onDestroy() {
        super.onDestroy()
        // Removing the pending Counter stops it from running after the activity is gone.
        handler.removeCallbacks(counter)
    }

    // Refreshes the task list every 3 seconds until no tasks remain
    inner class Counter(var context: Context) : Runnable {

        /**
         * While no deletion is running, each run rebuilds the list and refreshes it. With 2 tasks
         * it reschedules itself in 3000 ms; with 0 tasks it stops.
         */
        override fun run() {
            if (!isDelete) {
                init()
                downloadingAdapter?.notifyDataSetChanged()
                Log.i(TAG, "Counter DownloadUtil.downloadTasks.size is:" + DownloadUtil.downloadTasks.size)
                if (DownloadUtil.downloadTasks.size == 0) {
                    // Pending runs are cleared and the method returns without reposting, which
                    // ends the polling chain.
                    handler.removeCallbacks(this)
                    return
                }
            }
            // This line is also reached while isDelete is true, so polling continues through a
            // deletion.
            handler.postDelayed(this, 3000)
        }
    }


    override fun getLayoutResID(): Int {
        return R.layout.activity_downloading
    }

    override fun injectorCompontent() {
    }
}
