/*
 * A scroll listener that drives a PullLoadMoreRecyclerView's pull-to-refresh and load-more. On
 * each scroll it asks the layout manager for the first fully visible and last visible positions.
 * Refresh is allowed only at the top and while no load-more runs. When the last item shows, more
 * data remains, no refresh runs and the list is moving, it marks the parent as loading and calls
 * loadMore.
 */
package com.cylerix.android.keepdrop.widget;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class RecyclerViewOnScroll extends RecyclerView.OnScrollListener {

    PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;

    public RecyclerViewOnScroll(PullLoadMoreRecyclerView mPullLoadMoreRecyclerView) {
        this.mPullLoadMoreRecyclerView = mPullLoadMoreRecyclerView;
    }

    private boolean pauseOnScroll = true;
    private boolean pauseOnFling = true;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // 空闲时什么都不做
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnScroll) {
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnFling) {
                }
                break;
        }
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // For any other layout manager both positions stay 0, so refresh stays allowed and
        // load-more can trigger only with one item or none.
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = 0;
        int firstCompletelyVisibleItemPosition = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            lastVisibleItem = linearManager.findLastVisibleItemPosition();
            firstCompletelyVisibleItemPosition = linearManager.findFirstCompletelyVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            lastVisibleItem = gridManager.findLastVisibleItemPosition();
            firstCompletelyVisibleItemPosition = gridManager.findFirstCompletelyVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggerManager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastPositions = new int[staggerManager.getSpanCount()];
            staggerManager.findLastVisibleItemPositions(lastPositions);
            lastVisibleItem = findMax(lastPositions);
            // Reuses the array for first positions and takes span 0's entry; this is the first
            // visible, not fully visible, position of that span.
            firstCompletelyVisibleItemPosition = staggerManager.findFirstVisibleItemPositions(lastPositions)[0];
        }

        // Refresh is enabled at the top only if no load-more is running, but disabled anywhere
        // else regardless.
        if (firstCompletelyVisibleItemPosition == 0) {
            //可以下拉刷新
            if (!mPullLoadMoreRecyclerView.isLoadMore()) {
                mPullLoadMoreRecyclerView.setPullRefreshEnable(true);
            }
        } else {
            //不可以下拉刷新
            mPullLoadMoreRecyclerView.setPullRefreshEnable(false);
        }
        // With 20 items a last visible position of 19 satisfies 19 >= 19; the dx/dy check skips
        // the 0, 0 callbacks that come from layout passes rather than scrolling.
        if (!mPullLoadMoreRecyclerView.isRefresh() && mPullLoadMoreRecyclerView.isHasMore()
                && lastVisibleItem >= totalItemCount - 1) {
            if (!mPullLoadMoreRecyclerView.isLoadMore() && (dy > 0 || dx > 0)) {
                // The loading flag is set before the call so later scroll events do not start a
                // second load.
                mPullLoadMoreRecyclerView.setIsLoadMore(true);
                mPullLoadMoreRecyclerView.loadMore();
            }
        }
    }

    private int findMax(int[] lastPositions) {
        // Expects at least one span, since it starts from element 0.
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
