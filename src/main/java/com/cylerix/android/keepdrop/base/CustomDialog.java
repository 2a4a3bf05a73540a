/*
 * Extends the button dialog with a title and a scrollable message. The Builder records message
 * text, a narrow-margin flag and an optional larger font. create() lets the parent builder build
 * the dialog and its buttons, then fills the title and message views in the same content view. It
 * finally stretches the window horizontally and centres it vertically. dismiss() prints any
 * exception from closing instead of passing it on.
 */
package com.cylerix.android.keepdrop.base;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylerix.android.keepdrop.R;

/**
 * 描述：自定义对话框
 */
public class CustomDialog extends NormalDialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context, boolean cancelable,
                        DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void dismiss() {
        // Any exception from the parent dismiss is caught and only its stack trace printed, so the
        // caller never sees it.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 带Title带Message的对话框
     */
    public static class Builder extends NormalDialog.Builder {
        private String message = null;
        private boolean mIsMinPadding;
        /**
         * Zero keeps the message size from the layout; any other value is applied in sp, so
         * setBigTextSize gives 15sp.
         */
        private float textSize = 0.0f;

        public Builder(Context context) {
            super(context);
        }

        public void setMessage(int message) {
            this.message = (String) getContext().getText(message);
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setIsMinPadding(boolean isMin) {
            mIsMinPadding = isMin;
        }

        public void setBigTextSize() {
            textSize = 15;
        }

        @Override
        public BaseDialog2 create() {
            // The parent builds the dialog and wires the buttons first, so the title and message
            // are looked up in the content view it already filled.
            BaseDialog2 dialog = super.create();
            View v = getContentView();

            TextView tvMessage = (TextView) v.findViewById(R.id.dialog_msg);

            TextView tvTitle = (TextView) v.findViewById(R.id.dialog_title);

            String title = getTitle();

            // A null or empty title hides the title view. tvTitle has no null check, so the
            // content layout must contain dialog_title.
            if (TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(title);
            }

            if (tvMessage != null) {
                // The narrow right margin is applied only when the message's layout params are
                // FrameLayout params; any other parent keeps its margins.
                if (mIsMinPadding) {
                    if (tvMessage.getLayoutParams() != null) {
                        if (tvMessage.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                            FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) tvMessage
                                    .getLayoutParams();
                            l.rightMargin = getContext().getResources()
                                    .getDimensionPixelSize(
                                            R.dimen.general_dialog_padding_min);
                        }
                    }
                }

                // Long messages scroll inside the text view instead of growing the dialog.
                tvMessage
                        .setMovementMethod(ScrollingMovementMethod.getInstance());

                if (!TextUtils.isEmpty(message)) {
                    tvMessage.setText(message);
                    tvMessage.setVisibility(View.VISIBLE);

                    // 设置字体大小
                    if (textSize != 0.0f) {
                        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    }
                } else {
                    tvMessage.setVisibility(View.GONE);
                }
            }
            dialog.getWindow().setGravity(Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL);
            return dialog;
        }
    }
}
