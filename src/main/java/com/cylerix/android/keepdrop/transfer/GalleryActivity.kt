/*
 * Shows a horizontal swipeable pager of FileImageModel items taken from the "file_group_list"
 * extra. It opens at the "file_group_index" position. initView builds the list, wraps it in a
 * GalleryAdapter, and then jumps to the requested page without animation.
 */
package com.cylerix.android.keepdrop.transfer

import android.os.Bundle

import androidx.viewpager2.widget.ViewPager2

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.model.FileImageModel
import com.cylerix.android.keepdrop.transfer.adapter.GalleryAdapter

/**
 * 图片播放器界面
 */
class GalleryActivity : BaseActivity() {

    /**
     * Assigned once in initView from the list read out of the intent.
     */
    lateinit var adapter: GalleryAdapter

    override fun getLayoutResID(): Int  = R.layout.activity_grallery

    override fun injectorCompontent() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar()
        mPTitleBarView.setSubPageTitle( null)
        mPTitleBarView.setPageLeftBackDrawable(this, R.drawable.ic_return)
        var list = arrayListOf<FileImageModel>()
        // When the extra is absent, the list stays empty, the pager shows nothing and the index
        // jump below is skipped.
        if (intent.getSerializableExtra("file_group_list") != null) {
            list = intent.getSerializableExtra("file_group_list") as (ArrayList<FileImageModel>)
        }
        val viewPager2 = findViewById<ViewPager2>(R.id.viewpager2)
        viewPager2.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        adapter = GalleryAdapter(list)
        findViewById<ViewPager2>(R.id.viewpager2).adapter = adapter

        if (list.isNotEmpty()) {
            // Posting defers the jump until the pager has taken the new adapter. false means jump
            // without a scroll animation. The index defaults to 0 when the extra is missing.
            findViewById<ViewPager2>(R.id.viewpager2).post {
                findViewById<ViewPager2>(R.id.viewpager2).setCurrentItem(intent
                        .getIntExtra("file_group_index", 0), false)
            }
        }
    }

    override fun initListener() {
    }

    override fun initData() {
    }

    companion object {
        /**
         * These match the literal keys initView reads, so callers can build the intent with them.
         */
        const val FILE_GROUP_LIST: String = "file_group_list"
        const val FILE_GROUP_INDEX = "file_group_index"
    }
}
