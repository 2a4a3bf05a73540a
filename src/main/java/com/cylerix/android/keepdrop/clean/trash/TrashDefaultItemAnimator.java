package com.cylerix.android.keepdrop.clean.trash;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Default animations, plus one callback after a delete: setDelAnim(true) marks the next removal,
 * and the listener runs once every animation started with it has finished.
 */
public class TrashDefaultItemAnimator extends DefaultItemAnimator {
    private boolean mDelAnim;
    private OnDelAnimEndListener mOnDelAnimEndListener;

    public void setDelAnim(boolean delAnim) {
        mDelAnim = delAnim;
    }

    public void setOnDelAnimEndLinstner(OnDelAnimEndListener listener) {
        mOnDelAnimEndListener = listener;
    }

    @Override
    public void onRemoveFinished(RecyclerView.ViewHolder item) {
        super.onRemoveFinished(item);
        if (!mDelAnim) return;
        // Cleared first, so the other rows removed in the same pass do not report again.
        mDelAnim = false;
        if (mOnDelAnimEndListener != null) {
            isRunning(mOnDelAnimEndListener::onDelAnimEnd);
        }
    }

    public interface OnDelAnimEndListener {
        void onDelAnimEnd();
    }
}
