package com.cylerix.android.keepdrop.clean.adapter;

import android.util.SparseBooleanArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Two-level list on one RecyclerView: every group is a row, followed by its children while the
 * group is expanded. Expand state is kept per group index, and groups start collapsed.
 */
public abstract class ExpandableAdapter<GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_CHILD = 2;
    private final SparseBooleanArray mExpanded = new SparseBooleanArray();

    protected abstract int getGroupCount();

    protected abstract int getChildCount(int group);

    protected abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindGroupViewHolder(GVH holder, int group);

    protected abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindChildViewHolder(CVH holder, int group, int child);

    public boolean isExpanded(int group) {
        return mExpanded.get(group);
    }

    /**
     * Inserts the group's child rows right below it. Nothing happens if it is already expanded.
     */
    public void expandGroup(int group) {
        if (isExpanded(group)) return;
        mExpanded.put(group, true);
        notifyItemRangeInserted(getGroupPosition(group) + 1, getChildCount(group));
    }

    public void collapseGroup(int group) {
        if (!isExpanded(group)) return;
        // The rows are counted before the flag is cleared, while they are still in the list.
        int start = getGroupPosition(group) + 1;
        mExpanded.delete(group);
        notifyItemRangeRemoved(start, getChildCount(group));
    }

    public void expandAllGroup() {
        for (int i = 0; i < getGroupCount(); i++) {
            mExpanded.put(i, true);
        }
        notifyDataSetChanged();
    }

    public void collapseAllGroup() {
        mExpanded.clear();
        notifyDataSetChanged();
    }

    /**
     * Rebinds the group row and, while it is expanded, all of its child rows.
     */
    public void notifyGroupChanged(int group) {
        notifyItemRangeChanged(getGroupPosition(group), 1 + (isExpanded(group) ? getChildCount(group) : 0));
    }

    /**
     * Call after the child has been taken out of the data; a collapsed group shows no row for it.
     */
    public void notifyChildItemRemoved(int group, int child) {
        if (isExpanded(group)) {
            notifyItemRemoved(getGroupPosition(group) + 1 + child);
        }
    }

    /**
     * Adapter position of the group row: one row per earlier group plus the children of the
     * earlier expanded groups.
     */
    private int getGroupPosition(int group) {
        int position = 0;
        for (int i = 0; i < group; i++) {
            position += 1 + (isExpanded(i) ? getChildCount(i) : 0);
        }
        return position;
    }

    /**
     * Returns {group, child} for an adapter position, with child -1 for a group row.
     */
    private int[] locate(int position) {
        for (int group = 0; group < getGroupCount(); group++) {
            if (position == 0) return new int[]{group, -1};
            position--;
            int children = isExpanded(group) ? getChildCount(group) : 0;
            if (position < children) return new int[]{group, position};
            position -= children;
        }
        throw new IndexOutOfBoundsException("no row at this position");
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count += 1 + (isExpanded(i) ? getChildCount(i) : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            onBindGroupViewHolder((GVH) holder, at[0]);
        } else {
            onBindChildViewHolder((CVH) holder, at[0], at[1]);
        }
    }
}
