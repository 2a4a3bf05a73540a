// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview, not served by any registry): only the members this app calls, written from its calls.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

/** An image view with pinch, double-tap and drag zoom: the served PhotoView 1.x view, whose PhotoViewAttacher accepts only its own view type. */
public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
