// Stand-in for androidx.percentlayout (not served by any registry): only the members this app calls, written from its calls.
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes the children of a percent layout: before the host measures, each child's width, height and margins
 * that were given as a fraction of the host (app:layout_widthPercent ...) are turned into pixels; after
 * measuring, the values from the layout file are put back.
 */
public class PercentLayoutHelper {
    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    /** Fractions of the parent (0.14 = 14%); negative = not set. aspectRatio = width / height. */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f, heightPercent = -1f;
        public float leftMarginPercent = -1f, topMarginPercent = -1f, rightMarginPercent = -1f, bottomMarginPercent = -1f;
        public float startMarginPercent = -1f, endMarginPercent = -1f;
        public float aspectRatio = -1f;
        private final ViewGroup.MarginLayoutParams original = new ViewGroup.MarginLayoutParams(0, 0);
        private int originalStart, originalEnd;

        void apply(ViewGroup.LayoutParams params, int width, int height) {
            original.width = params.width;
            original.height = params.height;
            if (widthPercent >= 0) params.width = Math.round(width * widthPercent);
            if (heightPercent >= 0) params.height = Math.round(height * heightPercent);
            // The ratio fills one side only when the other side is a percentage; the library
            // instead fills a side whose layout size is 0 and has no percentage, so a fixed width
            // plus layout_height 0dp gets no height here.
            if (aspectRatio >= 0) {
                if (widthPercent < 0 && heightPercent >= 0) params.width = Math.round(params.height * aspectRatio);
                else if (heightPercent < 0 && widthPercent >= 0) params.height = Math.round(params.width / aspectRatio);
            }
            if (!(params instanceof ViewGroup.MarginLayoutParams)) return;
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
            original.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            originalStart = m.getMarginStart();
            originalEnd = m.getMarginEnd();
            if (leftMarginPercent >= 0) m.leftMargin = Math.round(width * leftMarginPercent);
            if (topMarginPercent >= 0) m.topMargin = Math.round(height * topMarginPercent);
            if (rightMarginPercent >= 0) m.rightMargin = Math.round(width * rightMarginPercent);
            if (bottomMarginPercent >= 0) m.bottomMargin = Math.round(height * bottomMarginPercent);
            if (startMarginPercent >= 0) m.setMarginStart(Math.round(width * startMarginPercent));
            if (endMarginPercent >= 0) m.setMarginEnd(Math.round(width * endMarginPercent));
        }

        void restore(ViewGroup.LayoutParams params) {
            params.width = original.width;
            params.height = original.height;
            if (!(params instanceof ViewGroup.MarginLayoutParams)) return;
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
            m.setMargins(original.leftMargin, original.topMargin, original.rightMargin, original.bottomMargin);
            m.setMarginStart(originalStart);
            m.setMarginEnd(originalEnd);
        }
    }

    public static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        // Always returns an info, all fields -1 when no percent attribute is set, whereas the
        // library returns null then; so the null checks below never skip a PercentRelativeLayout
        // child.
        PercentLayoutInfo info = new PercentLayoutInfo();
        TypedArray a = context.obtainStyledAttributes(attrs, androidx.percentlayout.R.styleable.PercentLayout_Layout);
        info.widthPercent = a.getFraction(androidx.percentlayout.R.styleable.PercentLayout_Layout_layout_widthPercent, 1, 1, -1f);
        info.heightPercent = a.getFraction(androidx.percentlayout.R.styleable.PercentLayout_Layout_layout_heightPercent, 1, 1, -1f);
        float margin = a.getFraction(androidx.percentlayout.R.styleable.PercentLayout_Layout_layout_marginPercent, 1, 1, -1f);
        info.leftMarginPercent = a.getFraction(androidx.percentlayout.R.styleable.PercentLayout_Layout_layout_marginLeftPercent, 1, 1, margin);
        info.topMarginPercent = a.getFraction(androidx.percentlayout.R.styleable.PercentLayout_Layout_layout_marginTopPercent, 1, 1, margin);
        info.rightMarginPercent = a.getFraction(androidx.percentlayout.R.styleable.PercentLayout_Layout_layout_marginRightPercent, 1, 1, margin);
        info.bottomMarginPercent = a.getFraction(androidx.percentlayout.R.styleable.PercentLayout_Layout_layout_marginBottomPercent, 1, 1, margin);
        info.startMarginPercent = a.getFraction(androidx.percentlayout.R.styleable.PercentLayout_Layout_layout_marginStartPercent, 1, 1, -1f);
        info.endMarginPercent = a.getFraction(androidx.percentlayout.R.styleable.PercentLayout_Layout_layout_marginEndPercent, 1, 1, -1f);
        info.aspectRatio = a.getFraction(androidx.percentlayout.R.styleable.PercentLayout_Layout_layout_aspectRatio, 1, 1, -1f);
        a.recycle();
        return info;
    }

    /** Turns the children's fractions into pixels of the space the host's measure specs offer. */
    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        int height = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams && ((PercentLayoutParams) params).getPercentLayoutInfo() != null) {
                ((PercentLayoutParams) params).getPercentLayoutInfo().apply(params, width, height);
            }
        }
    }

    public void restoreOriginalParams() {
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams && ((PercentLayoutParams) params).getPercentLayoutInfo() != null) {
                ((PercentLayoutParams) params).getPercentLayoutInfo().restore(params);
            }
        }
    }
}
