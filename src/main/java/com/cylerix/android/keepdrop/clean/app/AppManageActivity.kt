/*
 * Shows software management as a swipeable, tabbed pager that currently holds one page,
 * ApkManageFragment. initView fills mFragments before creating the adapter, which serves pages
 * straight from that list. The SlidingTabLayout is then bound to the same ViewPager with a titles
 * array, which must match the fragments one-to-one by index.
 */
package com.cylerix.android.keepdrop.clean.app

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.flyco.tablayout.SlidingTabLayout

class AppManageActivity : BaseActivity() {
    override fun getLayoutResID(): Int {
        return R.layout.activity_appmanage
    }
    override fun injectorCompontent() {

    }

    private val mFragments = mutableListOf<Fragment>()
    private var mAdapter: MyPagerAdapter? = null

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar()
        mPTitleBarView.setSubPageTitle(R.string.Softwaremanagement_title)
        mFragments.add(ApkManageFragment())
        mAdapter = MyPagerAdapter(supportFragmentManager)
        // The safe call skips setting the adapter if the layout has no view with this id.
        findViewById<ViewPager>(R.id.view_pager)?.adapter = mAdapter
        val mTitles = arrayOf(
                getString(R.string.Softwaremanagement_uninstallsoftware)
        )
        findViewById<SlidingTabLayout>(R.id.tab_layout)?.setViewPager(findViewById<ViewPager>(R.id.view_pager), mTitles)

    }

    override fun initData() {
    }

    override fun initListener() {
    }

    /**
     * Inner so it can read mFragments. With this behavior, only the visible page reaches the
     * resumed state, and the other pages stop at started.
     */
    private inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }
    }


}
