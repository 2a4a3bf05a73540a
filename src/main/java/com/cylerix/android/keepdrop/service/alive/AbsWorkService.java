package com.cylerix.android.keepdrop.service.alive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the kept-alive work service. Each start asks the subclass whether to stop, and starts
 * the work when it is not running. When the service ends (task removed or destroyed) without a
 * stop request, DaemonEnv restarts it later.
 */
public abstract class AbsWorkService extends Service {

    private boolean stopRequested;
    private boolean ended;

    public abstract boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    public abstract boolean isWorkRunning(Intent intent, int flags, int startId);

    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    public abstract void onServiceKilled(Intent rootIntent);

    /** Puts the service in the foreground; nothing by default. */
    public void startForeground() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground();
        ended = false;
        stopRequested = shouldStopService(intent, flags, startId);
        if (stopRequested) {
            stopWork(intent, flags, startId);
            DaemonEnv.scheduleRestart(false);
            stopSelf();
            return START_NOT_STICKY;
        }
        if (!isWorkRunning(intent, flags, startId)) {
            startWork(intent, flags, startId);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        onStartCommand(intent, 0, 0);
        return onBind(intent, null);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onEnd(rootIntent);
    }

    @Override
    public void onDestroy() {
        onEnd(null);
        super.onDestroy();
    }

    private void onEnd(Intent rootIntent) {
        if (ended) {
            return;
        }
        ended = true;
        onServiceKilled(rootIntent);
        if (!stopRequested) {
            DaemonEnv.scheduleRestart(true);
        }
    }
}
