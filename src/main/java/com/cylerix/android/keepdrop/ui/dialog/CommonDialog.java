/*
 * Shows a confirm/cancel dialog on BaseDialog using dialog_common_layout. Constructors and setters
 * only store the message, button labels, listeners and flags; the values are applied later.
 * initView looks up the views, and initListener wires the buttons so each click runs its optional
 * listener and then dismisses. initData copies the stored texts into the views. onKey turns the
 * back key into an OnKeyListener callback when one was supplied.
 */
package com.cylerix.android.keepdrop.ui.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jph.takephoto.R;

public class CommonDialog extends BaseDialog {
    String mContent;
    TextView mTxtContent;
    Button mBtnCancle;
    Button mBtnConfirm;
    String mConfirmTxt;
    String mCancleTxt;
    ConfirmListener mListener;
    CancleListener mCancleListener;
    /**
     * When true, a click on the dialog's root view dismisses it; false by default.
     */
    boolean isCanceledOnTouchOutside = false;
    OnKeyListener mOnKeyListener;

    public CommonDialog(String content,
                        ConfirmListener listener) {
        mListener = listener;
        mContent = content;
    }

    public CommonDialog(String content,
                        ConfirmListener listener, CancleListener cancleListener) {
        mListener = listener;
        mCancleListener = cancleListener;
        mContent = content;
    }

    /**
     * Only this constructor and the one taking both listeners plus a boolean set
     * isCanceledOnTouchOutside; the others keep false unless setCanceledOnTouchOutside is called.
     */
    public CommonDialog(String content, String confirmTxt,
                        ConfirmListener listener, boolean isCanceledOnTouchOutside) {
        mListener = listener;
        mContent = content;
        mConfirmTxt = confirmTxt;
        this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
    }

    public CommonDialog(String content,
                        String confirmTxt, String cancleTxt,
                        ConfirmListener listener) {
        mListener = listener;
        mContent = content;
        mConfirmTxt = confirmTxt;
        mCancleTxt = cancleTxt;
    }


    public CommonDialog(String content,
                        String confirmTxt, String cancleTxt,
                        ConfirmListener listener, CancleListener cancleListener) {
        mListener = listener;
        mContent = content;
        mConfirmTxt = confirmTxt;
        mCancleTxt = cancleTxt;
        mCancleListener = cancleListener;
    }


    public CommonDialog(String content,
                        String confirmTxt, String cancleTxt,
                        ConfirmListener listener, CancleListener cancleListener,
                        OnKeyListener onKeyListener) {
        mListener = listener;
        mContent = content;
        mConfirmTxt = confirmTxt;
        mCancleTxt = cancleTxt;
        mCancleListener = cancleListener;
        mOnKeyListener = onKeyListener;
    }


    public CommonDialog(String content,
                        String confirmTxt, String cancleTxt,
                        ConfirmListener listener, CancleListener cancleListener, boolean isCanceledOnTouchOutside) {
        mListener = listener;
        mContent = content;
        mConfirmTxt = confirmTxt;
        mCancleTxt = cancleTxt;
        mCancleListener = cancleListener;
        this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;

    }

    /**
     * Leaves every field unset, so the layout's own texts show and both buttons only dismiss.
     */
    public CommonDialog() {
    }

    @Override
    protected void initView(View mView) {
        mBtnConfirm = mView.findViewById(com.cylerix.android.keepdrop.R.id.btn_confirm);
        mBtnCancle = mView.findViewById(R.id.btn_cancel);
        mTxtContent = mView.findViewById(com.cylerix.android.keepdrop.R.id.dialog_content);
    }

    @Override
    protected void initListener() {
        // The listener runs before dismissal; a null listener just dismisses. The buttons must
        // already have been found by initView.
        mBtnConfirm.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.call(v);
            }
            dismissAllowingStateLoss();
        });
        mBtnCancle.setOnClickListener(v -> {
            if (null != mCancleListener) {
                mCancleListener.call(v);
            }
            dismissAllowingStateLoss();
        });
        // Needs a non-null getView(); with the flag off, clicks on the root do nothing.
        getView().setOnClickListener(v -> {
            if (isCanceledOnTouchOutside) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {
        // TextUtils.isEmpty skips null and empty strings, so the layout's default text stays.
        if (!TextUtils.isEmpty(mContent)) {
            mTxtContent.setText(mContent);
        }
        if (!TextUtils.isEmpty(mConfirmTxt)) {
            mBtnConfirm.setText(mConfirmTxt);
        }
        if (!TextUtils.isEmpty(mCancleTxt)) {
            mBtnCancle.setText(mCancleTxt);
        }
    }

    @Override
    protected int getLayoutId() {
        return com.cylerix.android.keepdrop.R.layout.dialog_common_layout;
    }


    /**
     * Only stores the label; it appears only if set before initData runs.
     */
    public void setBtnConfirmText(String txt) {
        mConfirmTxt = txt;
    }

    public void setBtnCancleText(String txt) {
        mCancleTxt = txt;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        isCanceledOnTouchOutside = canceledOnTouchOutside;
    }

    /**
     * Back with an OnKeyListener set runs the callback, dismisses and returns true to consume the
     * key. Any other key, or no listener, returns false so default handling goes on.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (mOnKeyListener != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                mOnKeyListener.call();
                dismiss();
                return true;
            }
        }

        return false;
    }

    public interface ConfirmListener {
        void call(View v);
    }

    public interface CancleListener {
        void call(View v);
    }

    /**
     * Takes no arguments; setting one is what enables onKey's back-key handling.
     */
    public interface OnKeyListener {
        void call();
    }
}
