/*
 * Renders a ring-shaped progress indicator into a new ARGB bitmap. Construction reads the colours
 * and the ring diameter from application resources and fixes the ring's bounding box. setProgress
 * turns a 0–100 percentage into a sweep angle and chooses the arc colour. getCircleBitmap then
 * paints the full background ring with the progress arc on top, using whatever progress was last
 * set.
 */
package com.cylerix.android.keepclean.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.util.DeviceUtils

class ProgressCircleHelper(context: Context) {
    private val strokeWidth = DeviceUtils.dp2px(2f)
    private var progressColor = 0
    private var basicColor = 0
    private var mSweepAngle = 0f
    private val mStartAngle = 270f
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val basicPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var diameter = 0
    private var radius = 0
    private var centerX = 0
    private var centerY = 0
    private var drawArc: RectF? = null
    private var offset = 0

    init {

        init()
    }

    /**
     * Resources come from ShareApplication.application, not the constructor's context, and that
     * field is set only in the main process's onCreate, so building this helper before then fails
     * on the !! checks.
     */
    private fun init() {
        progressColor = ShareApplication.application!!.resources.getColor(R.color.notification_status_blue)
        basicColor = ShareApplication.application!!.resources.getColor(R.color.progress_circle_uncover)
        resetPaint()
        basicPaint.color = basicColor
        basicPaint.strokeWidth = strokeWidth.toFloat()
        basicPaint.style = Paint.Style.STROKE
        diameter = ShareApplication.application!!.resources.getDimensionPixelOffset(R.dimen.width_notification_status_progress_circle)
        // The radius is pulled in by half the stroke so the stroke stays inside the diameter; for
        // example, a diameter of 40 and a stroke of 6 give radius 17, centre 22 and an arc box
        // from 5 to 39.
        radius = diameter / 2 - strokeWidth / 2
        centerX = diameter / 2 + 2
        centerY = diameter / 2 + 2
        drawArc = RectF((centerX - radius).toFloat(), (centerY - radius).toFloat(), (centerX + radius).toFloat(), (centerY + radius).toFloat())
    }

    fun getCircleBitmap(): Bitmap {
        val strokeWidth = 4
        // The bitmap is 4px wider than the diameter, which matches the +2 centre offset and leaves
        // 2px on each side of the ring.
        val size = diameter + strokeWidth
        val output = Bitmap.createBitmap(size,
            size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        //背景
        canvas.drawArc(drawArc!!, mStartAngle, 360f, false, basicPaint)
        //进度条
        canvas.drawArc(drawArc!!, mStartAngle, mSweepAngle, false, progressPaint)
        canvas.save()
        canvas.restore()
        return output
    }

    fun setProgress(progress: Float) {
        // Progress is a percentage: 75 gives a 270° sweep running clockwise from the 270° start at
        // the top, and its colour falls in the 50–80 band.
        this.mSweepAngle = 360 * progress /100
        progressColor = ProgressCircleHelper.getRAMStatusColor(ShareApplication.application!!, progress)
        resetPaint()
    }

    fun resetPaint() {
        progressPaint.color = progressColor
        progressPaint.strokeWidth = strokeWidth.toFloat()
        progressPaint.style = Paint.Style.STROKE
    }

    companion object {
        fun getRAMStatusColor(context: Context, progress: Float): Int {
            return when {
                progress >= 80 -> {
                    context.resources.getColor(R.color.c5)
                }
                progress >= 50 -> {
                    context.resources.getColor(R.color.notification_status_yellow)
                }
                else -> {
                    context.resources.getColor(R.color.c3)
                }
            }
        }
    }

}
