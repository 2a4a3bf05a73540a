/*
 * Draws a circular progress ring as a square view: it measures to the smaller side, insets the arc
 * rectangle by half the stroke, and on each draw strokes an arc from the bottom whose sweep is set
 * by setProgressNum. The stroke uses a sweep gradient centred on the view and rotated about the
 * centre. Colours and stroke width are read from XML attributes in init, with the width also
 * applied to the paint.
 */
package com.cylerix.android.keepdrop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.cylerix.android.keepdrop.R;

public class AppSpecialDeleteProgressView extends View {
    private Paint progressPaint;
    private RectF mRectF;
    private float startAngle = 90;
    private float endAngle = -270;
    private float currentAngle = 0.0f;
    private double progressNum = 0.5f;
    private int defaultSize = dipToPx(100);
    private float barWidth = dipToPx(8);
    private int startColor;
    private int endColor;

    public AppSpecialDeleteProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes are read by index from the ProgressBar styleable; getDimension returns
        // pixels, so the fallback width of 8 is 8 px, not 8 dp.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar);
        startColor = typedArray.getColor(2, Color.YELLOW);
        endColor = typedArray.getColor(1, Color.BLACK);
        barWidth = typedArray.getDimension(0, 8);
        typedArray.recycle();
        mRectF = new RectF();
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(barWidth);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = measureSize(defaultSize, widthMeasureSpec);
        int h = measureSize(defaultSize, heightMeasureSpec);
        int size = Math.min(w, h);
        setMeasuredDimension(size, size);
        // Insetting by half the stroke keeps the round-capped ring inside the view: size 200 with
        // a 16 px bar gives a rectangle from 8 to 192.
        mRectF.set(barWidth / 2, barWidth / 2, size - barWidth / 2, size - barWidth / 2);
    }

    /**
     * EXACTLY uses the given size, AT_MOST caps the default by it, UNSPECIFIED takes the default:
     * a 100 dp default under AT_MOST 60 dp gives 60 dp.
     */
    private int measureSize(int defaultSize, int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            return size;
        } else if (mode == MeasureSpec.AT_MOST) {
            return Math.min(defaultSize, size);
        } else {
            return defaultSize;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shader is rebuilt every draw from the measured centre, so it follows any size change
        // without extra bookkeeping.
        SweepGradient sweepGradient = new SweepGradient(getMeasuredWidth() / 2, getMeasuredHeight() / 2,
                new int[]{Color.parseColor("#0069d5"),Color.parseColor("#0069d5"),Color.parseColor("#2beeff") } , null);
        Matrix matrix = new Matrix();
        matrix.setRotate(86, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        sweepGradient.setLocalMatrix(matrix);
        progressPaint.setShader(sweepGradient);
        // 90 degrees is the bottom of the circle in Android's clockwise angles, and currentAngle
        // is the sweep from there.
        canvas.drawArc(mRectF, startAngle, currentAngle, false, progressPaint);
    }

    public void setProgressNum(double progressNum) {
        this.progressNum = progressNum;
        // A fraction of the full turn: 0.25 gives a 90 degree sweep. postInvalidate allows calls
        // from any thread.
        currentAngle = (float) (progressNum * 360);
        postInvalidate();
    }

    private int dipToPx(float dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dip * density + (dip >= 0 ? 0.5f : -0.5f));
    }
}
