/*
 * Binds one group header row of the APK list. It shows the group's name and its total size
 * formatted through the storage-size helpers, marks the name view selected while the group is
 * expanded, and picks one of three check icons from the group's 0/1/2 status. Tapping the check
 * icon flips its selected flag, writes that to the group and reports to an OnGroupCheckListener. A
 * separate whole-row click listener is stored by setOnClick and returned by getListener.
 */
package com.cylerix.android.keepdrop.clean.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.clean.model.StorageSize;
import com.cylerix.android.keepdrop.clean.trash.model.TrashGroup;
import com.cylerix.android.keepdrop.util.CleanUnitUtil;
import com.cylerix.android.keepdrop.util.StorageUtil;
import com.cylerix.android.keepdrop.widget.holder.GroupVH;

public class ApkGroupItemViewHolder extends GroupVH {
    TextView tvTypeName;
    TextView tvTotalSize;
    ImageView mChooseAll;
    View.OnClickListener mListener;

    public ApkGroupItemViewHolder(View itemView) {
        super(itemView);
        tvTypeName = itemView.findViewById(R.id.trash_type);
        tvTotalSize = itemView.findViewById(R.id.total_size);
        mChooseAll = itemView.findViewById(R.id.choose_all);
    }

    /**
     * The check listener lambda captures position as it is at bind time. The listener parameter
     * shadows the field mListener, so the field keeps holding the row click listener set by
     * setOnClick.
     */
    public void onBindView(final int position, TrashGroup trashGroup, OnGroupCheckListener mListener) {
        tvTypeName.setText(trashGroup.name);
        StorageSize size = StorageUtil.convertStorageSize(trashGroup.totalSize);
        tvTotalSize.setText(CleanUnitUtil.decimal(size) + size.suffix);
        // The selected state of the type name view reflects expansion. changeArrow updates it
        // later without a full rebind.
        tvTypeName.setSelected(trashGroup.isExpand);
        // 0 未选中, 1 部分选中, 2 全选
        switch (trashGroup.getStatus()) {
            // Status 0 means nothing chosen, 1 means some children chosen and 2 means all chosen.
            // Any other value leaves whatever icon the view already had.
            case 0:
                mChooseAll.setImageResource(R.drawable.ic_un_choose);
                break;
            case 2:
                mChooseAll.setImageResource(R.drawable.ic_choose);
                break;
            case 1:
                mChooseAll.setImageResource(R.drawable.ic_2_choose);
                break;
        }
        mChooseAll.setOnClickListener(view -> {
            // The icon's own selected flag is the toggle state, and it is copied to the group
            // before the listener runs.
            mChooseAll.setSelected(!mChooseAll.isSelected());
            trashGroup.setChecked(mChooseAll.isSelected());
            if (mListener != null) {
                // The flag passed is the negation of the new selected state.
                // ApkManagePresenter.onGroupCheckListener ignores it and decides from the group's
                // status instead.
                mListener.onChangeListener(position, !mChooseAll.isSelected(), trashGroup);
            }
        });
    }

    /**
     * The same listener is kept in the field and attached to the whole row view.
     */
    public void setOnClick(View.OnClickListener onCheckBox) {
        mListener = onCheckBox;
        itemView.setOnClickListener(onCheckBox);
    }

    public View.OnClickListener getListener() {
        return mListener;
    }

    public void changeArrow(boolean isSelected) {
        tvTypeName.setSelected(isSelected);
    }

    public interface OnGroupCheckListener {
        void onChangeListener(int groupPosition, boolean checked, TrashGroup group);
    }
}
