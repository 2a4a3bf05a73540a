/*
 * Shows a summary of three cleanable file groups (install packages, duplicate files and large
 * files), each with a count or size, plus a combined total, and opens a detail screen when a group
 * is tapped. initData first fills the three byte-size fields from shared scan results, then sums
 * them into the total, and then registers a receiver. That receiver refreshes one group on each
 * update broadcast and recomputes the total. A group's entry is hidden when its count or size is
 * zero. The scan duration is reported once per visit, and the shared scan timestamps are then
 * cleared.
 */
package com.cylerix.android.keepdrop.clean

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.clean.cleantrash.util.AppUtil
import com.cylerix.android.keepdrop.clean.cleantrash.util.ScanTimeUtil
import com.cylerix.android.keepdrop.clean.file.LargeFileCleanNewActivity
import com.cylerix.android.keepdrop.search.util.DataUtil
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.statistics.event.TrashCleanEvent
import com.cylerix.android.keepdrop.util.CleanUnitUtil
import com.cylerix.android.keepdrop.util.CleanUtils
import com.cylerix.android.keepdrop.util.FileSizeUtil
import com.cylerix.android.keepdrop.util.StorageUtil

import kotlinx.android.synthetic.main.activity_file_clean.*

class FileCleanActivity : BaseActivity() {

    // Registered in initData and unregistered in onDestroy; it is an inner class so it can write
    // this activity's views and size fields.
    var receiver = MyReceiver()

    // The three size fields hold the bytes last shown for each group, and updateAllFileSize sums
    // them, so a group's setter must assign its field before the total is recomputed.
    var apksSize: Long = 0
    var repeatFilesSize: Long = 0
    var largeFilesSize: Long = 0
    private var intentFilter : IntentFilter? = null

    override fun getLayoutResID(): Int = R.layout.activity_file_clean

    override fun injectorCompontent() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.holo_orange_dark)
        mPTitleBarView.setSubPageTitle(null)
        mPTitleBarView.setSubPageTitle("")
        mPTitleBarView.setPageLeftBackDrawable(applicationContext, R.drawable.icon_back_white)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.holo_orange_dark))
    }

    override fun initListener() {
        sameFile.setOnClickListener{
            Log.i(TAG, "sameFile.setOnClickListener")
            onClickEvent("AGCU00300009")
            var intent = Intent(this, RepeatFileActivity::class.java)
            startActivity(intent)
        }

        largeFile.setOnClickListener {
            Log.i(TAG, "largeFile.setOnClickListener")
            var intent = Intent(this, LargeFileCleanNewActivity::class.java)
            startActivity(intent)
            onClickEvent("AGCU00300031")
        }

        cleanInstallPackage.setOnClickListener {
            Log.i(TAG, "cleanInstallPackage.setOnClickListener")
            onClickEvent("AGCU00300038")
            var intent = Intent(this, InstallPackageCleanActivity::class.java)
            startActivity(intent)
        }
    }

    // The order matters: the three setters fill the size fields before updateAllFileSize sums
    // them, and calling the total first would sum zeros.
    override fun initData() {
        onClickEvent("AGCU00300007")
        setAllApkSizeAndNum()
        setSameFileSizeAndNums()
        setLargeFileNums()
        updateAllFileSize()

        // These action strings must match the ones compared in MyReceiver.onReceive exactly, or
        // the broadcast is delivered but no group is refreshed.
        intentFilter = IntentFilter()
        intentFilter!!.addAction("UPDATE_APK_NUM_AND_SIZE")
        intentFilter!!.addAction("UPDATE_SAME_FILES_NUM_AND_SIZE")
        intentFilter!!.addAction("UPDATE_LARGE_FILES_NUM_AND_SIZE")
        registerReceiver(receiver, intentFilter)

        report()
    }

    // Elapsed time is the end minus the start of the shared ScanTimeUtil timestamps; for example,
    // start 1000 and end 4500 give 3500.
    fun report() {
        var scanTime = ScanTimeUtil.fileScanEndTime - ScanTimeUtil.fileScanStartTime
        Log.i(TAG, "fileScanStartTime is:" + ScanTimeUtil.fileScanStartTime)
        Log.i(TAG, "fileScanEndTime is:" + ScanTimeUtil.fileScanEndTime)
        Log.i(TAG, "scanTime is:" + scanTime)

        // A negative result, such as end 0 with start 1000 giving -1000, is clamped to 0 before
        // the event is sent.
        scanTime = if (scanTime < 0) 0L else scanTime
        var trashCleanEvent = TrashCleanEvent(3, scanTime)
        UpEventUtil.onEvent(trashCleanEvent)

        // Clearing both timestamps makes a later visit without a new scan report 0 instead of the
        // old duration.
        ScanTimeUtil.fileScanStartTime = 0L
        ScanTimeUtil.fileScanEndTime = 0L
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
    }

    // The entry is hidden when there are no packages, but its count and size texts are still
    // written, and apksSize is always updated for the total.
    fun setAllApkSizeAndNum() {
        val allApkNum = AppUtil.getAllApkNum()
        if (allApkNum == 0) {
            cleanInstallPackage.visibility = View.GONE
        } else {
            onClickEvent("AGCU00300037")
        }

        val formatStr = String.format(resources.getString(R.string.tip_apk_trash_num), allApkNum)
        appNeedClearTv.text = formatStr

        apksSize = AppUtil.getAllApkSize()
        var apksSizeStr = FileSizeUtil.getSize(apksSize)
        Log.i(TAG,"apksSizeStr is" + apksSizeStr)
        appFileAllSize.text = apksSizeStr
    }
    // The count is the number of entries in DataUtil.sameFileBeans, while the size comes
    // separately from DataUtil.getAllSameFileLength.
    fun setSameFileSizeAndNums() {
        val sameFileNums = DataUtil.sameFileBeans.size
        Log.i(TAG,"sameFileNums is" + sameFileNums)

        if (sameFileNums == 0) {
            sameFile.visibility = View.GONE
        } else {
            onClickEvent("AGCU00300008")
        }

        val formatStr = String.format(resources.getString(R.string.tip_files_trash_num), sameFileNums)
        canCleanFile.text = formatStr


        repeatFilesSize = DataUtil.getAllSameFileLength()
        Log.i(TAG,"repeatFilesSize is" + repeatFilesSize)
        val sameFilesSizeStr = FileSizeUtil.getSize(repeatFilesSize)

        sameFileSize.text = sameFilesSizeStr
    }

    // Unlike the other two groups, visibility here is decided by total size rather than a count,
    // so a size of 0 hides the entry.
    fun setLargeFileNums() {
        largeFilesSize = CleanUtils.largeFiles?.totalSize!!
        Log.i(TAG,"largeFilesSize is" + largeFilesSize)

        if (largeFilesSize == 0L) {
            largeFile.visibility = View.GONE
        } else {
            onClickEvent("AGCU00300030")
        }

        val fileUtilsize = FileSizeUtil.getSize(largeFilesSize)
        Log.i(TAG,"fileUtilszie is:$fileUtilsize")

        // The visible text comes from StorageUtil's conversion plus its suffix; the FileSizeUtil
        // string above is only logged.
        val storageSize = StorageUtil.convertStorageSize(largeFilesSize)
        largeFileSize.text = CleanUnitUtil.decimal(storageSize) + storageSize?.suffix
        Log.i(TAG,"CleanUnitUtil.decimal(storageSize) + storageSize?.suffix is:"
                + CleanUnitUtil.decimal(storageSize) + storageSize?.suffix)
    }

    // The total is summed in bytes and formatted once, then the can_clean string is appended.
    fun updateAllFileSize() {
        val allSize = repeatFilesSize + largeFilesSize + apksSize
        val allFilesSizeStr = FileSizeUtil.getSize(allSize)
        Log.i(TAG,"allSize is:" + allFilesSizeStr)

        allFilesSize.text = allFilesSizeStr + resources.getString(R.string.can_clean)
    }

    inner class MyReceiver() : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i(TAG, "onReceive start")
            var action = intent!!.action
            if ("UPDATE_APK_NUM_AND_SIZE" == action) {
                setAllApkSizeAndNum()
            } else if ("UPDATE_SAME_FILES_NUM_AND_SIZE" == action) {
                setSameFileSizeAndNums()
            } else if ("UPDATE_LARGE_FILES_NUM_AND_SIZE" == action) {
                // The new size arrives in the LARGE_FILES_SIZE extra and defaults to 0 when
                // absent; this path updates only the text, not the entry's visibility.
                val extraLong = intent.getLongExtra("LARGE_FILES_SIZE", 0L)
                largeFilesSize = extraLong
                Log.i(TAG, "largeFilesSize is:" + largeFilesSize)
                val storageSize = StorageUtil.convertStorageSize(largeFilesSize)

                largeFileSize.text = CleanUnitUtil.decimal(storageSize) + storageSize?.suffix
                Log.i(TAG, "CleanUnitUtil.decimal(storageSize) + storageSize?.suffix is:"
                        + CleanUnitUtil.decimal(storageSize) + storageSize?.suffix)
            }
            // The total is recomputed for every delivered intent, whichever branch ran.
            updateAllFileSize()
        }
    }

}
