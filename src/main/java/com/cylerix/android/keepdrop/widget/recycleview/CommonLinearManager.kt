/*
 * Vertical, non-reversed linear layout manager whose smooth scrolls end with the target item
 * aligned to the top of the list. Each smoothScrollToPosition call builds a fresh inner scroller.
 * That scroller asks this manager for the scroll vector, which tells it which way to move toward
 * the target.
 */
package com.cylerix.android.keepdrop.widget.recycleview

import android.content.Context
import android.graphics.PointF

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class CommonLinearManager(context: Context) : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {

    companion object {
        val TAG = CommonLinearManager::class.java.name
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val linearSmoothScroller = TopSnappedSmoothScroller(recyclerView.context)
        linearSmoothScroller.targetPosition = position
        startSmoothScroll(linearSmoothScroller)
    }

    // Scrolls so that the target item snaps to the top of the list
    private inner class TopSnappedSmoothScroller(context: Context) : LinearSmoothScroller(context) {


        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@CommonLinearManager.computeScrollVectorForPosition(targetPosition)
        }

        /**
         * SNAP_TO_START aligns the item's top with the list's top edge, rather than stopping once
         * the item is merely visible.
         */
        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }

    }

}
