package com.cylerix.android.keepdrop.service.alive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the work service alive: starts it, stays bound to it (and starts it again when the binding
 * drops), and after the service ends without being asked to stop, has it restarted by an alarm
 * wakeUpInterval ms later.
 */
public final class DaemonEnv {
    private static final String TAG = "DaemonEnv";
    private static final int DEFAULT_WAKE_UP_INTERVAL = 6 * 60 * 1000;

    static Context app;
    static Class<? extends AbsWorkService> workService;
    static int wakeUpInterval = DEFAULT_WAKE_UP_INTERVAL;
    private static final Map<Class<? extends Service>, ServiceConnection> BIND_STATE = new HashMap<>();

    private DaemonEnv() {
    }

    /** Call once from Application.onCreate; a null interval keeps the default. */
    public static void initialize(Context app, Class<? extends AbsWorkService> workService, Integer wakeUpInterval) {
        DaemonEnv.app = app.getApplicationContext();
        DaemonEnv.workService = workService;
        if (wakeUpInterval != null) {
            DaemonEnv.wakeUpInterval = wakeUpInterval;
        }
    }

    /**
     * Starts the service and binds to it once; from names the caller, for the log.
     */
    public static void startServiceMayBind(final Class<? extends Service> serviceClass, final String from) {
        if (app == null) {
            return;
        }
        Log.d(TAG, "startServiceMayBind " + serviceClass.getName() + " from " + from);
        final Intent intent = new Intent(app, serviceClass);
        startServiceSafely(intent);
        if (BIND_STATE.containsKey(serviceClass)) {
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The service's process died: start it and bind again.
                app.unbindService(this);
                BIND_STATE.remove(serviceClass);
                startServiceMayBind(serviceClass, from);
            }
        };
        if (app.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            BIND_STATE.put(serviceClass, connection);
        }
    }

    static void startServiceSafely(Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                app.startForegroundService(intent);
            } else {
                app.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sets (restart true) or cancels the alarm that starts the work service again. */
    static void scheduleRestart(boolean restart) {
        if (app == null || workService == null) {
            return;
        }
        Intent intent = new Intent(app, workService);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pending = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(app, 0, intent, flags)
                : PendingIntent.getService(app, 0, intent, flags);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        if (restart) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + wakeUpInterval, pending);
        } else {
            alarmManager.cancel(pending);
        }
    }
}
