/*
 * A Dialog subclass whose nested Builder stores a title, cancel-button text, a content view and
 * cancel flags. create() builds a new BaseDialog2 with a style and applies the content view,
 * cancel button and flags. The content view must be set before create(): create() looks up its
 * dialog_btn_cancel TextView, shows it with the cancel text and a dismiss click or hides it when
 * the text is empty, then makes the window full width with wrapped height. The caller still has to
 * call show().
 */
package com.cylerix.android.keepdrop.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylerix.android.keepdrop.R;

public class BaseDialog2 extends Dialog {

    public BaseDialog2(Context context) {
        super(context);
    }

    public BaseDialog2(Context context, int theme) {
        super(context, theme);
    }

    public BaseDialog2(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 对话框构造器。
     */
    public static class Builder {
        /**
         * 未定义的尺寸。
         */
        protected static final float UNDEFINE_SIZE = 0;
        /**
         * 上下文。
         */
        private Context context = null;
        /**
         * 对话框标题。
         */
        private String title = null;
        /**
         * 底部取消按钮。
         * 当设置了取消按钮的文本（setBottomCancel()）后，底部的取消按钮就会显示；文本为空时隐藏。
         */
        private String bottomCancel = null;
        /**
         * 对话框内容视图。
         */
        private View contentView = null;
        /**
         * 设置对话框是否可取消：为true表示按返回键可关闭对话框。
         */
        private boolean cancelable = true;
        /**
         * 设置对话框是否响应点击对话框外面：为true表示点击对话框以外的地方可关闭对话框。
         */
        private boolean cancelableOnTouchOut = true;

        /**
         * 构造函数。
         *
         * @param cx 上下文。
         */
        public Builder(Context cx) {
            context = cx;
        }

        /**
         * 获取内容视图。
         *
         * @return 返回内容视图。
         */
        public View getContentView() {
            return contentView;
        }

        /**
         * 获取上下文。
         *
         * @return 返回上下文。
         */
        public Context getContext() {
            return context;
        }

        /**
         * 设置对话框是否可取消。
         *
         * @param b 为true则表示对话框可以取消，false表示不可取消。
         */
        public void setCancelable(boolean b) {
            // The flag is read only inside create(), so changing it afterwards does not reach a
            // dialog that already exists.
            cancelable = b;
        }

        /**
         * 设置标题。
         *
         * @param resId 标题字符串的id。
         */
        public void setTitle(int resId) {
            // A resource id of 0 leaves any earlier title unchanged.
            if (resId != 0) {
                // The String cast requires unstyled resource text; a styled string comes back as a
                // Spanned and the cast throws ClassCastException.
                title = (String) context.getText(resId);
            }
        }

        /**
         * 获取标题。
         */
        public String getTitle() {
            return title;
        }

        /**
         * 设置标题。
         *
         * @param title 标题字符串。
         */
        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * 设置底部取消按钮。
         *
         * @param text 取消按钮的文本。
         */
        public void setBottomCancel(String text) {
            bottomCancel = text;
        }

        /**
         * 设置底部取消按钮。必须在调用create()前设置。
         * 只有当设置了取消按钮的资源id后，底部的取消按钮才显示。
         *
         * @param btnCancel 取消按钮的资源id。
         */
        public void setBottomCancel(int btnCancel) {
            // A resource id of 0 leaves the previous cancel text as it was, so the button keeps
            // its earlier visibility.
            if (btnCancel != 0) {
                bottomCancel = (String) context.getText(btnCancel);
            }
        }

        /**
         * 设置内容视图的资源id。
         */
        public void setContentView(int contentId) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the root layout params from the XML; create()
            // supplies MATCH_PARENT params in their place.
            contentView = inflater.inflate(contentId, null);
        }

        /**
         * 设置内容视图。
         *
         * @param v 内容视图对象。
         */
        public Builder setContentView(View v) {
            contentView = v;
            return this;
        }

        /**
         * 创建对话框。调用show()后才会打开对话框。
         */
        public BaseDialog2 create() {
            // R.style.Dialog is the default theme when no style is passed.
            return create(R.style.Dialog);
        }

        /**
         * 创建对话框。调用show()后才会打开对话框。
         *
         * @param style 对话框资源风格。
         */
        public BaseDialog2 create(int style) {
            final BaseDialog2 dialog = new BaseDialog2(context, style);

            //找到控件
            if (null != contentView) {
                // The lookup runs before the view is attached, so the cancel button must be inside
                // the content view. Layouts without dialog_btn_cancel skip this step.
                TextView tv = (TextView) contentView.findViewById(R.id.dialog_btn_cancel);
                if (null != tv) {
                    // Null or empty text hides the button. The text is read only here, so it has
                    // to be set before create().
                    if (TextUtils.isEmpty(bottomCancel)) {
                        //需要隐藏底部的button
                        tv.setVisibility(View.GONE);
                    } else {
                        //显示底部的button
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(bottomCancel);
                        // The listener captures the final dialog, so a click dismisses this exact
                        // instance.
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }

            // Window sizing is changed only when there is a content view; otherwise the theme's
            // default size stays.
            if (null != contentView) {
                // set the content be the view
                dialog.setContentView(contentView, new WindowManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                //设置Dialog的宽高
                WindowManager.LayoutParams lparams = new WindowManager.LayoutParams();
                Window win = dialog.getWindow();
                // Copying the current attributes first keeps every other window setting and
                // overrides only width and height.
                lparams.copyFrom(win.getAttributes());
                lparams.width = WindowManager.LayoutParams.MATCH_PARENT;
                lparams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                win.setAttributes(lparams);
            }

            // Both flags start true, so the dialog closes on the back key and on outside touches
            // unless setCancelable(false) was called. cancelableOnTouchOut keeps its initial true,
            // since nothing in this class assigns it.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOut);
            return dialog;
        }
    }

}
