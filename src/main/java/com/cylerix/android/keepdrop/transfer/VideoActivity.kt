/*
 * Shows the about-screen layout with a status bar and an untitled title bar. Its listener and data
 * hooks are empty, so it displays only what the layout holds.
 */
package com.cylerix.android.keepdrop.transfer

import android.os.Bundle
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity

class VideoActivity : BaseActivity() {

    override fun getLayoutResID(): Int = R.layout.activity_about

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar()
        mPTitleBarView.setSubPageTitle(null)
    }

    override fun injectorCompontent() {

    }

    override fun initListener() {
    }

    override fun initData() {
    }

    companion object {
        const val VALUE_PATH_URL = "path_url"
    }

}
