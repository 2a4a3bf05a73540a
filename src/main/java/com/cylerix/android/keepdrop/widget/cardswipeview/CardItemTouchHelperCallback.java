package com.cylerix.android.keepdrop.widget.cardswipeview;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe handling for a CardLayoutManager stack: only the front card moves, left or right. While
 * it moves it tilts and the cards behind grow towards the next level; once swiped away it leaves
 * the list.
 */
public class CardItemTouchHelperCallback<T> extends ItemTouchHelper.Callback {
    private static final float MAX_ROTATION = 15f;
    private final RecyclerView.Adapter adapter;
    private final List<T> dataList;
    private OnSwipeListener mListener;

    /**
     * list is copied, so the caller's list is never changed.
     */
    public CardItemTouchHelperCallback(RecyclerView.Adapter adapter, List<T> list) {
        this.adapter = adapter;
        this.dataList = new ArrayList<>(list);
    }

    public void setOnSwipedListener(OnSwipeListener listener) {
        mListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int swipeFlags = recyclerView.getLayoutManager() instanceof CardLayoutManager && viewHolder.getLayoutPosition() == 0
                ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        return makeMovementFlags(0, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        viewHolder.itemView.setOnTouchListener(null);
        int position = viewHolder.getLayoutPosition();
        if (position >= 0 && position < dataList.size()) {
            dataList.remove(position);
        }
        adapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onSwiped(viewHolder, dataList, direction);
            if (dataList.isEmpty()) {
                mListener.onSwipedClear();
            }
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) return;
        float ratio = dX / (recyclerView.getWidth() * getSwipeThreshold(viewHolder));
        ratio = Math.max(-1f, Math.min(1f, ratio));
        viewHolder.itemView.setRotation(ratio * MAX_ROTATION);
        // The cards behind move up one level as the front card leaves: the front one is the last
        // child, the one behind it the child before.
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count - 1; i++) {
            View child = recyclerView.getChildAt(i);
            float level = count - 1 - i - Math.abs(ratio);
            child.setScaleX(1 - level * CardLayoutManager.SCALE_GAP);
            child.setScaleY(1 - level * CardLayoutManager.SCALE_GAP);
            child.setTranslationY(CardLayoutManager.transY(child, level));
        }
        if (mListener != null) {
            int direction = ratio < 0 ? ItemTouchHelper.LEFT : ratio > 0 ? ItemTouchHelper.RIGHT : 0;
            mListener.onSwiping(viewHolder, ratio, direction);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setRotation(0f);
    }
}
