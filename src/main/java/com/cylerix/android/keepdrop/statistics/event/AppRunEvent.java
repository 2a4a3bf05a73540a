/*
 * Describes a "launch" record for an app start or end. The action and a millisecond timestamp are
 * set before reporting, and the report is not marked immediate. Both factories stamp the current
 * time.
 */
package com.cylerix.android.keepdrop.statistics.event;

import android.content.Context;

import com.cylerix.android.keepdrop.util.DeviceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 类描述: App启动退出统计
 */
public class AppRunEvent extends BaseStatisticsEvent {

    public static final String ACTION_START = "start";
    public static final String ACTION_END = "end";

    public final String EVENT = "launch";

    /**
     * The factories set this to ACTION_START, or to any string passed to setRunEvent.
     */
    private String action;
    /**
     * Epoch milliseconds kept as a decimal string, so this record's JSON "timestamp" is a string,
     * unlike the number used by AppAliveEvent.
     */
    private String time;


    @Override
    protected JsonArray getBody(Context context) {
        JsonArray body = new JsonArray();
        JsonObject object = new JsonObject();
        try {
            object.addProperty("timestamp", time);
            object.addProperty("brand", DeviceUtils.getBrand());

            object.addProperty("action", action);
            object.addProperty("event", EVENT);
            body.add(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected boolean isReportImmediately(Context context) {
        return false;
    }

    @Override
    protected void success(Context context) {
        /* 上报成功，重置状态 */
        retryCount = 0;
    }

    /**
     * Same retry rule as the other events: up to three re-sends, 100 ms apart, and the count is
     * reset on success.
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

    public void setAction(String action) {
        this.action = action;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Same as setRunEvent(ACTION_START).
     */
    public static AppRunEvent strartEvent() {
        AppRunEvent event = new AppRunEvent();
        event.setAction(AppRunEvent.ACTION_START);
        event.setTime(String.valueOf(System.currentTimeMillis()));
        return event;
    }

    /**
     * Example: setRunEvent(ACTION_END) called at millisecond t gives a body with action "end" and
     * timestamp String.valueOf(t).
     */
    public static AppRunEvent setRunEvent(String action) {
        AppRunEvent event = new AppRunEvent();
        event.setAction(action);
        event.setTime(String.valueOf(System.currentTimeMillis()));
        return event;
    }
}
