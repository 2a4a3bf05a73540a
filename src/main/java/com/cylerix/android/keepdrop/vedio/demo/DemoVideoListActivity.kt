/*
 * Hosts the demo video list screen: it hides the inherited title bar, gives the status bar a white
 * background with dark font, and places a DemoVideoListFragment in R.id.container; the data,
 * listener and injection hooks do nothing.
 */
package com.cylerix.android.keepdrop.vedio.demo

import android.os.Bundle
import android.view.View

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.util.StatusBarUtil

class DemoVideoListActivity : BaseActivity(){

    override fun getLayoutResID(): Int = R.layout.activity_vedio_demo

    override fun injectorCompontent() {
    }


    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.visibility = View.GONE
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))

        val fragment = DemoVideoListFragment()
        supportFragmentManager.beginTransaction().also {
            // replace leaves only this fragment in the container.
            it.replace(R.id.container, fragment)
        }.commit()
    }

    override fun initData() {
    }

    override fun initListener() {
    }
}
