/*
 * Builds dialogs whose content view holds positive, negative and neutral buttons, plus an optional
 * custom view. The Builder setters only record text and listeners, and no view is touched until
 * create(). create() takes the dialog from the parent builder, finds the buttons in the content
 * view, shows those that have text and hides the rest. A button with no listener dismisses the
 * dialog when tapped. A button with a listener calls it with the dialog and its button constant,
 * and that listener must dismiss the dialog itself. When a button ends up alone, its margins are
 * evened out, and a lone positive button gets a primary background.
 */
package com.cylerix.android.keepdrop.base;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.android.keepdrop.R;

/**
 * 确定，取消 默认对话框
 */
public class NormalDialog extends BaseDialog2 {

    public NormalDialog(Context context) {
        super(context);

    }

    public NormalDialog(Context context, int theme) {
        super(context, theme);
    }

    public NormalDialog(Context context, boolean cancelable,
                        DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    /**
     * This class implements the basic Builder commands for the Dialog without
     * specifying the look and feel.
     */
    public static class Builder extends BaseDialog2.Builder {
        private String positiveButtonText = null;
        private String negativeButtonText = null;
        private String neutralButtonText = null;
        private String additionButtonText = null;

        /**
         * The neutral button is shown only when this flag is set and its text is non-null. Only
         * the setNeutralButton overloads set the flag, together with the text, so in practice the
         * text decides.
         */
        private boolean isNeutralButton = false;
        private boolean isAdditionButton = false;

        private DialogInterface.OnClickListener positiveButtonClickListener = null;
        private DialogInterface.OnClickListener negativeButtonClickListener = null;
        private DialogInterface.OnClickListener neutralButtonClickListener = null;
        private DialogInterface.OnClickListener additionButtonClickListener = null;

        /**
         * Custom view that create() puts in dialog_content_layout in place of all that container's
         * children.
         */
        private View mView;

        public Builder(Context context) {
            super(context);
        }

        @Override
        public void setContentView(int layoutId) {
            // Inflating with a null root drops the root's XML layout params. The inflated view is
            // handed to the View overload.
            setContentView(
                    ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(layoutId, null));
        }

        public void setView(int layoutId) {
            // Inflates the layout without a parent and stores it as the custom view through
            // setView(View).
            setView(View.inflate(getContext(), layoutId, null));
        }

        /**
         * Only stores the view. It is attached in create(), so a call made after create() does not
         * change that dialog.
         */
        public BaseDialog2.Builder setView(View view) {
            mView = view;
            return this;
        }

        /**
         * Set the Dialog's positive button
         *
         * @param positiveButtonText                the positive button text
         * @param listener 您想要在每个按钮进行的回调命令
         *                 点击。
         */
        public void setPositiveButton(String positiveButtonText,
                                      DialogInterface.OnClickListener listener) {
            // A null text leaves the positive button hidden in create(), whatever listener is
            // given.
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
        }

        /**
         * Set the Dialog's positive button
         *
         * @param positiveButtonText                the positive button text res Id
         * @param listener 您想要在每个按钮进行的回调命令
         *                 点击。
         */
        public void setPositiveButton(int positiveButtonText,
                                      DialogInterface.OnClickListener listener) {
            // Resource id 0 is ignored, so any earlier text and listener stay as they were.
            if (positiveButtonText == 0) {
                return;
            }
            this.positiveButtonText = (String) getContext().getText(
                    positiveButtonText);
            this.positiveButtonClickListener = listener;
        }

        /**
         * Set the Dialog's negative button
         *
         * @param negativeButtonText                the negative button text
         * @param listener 您想要在每个按钮进行的回调命令
         *                 点击。
         */
        public void setNegativeButton(String negativeButtonText,
                                      DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
        }

        /**
         * Set the Dialog's negative button
         *
         * @param negativeButtonText                the negative button text res Id
         * @param listener 您想要在每个按钮进行的回调命令
         *                 点击。
         */
        public void setNegativeButton(int negativeButtonText,
                                      DialogInterface.OnClickListener listener) {
            // Id 0 returns early, so the negative button keeps its earlier state.
            if (negativeButtonText == 0) {
                return;
            }
            this.negativeButtonText = (String) getContext().getText(
                    negativeButtonText);
            this.negativeButtonClickListener = listener;
        }

        /**
         * Set the Dialog's neutral button
         *
         * @param neutralButtonText                the neutral button text
         * @param listener 您想要在每个按钮进行的回调命令
         *                 点击。
         */
        public void setNeutralButton(String neutralButtonText,
                                     DialogInterface.OnClickListener listener) {
            this.neutralButtonText = neutralButtonText;
            this.neutralButtonClickListener = listener;
            // Setting the flag with the text is what lets create() show the neutral button.
            isNeutralButton = true;
        }

        /**
         * Set the Dialog's neutral button
         *
         * @param neutralButtonText                the neutral button text res Id
         * @param listener 您想要在每个按钮进行的回调命令
         *                 点击。
         */
        public void setNeutralButton(int neutralButtonText,
                                     DialogInterface.OnClickListener listener) {
            // Id 0 returns before the flag is set, so a neutral button set earlier stays as it
            // was.
            if (neutralButtonText == 0) {
                return;
            }
            this.neutralButtonText = (String) getContext().getText(
                    neutralButtonText);
            this.neutralButtonClickListener = listener;
            isNeutralButton = true;
        }

        /**
         * Set the Dialog's addition button
         *
         * @param additionButtonText                the addition button text
         * @param listener 您想要在每个按钮进行的回调命令
         *                 点击。
         */
        public void setAdditionButton(String additionButtonText,
                                      DialogInterface.OnClickListener listener) {
            this.additionButtonText = additionButtonText;
            this.additionButtonClickListener = listener;
            isAdditionButton = true;
        }

        /**
         * Set the Dialog's addition button
         *
         * @param additionButtonText                the addition button text res Id
         * @param listener 您想要在每个按钮进行的回调命令
         *                 点击。
         */
        public void setAdditionButton(int additionButtonText,
                                      DialogInterface.OnClickListener listener) {
            this.additionButtonText = (String) getContext().getText(
                    additionButtonText);
            this.additionButtonClickListener = listener;
            isAdditionButton = true;
        }

        /**
         * Creates a dialog with the arguments supplied to this builder.
         * It does not show the dialog.
         */
        @Override
        public BaseDialog2 create() {
            // The parent creates the dialog first. Its content view is wired below and set on the
            // dialog at the end.
            final BaseDialog2 dialog = super.create();

            View v = getContentView();
            TextView btnOk = null;

            // With no content view, no buttons are wired and the dialog is returned as the parent
            // made it.
            if (v != null) {
                btnOk = (TextView) v.findViewById(R.id.dialog_btn_ok);
                TextView btnCancel = (TextView) v
                        .findViewById(R.id.dialog_btn_cancel);
                TextView btnNeutral = (TextView) v
                        .findViewById(R.id.dialog_btn_neutral);
                // Every child of dialog_content_layout is removed before the custom view is added.
                // The container must exist whenever a view was set.
                if (mView != null) {
                    ViewGroup container = (ViewGroup) v.findViewById(R.id.dialog_content_layout);
                    container.removeAllViews();
                    container.addView(mView);
                }

                // A button with text is used without a null check, so the layout needs the
                // matching id in that case. The null checks in the else branches only guard hiding
                // a button.
                if (positiveButtonText != null) {
                    btnOk.setText(positiveButtonText);
                    btnOk.setVisibility(View.VISIBLE);

                    btnOk.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // With a listener, closing the dialog is left to it; with none, a tap
                            // just dismisses.
                            if (positiveButtonClickListener != null) {
                                positiveButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_POSITIVE);
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });

                    // With no negative button, the right margin copies the left one, so a left
                    // 16px and right 0 becomes 16/16. The cast needs the button's layout params to
                    // be LinearLayout params.
                    if (negativeButtonText == null) {
                        LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) btnOk
                                .getLayoutParams();

                        l.rightMargin = l.leftMargin;

                        btnOk.setLayoutParams(l);
                    }
                } else {
                    if (btnOk != null) {
                        btnOk.setVisibility(View.GONE);
                    }
                }

                if (negativeButtonText != null) {
                    btnCancel.setText(negativeButtonText);
                    btnCancel.setVisibility(View.VISIBLE);

                    btnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (negativeButtonClickListener != null) {
                                negativeButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEGATIVE);
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });

                    // Same equalising for the cancel button when there is no positive button.
                    if (positiveButtonText == null) {
                        LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) btnCancel
                                .getLayoutParams();

                        l.rightMargin = l.leftMargin;

                        btnCancel.setLayoutParams(l);
                    }

                } else {
                    if (btnCancel != null) {
                        btnCancel.setVisibility(View.GONE);
                    }
                }

                if (neutralButtonText != null && isNeutralButton) {
                    btnNeutral.setText(neutralButtonText);
                    btnNeutral.setVisibility(View.VISIBLE);

                    btnNeutral.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (neutralButtonClickListener != null) {
                                neutralButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEUTRAL);
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });

                    // The neutral button's margins are equalised only when it is the only button
                    // shown.
                    if (positiveButtonText == null && negativeButtonText == null) {
                        LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) btnNeutral
                                .getLayoutParams();

                        l.rightMargin = l.leftMargin;

                        btnNeutral.setLayoutParams(l);
                    }

                } else {
                    if (btnNeutral != null) {
                        btnNeutral.setVisibility(View.GONE);
                    }
                }

            }
            // The content view is set on the dialog only after every button is configured.
            if (v != null) {
                dialog.setContentView(v);

                // Only a lone positive button gets the primary selector. btnOk is non-null here
                // because text was applied to it above.
                if (positiveButtonText != null && negativeButtonText == null
                        && neutralButtonText == null) {
                    btnOk.setBackgroundResource(R.drawable.btn_dialog_primary_vertical_selector);
                }
            }

            return dialog;
        }
    }
}
