/*
 * Shows the summary after a send: the byte total, file count and elapsed time come in as intent
 * extras under the companion keys. The count, size and speed views are filled from those extras,
 * and a share sentence is built with the size number highlighted. The text button opens the system
 * privacy settings page.
 */
package com.cylerix.android.keepdrop.transfer

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.util.FileSizeUtil
import com.cylerix.android.keepdrop.util.SpanStringUtil

class ChangeMachineOldReportActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar()
        mPTitleBarView.setSubPageTitle(null)
        mPTitleBarView.setPageLeftBackDrawable(this@ChangeMachineOldReportActivity, R.drawable.ic_return)
    }

    override fun initListener() {
        findViewById<AppCompatTextView>(R.id.tvSystemSetting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(Settings.ACTION_PRIVACY_SETTINGS)
                startActivity(intent)
            }
        })
    }

    override fun initData() {
        // A missing extra reads as 0, so the screen still opens and shows zero values.
        val sendFileSize = intent.getLongExtra(SEND_FILE_SIZE, 0)
        val fileCount = intent.getIntExtra(FILE_COUNT, 0)
        val totalTime = intent.getLongExtra(TOTAL_TIME, 0)

        findViewById<AppCompatTextView>(R.id.tvFileCount).text = "$fileCount"
        // getSizeUnit is used as a pair: index 0 is the number and index 1 is the unit label.
        findViewById<AppCompatTextView>(R.id.tvFileSize).text = FileSizeUtil.getSizeUnit(sendFileSize)[0]
        findViewById<AppCompatTextView>(R.id.tvSizeUnit).text = FileSizeUtil.getSizeUnit(sendFileSize)[1]
        // A zero duration skips the speed views, which avoids dividing by zero; they keep whatever
        // the layout sets.
        if (totalTime != 0L) {
            // Scaling by 1000 turns a millisecond duration into a per-second rate; for example,
            // 5,000,000 bytes over 2000 gives 2,500,000.
            val speed = sendFileSize * 1000 / totalTime
            findViewById<AppCompatTextView>(R.id.tvFileSpeed).text = FileSizeUtil.getSizeSpeedUnit(speed)[0]
            findViewById<AppCompatTextView>(R.id.tvSpeedUnit).text = FileSizeUtil.getSizeSpeedUnit(speed)[1]
        }

        // Only the numeric part of the size, taken from getSizeUnit, is coloured inside the share
        // text.
        val tips = SpanStringUtil.highlight(getString(R.string.text_share)
                + FileSizeUtil.getSize(sendFileSize), FileSizeUtil.getSizeUnit(sendFileSize)[0] + "", "#13c98f", 20)
        findViewById<AppCompatTextView>(R.id.tvSendTxt).text = tips
    }

    override fun injectorCompontent() {

    }

    override fun getLayoutResID(): Int = R.layout.activity_change_machine_old_report

    companion object {
        const val SEND_FILE_SIZE = "send_file_size"
        const val FILE_COUNT = "file_count"
        const val TOTAL_TIME = "total_time"
    }
}
