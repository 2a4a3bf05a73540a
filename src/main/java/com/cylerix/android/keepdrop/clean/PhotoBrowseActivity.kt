/*
 * Full-screen pager for browsing a list of image file paths, where the user can drop the current
 * image from the list or delete it from disk. A caller uses start, which stores the paths in the
 * shared companion list before launching the activity, and initData then hands that list to the
 * pager adapter and jumps to the requested index. The ignore and delete actions both post a
 * LargeFileRemoveCommand on RxBus and remove the entry from the adapter data. Each then either
 * finishes when nothing is left or moves to a valid page. The title shows the current file's
 * last-modified time and is refreshed on every page change.
 */
package com.cylerix.android.keepdrop.clean

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.clean.file.DeleteFileConfirmDialog
import com.cylerix.android.keepdrop.clean.file.PhotoBrowsePagerAdapter
import com.cylerix.android.keepdrop.util.TimeUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import java.io.File
import uk.co.senab.photoview.HackyViewPager

class PhotoBrowseActivity : BaseActivity() {
    companion object {
        const val KEY_INDEX = "currentPosition"
        /**
         * Shared across instances: start must assign it before the activity is created, because
         * initData reads the paths from here rather than from an intent extra.
         */
        var photoList: List<String> = ArrayList()
        /**
         * Does nothing when context is null. The index travels to initData as the KEY_INDEX extra.
         */
        fun start(context: Context?, pathList: List<String>, index: Int) {
            context?.run {
                photoList = pathList
                val intent = Intent(context, PhotoBrowseActivity::class.java)
                intent.putExtra(KEY_INDEX,index)
                this.startActivity(intent)
            }

        }
    }

    /**
     * Created in initData. The button handlers and updateTitle all read it, so they depend on
     * initData having run first.
     */
    lateinit var adapter: PhotoBrowsePagerAdapter




    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar()
        mPTitleBarView.setSubPageTitle(getString(R.string.Home_WhatsAppArrangement_Picture))
    }

    override fun initListener() {
        findViewById<TextView>(R.id.btnShare).setOnClickListener {
            //添加到白名单
            addWhiteList()
        }
        findViewById<TextView>(R.id.btnDel).setOnClickListener {
            showDelDialog()
        }
        findViewById<HackyViewPager>(R.id.viewPagerPhoto).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the title in step with whichever page the user lands on.
            override fun onPageSelected(position: Int) {
                updateTitle()
            }

        })
    }

    override fun injectorCompontent() {

    }

    override fun getLayoutResID() = R.layout.activity_photobrowse

    /**
     * Removes the current path from the browsing list without touching the file on disk. It posts
     * LargeFileRemoveCommand so that other listeners can drop the path too.
     */
    private fun addWhiteList() {
        onClickEvent("BigFile_Picture_Ignore_Click")
        val index = findViewById<HackyViewPager>(R.id.viewPagerPhoto).currentItem
        val filePath = adapter.getItem(index)
        if (TextUtils.isEmpty(filePath) || adapter.count == 0) {
            finish()
            return
        }
        ToastUtils.showLongToast(R.string.whitelist_Entered)
        RxBus.getInstance().send(LargeFileRemoveCommand(filePath))
        val dataList = adapter.data
        dataList.removeAt(index)
        adapter.data = dataList
        if (dataList.size == 0) {
            finish()
        } else {
            // Clamps the page after removal. With 3 items and index 2 removed, size becomes 2, so
            // 2 >= 2 and the pager moves to count - 1 = 1. Removing index 0 keeps index 0, which
            // now shows the next image.
            if (index >= dataList.size) {
                findViewById<HackyViewPager>(R.id.viewPagerPhoto).currentItem = adapter.count - 1
            } else {
                findViewById<HackyViewPager>(R.id.viewPagerPhoto).currentItem = index
            }

        }
    }

    private fun showDelDialog() {
        onClickEvent("BigFile_Picture_Clean_Click")
        onClickEvent("BigFile_Picture_Clean_CheckDialoge_Show")
        val dialog = DeleteFileConfirmDialog()
        dialog.setOnConfirmDelListener(object : DeleteFileConfirmDialog.OnConfirmDelListener {
            override fun onConfirm() {
                onClickEvent("BigFile_Picture_Clean_CheckDialoge_Delete_Click")
                delFile()
            }

            override fun onCancel() {
                onClickEvent("BigFile_Picture_Clean_CheckDialoge_Cancel_Click")
            }
        })
        // Only shows the dialog while the activity is not finishing.
        if (!isFinishing) {
            dialog.show(supportFragmentManager, DeleteFileConfirmDialog::class.java.name)
        }
    }

    /**
     * Runs only after the user confirms in the dialog. The list and pager change only if the file
     * exists and File.delete returns true. Otherwise nothing changes and no message is shown.
     */
    private fun delFile() {
        val index = findViewById<HackyViewPager>(R.id.viewPagerPhoto).currentItem
        val filePath = adapter.getItem(index)
        val file = File(filePath)
        if (file.exists()) {
            if (file.delete()) {
                RxBus.getInstance().send(LargeFileRemoveCommand(filePath))
                val dataList = adapter.data
                dataList.removeAt(index)
                adapter.data = dataList
                if (dataList.size == 0) {
                    finish()
                } else {
                    if (index >= dataList.size) {
                        findViewById<HackyViewPager>(R.id.viewPagerPhoto).currentItem = adapter.count - 1
                    } else {
                        findViewById<HackyViewPager>(R.id.viewPagerPhoto).currentItem = index
                    }

                }
            }

        }
    }

    override fun initData() {
        // Defaults to page 0 when no index extra was passed. A value of -1 leaves the pager on its
        // initial page.
        val currentPosition = intent.getIntExtra(KEY_INDEX, 0)
        adapter = PhotoBrowsePagerAdapter()
        adapter.data = photoList
        adapter.setPhoneCallable(callable)
        findViewById<HackyViewPager>(R.id.viewPagerPhoto).adapter = adapter
        if (currentPosition != -1) {
            findViewById<HackyViewPager>(R.id.viewPagerPhoto).currentItem = currentPosition
        }
        if (adapter.count == 1 || currentPosition == 0) {
            findViewById<HackyViewPager>(R.id.viewPagerPhoto).currentItem = 0
        }
        // Must come before updateTitle, which indexes adapter.data by the current item and would
        // throw on an empty list.
        if (adapter.data.isEmpty()) {
            finish()
            return
        }
        updateTitle()
    }

    private fun updateTitle() {
        // File.lastModified returns 0 when the file is missing, so the title then shows the time
        // for 0.
        val file = File(adapter.data[findViewById<HackyViewPager>(R.id.viewPagerPhoto).currentItem])
        mPTitleBarView.setSubPageTitle(TimeUtil.getDateToStringYMDHM(file.lastModified()))
    }


    private fun getUri(context: Context?, intent: Intent, file: File?): Uri {
        var uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val uriForFile = FileProvider.getUriForFile(context!!, context.packageName + ".fileprovider", file!!)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            uriForFile
        } else {
            Uri.fromFile(file)
        }
        return uri
    }

    /**
     * Registered with the adapter in initData. Each onDestroy call flips the title bar and bottom
     * bar together between VISIBLE and INVISIBLE, so both keep their layout space while hidden.
     */
    private val callable = object :PhotoBrowsePagerAdapter.PhoneCallable{
        override fun onDestroy() {
            if (mPTitleBarView.visibility == View.VISIBLE) {
                mPTitleBarView.visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.layoutBottomBar).visibility = View.INVISIBLE
            } else {
                mPTitleBarView.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layoutBottomBar).visibility = View.VISIBLE
            }
        }
    }
}
