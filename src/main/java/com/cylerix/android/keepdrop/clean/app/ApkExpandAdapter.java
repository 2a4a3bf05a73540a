/*
 * Binds a two-level list of TrashGroup headers and TrashChild APK rows on top of
 * BaseExpandableAdapter. It inflates ApkGroupItemViewHolder and ApkChildItemViewHolder and looks
 * up the models in dataGroup by position. It passes the stored check and click listeners into each
 * holder's bind call. Tapping a group header notifies the external group listener and toggles
 * expansion, then updates the arrow.
 */
package com.cylerix.android.keepdrop.clean.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.clean.file.BaseExpandableAdapter;
import com.cylerix.android.keepdrop.clean.trash.model.TrashChild;
import com.cylerix.android.keepdrop.clean.trash.model.TrashGroup;
import com.cylerix.android.keepdrop.widget.holder.ChildVH;
import com.cylerix.android.keepdrop.widget.holder.GroupVH;

public class ApkExpandAdapter extends BaseExpandableAdapter<TrashGroup, TrashChild> {
    /**
     * These listeners are read at bind time, so one set after rows are bound only reaches rows
     * bound afterwards.
     */
    ApkGroupItemViewHolder.OnGroupCheckListener mGroupCheckListener;
    ApkChildItemViewHolder.OnChildCheckListener mChildCheckListener;
    ApkChildItemViewHolder.OnChildClickListener mChildClickListener;

    @Override
    protected int getChildCount(int groupPosition) {
        // Assumes each group's childList is non-null; an empty list gives a group with no child
        // rows.
        return dataGroup.get(groupPosition).childList.size();
    }

    @Override
    protected GroupVH onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apk_list_group_layout, parent, false);
        return new ApkGroupItemViewHolder(view);
    }

    @Override
    protected void onBindGroupViewHolder(GroupVH holder, int groupPosition) {
        TrashGroup groupItem = dataGroup.get(groupPosition);
        // The expansion flag is copied into the model before binding so the group holder can
        // render its arrow from it.
        groupItem.isExpand = isExpanded(groupPosition);
        ApkGroupItemViewHolder groupHolder = (ApkGroupItemViewHolder) holder;
        groupHolder.onBindView(groupPosition, groupItem, mGroupCheckListener);

        groupHolder.setOnClick(view -> {
            if (onGroupItemClickListener != null) {
                onGroupItemClickListener.onGroupItemClick(view, groupPosition, groupItem);
            }

            // The current expansion state is checked at click time rather than captured at bind
            // time, since other code may have expanded or collapsed the group since.
            if (isExpanded(groupPosition)) {
                collapseGroup(groupPosition);
            } else {
                expandGroup(groupPosition);
            }

            // The arrow is refreshed from the state after the toggle. For example, a collapsed
            // group expands and the arrow is drawn with true.
            groupHolder.changeArrow(isExpanded(groupPosition));
        });
    }

    @Override
    protected ChildVH onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apk_list, parent, false);
        return new ApkChildItemViewHolder(view);
    }

    @Override
    protected void onBindChildViewHolder(ChildVH holder, int groupPosition, int childPosition) {
        ApkChildItemViewHolder childHolder = (ApkChildItemViewHolder) holder;
        TrashGroup groupItem = dataGroup.get(groupPosition);
        // The child is fetched from its group's childList, so childPosition is an index within
        // that group, not within the whole list.
        TrashChild childItem = groupItem.childList.get(childPosition);
        childHolder.onBindView(groupPosition, childPosition, groupItem, childItem, mChildCheckListener, mChildClickListener);
    }

    public void setOnGroupCheckListener(ApkGroupItemViewHolder.OnGroupCheckListener groupCheckListener) {
        this.mGroupCheckListener = groupCheckListener;
    }

    public void setOnChildCheckListener(ApkChildItemViewHolder.OnChildCheckListener childCheckListener) {
        this.mChildCheckListener = childCheckListener;
    }

    public void setOnChildClickListener(ApkChildItemViewHolder.OnChildClickListener onChildClickListener) {
        this.mChildClickListener = onChildClickListener;
    }
}
