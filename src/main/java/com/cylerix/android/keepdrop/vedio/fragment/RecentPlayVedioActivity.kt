/*
 * Screen that lists recently watched videos. initView gives the title bar and status bar a white
 * background with the recently watched title, and initData places a MyVedioLikeListFragment,
 * created with "RECENT_SEE_TYPE", into recentSeeFl.
 */
package com.cylerix.android.keepdrop.vedio.fragment

import android.os.Bundle

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.fragment.MyVedioLikeListFragment
import com.cylerix.android.keepdrop.util.StatusBarUtil

class RecentPlayVedioActivity: BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_recently_watched)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(
            R.color.white))

    }

    override fun initData() {
        initFragment()
    }

    fun initFragment() {
        val myFragment = MyVedioLikeListFragment("RECENT_SEE_TYPE")
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // replace removes any fragment already in recentSeeFl, so calling initFragment again
        // leaves one list instead of stacked copies.
        transaction.replace(R.id.recentSeeFl, myFragment)
        transaction.commit()
    }



    override fun getLayoutResID(): Int {
        return R.layout.activity_vedio_recent_play
    }

    override fun initListener() {

    }

    override fun injectorCompontent() {

    }
}
