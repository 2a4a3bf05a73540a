/*
 * Each row position is split in two: positions below the header count belong to mHeaders, and the
 * rest map to the wrapped adapter after that count is subtracted. The view type, create and bind
 * methods all apply this same split, and mObserver applies the reverse shift to the wrapped
 * adapter's change events. Adapters are swapped through setAdapter so that the observer moves with
 * them.
 */
package com.cylerix.android.keepdrop.clean.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepdrop.clean.HFFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows header views above the rows of a wrapped adapter. The wrapped adapter's notifications are
 * passed on shifted by the header count, so it can be used as if it owned the list.
 */
public class HFRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Outside the types of the wrapped adapters, which use small positive values.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    /**
     * List order is row order: the header at index i is shown at adapter position i, above every
     * wrapped row.
     */
    private final List<View> mHeaders = new ArrayList<>();
    /**
     * May be null; getItemCount then counts headers only, so no position ever reaches the mAdapter
     * calls below.
     */
    private RecyclerView.Adapter mAdapter;

    /**
     * Registered on the wrapped adapter by setAdapter; each event is sent on with the header count
     * added, as read at the time of the event.
     */
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Each moved row is reported as a separate single move, e.g. with 2 headers a move of
            // 2 rows from 0 to 4 becomes 2 to 6 and 3 to 7.
            for (int i = 0; i < itemCount; i++) {
                notifyItemMoved(fromPosition + getHeaderCount() + i, toPosition + getHeaderCount() + i);
            }
        }
    };

    public void setAdapter(RecyclerView.Adapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer arrive here.
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerAdapterDataObserver(mObserver);
        }
        notifyDataSetChanged();
    }

    public void addHeader(View header) {
        // Null and already-added views are ignored, so one view never fills two rows.
        if (header == null || mHeaders.contains(header)) return;
        mHeaders.add(header);
        // Appended as the last header: with 2 headers the new row goes in at position 2, pushing
        // every wrapped row down by one.
        notifyItemInserted(mHeaders.size() - 1);
    }

    public void removeHeader(View header) {
        int index = mHeaders.indexOf(header);
        // Unknown views are ignored; otherwise every row below the removed one moves up by one.
        if (index < 0) return;
        mHeaders.remove(index);
        notifyItemRemoved(index);
    }

    public int getHeaderCount() {
        return mHeaders.size();
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + (mAdapter == null ? 0 : mAdapter.getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 headers, position 5 maps to the wrapped adapter's position 3.
        return position < mHeaders.size() ? TYPE_HEADER : mAdapter.getItemViewType(position - mHeaders.size());
    }

    /**
     * A header is shown inside an HFFrameLayout and moved in at bind time, so the same header view
     * can go to whichever holder RecyclerView binds it to.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            HFFrameLayout frame = new HFFrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < mHeaders.size()) {
            ViewGroup frame = (ViewGroup) holder.itemView;
            View header = mHeaders.get(position);
            // Nothing moves when the header already sits in this frame.
            if (header.getParent() != frame) {
                // A view can have only one parent, so it is first detached from the frame that
                // held it before.
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                // A recycled frame may still hold the header of another position.
                frame.removeAllViews();
                frame.addView(header);
            }
            return;
        }
        // Shifted back to the wrapped adapter's own position.
        mAdapter.onBindViewHolder(holder, position - mHeaders.size());
    }
}
