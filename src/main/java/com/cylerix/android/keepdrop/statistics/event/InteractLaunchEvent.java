/*
 * Reports an auto-mode "launch" record stamped with the time that strartEvent sets. It is not
 * marked immediate. Success and failure do nothing, so a failed report is not retried.
 */
package com.cylerix.android.keepdrop.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 类描述: App启动统计
 */
public class InteractLaunchEvent extends BaseStatisticsEvent {

    private String action;
    private String time;

    @Override
    protected JsonArray getBody(Context context) {
        JsonArray body = new JsonArray();
        JsonObject object = new JsonObject();
        try {
            // The time is a string, and it stays null unless setTime or strartEvent has run.
            object.addProperty("timestamp", time);
            object.addProperty("mode", "auto");

            object.addProperty("event", "launch");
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
    }

    @Override
    public void failed(Context context, String error) {

    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns an event stamped with the current epoch milliseconds as a string.
     */
    public static InteractLaunchEvent strartEvent() {
        InteractLaunchEvent event = new InteractLaunchEvent();
        event.setAction(AppRunEvent.ACTION_START);
        event.setTime(String.valueOf(System.currentTimeMillis()));
        return event;
    }
}
