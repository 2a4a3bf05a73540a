/*
 * Shows trash groups and their children as a two-level expandable list on top of
 * BaseExpandableAdapter, inflating one layout for group rows and another for child rows. Group
 * binding copies the adapter's expanded state into each group and toggles expansion on click,
 * after notifying any group click listener. The three check listeners are stored by the setters
 * and handed to the view holders on every bind, so a listener set later applies only to rows bound
 * after that.
 */
package com.cylerix.android.keepdrop.clean.trash;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.clean.file.BaseExpandableAdapter;
import com.cylerix.android.keepdrop.clean.trash.model.TrashChild;
import com.cylerix.android.keepdrop.clean.trash.model.TrashGroup;
import com.cylerix.android.keepdrop.widget.holder.ChildVH;
import com.cylerix.android.keepdrop.widget.holder.GroupVH;

public class TrashCleanExpandAdapter extends BaseExpandableAdapter<TrashGroup, TrashChild> {

    TrashGroupItemViewHolder.OnGroupCheckListener mGroupCheckListener;
    TrashChildItemViewHolder.OnChildCheckListener mChildCheckListener;
    TrasjChildDetailsAdapter.OnChildDetailCheckListener mChildDetailCheckListener;

    @Override
    protected int getChildCount(int groupPosition) {
        // A group whose child list is null counts as having no children.
        if (dataGroup.get(groupPosition).getChildList() == null) return 0;

        return dataGroup.get(groupPosition).childList.size();
    }

    @Override
    protected GroupVH onCreateGroupViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trash_list_expand_layout, parent, false);
        return new TrashGroupItemViewHolder(view);
    }

    @Override
    protected void onBindGroupViewHolder(final GroupVH groupVH, final int groupPosition) {
        final TrashGroup group = dataGroup.get(groupPosition);
        // Refreshed on every bind so the model matches the current expanded state.
        group.isExpand = isExpanded(groupPosition);
        final TrashGroupItemViewHolder holder = (TrashGroupItemViewHolder) groupVH;
        holder.onBindView(groupPosition, group, mGroupCheckListener);
        // The outside click listener runs before the toggle, so it still sees the old expanded
        // state.
        holder.setOnClick(v -> {
            if (onGroupItemClickListener != null) {
                onGroupItemClickListener.onGroupItemClick(v, groupPosition, group);
            }

            boolean expand = isExpanded(groupPosition);
            if (expand) {
                collapseGroup(groupPosition);
            } else {
                expandGroup(groupPosition);
            }

            // Reads the state again after the toggle so the arrow matches the new state.
            holder.changeArrow(isExpanded(groupPosition));
        });
    }

    @Override
    protected ChildVH onCreateChildViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trash_select_view, parent, false);
        return new TrashChildItemViewHolder(view);
    }

    @Override
    protected void onBindChildViewHolder(ChildVH childVH, int groupPosition, int childPosition) {
        TrashChildItemViewHolder holder = (TrashChildItemViewHolder) childVH;
        TrashGroup group = dataGroup.get(groupPosition);
        TrashChild child = group.childList.get(childPosition);
        // The child holder gets both the child and the child-detail check listeners.
        holder.onBindView(groupPosition, childPosition, group, child, mChildCheckListener, mChildDetailCheckListener);
    }

    public void setOnGroupCheckListener(TrashGroupItemViewHolder.OnGroupCheckListener listener) {
        mGroupCheckListener = listener;
    }

    public void setOnChildCheckListener(TrashChildItemViewHolder.OnChildCheckListener listener) {
        mChildCheckListener = listener;
    }

    public void setOnChildDetailCheckListener(TrasjChildDetailsAdapter.OnChildDetailCheckListener listener) {
        mChildDetailCheckListener = listener;
    }
}
