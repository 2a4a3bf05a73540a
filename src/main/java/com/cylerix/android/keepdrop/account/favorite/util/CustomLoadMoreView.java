package com.cylerix.android.keepdrop.account.favorite.util;

import com.cylerix.android.keepdrop.R;
import com.chad.library.adapter.base.loadmore.LoadMoreView;

/**
 * Load-more row of the favourite image grid: a spinner while loading, a retry text after a
 * failure, and an empty row once everything is loaded.
 */
public class CustomLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.layout_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
