/*
 * Draws a progress ring over an image view: a full background circle in one colour, then a
 * round-capped arc in the progress colour whose sweep comes from setProgress. onSizeChanged fixes
 * the centre, radius and arc rectangle from the smaller side, and onDraw uses them, so drawing
 * relies on a size having been assigned.
 */
package com.cylerix.android.keepdrop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.util.DeviceUtils;

public class ProgressCircle extends AppCompatImageView {

    private int defaultColor = R.color.progress_circle_color_normal;
    private int progressColor = R.color.progress_circle_color;
    private int mStrokeWidth = DeviceUtils.dp2px(3);

    private Paint mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -270 degrees equals 90, the bottom of the circle; the arc sweeps clockwise from there.
     */
    private float mStartAngle = -270;
    private float mSweepAngle = 0;

    private RectF drawArc;
    private int mRadius;
    private int mDiameter;
    private int mCenterX;
    private int mCenterY;

    public ProgressCircle(Context context) {
        super(context);
        init(null);
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ProgressCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // 初始化画笔
        mNormalPaint.setColor(getResources().getColor(defaultColor));
        mNormalPaint.setStrokeWidth(mStrokeWidth);
        mNormalPaint.setStyle(Paint.Style.STROKE);

        mProgressPaint.setColor(getResources().getColor(progressColor));
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mDiameter = w<h?w:h;
        // Radius is reduced by half the stroke so the ring stays inside the square: w=100, h=80
        // with a 6 px stroke gives diameter 80, radius 37, centre (40, 40), arc rectangle 3 to 77.
        // The centre uses the diameter, so a non-square view draws at its top-left square.
        mRadius = mDiameter/2 - mStrokeWidth/2;
        mCenterX = mDiameter/2;
        mCenterY = mDiameter/2;

        drawArc = new RectF(mCenterX-mRadius, mCenterY-mRadius,
                mCenterX+mRadius, mCenterY+mRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画圆形背景
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mNormalPaint);
        // 画圆弧（进度）
        canvas.drawArc(drawArc, mStartAngle, mSweepAngle, false, mProgressPaint);
    }

    /**
     * Stores a colour resource id and applies it to the progress paint.
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        mProgressPaint.setColor(getResources().getColor(progressColor));
        postInvalidate();
    }

    /**
     * Takes a sweep in degrees, not a fraction: 180 draws half the ring.
     */
    public void setProgress(float progresAngle) {
        this.mSweepAngle = progresAngle;
        postInvalidate();
    }
}
