/*
 * Shows one vertical row bound to a ReadyItem. setData decides the row's own visibility, fills in
 * the icon and texts, picks the title arrow by whether the subtitle is expanded, shows or hides
 * the receive label and the open/finish buttons, and passes the item back through two click
 * callbacks.
 */
package com.cylerix.android.keepdrop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.ReadyItem
import kotlinx.android.synthetic.main.layout_ready_item.view.*

class ReadItemView @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    init {
        init(context)
    }

    fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_ready_item, this)
        orientation = VERTICAL
    }

    fun setData(item: ReadyItem, expandItemClick: (item: ReadyItem) -> Unit, openItemClick: (item: ReadyItem) -> Unit) {
        // GONE takes the row out of the layout completely, so a hidden item leaves no gap.
        if (!item.isShow) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
        }
        ivReadyIcon.setImageResource(item.resources)
        tvReadTitle.text = item.title
        tvReadSubTitle.text = item.subTitle
        // setCompoundDrawables draws a drawable only if it has bounds, so each arrow is given its
        // intrinsic minimum size first.
        val drawable1 = resources.getDrawable(R.drawable.send_ic_aroow_01)
        drawable1.setBounds(0, 0, drawable1.minimumWidth, drawable1.minimumHeight)
        val drawable2 = resources.getDrawable(R.drawable.send_ic_aroow_02)
        drawable2.setBounds(0, 0, drawable2.minimumWidth, drawable2.minimumHeight)
        if (item.isShowPromp) {
            tvReadSubTitle.visibility = View.VISIBLE
            tvReadTitle.setCompoundDrawables(null, null, drawable1, null)
        } else {
            tvReadSubTitle.visibility = View.GONE
            tvReadTitle.setCompoundDrawables(null, null, drawable2, null)
        }
        if (item.isReceiveOpen) {
            tvReadReceive.visibility = View.VISIBLE
        } else {
            tvReadReceive.visibility = View.GONE
        }
        // Status 2 shows finish, 3 shows open and 1 hides both; any other value leaves both
        // buttons as a previous bind set them.
        if (item.btnStatus == 2) {
            tvReadOpen.visibility = View.GONE
            tvReadFinish.visibility = View.VISIBLE
        } else if (item.btnStatus == 3) {
            tvReadOpen.visibility = View.VISIBLE
            tvReadFinish.visibility = View.GONE
        } else if (item.btnStatus == 1) {
            tvReadOpen.visibility = View.GONE
            tvReadFinish.visibility = View.GONE
        }
        tvReadOpen.setText(item.btnText)
        // The listeners are replaced on every bind and capture this item, so a click reports the
        // item bound most recently.
        tvReadTitle.setOnClickListener {
            expandItemClick.invoke(item)
        }
        tvReadOpen.setOnClickListener {
            openItemClick.invoke(item)
        }
    }
}
