/*
 * Local-only hotspot callback that forwards each hotspot event to a LocalHotService as a result
 * broadcast. On start it stores the reservation in the service's static mReservation, so that stop
 * can close it later, and reports the SSID and key; stop and failure send STOP_STATE or FAIL_STATE
 * with empty strings.
 */
package com.cylerix.android.keepdrop.service;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WifiManageCallback extends WifiManager.LocalOnlyHotspotCallback {
    final LocalHotService localHotService;

    WifiManageCallback(LocalHotService localHotService) {
        this.localHotService = localHotService;
    }

    @Override
    public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
        super.onStarted(reservation);

        // Written before the broadcast so that a receiver reacting to START_STATE can already stop
        // the hotspot through the service.
        LocalHotService.mReservation = reservation;

        WifiConfiguration wifiConfiguration = reservation.getWifiConfiguration();
        // Guards against a null configuration by sending null SSID and password instead of
        // throwing.
        String ssid = wifiConfiguration == null ? null : wifiConfiguration.SSID;
        String password = wifiConfiguration == null ? null : wifiConfiguration.preSharedKey;
        Log.i(TAG, "onStarted ssid:" + ssid);

        localHotService.sendBroadcast(LocalHotService.START_STATE, ssid, password);
    }

    @Override
    public void onStopped() {
        super.onStopped();
        Log.i(TAG, "onStopped");
        localHotService.sendBroadcast(LocalHotService.STOP_STATE, "", "");
    }

    @Override
    public void onFailed(int reason) {
        // The platform failure reason is only logged; listeners get the generic FAIL_STATE.
        Log.i(TAG, "onFailed :" + reason);
        super.onFailed(reason);
        localHotService.sendBroadcast(LocalHotService.FAIL_STATE, "", "");
    }

    public static final String TAG = "WifiManageCallback";
}
