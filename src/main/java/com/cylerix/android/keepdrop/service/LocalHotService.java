/*
 * Runs as a started service that turns a local Wi-Fi hotspot on or off on command and reports the
 * outcome by broadcast. Each start intent carries an int ACTION extra; onStartCommand hands it to
 * doWifiAp, which dispatches to openWifiAp or stop. From API 26 the platform local-only hotspot is
 * used and its reservation is kept in the static mReservation so stop can close it; below that,
 * WifiApUtil creates an access point with a generated name. Each outcome leaves through
 * sendBroadcast as a STATE code together with the SSID and password, limited to this app's
 * package.
 */
package com.cylerix.android.keepdrop.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.cylerix.android.keepdrop.util.WifiApUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LocalHotService extends Service {
    public static final String START_OR_STOP_WIFIAP_ACTION = "START_OR_STOP_WIFIAP_ACTION";

    private final String SYMBOLS = "0123456789";
    /**
     * 启动AP操作
     */
    public static final String START_WIFIAP_ACTION = "START_WIFIAP_ACTION";
    /**
     * Values read from the ACTION int extra: 0 starts the hotspot, 1 stops it; any other value,
     * including the missing-extra default of -1, does nothing.
     */
    public static final int START_WIFIAP = 0;
    /**
     * 关闭AP操作
     */
    public static final String STOP_WIFIAP_ACTION = "STOP_WIFIAP_ACTION";
    public static final int STOP_WIFIAP = 1;
    /**
     * wifi名
     */
    public String wifiName;
    /**
     * AP状态
     */
    public static final int STOP_STATE = 2;
    /**
     * Codes placed in the STATE extra of the result broadcast: 1 started, 2 stopped, 3 failed.
     */
    public static final int START_STATE = 1;
    /**
     * 创建AP失败
     */
    public static final int FAIL_STATE = 3;

    public static final String ACTION = "ACTION";
    public static final String STATE = "STATE";
    public static final String SSID = "SSID";
    public static final String PASSWORD = "PASSWORD";

    public static final String TAG = "LocalHotService";

    /**
     * 操作结果
     */
    public static final String WIFIAP_ACTION = "WIFIAP_ACTION";
    /**
     * Static so that it survives this service instance and can be set from the hotspot callbacks;
     * stop closes it and resets it to null.
     */
    public static WifiManager.LocalOnlyHotspotReservation mReservation;
    private WifiManager mWifiManager;


    public LocalHotService() {

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public WifiApUtil wifiApAdmin = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate start");
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Both the WifiManager and the helper must exist before any command arrives, since
        // doWifiAp relies on them.
        wifiApAdmin = new WifiApUtil(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand intent : " + intent);
        try {
            // If the system restarts this sticky service it may deliver a null intent; the
            // resulting exception from doWifiAp is caught and logged here rather than ending the
            // service.
            doWifiAp(intent);
        } catch (Exception e) {
            Log.w("AS.LOHSService", "doLOHSAction ", e);
        }
        return START_STICKY;
    }

    /**
     * 对AP的操作
     */
    public synchronized void doWifiAp(Intent intent) {
        // A missing ACTION extra yields -1, which falls to the default branch and is ignored.
        int action = intent.getIntExtra(ACTION, -1);
        Log.d(TAG, "action : " + action);
        switch (action) {
            case START_WIFIAP:
                openWifiAp();
                break;
            case STOP_WIFIAP:
                stop();
                break;

            default:
                break;
        }
    }

    public void openWifiAp(){

        // The local-only hotspot API exists only from Android O (API 26); older releases take the
        // WifiApUtil branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                mWifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {

                    @Override
                    public void onFailed(int reason) {
                        super.onFailed(reason);
                        sendBroadcast(FAIL_STATE, "", "");
                        Log.i(TAG, "onFailed start");
                    }

                    @Override
                    public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                        super.onStarted(reservation);
                        Log.i(TAG, "onStarted start");
                        // Kept so that stop can later close the hotspot; the SSID and key are
                        // generated by the system and read back from the reservation.
                        mReservation = reservation;
                        WifiConfiguration wifiConfig = reservation.getWifiConfiguration();
                        String ssid = wifiConfig.SSID;
                        String pwd = wifiConfig.preSharedKey;
                        Log.i(TAG, "ssid is:" + ssid);
                        sendBroadcast(START_STATE, ssid, pwd);

                    }

                    @Override
                    public void onStopped() {
                        super.onStopped();
                        sendBroadcast(STOP_STATE, "","");
                        Log.i(TAG, "onStopped start");


                    }
                }, new Handler());
            } catch (Exception e) {
                // An exception here is logged and reported to listeners as FAIL_STATE.
                e.printStackTrace();

                Log.e(TAG, "startLocalOnlyHotspot error");
                sendBroadcast(FAIL_STATE, "", "");
            }

        } else {
            // Random suffix from 1000 to 9999: Math.random() in [0,1) gives (r*9+1) in [1,10), so
            // r = 0.5 yields 5.5 * 1000 = 5500.
            wifiName = "AndroidShare_L_" + (int) ((Math.random() * 9 + 1) * 1000);

            Log.i(TAG, "wifiName is:" + wifiName);
            // The password passed is empty, and the broadcast reports an empty password as well.
            boolean isCreated = wifiApAdmin.startWifiAp(wifiName, "");

            if (isCreated) {
                sendBroadcast(START_STATE, wifiName, "");
            } else {
                sendBroadcast(FAIL_STATE, wifiName, "");
            }

        }

    }

    public void sendBroadcast(int states, String name, String pwd) {
        // The action given here is replaced by the later setAction call, so receivers must
        // register for WIFIAP_ACTION.
        Intent intent = new Intent("action_lohs_changed");

        intent.putExtra(STATE, states);
        intent.putExtra(SSID, name);
        intent.putExtra(PASSWORD, pwd);
        // Limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.setAction(WIFIAP_ACTION);
        sendBroadcast(intent);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "onDestroy start");

        Log.i(TAG, "(mReservation != null is:" + (mReservation != null));
    }


    public void stop() {
        Log.i(TAG, "stop start");
        Log.i(TAG, "(mReservation != null is:" + (mReservation != null));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Without a stored reservation there is nothing to close, for example when the hotspot
            // never started or was already stopped.
            if (mReservation != null) {
                mReservation.close();
                mReservation = null;
            }
        } else {

            WifiApUtil.closeWifiAp(this);
            // After the access point is closed, normal Wi-Fi is switched back on; the result is
            // only logged.
            boolean openResult = wifiApAdmin.openWifi();
            Log.i(TAG, "result is :" + openResult);
        }
        // Called on both branches, so the service ends after any stop request.
        stopSelf();
    }


    public void closeHotSpotForAndroid_O() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Reaches the hidden mService field of ConnectivityManager by reflection and calls its
            // stopTethering(int) with TYPE_MOBILE; any failure is printed and otherwise ignored.
            Field field = manager.getClass().getDeclaredField("mService");
            field.setAccessible(true);
            Object connService = field.get(manager);// 获取到其中类型为 ConnectivityService 的服务引用

            Class serviceClass = Class.forName(connService.getClass().getName());// 获取到 ConnectivityService 类对象
            Method method = serviceClass.getMethod("stopTethering", new Class[]{int.class});    // 获取到停止
            method.invoke(connService, ConnectivityManager.TYPE_MOBILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void stopSoftAp() {
        Method method2 = null;
        try {
            // Calls the hidden stopSoftAp method on WifiManager by reflection; errors are printed
            // and swallowed.
            method2 = mWifiManager.getClass().getDeclaredMethod("stopSoftAp");
            method2.invoke(mWifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopHotPoint(Context context) {
        try {
            ConnectivityManager cm = context.getApplicationContext().getSystemService(ConnectivityManager.class);
            // Same hidden stopTethering call as closeHotSpotForAndroid_O, but looked up directly
            // on ConnectivityManager; each exception type is only printed.
            Method stopTethering = cm.getClass().getDeclaredMethod("stopTethering", int.class);
            if (stopTethering != null) {
                stopTethering.invoke(cm, ConnectivityManager.TYPE_MOBILE);

            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
