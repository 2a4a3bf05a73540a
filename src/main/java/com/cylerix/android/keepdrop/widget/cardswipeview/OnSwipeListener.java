package com.cylerix.android.keepdrop.widget.cardswipeview;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Reports the top card of a CardLayoutManager stack being swiped.
 */
public interface OnSwipeListener {
    /**
     * ratio runs from -1 (fully to the left) to 1 (fully to the right); direction is
     * ItemTouchHelper.LEFT, RIGHT, or 0 while the card is centred.
     */
    void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction);

    /**
     * The card is gone; list holds the cards that are left, in order.
     */
    void onSwiped(RecyclerView.ViewHolder viewHolder, List<?> list, int direction);

    /**
     * The last card has been swiped away.
     */
    void onSwipedClear();
}
