/*
 * Binds one large-file group header: type name, formatted total size, icon, and a choose-all image
 * that shows the group status. Tapping the choose-all image flips its selected state, records it
 * on the group and reports the group to an OnGroupCheckListener. Taps on the whole row go to the
 * listener set through setOnClick.
 */
package com.cylerix.android.keepdrop.clean.file;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.clean.model.StorageSize;
import com.cylerix.android.keepdrop.clean.trash.model.TrashGroup;
import com.cylerix.android.keepdrop.util.CleanUnitUtil;
import com.cylerix.android.keepdrop.util.StorageUtil;
import com.cylerix.android.keepdrop.widget.holder.GroupVH;

public class LargeFileGroupItemViewHolder extends GroupVH {
    View.OnClickListener mListener;

    ImageView mIvIcon;
    TextView tvTypeName;
    TextView tvTotalSize;
    ImageView mChooseAll;

    public interface OnGroupCheckListener {
        void onChangeListener(int groupPosition, boolean isExpand, TrashGroup trashGroup);
    }

    public LargeFileGroupItemViewHolder(View itemView) {
        super(itemView);

        mIvIcon = (ImageView) itemView.findViewById(R.id.iv_icon);

        tvTypeName = (TextView) itemView.findViewById(R.id.trash_type);
        tvTotalSize = (TextView) itemView.findViewById(R.id.total_size);
        mChooseAll = (ImageView) itemView.findViewById(R.id.choose_all);
    }

    public void onBindView(final int groupPosition, final TrashGroup trashGroup,
                           final OnGroupCheckListener listener) {
        tvTypeName.setText(trashGroup.name);

        // convertStorageSize picks a unit and CleanUnitUtil.decimal formats the number; the unit
        // suffix is appended after it.
        StorageSize size = StorageUtil.convertStorageSize(trashGroup.totalSize);
        tvTotalSize.setText(CleanUnitUtil.decimal(size) + size.suffix);
        // The name's selected state carries the expand state, which changeArrow also sets.
        tvTypeName.setSelected(trashGroup.isExpand);
        mIvIcon.setImageResource(trashGroup.getIconResId());

        int state = trashGroup.getStatus();
        // Status 0 is none, 1 partial and 2 all; any other value leaves whatever image an earlier
        // binding set.
        switch (state) {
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

        // Only status 2 counts as selected, so a tap on a partial group starts from unselected.
        mChooseAll.setSelected(state == 2);

        // Reset on each bind so the lambda captures the current position and group. isExpand
        // receives the state before the flip, so tapping a fully chosen group passes true.
        mChooseAll.setOnClickListener(v -> {
            mChooseAll.setSelected(!mChooseAll.isSelected());
            trashGroup.setChecked(mChooseAll.isSelected());
            listener.onChangeListener(groupPosition, !mChooseAll.isSelected(), trashGroup);
        });
    }

    /**
     * Stored so that getListener can return the listener set on the row.
     */
    public void setOnClick(View.OnClickListener listener) {
        mListener = listener;
        itemView.setOnClickListener(listener);
    }

    public View.OnClickListener getListener() {
        return mListener;
    }

    public void changeArrow(boolean isExpand) {
        this.tvTypeName.setSelected(isExpand);
    }

}
