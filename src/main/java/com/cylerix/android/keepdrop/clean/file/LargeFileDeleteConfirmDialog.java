/*
 * Shows a confirmation dialog before large files are deleted, with a "no longer remind" toggle.
 * The constructor inflates the layout, colours the highlighted part of the message, and wires the
 * toggle and both buttons to onClick. It also saves the toggle to SPHelper whenever the dialog is
 * dismissed. Confirm logs, dismisses and then calls the given listener, while cancel logs and
 * dismisses; show displays the dialog.
 */
package com.cylerix.android.keepdrop.clean.file;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

public class LargeFileDeleteConfirmDialog implements View.OnClickListener {
    /**
     * May be null; confirm then only dismisses.
     */
    private CommonDialog.ConfirmListener mConfirmListener;
    private Dialog mDialog;
    private Button mBtnConfirm;
    private Button mBtnCancle;
    private View mLayoutNoLongerRemind;
    private ImageView mIvNoLongerRemind;
    private TextView mTvNoLongerRemind;

    public LargeFileDeleteConfirmDialog(Context context, CommonDialog.ConfirmListener confirmLinstener) {
        mConfirmListener = confirmLinstener;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_large_file_delete_confirm, null);
        TextView tvContent = (TextView) view.findViewById(R.id.dialog_content);
        //设置颜色
        String highlight = context.getString(R.string.Largefile_tipscontent2);
        // The highlight is appended to the first part, so it normally sits at the end of the
        // content.
        String content = context.getString(R.string.Largefile_tipscontent1) + highlight;
        SpannableString ss = new SpannableString(content);
        // indexOf finds the first occurrence, so if the first part already contains the highlight
        // text, the colour lands on that earlier copy.
        int pos = content.indexOf(highlight);
        if (pos != -1) {
            // The end index is exclusive, so exactly highlight.length() characters are coloured;
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
            int end = pos + highlight.length();
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.t3)), pos, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvContent.setText(ss);

        mLayoutNoLongerRemind = view.findViewById(R.id.layout_no_longer_remind);
        mLayoutNoLongerRemind.setOnClickListener(this);
        mIvNoLongerRemind = (ImageView) mLayoutNoLongerRemind.findViewById(R.id.iv_no_longer_remind);
        mTvNoLongerRemind = (TextView) mLayoutNoLongerRemind.findViewById(R.id.tv_no_longer_remind);
        mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(this);

        mBtnCancle = (Button) view.findViewById(com.jph.takephoto.R.id.btn_cancel);
        mBtnCancle.setOnClickListener(this);

        mDialog = new BaseDialog2.Builder(context).setContentView(view).create();
        // Runs on every dismissal, whether from a button or otherwise, so the stored preference
        // always matches the toggle's last state.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // 弹窗关闭时保存"不再提示"的选择
                SPHelper.getInstance().setBoolean("large_file_delete_no_longer_remind", mIvNoLongerRemind.isSelected());
            }
        });
    }

    public void show() {
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == mLayoutNoLongerRemind) {
            onLayoutNoLongerRemindClick();
        }
        else if (v == mBtnCancle) {
            UpEventUtil.onClickEvent("Largefile_ScanningResult_Clean_TipDialogeClose_Click", mDialog.getContext());

            mDialog.dismiss();
        }
        else if(v == mBtnConfirm) {
            UpEventUtil.onClickEvent("Largefile_ScanningResult_Clean_TipDialogeCancle_Click", mDialog.getContext());

            // Confirm dismisses before calling the listener with the clicked button view.
            mDialog.dismiss();
            if (mConfirmListener != null) {
                mConfirmListener.call(v);
            }
        }
    }

    /**
     * The image view's selected flag holds the toggle state; label colour t2 marks it on and t4
     * marks it off.
     */
    private void onLayoutNoLongerRemindClick() {
        if (mIvNoLongerRemind.isSelected()) {
            mIvNoLongerRemind.setSelected(false);
            mTvNoLongerRemind.setTextColor(mDialog.getContext().getResources().getColor(R.color.t4));
        } else {
            mIvNoLongerRemind.setSelected(true);
            mTvNoLongerRemind.setTextColor(mDialog.getContext().getResources().getColor(R.color.t2));
        }
    }
}
