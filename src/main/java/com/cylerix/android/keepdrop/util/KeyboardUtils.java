/*
 * Shows, hides and checks the soft keyboard for a given view through InputMethodManager. Showing
 * waits on a one-shot Timer so that the focus request made first has time to take effect.
 */
package com.cylerix.android.keepdrop.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;
import java.util.TimerTask;

public class KeyboardUtils {

    /**
     * 显示软键盘
     */
    public static void showSoftInput(Context context, final View editText) {
        editText.requestFocus();
        // A Timer runs its task on its own background thread, and cancelling it inside run() ends
        // that thread after this single task. The 598 ms delay puts showSoftInput after the view's
        // focus request.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 598);
    }

    /**
     * 隐藏键盘
     */
    public static void hideSoftInput(Context context, View v) {
        try {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The view is focused before its window token is used to hide the keyboard; any
            // exception is printed and ignored.
            v.requestFocus();
            manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when editText is the view the input method is currently serving.
     */
    public static boolean isActive(Context context, View editText) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive(editText)) {
            return true;
        }

        return false;
    }
}
