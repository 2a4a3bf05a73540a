// Stand-in for HMS Push (vendor push service host, not served by any registry): written from the app's calls.
// No push service delivers here; a test can call onNewToken / onMessageReceived on the subclass directly.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
