/*
 * Vertical panel inflated from layout_pc_capture_view whose llPcBottom bar is toggled by tapping
 * llChangeView or set directly through setPcBottomShow. Each change reports a click event through
 * UpEventUtil, with one code for opening and another for closing.
 */
package com.cylerix.android.keepdrop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.statistics.UpEventUtil

import kotlinx.android.synthetic.main.layout_pc_capture_view.view.*

class PcCaptureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        init(context)
    }

    fun init(context: Context) {
        LayoutInflater.from(this.context).inflate(R.layout.layout_pc_capture_view, this)
        orientation = VERTICAL
        // The tap decides from the bar's current visibility; anything but VISIBLE, INVISIBLE
        // included, counts as hidden and is opened.
        llChangeView.setOnClickListener {
            if (llPcBottom.visibility == View.VISIBLE) {
                UpEventUtil.onClickEvent("APCT00100003", context)
                llPcBottom.visibility = View.GONE
                // 上报事件：关闭 pc端btm栏
            } else {
                UpEventUtil.onClickEvent("APCT00100002", context)
                llPcBottom.visibility = View.VISIBLE
                // 上报事件：打开 pc端可视区域栏
            }
        }
    }

    fun setPcBottomShow(isShow: Boolean) {
        if (isShow) {
            // 上报事件：打开 pc端可视区域栏
            UpEventUtil.onClickEvent("APCT00100002", context)
            llPcBottom.visibility = View.VISIBLE
        } else {
            // The close event is reported only when the bar really was visible, whereas showing
            // reports every time, even if the bar was already open.
            if (llPcBottom.visibility == View.VISIBLE)
                UpEventUtil.onClickEvent("APCT00100003", context)
            llPcBottom.visibility = View.GONE
        }
    }
}
