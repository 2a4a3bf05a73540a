/*
 * RecyclerView view holder for child rows. It inflates or wraps an item view and lets callers set
 * text, images, backgrounds and visibility by view id. Every setter finds its target through
 * getView, which looks each id up once and then reuses the cached view. Each setter returns the
 * holder, so calls can be chained.
 */
package com.cylerix.android.keepdrop.widget.holder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ChildVH extends RecyclerView.ViewHolder {
    private final SparseArray<View> views;//缓存 item 中的 View

    public ChildVH(View itemView) {
        super(itemView);
        this.views = new SparseArray<>();
    }

    /**
     * The level argument is the layout resource to inflate. attachToRoot is false, so the parent
     * only supplies layout params and RecyclerView attaches the view itself.
     */
    public ChildVH(ViewGroup parent, int level) {
        super(LayoutInflater.from(parent.getContext()).inflate(level, parent, false));
        this.views = new SparseArray<>();
    }

    public ChildVH setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ChildVH setText(int viewId, int resId) {
        TextView view = getView(viewId);
        view.setText(resId);
        return this;
    }

    /**
     * An id that is missing from the layout leaves null in the cache, so it is searched again on
     * the next call. The cast is unchecked, so a wrong T fails with ClassCastException at the
     * caller's assignment.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = this.views.get(viewId);
        if (view == null) {
            view = this.itemView.findViewById(viewId);
            this.views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * Despite the name, true shows the view and false makes it GONE, which frees its layout space.
     */
    public ChildVH setGone(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ChildVH setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    public ChildVH setImageDrawable(int viewId, Drawable drawable) {
        ((ImageView) getView(viewId)).setImageDrawable(drawable);
        return this;
    }

    public ChildVH setImageBitmap(int viewId, Bitmap bitmap) {
        ((ImageView) getView(viewId)).setImageBitmap(bitmap);
        return this;
    }

    public ChildVH setBackgroundColor(int viewId, int color) {
        getView(viewId).setBackgroundColor(color);
        return this;
    }

    public ChildVH setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }
}
