/*
 * Installs a Handler.Callback on the main thread's ActivityThread message handler, so each message
 * it receives is passed to that handler's own handleMessage through reflection, with any exception
 * logged instead of thrown. hookActivityThread finds the current ActivityThread, reads its mH
 * handler and sets that handler's mCallback field. MyCallBack then keeps the handler and its
 * handleMessage method for every dispatch.
 */
package com.syvitia.common.hook;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class IActivityThreadHook {
    private static final String TAG = "IActivityThreadHook";

    public static void hookActivityThread() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Class hClass = Class.forName("android.app.ActivityThread$H");


            Field mHField = activityThreadClass.getDeclaredField("mH");
            mHField.setAccessible(true);

            Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            Object activityThread = currentActivityThreadMethod.invoke(null);
            Object mHObj = mHField.get(activityThread);

            Field callbakField = Handler.class.getDeclaredField("mCallback");
            Method method = hClass.getMethod("handleMessage", Message.class);
            callbakField.setAccessible(true);
            // Any callback already in mCallback is overwritten, not chained.
            callbakField.set(mHObj, new MyCallBack(mHObj, method));
        } catch (Exception e) {
            Log.e(TAG, " hookActivityThread err : " + e);
        }
    }

    private static class MyCallBack implements Handler.Callback {
        Object mHObj;
        Method mMethod;

        public MyCallBack(Object mHObj, Method method) {
            this.mHObj = mHObj;
            this.mMethod = method;
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                mMethod.invoke(mHObj, msg);
            } catch (Exception e) {
                Log.e(TAG, " MyCallBack err : " + e);
            }
            // Returning true tells Handler.dispatchMessage that the message is handled, so the
            // handler's handleMessage is not called a second time after the reflective call above.
            return true;
        }
    }
}
