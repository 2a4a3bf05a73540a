/*
 * Horizontal, vertically centred row that inflates item_l3_2 into itself and shows a title, a
 * subtitle and an icon, all pushed in through setData.
 */
package com.cylerix.android.keepdrop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.util.ImageUtil

import kotlinx.android.synthetic.main.item_l3_2.view.*

class L3_2View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        init(context)
    }

    fun init(context: Context) {
        LayoutInflater.from(this.context).inflate(R.layout.item_l3_2, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    // A null title or subtitle keeps the text already shown. With resourcesId 0 the icon is left
    // untouched; otherwise the drawable ImageUtil composes from the resource and url is preferred,
    // and the bare resource is shown only when that returns null.
    fun setData(title: String?, subTitle: String?, resourcesId: Int = 0, url: String? = null) {
        title?.apply { tvTitle.text = title }
        subTitle?.apply { tvSubTitle.text = subTitle }

        if (resourcesId != 0) {
            val bitmapDrable = ImageUtil.compositeBitmapDrawable(context, resourcesId, url)
            if (bitmapDrable != null) {
                ivIcon.setImageDrawable(bitmapDrable)
            } else {
                ivIcon.setImageResource(resourcesId)
            }
        }
    }
}
