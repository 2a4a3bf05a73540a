/*
 * Shows two tabbed pages of HotAppsPagerFragment, titled from the game and apps strings, in a
 * ViewPager linked to a TabLayout. initView sets the adapter and links the tabs. initTab then
 * replaces each tab with a custom TextView and enlarges and bolds the selected one. The adapter
 * takes its page count and titles from titleList, so that list must be filled before the adapter
 * is queried.
 */
package com.cylerix.android.keepdrop.local

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.google.android.material.tabs.TabLayout

class LocalHotAppsActivity : BaseActivity() {

    var tabLayout: TabLayout? = null
    var viewPager: ViewPager? = null
    /**
     * Holds the two tab titles. It is set in initView before the adapter reads its size and
     * titles.
     */
    lateinit var titleList: List<String>;

    override fun initListener() {

    }

    override fun injectorCompontent() {

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_local_hot_apps
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_hot_apps)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))

        // The order here matters. titleList must exist before the adapter is queried, and the
        // adapter must be set before setupWithViewPager so the tabs are built from its page
        // titles. The tabs must also exist before initTab attaches custom views to them.
        titleList = listOf(resources.getString(R.string.text_game), resources.getString(R.string.text_apps))
        viewPager = findViewById(R.id.viewpager)
        viewPager?.let {
            viewPager?.adapter = HotAppsPagerAdapter(supportFragmentManager)
        }
        tabLayout = findViewById(R.id.tabLayout)
        tabLayout?.let {
            it.setupWithViewPager(viewPager)
        }
        initTab(titleList, 0)
    }

    /**
     * Each tab's custom TextView starts at 12sp with normal weight. Selecting a tab makes it 16sp
     * and fake-bold, and unselecting it restores 12sp and normal weight.
     */
    private fun initTab(titleStrs: List<String>, selectIndex: Int = 0) {
        // 下面这些可以写成一个接口回调或者抽象方法
        // 选中时放大加粗，未选中时恢复
        var listener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val text = (tab?.customView as? TextView)?.apply {
                    textSize = 16f
                    paint?.run {
                        isFakeBoldText = true
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val text = (tab?.customView as? TextView)?.apply {
                    textSize = 12f
                    paint?.run {
                        isFakeBoldText = false
                    }
                }
            }


            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        }
        titleStrs.forEachIndexed { index, s ->
            val text = TextView(this)
            text.text = s
            text.gravity = Gravity.CENTER
            text.setTextColor(resources.getColor(R.color.t1))
            text.textSize = 12f
            // 设置居中
            // 默认不选中
            tabLayout?.getTabAt(index)?.customView = text
        }
        // The listener is attached only after the custom views are set. The starting tab is styled
        // by calling onTabSelected directly, because the initial selection happened before the
        // listener existed and would otherwise keep the 12sp look.
        tabLayout?.addOnTabSelectedListener(listener)
        // 下面要设置选中一个Tab否的话，我们拿不到customView
        listener.onTabSelected(tabLayout?.getTabAt(selectIndex))
    }

    override fun initData() {

    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page's fragment reaches the
     * resumed state, while the others stop at started.
     */
    inner class HotAppsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            // Maps page position to fragment type. Position 0 gives type 1 and every later
            // position gives type 2, so with two titles, position 1 gives type 2.
            val type = when (position) {
                0 -> 1
                else -> 2
            }
            return HotAppsPagerFragment().setType(type);
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titleList.get(position);
        }

        override fun getCount(): Int {
            return titleList.size
        }

    }
}
