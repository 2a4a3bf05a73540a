/*
 * Detects the soft keyboard from the visible height of the activity's window. A global layout
 * listener on the decor view compares each new visible height with a stored baseline. A change
 * larger than 200 px calls keyBoardShow or keyBoardHide with the difference. Layouts that happen
 * before setListener still move the baseline, but their events are dropped.
 */
package com.cylerix.android.keepdrop.util

import android.app.Activity
import android.graphics.Rect

/**
 * Reports the soft keyboard showing and hiding, judged from the change of the window's visible height.
 */
class SoftKeyBoardListener(activity: Activity) {

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)
        fun keyBoardHide(height: Int)
    }

    private var listener: OnSoftKeyBoardChangeListener? = null
    private var visibleHeight = 0

    init {
        val rootView = activity.window.decorView
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            val height = r.height()
            // The first layout only records the baseline and reports nothing.
            if (visibleHeight == 0) {
                visibleHeight = height
            } else if (visibleHeight - height > MIN_KEYBOARD_HEIGHT) {
                listener?.keyBoardShow(visibleHeight - height)
                visibleHeight = height
            } else if (height - visibleHeight > MIN_KEYBOARD_HEIGHT) {
                listener?.keyBoardHide(height - visibleHeight)
                visibleHeight = height
            }
        }
    }

    fun setListener(listener: OnSoftKeyBoardChangeListener?) {
        this.listener = listener
    }

    companion object {
        private const val MIN_KEYBOARD_HEIGHT = 200
    }
}
