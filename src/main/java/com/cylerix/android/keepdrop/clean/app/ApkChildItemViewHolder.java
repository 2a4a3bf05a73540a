/*
 * Shows one APK entry inside an expandable cleanup list and turns taps on it into selection
 * changes or detail requests. The adapter calls onBindView for each row; it fills the size, name,
 * version and icon from the TrashChild and its ApkInfo. It also wires two click paths. The
 * checkbox toggles the child's selection, limited by the parent group's status, and reports the
 * change through OnChildCheckListener. A tap on the whole row hands the ApkInfo to
 * OnChildClickListener.
 */
package com.cylerix.android.keepdrop.clean.app;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.ShareApplication;
import com.cylerix.android.keepdrop.clean.file.model.ApkInfo;
import com.cylerix.android.keepdrop.clean.model.StorageSize;
import com.cylerix.android.keepdrop.clean.trash.model.TrashChild;
import com.cylerix.android.keepdrop.clean.trash.model.TrashGroup;
import com.cylerix.android.keepdrop.util.CleanUnitUtil;
import com.cylerix.android.keepdrop.util.StorageUtil;
import com.cylerix.android.keepdrop.widget.holder.ChildVH;

public class ApkChildItemViewHolder extends ChildVH {
    ImageView mIvIcon;
    TextView mTvName;
    TextView mTvVersion;
    TextView mTvSize;
    ImageView mIvChoose;

    private PackageManager mPackageManager;

    public ApkChildItemViewHolder(View itemView) {
        super(itemView);
        mIvIcon = itemView.findViewById(R.id.iv_icon);
        mTvName = itemView.findViewById(R.id.tv_name);
        mTvVersion = itemView.findViewById(R.id.tv_version);
        mTvSize = itemView.findViewById(R.id.tv_size);
        mIvChoose = itemView.findViewById(R.id.iv_choose);
    }

    public void onBindView(int groupPosition, int childPosition, TrashGroup groupItem, TrashChild childItem, OnChildCheckListener listener, OnChildClickListener childClickListener) {
        if (mPackageManager == null) {
            mPackageManager = ShareApplication.Companion.getApplication().getPackageManager();
        }
        // The byte count is converted into a value plus unit suffix, and the formatted number and
        // suffix are joined into one label.
        StorageSize sizeInfo = StorageUtil.convertStorageSize(childItem.getSize());
        mTvSize.setText(CleanUnitUtil.decimal(sizeInfo) + sizeInfo.suffix);

        ApkInfo apkInfo = childItem.getApkInfo();

        mTvName.setText(apkInfo.getAppName());
        mTvVersion.setText(apkInfo.getAppVersionName());
        // A null icon leaves the view's previous drawable in place, so a recycled holder can still
        // show an icon bound for another row.
        if (apkInfo.getIcon() != null) {
            mIvIcon.setImageDrawable(apkInfo.getIcon());
        }

        // The checkbox state comes from the model on every bind, because recycled holders would
        // otherwise keep the last row's state.
        mIvChoose.setSelected(childItem.isSelect);

        mIvChoose.setOnClickListener(view -> {
            // With group status 2, a tap on an unselected box is ignored; with status 0, a tap on
            // a selected box is ignored. Every other combination toggles.
            if (groupItem.getStatus() == 2 && !mIvChoose.isSelected()) {
                return;
            }
            if (groupItem.getStatus() == 0 && mIvChoose.isSelected()) {
                return;
            }
            // The view is flipped first and the model copies it, so both agree before the listener
            // reads either.
            mIvChoose.setSelected(!mIvChoose.isSelected());
            childItem.setSelect(mIvChoose.isSelected());
            if (listener != null) {
                listener.onChangeListener(groupPosition, childPosition, mIvChoose.isSelected(), groupItem, childItem);
            }
        });


        // Listeners are replaced on each bind, so the lambdas always capture the current row's
        // items and positions.
        itemView.setOnClickListener(view -> {

            if (childClickListener != null) {
                childClickListener.onChildClick(apkInfo);
            }
        });
    }

    public interface OnChildCheckListener {
        void onChangeListener(int groupPosition, int childPosition, boolean isSelect, TrashGroup groupItem, TrashChild childItem);
    }

    public interface OnChildClickListener {
        void onChildClick(ApkInfo apkInfo);
    }
}
