/*
 * Builds a dialog that shows an APK's version name, formatted size and path, and offers a view
 * button only when the package is not installed. The constructor inflates the layout, fills every
 * field from the ApkInfo once and wraps the view in a BaseDialog2, so show can be called right
 * after construction. A tap on the button dismisses the dialog and then passes the button to the
 * confirm listener.
 */
package com.cylerix.android.keepdrop.clean.app;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.base.BaseDialog2;
import com.cylerix.android.keepdrop.clean.file.model.ApkInfo;
import com.cylerix.android.keepdrop.clean.model.StorageSize;
import com.cylerix.android.keepdrop.ui.dialog.CommonDialog;
import com.cylerix.android.keepdrop.util.CleanUnitUtil;
import com.cylerix.android.keepdrop.util.StorageUtil;

public class ApkViewDetailDialog implements View.OnClickListener {
    private Dialog mDialog;
    private CommonDialog.ConfirmListener mConfirmListener;
    private ApkInfo mApkInfo;

    private Button mBtnView;
    private TextView mTvVersion;
    private TextView mTvSize;
    private TextView mTvPath;

    public ApkViewDetailDialog(Context context, ApkInfo apkInfo, CommonDialog.ConfirmListener listener) {
        mConfirmListener = listener;
        mApkInfo = apkInfo;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_apk_view_detail, null);

        mBtnView = (Button) view.findViewById(R.id.btn_view);
        mBtnView.setOnClickListener(this);
        // Installed packages get no view button, so for them onClick can never reach the listener.
        if (apkInfo.isInstalled()) {
            mBtnView.setVisibility(View.GONE);
        }

        mTvVersion = (TextView) view.findViewById(R.id.tv_version);
        mTvVersion.setText(apkInfo.getAppVersionName());

        mTvSize = (TextView) view.findViewById(R.id.tv_size);
        // The raw byte count is split into a number and a unit suffix, which are joined without a
        // space.
        StorageSize size = StorageUtil.convertStorageSize(apkInfo.getSize());
        String sizeStr = CleanUnitUtil.decimal(size) + size.suffix;
        mTvSize.setText(sizeStr);

        mTvPath = (TextView) view.findViewById(R.id.tv_path);
        mTvPath.setText(apkInfo.getPath());

        mDialog = new BaseDialog2.Builder(context)
                .setContentView(view)
                .create();
    }

    public void show() {
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnView) {
            // Dismissal comes before the callback, so the listener runs with the dialog already
            // closed; with a null listener the tap only closes it.
            mDialog.dismiss();
            if (mConfirmListener != null) {
                mConfirmListener.call(v);
            }
        }
    }
}
