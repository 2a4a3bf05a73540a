/*
 * A FrameLayout whose height is always set to 5/9 of its measured width.
 */
package com.cylerix.android.keepdrop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameLayout9By5 extends FrameLayout {
    public FrameLayout9By5(Context context) {
        super(context);
    }

    public FrameLayout9By5(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayout9By5(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is forced to EXACTLY: a width spec of 900 px gives a height of 500 px.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((int) ((5.0f/9) * MeasureSpec.getSize(widthMeasureSpec)),
                        MeasureSpec.EXACTLY));
    }
}
