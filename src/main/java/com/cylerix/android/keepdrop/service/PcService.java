/*
 * Started service that starts or stops the PC connection server on command, reusing the intent
 * constants and ACTION protocol of LocalHotService. onStartCommand passes each intent to doWifiAp,
 * which maps action 0 to HttpServer.INSTANCE.startPcServer and action 1 to stopPcServer. The
 * WifiManager and WifiApUtil it creates in onCreate and the static mReservation are not used by
 * the dispatch; mReservation is only logged on destroy. No result broadcast is sent from here.
 */
package com.cylerix.android.keepdrop.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.cylerix.android.keepdrop.socket.http.HttpServer;
import com.cylerix.android.keepdrop.util.WifiApUtil;

public class PcService extends Service {

    public static final String START_OR_STOP_WIFIAP_ACTION = "START_OR_STOP_WIFIAP_ACTION";

    private final String SYMBOLS = "0123456789";
    /**
     * 启动AP操作
     */
    public static final String START_WIFIAP_ACTION = "START_WIFIAP_ACTION";
    /**
     * ACTION extra values: 0 starts the server, 1 stops it, anything else is ignored.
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
    public static final int START_STATE = 1;
    /**
     * 创建AP失败
     */
    public static final int FAIL_STATE = 3;

    public static final String ACTION = "ACTION";
    public static final String STATE = "STATE";
    public static final String SSID = "SSID";
    public static final String PASSWORD = "PASSWORD";

    public static final String TAG = "PcService";

    /**
     * 操作结果
     */
    public static final String WIFIAP_ACTION = "WIFIAP_ACTION";
    public static WifiManager.LocalOnlyHotspotReservation mReservation;
    private WifiManager mWifiManager;
    /**
     * Created in onCreate but not read by the code in this class.
     */
    public WifiApUtil wifiApAdmin = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate start");
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiApAdmin = new WifiApUtil(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand intent : " + intent);
        try {
            doWifiAp(intent);
        } catch (Exception e) {
            Log.w("AS.LOHSService", "doLOHSAction ", e);
        }
        // The service is restarted after being killed, possibly with a null intent; that case ends
        // in the catch above.
        return START_STICKY;
    }

    /**
     * 对AP的操作
     */
    public synchronized void doWifiAp(Intent intent) {
        int action = intent.getIntExtra(ACTION, -1);
        Log.d(TAG, "action : " + action);
        switch (action) {
            case START_WIFIAP:
                // The service itself is passed as the argument to the server start.
                HttpServer.INSTANCE.startPcServer(this);

                break;
            case STOP_WIFIAP:
                // Stopping the server does not call stopSelf, so the service keeps running until
                // it is stopped elsewhere.
                HttpServer.INSTANCE.stopPcServer();

                break;

            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "onDestroy start");

        Log.i(TAG, "(mReservation != null is:" + (mReservation != null));
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
