// Stand-in for SimpleRatingBar (com.iarcuschin.simpleratingbar, not served by any registry): only the members this app calls, written from its calls.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars filled up to the rating. Touching or dragging over it moves the rating in whole stars;
 * lifting the finger reports the rating to the listener (fromUser = true).
 */
public class SimpleRatingBar extends View {
    private static final int STARS = 5;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG), empty = new Paint(Paint.ANTI_ALIAS_FLAG), border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final float starSize, separation;
    private float rating;
    private OnRatingBarChangeListener listener;

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs, int defStyle) {
        // The attribute set goes only to View, and none of the library's srb_ attributes (star
        // count, star size, colors, step size) are read, so every bar has five 36 dp stars in
        // fixed colors.
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        starSize = 36 * density;
        separation = 8 * density;
        fill.setColor(0xFFFFC107);
        empty.setColor(0xFFE0E0E0);
        border.setColor(0xFFFFA000);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(density);
        border.setStrokeJoin(Paint.Join.ROUND);
        // a five-pointed star in a unit square, drawn scaled to starSize
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 2 + i * Math.PI / 5;
            float r = i % 2 == 0 ? 0.5f : 0.2f;
            float x = 0.5f + (float) (r * Math.cos(angle)), y = 0.55f - (float) (r * Math.sin(angle));
            if (i == 0) star.moveTo(x * starSize, y * starSize);
            else star.lineTo(x * starSize, y * starSize);
        }
        star.close();
    }

    public float getRating() {
        return rating;
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(STARS * starSize + (STARS - 1) * separation) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(starSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < STARS; i++) {
            float left = getPaddingLeft() + i * (starSize + separation);
            canvas.save();
            canvas.translate(left, getPaddingTop());
            canvas.drawPath(star, empty);
            float filled = Math.max(0, Math.min(1, rating - i));
            if (filled > 0) {
                canvas.save();
                canvas.clipRect(0, 0, starSize * filled, starSize);
                canvas.drawPath(star, fill);
                canvas.restore();
            }
            canvas.drawPath(star, border);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX() - getPaddingLeft();
        // The rating moves only in whole stars from 1 to 5, e.g. a touch 1.5 star widths in gives
        // ceil(1.5) = 2; the library snaps to its configured step size.
        rating = Math.max(1, Math.min(STARS, (float) Math.ceil(x / (starSize + separation))));
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) listener.onRatingChanged(this, rating, true);
            performClick();
        }
        return true;
    }
}
