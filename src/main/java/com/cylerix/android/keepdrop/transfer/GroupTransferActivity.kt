/*
 * Offers two group-share choices and forwards to the matching ready screen. Both use
 * trnasfer_single=false. Create opens ReceiveReadyActivity with from_intent_value 6, and join
 * opens SendReadyActivity with 5. Each tap passes its own event code to upLoadEvent and then
 * finishes this screen. initData calls SilentTransUtil.getAllSilentList() when the screen is set
 * up.
 */
package com.cylerix.android.keepdrop.transfer

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.util.SilentTransUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil

class GroupTransferActivity : BaseActivity() {

    override fun getLayoutResID(): Int = R.layout.activity_group_transfer

    override fun injectorCompontent() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_group_share)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
        // Passes this screen's event code once, when the view is built.
        upLoadEvent("AGPS00100001")
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.llGroupCreate).setOnClickListener {
            upLoadEvent("AGPS00100002")
            // finish() follows startActivity, so back from the ready screen does not return here.
            startActivity(Intent(this@GroupTransferActivity, ReceiveReadyActivity::class.java).putExtra("trnasfer_single", false).putExtra("from_intent_value", 6))
            finish()
        }
        findViewById<LinearLayout>(R.id.llGroupJoin).setOnClickListener {
            upLoadEvent("AGPS00100003")
            startActivity(Intent(this@GroupTransferActivity, SendReadyActivity::class.java).putExtra("trnasfer_single", false).putExtra("from_intent_value", 5))
            finish()
        }
    }

    override fun initData() {
        // The returned value is discarded here.
        SilentTransUtil.getAllSilentList()
    }
}
