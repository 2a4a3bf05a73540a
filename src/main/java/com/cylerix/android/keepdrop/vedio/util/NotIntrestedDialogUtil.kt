/*
 * Shows a two-entry popup beside a video item, with "not interested" and "report" entries, and
 * acts on the user's pick. Either choice calls the caller's UpdateUIAfterAction first, then sends
 * a report through VideoApi.requestReport, a VideoFeedbackEvent and a click event whose id depends
 * on which activity the context is. The report entry first opens a ReportDialog, and the report is
 * sent only when the user confirms a reason there.
 */
package com.cylerix.android.keepdrop.vedio.util

import android.content.Context
import android.view.View
import android.widget.AdapterView
import androidx.fragment.app.FragmentManager
import com.cylerix.android.keepclean.ui.dialog.SingleSelectDialog
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel
import com.cylerix.android.keepdrop.home.MainActivity
import com.cylerix.android.keepdrop.local.LocalVideoActivity
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.statistics.event.VideoFeedbackEvent
import com.cylerix.android.keepdrop.ui.dialog.ReportDialog
import com.cylerix.android.keepdrop.util.PopupWindowUtil
import com.cylerix.android.keepdrop.vedio.fragment.RecentPlayVedioActivity
import com.cylerix.android.keepdrop.vedio.fragment.VideoDetailActivity
import com.syvitia.common.DisplayUtil

class NotIntrestedDialogUtil {

    /**
     * Callback that lets the caller hide or refresh the item once the user has given feedback on
     * it.
     */
    interface UpdateUIAfterAction {
        fun updateUI(item: VedioPageModel.VedioItem?)
    }

    companion object {

        /**
         * The xOffset is passed straight to the popup, while the vertical offset is fixed at 10dp.
         * A null fragmentManager or updateUIAction is passed along or skipped by the safe calls
         * below.
         */
        fun showNotInstrestedDialog(
            anchor: View, xOffset: Int, ctx: Context,
            item: VedioPageModel.VedioItem, fragmentManager: FragmentManager?, updateUIAction: UpdateUIAfterAction?
        ) {
            // The order matters, because the click handler tells the entries apart by position: 0
            // is "not interested" and 1 is "report".
            val list = ArrayList<PopupWindowUtil.PopupAdapter.PopupItem>()
            list.add(
                PopupWindowUtil.PopupAdapter.PopupItem(
                    ctx.resources.getString(R.string.text_not_interested),
                    R.drawable.home_ic_like_no
                )
            )
            list.add(
                PopupWindowUtil.PopupAdapter.PopupItem(
                    ctx.resources.getString(R.string.text_report),
                    R.drawable.home_ic_report
                )
            )
            PopupWindowUtil.show(
                anchor,
                xOffset,
                DisplayUtil.dp2px(10f),
                list,
                object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // Any position other than 0 falls to the report branch, which is position
                        // 1 with this list.
                        when (position) {
                            0 -> {
                                // The UI is updated before the request is sent, so the item is
                                // hidden or changed whether or not the network call succeeds.
                                updateUIAction?.updateUI(item)
                                // Type 1 with report_type 0 marks "not interested". If the call
                                // fails, VideoApi keeps the parameters through VideoReportTaskMgr.
                                VideoApi.requestReport(item.id, 1, 0)
                                // Feedback code 3 is used for "not interested" and code 4 for a
                                // confirmed report.
                                UpEventUtil.onEvent(VideoFeedbackEvent(item.video_id, item.channel_id, item.category_id, 3))
                                // The click event id depends on the concrete activity. A context
                                // that matches none of these four sends no click event, but the
                                // report and feedback event above are still sent.
                                when(ctx) {
                                    is MainActivity -> UpEventUtil.onClickEvent("AFDF00100010_${item.category_id}", "${item.page}", ctx)
                                    is VideoDetailActivity -> UpEventUtil.onClickEvent("AFDF00100019", ctx)
                                    is RecentPlayVedioActivity -> UpEventUtil.onClickEvent("AMIN00200008", ctx)
                                    is LocalVideoActivity -> UpEventUtil.onClickEvent("AVDG00100015", ctx)
                                }
                            }
                            else -> {
                                // newDialog can return null, in which case nothing is shown. The
                                // click event below is still logged, because it does not depend on
                                // the dialog.
                                ReportDialog.newDialog(
                                    ctx,
                                    object : SingleSelectDialog.ClickListener {
                                        override fun onClick(index: Int, leftOrRightButton: Boolean) {
                                            // Only a non-negative index with the flag false counts
                                            // as a confirmed pick. Any other callback does
                                            // nothing.
                                            if (index >= 0 && !leftOrRightButton) {
                                                updateUIAction?.updateUI(item)
                                                // Type 2 marks a report, and the reason is shifted
                                                // to be 1-based. For example, dialog index 0 is sent
                                                // as report_type 1.
                                                VideoApi.requestReport(item.id, 2, index + 1)
                                                UpEventUtil.onEvent(VideoFeedbackEvent(item.video_id, item.channel_id, item.category_id, 4))
                                                when(ctx) {
                                                    is MainActivity -> UpEventUtil.onClickEvent("AFDF00100013_${item.category_id}", "${item.page}", ctx)
                                                    is VideoDetailActivity -> UpEventUtil.onClickEvent("AFDF00100022", ctx)
                                                    is RecentPlayVedioActivity -> UpEventUtil.onClickEvent("AMIN00200011", ctx)
                                                    is LocalVideoActivity -> UpEventUtil.onClickEvent("AVDG00100017", ctx)
                                                }
                                            }
                                        }
                                    }
                                )?.show(fragmentManager)
                                // This records that the report dialog was opened. It fires right
                                // away, before and whether or not the user confirms a reason.
                                when(ctx) {
                                    is VideoDetailActivity -> UpEventUtil.onClickEvent("AFDF00100021", ctx)
                                    is RecentPlayVedioActivity -> UpEventUtil.onClickEvent("AMIN00200010", ctx)
                                    is MainActivity -> UpEventUtil.onClickEvent("AFDF00100012_${item.category_id}", "${item.page}", ctx)
                                    is LocalVideoActivity -> UpEventUtil.onClickEvent("AVDG00100016", ctx)
                                }
                            }
                        }
                    }
                })
        }
    }

}
