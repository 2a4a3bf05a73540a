package com.cylerix.android.keepdrop.clean.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the between-group drawable in front of every group row of an ExpandableAdapter except the
 * first one. Rows of an HFRecyclerAdapter's headers are skipped, so the first group under the
 * headers gets no divider either.
 */
public class NestedAdapterDivider extends RecyclerView.ItemDecoration {
    private final int mOrientation;
    private Drawable mDividerBetweenGroup;

    /**
     * orientation is DividerItemDecoration.VERTICAL (1) or HORIZONTAL (0).
     */
    public NestedAdapterDivider(Context context, int orientation) {
        mOrientation = orientation;
    }

    public void setDividerBetweenGroup(Drawable divider) {
        mDividerBetweenGroup = divider;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        if (mDividerBetweenGroup == null) return false;
        int position = parent.getChildAdapterPosition(view);
        int headers = parent.getAdapter() instanceof HFRecyclerAdapter ? ((HFRecyclerAdapter) parent.getAdapter()).getHeaderCount() : 0;
        return position > headers && parent.getChildViewHolder(view).getItemViewType() == ExpandableAdapter.TYPE_GROUP;
    }

    private boolean vertical() {
        return mOrientation == DividerItemDecoration.VERTICAL;
    }

    /**
     * A drawable without an intrinsic size (-1) takes no space.
     */
    private int size() {
        return Math.max(0, vertical() ? mDividerBetweenGroup.getIntrinsicHeight() : mDividerBetweenGroup.getIntrinsicWidth());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (vertical()) {
            outRect.set(0, size(), 0, 0);
        } else {
            outRect.set(size(), 0, 0, 0);
        }
    }

    /**
     * The divider fills the gap left by getItemOffsets, just before the group row, following the
     * row while it is being animated.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) continue;
            int dx = Math.round(child.getTranslationX()), dy = Math.round(child.getTranslationY());
            if (vertical()) {
                int bottom = child.getTop() + dy;
                mDividerBetweenGroup.setBounds(parent.getPaddingLeft(), bottom - size(),
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                int right = child.getLeft() + dx;
                mDividerBetweenGroup.setBounds(right - size(), parent.getPaddingTop(),
                        right, parent.getHeight() - parent.getPaddingBottom());
            }
            mDividerBetweenGroup.draw(c);
        }
    }
}
