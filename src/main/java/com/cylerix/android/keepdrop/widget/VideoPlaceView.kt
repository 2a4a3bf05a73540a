/*
 * Draws a fixed pattern of light-gray filled rectangles on a white background, scaled from the
 * view's width. onMeasure stores the width and the top block's height in VIEW_W and VIDEO_H, and
 * onDraw places every rectangle relative to those two values, so drawing relies on a prior measure
 * pass.
 */
package com.cylerix.android.keepdrop.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.syvitia.common.DisplayUtil

class VideoPlaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {


    /**
     * Each constant holds its dp amount in pixels; adding 0F makes the conversion result a Float.
     */
    private val DP_10 = 0F + DisplayUtil.dp2px(10F)
    private val DP_12 = 0F + DisplayUtil.dp2px(12F)
    private val DP_14 = 0F + DisplayUtil.dp2px(14F)
    private val DP_16 = 0F + DisplayUtil.dp2px(16F)
    private val DP_24 = 0F + DisplayUtil.dp2px(24F)
    private val DP_20 = 0F + DisplayUtil.dp2px(20F)
    private val DP_86 = 0F + DisplayUtil.dp2px(86F)
    private val DP_60 = 0F + DisplayUtil.dp2px(60F)

    private val paint = Paint()
    private var VIEW_W = 0f
    private var VIDEO_H = 0f

    init {
        initView()
    }

    fun initView() {
        paint.color = Color.parseColor("#e8e8e8")
        paint.strokeWidth = DisplayUtil.dp2px(1f).toFloat()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL

        setBackgroundColor(Color.WHITE)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        VIEW_W = measuredWidth.toFloat()

        // The top block keeps a 9:5 width-to-height ratio, so a 900px-wide view gives VIDEO_H =
        // 500px.
        VIDEO_H = VIEW_W * 5 / 9

        // The extra 74dp covers the rows below: 10+16 for the first bar, 10+14 for the second row,
        // leaving 24dp at the bottom.
        val realH = VIDEO_H + DisplayUtil.dp2px(74F)

        setMeasuredDimension(VIEW_W.toInt(), realH.toInt())
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.drawRect(0f, 0f, VIEW_W, VIDEO_H, paint)

        var startY = VIDEO_H + DP_10
        canvas?.drawRect(DP_12, startY, VIEW_W - DP_86, startY + DP_16, paint)

        startY = startY + DP_10 + DP_16
        canvas?.drawRect(DP_12, startY, DP_12 + DP_60, startY + DP_14, paint)

        // The right-hand blocks are laid out leftward from 14dp inside the right edge: a 24dp
        // block, a 10dp gap, then a 20dp block.
        val startX = VIEW_W - DP_14
        canvas?.drawRect(startX - DP_24, startY, startX, startY + DP_14, paint)

        canvas?.drawRect(startX - DP_24 - DP_10 - DP_20, startY, startX - DP_24 - DP_10, startY + DP_14, paint)
    }
}
