/*
 * Builds a SingleSelectDialog for reporting, with report and cancel texts and six fixed reason
 * strings taken from resources. ReportDialog holds no state; its companion factory does all the
 * work. The listener passed in is wrapped, so the chosen index and the button flag reach the
 * caller unchanged.
 */
package com.cylerix.android.keepdrop.ui.dialog

import android.content.Context

import com.cylerix.android.keepclean.ui.dialog.SingleSelectDialog
import com.cylerix.android.keepdrop.R

class ReportDialog {
    companion object {
        /**
         * A null context gives null instead of a dialog, so callers must check before showing it.
         */
        fun newDialog(ctx: Context?, listener: SingleSelectDialog.ClickListener?) : SingleSelectDialog?{
            if (ctx == null) {
                return null
            }
            return SingleSelectDialog(
                ctx.getString(R.string.text_report),
                ctx.getString(R.string.text_cancel),
                ctx.getString(R.string.text_report),
                listOf(
                    ctx.getString(R.string.text_report_options_1),
                    ctx.getString(R.string.text_report_options_2),
                    ctx.getString(R.string.text_report_options_3),
                    ctx.getString(R.string.text_report_options_4),
                    ctx.getString(R.string.text_report_options_5),
                    ctx.getString(R.string.text_report_options_6)
                ),
                object : SingleSelectDialog.ClickListener {
                    override fun onClick(index: Int, leftOrRightButton: Boolean) {
                        // With a null listener the safe call makes every tap a no-op.
                        listener?.onClick(index, leftOrRightButton)
                    }
            })
        }
    }
}
