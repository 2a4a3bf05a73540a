// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry): only the members this app calls, written from its calls.
package com.chad.library.adapter.base.loadmore;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Load-more row used when the app sets none: a spinner, a "tap to retry" text and an end text, built in code. */
public class SimpleLoadMoreView extends LoadMoreView {
    private static final int LOADING = View.generateViewId(), FAIL = View.generateViewId(), END = View.generateViewId();

    @Override
    public View createView(ViewGroup parent) {
        FrameLayout row = new FrameLayout(parent.getContext());
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ProgressBar loading = new ProgressBar(parent.getContext());
        loading.setId(LOADING);
        row.addView(loading, new FrameLayout.LayoutParams(pad * 2, pad * 2, Gravity.CENTER));
        row.addView(text(row, FAIL, "Load failed, tap to retry"), new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        row.addView(text(row, END, "No more data"), new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        return row;
    }

    private static TextView text(View parent, int id, String value) {
        TextView view = new TextView(parent.getContext());
        view.setId(id);
        view.setText(value);
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected int getLoadingViewId() {
        return LOADING;
    }

    @Override
    protected int getLoadFailViewId() {
        return FAIL;
    }

    @Override
    protected int getLoadEndViewId() {
        return END;
    }
}
