// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview, not served by any registry): only the members this app calls, written from its calls.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/** An image view with pinch, double-tap and drag zoom, done by the served PhotoView 1.x PhotoViewAttacher. */
public class PhotoView extends AppCompatImageView {
    private PhotoViewAttacher attacher;
    private ScaleType pendingScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attacher = new PhotoViewAttacher(this);
        if (pendingScaleType != null) attacher.setScaleType(pendingScaleType);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // the attacher puts the view itself in MATRIX mode, the mode it draws with
        if (scaleType == ScaleType.MATRIX) super.setScaleType(scaleType);
        else if (attacher == null) pendingScaleType = scaleType;
        else attacher.setScaleType(scaleType);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) attacher.update();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) attacher.update();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) attacher.update();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed && attacher != null) attacher.update();
        return changed;
    }
}
