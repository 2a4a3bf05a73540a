/*
 * Starts the platform local-only hotspot through reflection and offers a generic reflective
 * invoker. startWifiAp passes the caller's callback and a null handler to
 * WifiManager.startLocalOnlyHotspot through getMethod, which looks up a declared method, makes it
 * accessible, invokes it and returns its result, or null on any exception. isHeighVersion reports
 * whether the device runs above API 25, the level from which that hotspot API exists.
 */
package com.cylerix.android.keepdrop.service;

import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

public class WifiStart {
    private final WifiManager wifiManager;


    public static final String TAG = "WifiStart";


    public static final boolean isHeighVersion(){
       synchronized (WifiStart.class)
       {
           // N_MR1 is API 25, so only API 26 (Android O) and later return true.
           if(Build.VERSION.SDK_INT >Build.VERSION_CODES.N_MR1){
               return true;
           }
           return false;
       }
    }
    public WifiStart(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }


    public synchronized void startWifiAp( WifiManager.LocalOnlyHotspotCallback callback) {
        try {
            // The Handler argument is null; failures both inside getMethod and here are logged,
            // never rethrown.
            getMethod(wifiManager, "startLocalOnlyHotspot",
                    new Class[]{WifiManager.LocalOnlyHotspotCallback.class, Handler.class},
                    new Object[]{callback, null});
        }  catch (Exception e) {
            Log.e(TAG, "enableLocalHotspot", e);
        }
    }


    public static Object getMethod(Object obj, String methodName, Class[] parameterTypes, Object[] args) {
        try {
            // getDeclaredMethod finds only methods declared on the object's runtime class itself,
            // not inherited ones, and needs the exact parameter types.
            final Method method = obj.getClass().getDeclaredMethod(methodName, parameterTypes);
            boolean saveAccessible = method.isAccessible();
            if (!saveAccessible) {
                saveAccessible = true;
                method.setAccessible(true);
            }
            Object result = method.invoke(obj, args);

            method.setAccessible(saveAccessible);
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Object getMethod fail", e);
            // Any lookup or invocation failure, including an exception thrown by the target, ends
            // here, so null means either failure or a void or null result.
            return null;
        }
    }

}
