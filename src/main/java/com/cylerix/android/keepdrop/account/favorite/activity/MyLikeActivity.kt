/*
 * Hosts the favorites list. The BaseActivity shell gets a white title bar and status bar. The
 * string passed under the "index" extra is then forwarded unchanged in a new MyLikeFragment's
 * arguments, and that fragment is added into likeFrameLayout.
 */
package com.cylerix.android.keepdrop.account.favorite.activity

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.fragment.MyLikeFragment
import com.cylerix.android.keepdrop.util.StatusBarUtil

class MyLikeActivity : BaseActivity() {

    /**
     * These are the key and values for the launching intent. INDEX_VIDEO and INDEX_IMAGE are the
     * values meant for EXTRA_INDEX, though this class never compares against them.
     */
    companion object {
        val EXTRA_INDEX = "index"
        val INDEX_VIDEO = "video"
        val INDEX_IMAGE = "image"
    }

    override fun injectorCompontent() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_favorite)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))

    }

    override fun initListener() {
    }

    override fun initData() {
        // A missing extra gives null, which is still put into the bundle under the same key.
        val info = intent?.getStringExtra(EXTRA_INDEX)
        Log.i(TAG, "info is:${info}")
        val myLikeFragment = MyLikeFragment()
        val bundle = Bundle()
        bundle.putString(EXTRA_INDEX, info)
        myLikeFragment.arguments = bundle
        showFragment(myLikeFragment)
    }

    private fun showFragment(fragment: Fragment) {
        val ft = supportFragmentManager.beginTransaction()
            ft.add(R.id.likeFrameLayout,fragment).show(fragment).commit()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_like
    }

}
