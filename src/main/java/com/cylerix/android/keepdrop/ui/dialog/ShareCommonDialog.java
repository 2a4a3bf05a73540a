/*
 * Shows a confirm/cancel dialog with an optional title on BaseDialog using
 * dialog_share_common_layout. Constructors and setters store the title, message, button labels,
 * listeners and flags. initView both looks up the views and writes the stored texts into them,
 * which leaves initData with nothing to do. Button clicks run the optional listener and then
 * dismiss. The back key is routed to an OnKeyListener when one was given.
 */
package com.cylerix.android.keepdrop.ui.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylerix.android.keepdrop.R;

public class ShareCommonDialog extends BaseDialog {
    String mContent;
    TextView mTxtContent;
    TextView mTitle;
    Button mBtnCancle;
    Button mBtnConfirm;
    String mConfirmTxt;
    String mCancleTxt;
    ConfirmListener mListener;
    CancleListener mCancleListener;
    /**
     * When true, a click on the root view dismisses; only the two constructors taking a boolean,
     * and the setter, change it.
     */
    boolean isCanceledOnTouchOutside = false;
    OnKeyListener mOnKeyListener;
    /**
     * Only the title constructor sets this, and no setter exists, so every other dialog shows the
     * layout's title.
     */
    String mTitleTxt;

    public ShareCommonDialog(String content,
                             ConfirmListener listener) {
        mListener = listener;
        mContent = content;
    }

    public ShareCommonDialog(String content,
                             ConfirmListener listener, CancleListener cancleListener) {
        mListener = listener;
        mCancleListener = cancleListener;
        mContent = content;
    }

    public ShareCommonDialog(String content, String confirmTxt,
                             ConfirmListener listener, boolean isCanceledOnTouchOutside) {
        mListener = listener;
        mContent = content;
        mConfirmTxt = confirmTxt;
        this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
    }

    public ShareCommonDialog(String content,
                             String confirmTxt, String cancleTxt,
                             ConfirmListener listener) {
        mListener = listener;
        mContent = content;
        mConfirmTxt = confirmTxt;
        mCancleTxt = cancleTxt;
    }


    public ShareCommonDialog(String content,
                             String confirmTxt, String cancleTxt,
                             ConfirmListener listener, CancleListener cancleListener) {
        mListener = listener;
        mContent = content;
        mConfirmTxt = confirmTxt;
        mCancleTxt = cancleTxt;
        mCancleListener = cancleListener;
    }


    /**
     * Only this constructor sets mOnKeyListener, so only dialogs built with it react to the back
     * key in onKey.
     */
    public ShareCommonDialog(String content,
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


    public ShareCommonDialog(String content,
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
     * Title variant with no cancel label or listener, so cancel keeps its layout text and only
     * dismisses.
     */
    public ShareCommonDialog(String title, String content, String confirmTxt,
                             ConfirmListener listener, boolean isCanceledOnTouchOutside) {
        this.mTitleTxt = title;
        mListener = listener;
        mContent = content;
        mConfirmTxt = confirmTxt;
        this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
    }


    /**
     * Leaves every field unset, so the layout's texts show and both buttons only dismiss.
     */
    public ShareCommonDialog() {
    }

    @Override
    protected void initView(View mView) {

        mTxtContent = mView.findViewById(R.id.dialog_content);
        mBtnCancle = mView.findViewById(R.id.btn_cancel);
        mBtnConfirm = mView.findViewById(R.id.btn_confirm);
        mTitle = mView.findViewById(R.id.dialog_title);

        // Texts are applied here rather than in initData, so setBtnConfirmText and
        // setBtnCancleText take effect only if called before initView. Null or empty values leave
        // the layout text.
        if (!TextUtils.isEmpty(mContent)) {
            mTxtContent.setText(mContent);
        }
        if (!TextUtils.isEmpty(mConfirmTxt)) {
            mBtnConfirm.setText(mConfirmTxt);
        }
        if (!TextUtils.isEmpty(mCancleTxt)) {
            mBtnCancle.setText(mCancleTxt);
        }
        if (!TextUtils.isEmpty(mTitleTxt)) {
            mTitle.setText(mTitleTxt);
        }
    }

    @Override
    protected void initListener() {
        // The listener runs before dismissal; a null listener just dismisses. The buttons must
        // already have been found in initView.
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

    /**
     * Empty because initView has already filled in every text.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share_common_layout;
    }


    /**
     * Only stores the label; it appears only if set before initView.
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
     * key. Other keys, or no listener, return false and fall through to default handling.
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

    /**
     * Receives the clicked confirm button.
     */
    public interface ConfirmListener {
        void call(View v);
    }

    /**
     * Receives the clicked cancel button.
     */
    public interface CancleListener {
        void call(View v);
    }

    public interface OnKeyListener {
        void call();
    }
}
