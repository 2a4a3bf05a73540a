/*
 * Shows the scanned files as expandable groups, with a group row for each TrashGroup and child
 * rows from its childList. The base adapter handles expand state and positions, and this class
 * creates and binds the group and child holders. The check and click listeners are stored here and
 * handed to each holder when it is bound, so they must be set before the list first binds.
 */
package com.cylerix.android.keepdrop.clean.file;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.clean.trash.model.TrashChild;
import com.cylerix.android.keepdrop.clean.trash.model.TrashGroup;
import com.cylerix.android.keepdrop.widget.holder.ChildVH;
import com.cylerix.android.keepdrop.widget.holder.GroupVH;

public class LargeFileCleanExpandAdapter extends BaseExpandableAdapter<TrashGroup, TrashChild> {

    /**
     * These stay null until the setters run; the holders get whatever value is current at bind
     * time.
     */
    LargeFileGroupItemViewHolder.OnGroupCheckListener mGroupCheckListener;
    LargeFileChildItemViewHolder.OnChildCheckListener mChildCheckListener;
    LargeFileChildItemViewHolder.OnChildClickListener mChildClickListener;

    public LargeFileCleanExpandAdapter() {
        super();
    }

    @Override
    protected int getChildCount(int groupPosition) {
        return dataGroup.get(groupPosition).childList.size();
    }

    @Override
    protected GroupVH onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_large_file_list_group_layout, parent, false);
        return new LargeFileGroupItemViewHolder(view);
    }

    @Override
    protected void onBindGroupViewHolder(GroupVH holder, final int groupPosition) {
        final TrashGroup group = dataGroup.get(groupPosition);
        // Copies the adapter's expand state into the group model so the group holder can draw it.
        group.isExpand = isExpanded(groupPosition);
        LargeFileGroupItemViewHolder groupHolder = (LargeFileGroupItemViewHolder) holder;
        groupHolder.onBindView(groupPosition, group, mGroupCheckListener);
        // A tap first tells the optional item listener, then flips expansion and redraws the arrow
        // from the new state.
        groupHolder.setOnClick(v -> {
            if (onGroupItemClickListener != null)
                onGroupItemClickListener.onGroupItemClick(v, groupPosition, group);
            if (isExpanded(groupPosition)) {
                collapseGroup(groupPosition);
            } else {
                expandGroup(groupPosition);
            }
            groupHolder.changeArrow(isExpanded(groupPosition));
        });
    }

    @Override
    protected ChildVH onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return new LargeFileChildItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_large_file_list_child_layout, parent, false));
    }

    @Override
    protected void onBindChildViewHolder(ChildVH holder, final int groupPosition, int childPosition) {
        LargeFileChildItemViewHolder childHolder = (LargeFileChildItemViewHolder) holder;
        TrashGroup group = dataGroup.get(groupPosition);
        TrashChild child = group.childList.get(childPosition);
        // The group and child indices are passed along so the listeners can report the exact
        // position to the presenter.
        childHolder.onBindView(groupPosition, childPosition, group, child,  mChildCheckListener, mChildClickListener);
    }

    public void setOnGroupCheckListener(LargeFileGroupItemViewHolder.OnGroupCheckListener listener) {
        mGroupCheckListener = listener;
    }

    public void setOnChildCheckListener(LargeFileChildItemViewHolder.OnChildCheckListener listener) {
        mChildCheckListener = listener;
    }

    public void setOnChildClickListener(LargeFileChildItemViewHolder.OnChildClickListener listener) {
        mChildClickListener = listener;
    }
}
