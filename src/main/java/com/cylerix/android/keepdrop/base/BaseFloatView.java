/*
 * An abstract floating view that is added straight to the WindowManager instead of an activity
 * layout. The constructor picks a window type and fills layoutParams. show() lazily builds a
 * main-looper Handler and posts an add message, so the view is attached on the main thread even
 * when show() is called from another thread. closeFloatView() removes the view and clears the
 * handler so show() can run again. Back-key releases go to the subclass's onBackPress, and each
 * attach logs a launch event.
 */
package com.cylerix.android.keepdrop.base;

import android.Manifest;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.cylerix.android.keepdrop.ShareApplication;
import com.cylerix.android.keepdrop.util.permission.PermissionsHelper;
import com.syvitia.libs.statistics.IGGAgent;
import com.syvitia.libs.statistics.event.AppInteractLaunchEvent;

public abstract class BaseFloatView extends BaseView {
    private static final int MSG_ADD_FLOAT_VIEW = 100;
    private static final int MSG_REMOVE_FLOAT_VIEW = 200;

    private Handler handler;
    protected WindowManager mWindowManager;
    protected WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    public BaseFloatView(Context context) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setLayoutParams();
    }

    /**
     * On Android O and later, TYPE_APPLICATION_OVERLAY is used when the overlay permission is
     * granted and TYPE_PRESENTATION otherwise. Older releases use TYPE_SYSTEM_ALERT.
     */
    private final int getWindowType() {
        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!PermissionsHelper.checkPermission(ShareApplication.Companion.getApplication(), Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                type = WindowManager.LayoutParams.TYPE_PRESENTATION;
            } else {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        return type;
    }

    private void setLayoutParams() {
        layoutParams.type = getWindowType();
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // FLAG_NOT_FOCUSABLE is not set, so the window can take focus and receive key events such
        // as back.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.windowAnimations = android.R.style.Animation_Activity;
    }

    @Override
    protected int getLayoutId() {
        // BaseView's constructor calls getLayoutId() before subclass fields are initialized, so
        // getLayoutResourceId() must not depend on instance fields.
        return getLayoutResourceId();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up events of back are consumed, but onBackPress runs only on release,
        // once per press. Other keys return false without calling super, so they are not
        // dispatched to child views.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPress();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IGGAgent.getIGGAgent().onEvent(AppInteractLaunchEvent.strartEvent(getContext()));
    }

    protected abstract int getLayoutResourceId();
    protected abstract void onBackPress();

    public void show(){
        // A non-null handler means an add is pending or done, so repeated calls do nothing until
        // closeFloatView clears it.
        if (null == handler) {
            if (mWindowManager == null) {
                // closeFloatView nulls the manager, so a later show() has to fetch it again.
                mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            }
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_ADD_FLOAT_VIEW:
                            try {
                                // A failed addView is only printed. The view stays detached while
                                // the handler stays set, so show() will not retry.
                                mWindowManager.addView(BaseFloatView.this, layoutParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case MSG_REMOVE_FLOAT_VIEW:
                            closeFloatView();
                            break;
                    }
                }
            };
            handler.obtainMessage(MSG_ADD_FLOAT_VIEW).sendToTarget();
        }
    }

    public void closeFloatView() {
        try {
            // If removeView throws, the method returns before clearing the handler or manager, and
            // later show() calls do nothing.
            if (mWindowManager != null) {
                try {
                    mWindowManager.removeView(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                mWindowManager = null;
            }
            if (handler != null) {
                try {
                    // Dropping pending messages keeps a queued add from re-attaching the view
                    // after it has been closed.
                    handler.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                } finally {
                    handler = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
