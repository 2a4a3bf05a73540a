/*
 * Asks the user to confirm deleting APK files, with a "no longer remind" toggle that is stored in
 * SPHelper preferences. The constructor builds the view and records that the confirmation has been
 * shown. It loads the toggle from preferences and registers this object as click handler for the
 * toggle row and both buttons. onClick routes each tap: the toggle row flips the checkbox, cancel
 * logs an event and dismisses, and confirm logs an event, dismisses and calls the ConfirmListener.
 * Any dismissal writes the toggle back to preferences.
 */
package com.cylerix.android.keepdrop.clean.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.base.BaseDialog2;
import com.cylerix.android.keepdrop.manager.SPHelper;
import com.cylerix.android.keepdrop.statistics.UpEventUtil;
import com.cylerix.android.keepdrop.ui.dialog.CommonDialog;

public class ApkDeleteConfirmDialog implements View.OnClickListener {
    private Dialog mDialog;

    private CommonDialog.ConfirmListener mConfirmListener;

    private ImageView mIvNoLongerRemind;
    private TextView mTvNoLongerRemind;
    private View mLayoutNoLongerRemind;
    private Button mBtnConfirm;
    private Button mBtnCancle;

    public ApkDeleteConfirmDialog(Context mContext, CommonDialog.ConfirmListener listener) {
        this.mConfirmListener = listener;

        // Reuses the large-file delete-confirm layout and only replaces its message text with the
        // APK-specific string.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_large_file_delete_confirm, null);

        TextView dialogContent = view.findViewById(R.id.dialog_content);
        dialogContent.setText(R.string.Softwaremanagement_deletecheck);

        mLayoutNoLongerRemind = view.findViewById(R.id.layout_no_longer_remind);
        mLayoutNoLongerRemind.setOnClickListener(this);
        mIvNoLongerRemind = mLayoutNoLongerRemind.findViewById(R.id.iv_no_longer_remind);
        // This flag is set whenever the dialog is constructed, even if show() is never called.
        SPHelper.getInstance().setBoolean("uninstall_apk_delete_has_show_confirm", true);
        // When no stored value exists, the toggle starts selected because the default passed is
        // true.
        mIvNoLongerRemind.setSelected(SPHelper.getInstance().getBoolean("uninstall_apk_delete_no_longer_remind", true));
        mTvNoLongerRemind = mLayoutNoLongerRemind.findViewById(R.id.tv_no_longer_remind);

        mBtnConfirm = view.findViewById(R.id.btn_ok);
        mBtnConfirm.setOnClickListener(this);
        // The cancel button id is taken from another library's R class, so it must name a view
        // present in the inflated layout or the next line gets null.
        mBtnCancle = view.findViewById(com.jph.takephoto.R.id.btn_cancel);
        mBtnCancle.setOnClickListener(this);
        mDialog = new BaseDialog2.Builder(mContext).setContentView(view).create();
        // Saving in the dismiss listener covers cancel, confirm and any other dismissal such as
        // back or an outside tap, so the toggle is persisted on every close path.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SPHelper.getInstance().setBoolean("uninstall_apk_delete_no_longer_remind", mIvNoLongerRemind.isSelected());
            }
        });
    }

    public void show() {
        mDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Clicks are told apart by comparing view identity with the stored fields. A view not
        // matched here does nothing.
        if (view == mLayoutNoLongerRemind) {
            onLayoutNoLongerRemindClick();
        } else if (view == mBtnCancle) {
            UpEventUtil.onClickEvent("SoftwareManagement_ApkManagement_Delete_TipDialogeCancle_Click", mDialog.getContext());
            mDialog.dismiss();
        } else if (view == mBtnConfirm) {
            UpEventUtil.onClickEvent("SoftwareManagement_ApkManagement_Delete_TipDialogeConfirm_Click", mDialog.getContext());
            // The listener receives the confirm button itself as its argument.
            mDialog.dismiss();
            if (mConfirmListener != null) {
                mConfirmListener.call(view);
            }
        }
    }

    private void onLayoutNoLongerRemindClick() {
        // The selection state drives the label colour: unselected uses t4 and selected uses t2.
        // The colour is only applied here, so it is not set when the dialog first opens.
        if (mIvNoLongerRemind.isSelected()) {
            mIvNoLongerRemind.setSelected(false);
            mTvNoLongerRemind.setTextColor(mDialog.getContext().getResources().getColor(R.color.t4));
        } else {
            mIvNoLongerRemind.setSelected(true);
            mTvNoLongerRemind.setTextColor(mDialog.getContext().getResources().getColor(R.color.t2));
        }
    }
}
