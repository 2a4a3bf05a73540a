/*
 * Reserves a 40dp band above the one list item whose adapter position equals the adapter's
 * drawTextIndex, then paints a divider line and a related-suggestion heading inside that band.
 * getItemOffsets makes the space and onDraw fills it, both keyed on the same index. A null adapter
 * or null drawTextIndex turns both off.
 */
package com.cylerix.android.keepdrop.local.adapter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.syvitia.common.DisplayUtil

class LocalVideoDecoration(var adapter: LocalVideoAdapter?) : RecyclerView.ItemDecoration() {
    private val paint = Paint()
    private val DP_40 = DisplayUtil.dp2px(40f)
    private val DP_20 = DisplayUtil.dp2px(20f)
    private val DP_6 = DisplayUtil.dp2px(6f)
    private val DP_16 = DisplayUtil.dp2px(16f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Needs a LinearLayoutManager, because the cast throws with any other layout manager; a
        // negative position gets no offset.
        val pos = (parent.layoutManager as LinearLayoutManager).getPosition(view)
        if (pos >= 0) {
            adapter?.drawTextIndex?.let {
                if (pos == it) {
                    outRect.top = DP_40
                }
            }
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val childCount = parent.childCount
        for (i in 0..childCount) {
            val child = parent.getChildAt(i) ?: continue
            val position = parent.getChildAdapterPosition(child!!)
            adapter?.drawTextIndex?.let {
                if (position == it) {
                    paint.color = parent.context.resources.getColor(R.color.c2)
                    paint.strokeWidth = DisplayUtil.dp2px(1f).toFloat()
                    // The line sits at the top of the reserved band, 40dp above the child's top
                    // edge, and spans the child's width.
                    c.drawLine(0f,
                        child!!.top.toFloat() - DP_40,
                        child!!.width.toFloat() + 0f,
                        child!!.top.toFloat() - DP_40,
                        paint)
                    paint.color = parent.context.resources.getColor(R.color.t1)
                    paint.isAntiAlias = true
                    paint.textSize = DisplayUtil.sp2px(parent.context.resources, 14f).toFloat()
                    val fontMetrics = paint.fontMetrics
                    // This is the distance from the text's vertical centre to its baseline: ascent
                    // -14 and descent 4 give 18/2 - 4 = 5px, so the baseline lands 6dp plus 5px
                    // above the child.
                    val distance =
                        (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent
                    val text = parent.context.getText(R.string.text_related_suggestion)
                    c.drawText(text.toString(),
                        0f + DP_16,
                        child!!.top.toFloat() - DP_6 - distance,
                        paint)
                    // Only one heading is drawn, so the scan stops at the first match.
                    return
                }
            }
        }
    }
}
