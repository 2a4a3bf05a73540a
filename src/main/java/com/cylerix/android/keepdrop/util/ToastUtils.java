/*
 * Shows toasts from anywhere in the app by using the application object as the context. makeToast
 * keeps one shared Toast, cancels it and replaces it, so a new message takes the place of the one
 * on screen instead of queueing behind it. That shared toast uses a custom layout that shows only
 * the message text. The centre and feedback toasts build their own Toast objects and skip the
 * shared one, so they do not cancel earlier messages.
 */
package com.cylerix.android.keepdrop.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.ShareApplication;

public class ToastUtils {

    /**
     * Holds the toast shown most recently through makeToast; only makeToast reads or changes it.
     */
    private static Toast sToast;

    private static void makeToast(CharSequence text, int duration) {
        // Cancelling first removes any message still on screen, so quick repeated calls show only
        // the newest text.
        if (sToast != null) {
            sToast.cancel();
        }

        sToast = Toast.makeText(ShareApplication.Companion.getApplication(), text, duration);
        sToast.setView(getToastView(ShareApplication.Companion.getApplication(), text));
        sToast.show();
    }

    /**
     * Inflates the custom toast layout with no parent and puts the text into its message view.
     */
    private static View getToastView(Context context, CharSequence text) {
        final View toastView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_toast_layuot, null);
        ((TextView) toastView.findViewById(R.id.p_view_toast_message)).setText(text);
        return toastView;
    }

    public static void showShort(String text) {
        makeToast(text, Toast.LENGTH_SHORT);
    }

    public static void showShort(int text) {
        // getString turns the resource into a plain String, while showLongToast(int) below uses
        // getText, which keeps any styled spans.
        String string = ShareApplication.Companion.getApplication().getResources().getString(text);
        makeToast(string, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String text) {
        makeToast(text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(int text) {
        CharSequence string = ShareApplication.Companion.getApplication().getResources().getText(text);
        makeToast(string, Toast.LENGTH_LONG);
    }

    /**
     * Uses the standard toast view centred on screen, and does not take part in the shared
     * cancel-and-replace.
     */
    public static void showCenterToast(String text) {
        Toast toast = Toast.makeText(ShareApplication.Companion.getApplication().getContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The empty text passed to makeText is never seen, because the feedback layout replaces the
     * view; its message and icon come from the success resources. The failure variant below
     * differs only in those two resources.
     */
    public static void showfeedbackOKToast(Context context) {
        CharSequence text = "";
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_toast_feedback, null);
        TextView textView = (TextView) view.findViewById(R.id.tvMessage);
        ImageView mImageView = (ImageView) view.findViewById(R.id.ivTip);
        textView.setText(R.string.toast_submit_succeed);
        mImageView.setImageResource(R.drawable.ic_success);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.show();
    }


    public static void showfeedbackWrongToast(Context context) {
        CharSequence text = "";
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_toast_feedback, null);
        TextView textView = (TextView) view.findViewById(R.id.tvMessage);
        ImageView mImageView = (ImageView) view.findViewById(R.id.ivTip);
        textView.setText(R.string.toast_submit_failed);
        mImageView.setImageResource(R.drawable.ic_failure);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.show();
    }
}
