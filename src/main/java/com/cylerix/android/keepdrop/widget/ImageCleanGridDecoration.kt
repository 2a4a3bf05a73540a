/*
 * Sets each grid item's spacing by its adapter position. Positions in leftIndexList get space only
 * on the right, those in middleIndexList get half on each side, and all others get it only on the
 * left. Every item gets a bottom gap of 1.5 × space. The one-argument constructor leaves both
 * lists empty, so every item takes the last branch.
 */
package com.cylerix.android.keepdrop.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ImageCleanGridDecoration : RecyclerView.ItemDecoration {
    private var space: Int = 0
    private var middleIndexList = ArrayList<Int>()
    private var leftIndexList = ArrayList<Int>()

    constructor(space: Int) {
        this.space = space
    }

    constructor(space: Int, leftIndexList: ArrayList<Int>, middleIndexList: ArrayList<Int>) {
        this.space = space
        this.middleIndexList = middleIndexList
        this.leftIndexList = leftIndexList
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val pos: Int = parent.getChildAdapterPosition(view)
        when {
            // The left list is checked first, so a position in both lists is treated as left.
            leftIndexList.contains(pos) -> {
                outRect.left = 0
                outRect.right = space
            }
            middleIndexList.contains(pos) -> {
                // Integer division: space 20 gives 10 per side, and space 15 gives 7.
                outRect.left = space / 2
                outRect.right = space / 2
            }
            else -> {
                outRect.left = space
                outRect.right = 0
            }
        }
        // Truncated: space 20 gives 30, and 15 gives 22.
        outRect.bottom = (1.5 * space).toInt()
    }
}
