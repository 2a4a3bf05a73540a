/*
 * Vertical, vertically centred item inflated from item_l5_3 that shows a label in tvCache and a
 * size string in tvCacheSize.
 */
package com.cylerix.android.keepdrop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.cylerix.android.keepdrop.R

import kotlinx.android.synthetic.main.item_l5_3.view.*

class L5_3View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        init(context)
    }

    fun init(context: Context) {
        LayoutInflater.from(this.context).inflate(R.layout.item_l5_3, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
    }

    // Both values are shown as the strings given; a null argument leaves that field's current text
    // unchanged.
    fun setData(title: String?, cacheNum: String?) {
        title?.apply { tvCache.text = title }
        cacheNum?.apply { tvCacheSize.text = cacheNum }
    }
}
