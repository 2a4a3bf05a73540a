/*
 * Inflates layout_send_refresh into this LinearLayout and makes its tvFaceBack text open
 * FeedbackActivity when tapped, with all setup run once from the constructor.
 */
package com.cylerix.android.keepdrop.widget

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.account.FeedbackActivity

class SendRefreshView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        init(context)
    }

    /**
     * 初始化控件及其事件
     */
    fun init(context: Context) {
        // Passing this as root attaches the inflated children directly, so findViewById on the
        // next line can find tvFaceBack.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_send_refresh, this)

        findViewById<AppCompatTextView>(R.id.tvFaceBack).setOnClickListener {
            context.startActivity(Intent(context, FeedbackActivity::class.java))
        }
    }
}
