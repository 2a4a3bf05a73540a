/*
 * Shows the clone entry screen, where the user picks whether this phone is the old one or the new
 * one. Each choice uploads its own event, opens SendReadyActivity with from_intent_value 3 or
 * ReceiveReadyActivity with 4, and finishes this screen so Back does not return to it.
 */
package com.cylerix.android.keepdrop.transfer

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.util.StatusBarUtil

class ChangeMachineAddActivity : BaseActivity() {
    override fun getLayoutResID(): Int {
        return R.layout.activity_change_machine_add
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The status bar and title bar get a white background with dark text, and the page event
        // is sent once the views are set up.
        addStatusBar(R.color.white)
        this.mPTitleBarView.setSubPageTitle(R.string.text_clone)
        this.mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        this.mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
        upLoadEvent("AACC00100001")
    }
    override fun initData() {

    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.llOldPhone).setOnClickListener {
            upLoadEvent("AACC00100002")
            startActivity(Intent(this@ChangeMachineAddActivity, SendReadyActivity::class.java).putExtra("from_intent_value", 3))
            finish()
        }
        findViewById<LinearLayout>(R.id.llNewPhone).setOnClickListener {
            upLoadEvent("AACC00100003")
            startActivity(Intent(this@ChangeMachineAddActivity, ReceiveReadyActivity::class.java).putExtra("from_intent_value", 4))
            finish()
        }
    }

    override fun injectorCompontent() {

    }

}
