/*
 * Horizontal row inflated from item_l4_1 that shows a title, a subtitle and a selection image
 * whose selected state follows isSelect.
 */
package com.cylerix.android.keepdrop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.cylerix.android.keepdrop.R

import kotlinx.android.synthetic.main.item_l4_1.view.*

class L4_1View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    // The setter also sets ivSelImg's selected state, so the flag and the image stay in step
    // however the flag is changed.
    var isSelect = false
        get() = field
        set(value) {
            field = value
            ivSelImg.isSelected = isSelect
        }

    init {
        init(context)
    }

    fun init(context: Context) {
        LayoutInflater.from(this.context).inflate(R.layout.item_l4_1, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    // A null title or subtitle keeps the current text; the selection is applied to the image and
    // then stored through the isSelect setter.
    fun setData(title: String?, subTitle: String?, isSelect: Boolean) {
        title?.apply { tvTitle.text = title }
        subTitle?.apply { tvSubTitle.text = subTitle }
        ivSelImg.isSelected = isSelect
        this.isSelect = isSelect
    }
}
