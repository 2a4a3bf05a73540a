/*
 * Shows the my-space screen with an add action that opens the file chooser in share-add mode and
 * then closes. The caller's origin, read from INTENT_FROM, decides which analytics events fire and
 * which source tag the chooser receives. The report suffix from the intent is attached only to the
 * portal events.
 */
package com.cylerix.android.keepdrop.transfer

import android.content.Intent
import android.os.Bundle
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.file.FileChooseActivity
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.blankj.utilcode.util.StringUtils
import kotlinx.android.synthetic.main.activity_share_space_add.*

class ShareSpaceAddActivity : BaseActivity() {
    companion object {
        const val INTENT_FROM = "intent_from"
        const val INTENT_FROM_PORTAL = 1 // Portal跳过来
        const val INTENT_FROM_TRANSMISSION = 2 // Transmission跳过来
        const val INTENT_SUFFIX = "intent_suffix"
    }

    // Holds the INTENT_FROM value; a missing extra reads as 0, which matches neither known origin.
    var intentFrom = 1
    var reportSuffix = ""
    override fun getLayoutResID(): Int {
        return R.layout.activity_share_space_add
    }

    override fun injectorCompontent() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_my_space)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))

        val paint = tvAddShare.paint
        paint.isFakeBoldText = true
        // The suffix is kept only when the intent carries a non-empty one; otherwise it stays
        // empty.
        if (!StringUtils.isEmpty(intent.getStringExtra(INTENT_SUFFIX))) {
            reportSuffix = intent.getStringExtra(INTENT_SUFFIX)
        }
        intentFrom = intent?.getIntExtra(INTENT_FROM, 0) ?: 0
        // Any origin other than the portal, including a missing extra, logs the transmission-side
        // view event.
        if (intentFrom == INTENT_FROM_PORTAL) {
            upLoadEvent("APRT00100058", reportSuffix)
        } else {
            upLoadEvent("ASRC00100003")
        }
    }

    override fun initData() {
    }

    override fun initListener() {
        tvShareSpaceAdd.setOnClickListener {
            // The chooser receives "PRTSRC" for portal callers and "SRC" for everything else; only
            // the two known origins log a click event.
            val s = when (intentFrom) {
                INTENT_FROM_PORTAL -> {
                    upLoadEvent("APRT00100059", reportSuffix)
                    "PRTSRC"
                }
                INTENT_FROM_TRANSMISSION -> {
                    upLoadEvent("ASRC00100004")
                    "SRC"
                }
                else -> "SRC"
            }
            val intent = Intent(this, FileChooseActivity::class.java)
                .putExtra("intent_param_from", "share_add")
                .putExtra(INTENT_SUFFIX,s)
            FileChooseActivity.startActivity(this, intent)
            // Finishing here means backing out of the chooser does not return to this screen.
            finish()
        }
    }
}
