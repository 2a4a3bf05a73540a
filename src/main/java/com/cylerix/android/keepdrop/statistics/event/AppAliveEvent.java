/*
 * Reports a single "alive" record with the current time and the device brand. It is sent
 * immediately, and a failed report is retried up to three times.
 */
package com.cylerix.android.keepdrop.statistics.event;

import android.content.Context;

import com.cylerix.android.keepdrop.util.DeviceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 类描述: 应用存活状态
 */
public class AppAliveEvent extends BaseStatisticsEvent {
    public final String EVENT = "alive";

    /**
     * The body is a one-element array; if building the object throws, an empty array is returned
     * instead.
     */
    @Override
    protected JsonArray getBody(Context context) {
        JsonArray body = new JsonArray();
        JsonObject object = new JsonObject();
        try {
            object.addProperty("timestamp", System.currentTimeMillis());
            object.addProperty("brand", DeviceUtils.getBrand());

            object.addProperty("event", EVENT);
            body.add(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected boolean isReportImmediately(Context context) {
        return true;
    }

    @Override
    protected void success(Context context) {
        /* 上报成功，重置状态 */
        retryCount = 0;
    }

    /**
     * retryCount runs from 0 to 3, and each failure below that sleeps 100 ms on the calling thread
     * and then calls report again. Success resets the count, so a later report gets fresh retries.
     * An interrupt during the sleep drops that retry.
     */
    @Override
    public void failed(Context context, String error) {
        /* 上报失败，重试最多3次 */
        if (retryCount < 3) {
            retryCount++;
            try {
                Thread.sleep(100);
                report(context);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
