/*
 * Shows a summary once a transfer ends. It reads the sent size, received size, file count and
 * total time from intent extras, then shows the combined size, an average speed and the size for
 * each direction. When the stored flag allows it, it also fills the bottom view with a package or
 * recommendation and logs a matching event. adEnable is set only in initView, so initData sees the
 * stored flag only if initView has run before it.
 */
package com.cylerix.android.keepdrop.transfer

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.data.net.model.PortalRecommendModel
import com.cylerix.android.keepdrop.data.net.model.SilentPackageModel
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.util.FileSizeUtil
import com.cylerix.android.keepdrop.util.SilentTransUtil
import com.cylerix.android.keepdrop.util.TransferBusinessUtil
import com.blankj.utilcode.util.StringUtils
import com.syvitia.common.DisplayUtil
import kotlinx.android.synthetic.main.activity_transfer_report.*

class TransferReportActivity : BaseActivity() {

    // Defaults to "SND" and is replaced only by a non-empty INTENT_SUFFIX extra; it is sent with
    // the event logged when the detail link is tapped.
    var reportSuffix = "SND"

    // True only when the stored "recommend_install_post3" value equals "1"; it decides whether
    // initData fills or hides the recommendation area.
    var adEnable: Boolean = false

    companion object {
        //发送文件大小
        const val SEND_FILE_SIZE = "send_file_size"
        //接收文件大小
        const val RECEIVE_FILE_SIZE = "receive_file_size"
        //总文件数
        const val FILE_COUNT = "file_count"
        //后缀
        const val INTENT_SUFFIX = "intent_suffix"
        //记录传输总时长
        const val TOTAL_TIME = "total_time"
    }

    override fun getLayoutResID(): Int = R.layout.activity_transfer_report

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar()
        mPTitleBarView.setSubPageTitle(null)
        mPTitleBarView.setPageLeftBackDrawable(this, R.drawable.ic_return)
        // A missing or empty extra keeps the default suffix; the null check below only narrows the
        // nullable type.
        if (!StringUtils.isEmpty(intent.getStringExtra(INTENT_SUFFIX))) {
            val mReportSuffix = intent.getStringExtra(INTENT_SUFFIX)
            if (mReportSuffix != null) {
                reportSuffix = mReportSuffix
            }
        }
        // The default "1" turns recommendations on when nothing has been stored yet.
        adEnable = "1" == SPHelper.getInstance().getString("recommend_install_post3", "1")
    }

    override fun injectorCompontent() {

    }

    override fun initListener() {
        // Logs the click with the current suffix, then opens the local history screen.
        tvReceiveDetail.setOnClickListener {
            upLoadEvent("APRT00100072", reportSuffix)
            this@TransferReportActivity.startActivity(
                Intent(
                    this@TransferReportActivity,
                    LocalHistoryActivity::class.java
                )
            )
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // Missing extras read as 0, so a report with no data shows zero counts and sizes.
        val sendSize = intent.getLongExtra(SEND_FILE_SIZE, 0)
        val receiveSize = intent.getLongExtra(RECEIVE_FILE_SIZE, 0)
        val totalSize: Long = sendSize + receiveSize
        val fileCount = intent.getIntExtra(FILE_COUNT, 0)

        val speedTime = intent.getLongExtra(TOTAL_TIME, 0)

        tvFileCount.paint.isFakeBoldText = true
        tvFileSize.paint.isFakeBoldText = true
        tvFileSpeed.paint.isFakeBoldText = true

        tvFileCount.text = "$fileCount"
        // The first element of the returned pair fills the number view and the second fills the
        // unit view; the same conversion runs once for each.
        tvFileSize.text = FileSizeUtil.getSizeUnit(totalSize)[0]
        tvSizeUnit.text = FileSizeUtil.getSizeUnit(totalSize)[1]
        // With zero time the speed views keep their layout text, and this also avoids dividing by
        // zero. Multiplying by 1000 before the integer division keeps precision: a total of 5000
        // over a time of 2000 gives 5000*1000/2000 = 2500.
        if (speedTime != 0L) {
            tvFileSpeed.text = FileSizeUtil.getSizeSpeedUnit(totalSize * 1000 / speedTime)[0]
            tvSpeedUnit.text =
                FileSizeUtil.getSizeSpeedUnit(totalSize * 1000 / speedTime)[1]
        }

        tvSendTxt.text = FileSizeUtil.getSize(sendSize)
        tvReceiveTxt.text = FileSizeUtil.getSize(receiveSize)

        if (adEnable) {
            val firstPackageModel: SilentPackageModel? = SilentTransUtil.getFisrtPackageMode()
            val recommendModel: PortalRecommendModel? =
                SilentTransUtil.getRecommentFormJson(2)
            // With neither model there is nothing to show, so the bottom view is removed and the
            // report block gets an 80dp top margin instead.
            if (firstPackageModel == null && recommendModel == null) {
                // nothing to recommend: hide the bottom view
                val report = llReport.layoutParams as LinearLayout.LayoutParams
                report.setMargins(0, DisplayUtil.dp2px(80f), 0, 0)
                bottomView.visibility = View.GONE
            } else {
                // A package model wins over a recommendation for both the logged event and the
                // view. Recommend types 1 and 2 log their own events; any other type logs nothing
                // but is still passed to the view.
                if (firstPackageModel != null) {
                    upLoadEvent("ASTA00100006", firstPackageModel.id.toString())
                } else if (recommendModel != null) {
                    when (recommendModel.recommendType) {
                        2 -> upLoadEvent("AGMG00100004")
                        1 -> upLoadEvent("AVDG00100004")
                    }
                }
                bottomView.setData(
                    firstPackageModel,
                    recommendModel,
                    "from_report"
                )
            }
        }
        // Runs whether or not recommendations are enabled.
        TransferBusinessUtil.show1stTransferSucDialog(
            supportFragmentManager,
            this
        )
    }

}
