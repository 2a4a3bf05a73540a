/*
 * A RecyclerView that scrolls itself horizontally by one pixel every 32 ms once start is called,
 * reversing direction for right-to-left layouts. A posted task re-posts itself while the running
 * and canRun flags hold. A finger going down pauses the scroll, and lifting or cancelling restarts
 * it if start has been called before.
 */
package com.cylerix.android.keepdrop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepdrop.clean.AppUtilsKt;

import java.lang.ref.WeakReference;

public class AutoPollRecyclerView extends RecyclerView {

    private static final long TIME_AUTO_POLL = 32L;
    AutoPollTask autoPollTask = new AutoPollTask(this);
    private boolean running;
    private boolean canRun;

    public AutoPollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The task holds the view weakly, so a pending post does not keep a detached view alive, and
     * it stops re-posting when the view is gone.
     */
    static class AutoPollTask implements Runnable {
        private final WeakReference<AutoPollRecyclerView> mReference;

        public AutoPollTask(AutoPollRecyclerView reference) {
            this.mReference = new WeakReference<>(reference);
        }

        @Override
        public void run() {
            AutoPollRecyclerView recyclerView = mReference.get();
            if (recyclerView != null && recyclerView.running && recyclerView.canRun) {
                recyclerView.scrollBy(AppUtilsKt.isRtl()? -1 : 1, 0);
                recyclerView.postDelayed(recyclerView.autoPollTask, TIME_AUTO_POLL);
            }
        }
    }

    public void start() {
        // Stopping first removes any queued task, so only one chain of posts runs at a time.
        if (running) {
            stop();
        }
        canRun = true;
        running = true;
        postDelayed(autoPollTask, TIME_AUTO_POLL);
    }

    public void stop() {
        running = false;
        removeCallbacks(autoPollTask);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // canRun is set by start and nothing in this class clears it, so after the first
                // start each release resumes scrolling.
                if (canRun) {
                    start();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (running) {
                    stop();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
