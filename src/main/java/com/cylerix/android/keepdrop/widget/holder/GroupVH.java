/*
 * View holder for group rows, built the same way as ChildVH. It inflates or wraps an item view and
 * exposes chained setters that reach each child view through the cached getView lookup.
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

public class GroupVH extends RecyclerView.ViewHolder {
    private final SparseArray<View> views;//缓存 item 中的 View

    public GroupVH(View itemView) {
        super(itemView);
        this.views = new SparseArray<>();
    }

    /**
     * Inflates the layout resource passed as level, using parent's layout params without attaching
     * to it. RecyclerView adds the view when the row is shown.
     */
    public GroupVH(ViewGroup parent, int level) {
        super(LayoutInflater.from(parent.getContext()).inflate(level, parent, false));
        this.views = new SparseArray<>();
    }

    public GroupVH setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public GroupVH setText(int viewId, int resId) {
        TextView view = getView(viewId);
        view.setText(resId);
        return this;
    }

    /**
     * The first call for an id runs findViewById and stores the result. Later calls read the
     * SparseArray, so the item's view tree is searched once per id.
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
     * The visible flag picks VISIBLE when true and GONE when false, never INVISIBLE.
     */
    public GroupVH setGone(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * The cast to ImageView means the id must name an ImageView or a subclass; otherwise a
     * ClassCastException is thrown.
     */
    public GroupVH setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    public GroupVH setImageDrawable(int viewId, Drawable drawable) {
        ((ImageView) getView(viewId)).setImageDrawable(drawable);
        return this;
    }

    public GroupVH setImageBitmap(int viewId, Bitmap bitmap) {
        ((ImageView) getView(viewId)).setImageBitmap(bitmap);
        return this;
    }

    public GroupVH setBackgroundColor(int viewId, int color) {
        getView(viewId).setBackgroundColor(color);
        return this;
    }

    public GroupVH setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }
}
