package com.cylerix.android.keepdrop

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/**
 * Modal spinner shown by BaseActivity.showLoading; touches outside do not close it.
 */
class LoadingDialog(context: Context) : Dialog(context, R.style.Dialog) {
    init {
        setContentView(ProgressBar(context))
        setCanceledOnTouchOutside(false)
    }
}
