/*
 * Shows a section header whose type name is drawn in fake bold and whose "more" link is optional.
 * Both are set from the XML attributes headTypeName and headIsShowMore, and callers attach the
 * link's action through setOnMoreClickListener.
 */
package com.cylerix.android.keepdrop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.cylerix.android.keepdrop.R
import kotlinx.android.synthetic.main.layout_recommend_head.view.*

class RecommendHeadView @JvmOverloads constructor(context: Context,
                                                  attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        // Inflation has to come first, because tvTypeName and tvMore are looked up among the
        // inflated children.
        init(context)
        val array = context.obtainStyledAttributes(attrs, R.styleable.RecommendHead)
        val type = array.getString(R.styleable.RecommendHead_headTypeName)
        val isShowMore = array.getBoolean(R.styleable.RecommendHead_headIsShowMore, false)
        // If the attribute is missing, the text from the layout stays.
        if (null != type) {
            tvTypeName.text = type
        }
        // The attribute defaults to false, so the link stays hidden unless the XML turns it on.
        if (isShowMore) {
            tvMore.visibility = View.VISIBLE
        } else {
            tvMore.visibility = View.GONE
        }
        // The TypedArray is recycled only after every attribute has been read.
        array.recycle()
    }

    fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_recommend_head, this)
        val paint = tvTypeName.paint
        // Fake bold thickens the text through the paint, so it works without a bold typeface.
        paint.isFakeBoldText = true
    }

    fun setOnMoreClickListener(clickListener: View.OnClickListener) {
        tvMore.setOnClickListener(clickListener)
    }
}
