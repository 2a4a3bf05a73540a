/*
 * Vertical item inflated from item_l5_2 with 12dp top and bottom padding, showing a title, an
 * optional subtitle and the checkable scCheck, all set through setData.
 */
package com.cylerix.android.keepdrop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.cylerix.android.keepdrop.R
import com.syvitia.common.DisplayUtil

import kotlinx.android.synthetic.main.item_l5_2.view.*

class L5_2View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        init(context)
    }

    fun init(context: Context) {
        LayoutInflater.from(this.context).inflate(R.layout.item_l5_2, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(0, DisplayUtil.dp2px(12f), 0, DisplayUtil.dp2px(12f))
    }

    fun setData(title: String?, subTitle: String?, isSelect: Boolean = false) {
        title?.apply { tvTitle.text = title }
        // Unlike the title, a null subtitle hides tvSubTitle with GONE so it takes no space, and a
        // non-null one makes it visible again, so a reused view never keeps old subtitle text
        // showing.
        subTitle?.apply {
            tvSubTitle.visibility = View.VISIBLE
            tvSubTitle.text = subTitle
        } ?: let {
            tvSubTitle.visibility = View.GONE
        }
        // isSelect defaults to false, so leaving it out unchecks scCheck.
        scCheck.isChecked = isSelect
    }
}
