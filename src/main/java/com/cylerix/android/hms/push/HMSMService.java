/*
 * Forwards Huawei push token updates and incoming messages to one static callback after the base
 * HmsMessageService handling runs; with no callback set, events reach only the base class.
 */
package com.cylerix.android.hms.push;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class HMSMService extends HmsMessageService {

    /**
     * Only one callback is held: setting another replaces it, and setting null stops forwarding.
     */
    private static PushCallback gPushCallback;
    public interface PushCallback {
        void onNewToken(String t);
        void onMessageReceived(RemoteMessage message);
    }

    public static void setPushCallback(PushCallback pushCallback) {
        gPushCallback = pushCallback;
    }

    @Override
    public void onNewToken(String token) {
        // 获取token
        super.onNewToken(token);
        if (gPushCallback != null) {
            gPushCallback.onNewToken(token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (gPushCallback != null) {
            gPushCallback.onMessageReceived(remoteMessage);
        }
    }
}
