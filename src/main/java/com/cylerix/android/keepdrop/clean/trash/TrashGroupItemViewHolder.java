/*
 * Binds one TrashGroup to the header row of an expandable trash list. It shows the group name, the
 * formatted total size, the expand arrow (through the name view's selected state) and a check icon
 * picked from the group's 0, 1 or 2 selection status. A tap on the check icon updates the item and
 * reports to an OnGroupCheckListener. Groups of type 5 also show a hint that opens an information
 * dialog. The title click listener for expand and collapse is supplied from outside through
 * setOnClick, and changeArrow updates only the arrow.
 */
package com.cylerix.android.keepdrop.clean.trash;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.base.BaseActivity;
import com.cylerix.android.keepdrop.clean.CommonDialog;
import com.cylerix.android.keepdrop.clean.model.StorageSize;
import com.cylerix.android.keepdrop.clean.trash.model.TrashGroup;
import com.cylerix.android.keepdrop.statistics.UpEventUtil;
import com.cylerix.android.keepdrop.util.CleanUnitUtil;
import com.cylerix.android.keepdrop.util.StorageUtil;
import com.cylerix.android.keepdrop.widget.holder.GroupVH;

/**
 * 垃圾分组条目视图
 */
public class TrashGroupItemViewHolder extends GroupVH {

    TextView tvTypeName, tvTotalSize;
    ImageView ivChooseAll;
    RelativeLayout group;
    View layoutHint, layoutTitle;
    View.OnClickListener mListener;

    public TrashGroupItemViewHolder(View itemView) {
        super(itemView);
        tvTypeName = itemView.findViewById(R.id.trash_type);
        tvTotalSize = itemView.findViewById(R.id.total_size);
        ivChooseAll = (ImageView) itemView.findViewById(R.id.choose_all);
        group = itemView.findViewById(R.id.group);
        layoutHint = itemView.findViewById(R.id.layoutHint);
        layoutTitle = itemView.findViewById(R.id.layoutTitle);
    }

    public void onBindView(int position, TrashGroup item, OnGroupCheckListener listener) {
        group.setVisibility(View.VISIBLE);
        tvTypeName.setText(item.name);
        StorageSize s = StorageUtil.convertStorageSize(item.totalSize);
        // The number and the unit suffix are joined with no space between them.
        tvTotalSize.setText(CleanUnitUtil.decimal(s)+s.suffix);

        //修改箭头
        tvTypeName.setSelected(item.isExpand);

        // 0 未选，1 部分选中，2 全选
        switch (item.getStatus()) {
            // A status other than 0, 1 or 2 sets no image, so a recycled holder keeps the icon
            // from its previous item.
            case 2:
                ivChooseAll.setImageResource(R.drawable.ic_choose);
                break;
            case 0:
                ivChooseAll.setImageResource(R.drawable.ic_un_choose);
                break;
            case 1:
                ivChooseAll.setImageResource(R.drawable.ic_2_choose);
                break;
        }

        ivChooseAll.setOnClickListener(v -> {
            // Status 2 turns the icon off and every other status turns it on, and the item is
            // checked to match. The listener gets the negation of that state: for status 2,
            // setChecked(false) runs and the listener receives true. The icon image itself is not
            // changed here and follows getStatus() on the next bind.
            ivChooseAll.setSelected(item.getStatus() != 2);
            item.setChecked(ivChooseAll.isSelected());
            listener.onChangeLinstner(position, !ivChooseAll.isSelected(), item);
        });

        //提示，只有内存清理才要有这个
        if (item.type == 5) {
            //统计上报
            onClickEvent("JunkFiles_ScanningResult_Memory_Show");
            // The hint appears only for type 5 groups. The event just above is logged on every
            // such bind, including rebinds after scrolling.
            layoutHint.setVisibility(View.VISIBLE);
            layoutHint.setOnClickListener(view -> {
                onClickEvent("JunkFiles_ScanningResult_Memory_Click");
                CommonDialog dialog = new CommonDialog();
                dialog.setTitle(R.string.text_tip)
                        .setConfirm(R.string.JunkFiles_Storage_Iknow)
                        .setIsCancelShow(false)
                        .setContent(R.string.JunkFiles_Storage_Content)
                        .setOnBtnCallBack(new CommonDialog.OnBtnCallBack() {
                            @Override
                            public void onConfirm(Integer value) {
                                // Dismisses the dialog only while it is visible, so a second
                                // confirm does nothing.
                                if (dialog.isVisible()) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onCancel(Integer value) {

                            }
                        });
                // The item view's context must be a BaseActivity, or this cast throws when the
                // hint is tapped.
                dialog.show(((BaseActivity) itemView.getContext()).getSupportFragmentManager());
            });
        } else {
            // Hiding the hint explicitly matters because a holder that last showed a type 5 group
            // can be reused for another type.
            layoutHint.setVisibility(View.GONE);
        }

    }

    private void onClickEvent(String eventId) {
        UpEventUtil.onClickEvent(eventId,itemView.getContext());
    }

    public void setOnClick(View.OnClickListener mListener) {
        this.mListener = mListener;
        // The listener is kept so that getListener can hand the same expand and collapse handler
        // back to callers.
        layoutTitle.setOnClickListener(mListener);
    }

    public View.OnClickListener getListener() {
        return mListener;
    }

    public interface OnGroupCheckListener {
        void onChangeLinstner(int position, boolean isCheck, TrashGroup group);
    }

    /**
     * Flips only the arrow state, so the expand state can change without a full rebind.
     */
    public void changeArrow(boolean isExpand) {
        tvTypeName.setSelected(isExpand);
    }
}
