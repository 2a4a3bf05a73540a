/*
 * A launch event that is posted at once rather than buffered. The static factory stamps the
 * creation time, and getBody reuses that stamp, so every post of one instance, retries included,
 * carries the same time. Both outcome callbacks are empty, so nothing here reacts to a failed
 * post.
 */
package com.syvitia.libs.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.libs.statistics.BaseEvent;

/**
 * The user opened the app (or one of its entry views). Posted at once.
 */
public class AppInteractLaunchEvent extends BaseEvent {

    private long time;

    @Override
    protected JsonArray getBody(Context context) {
        JsonObject object = new JsonObject();
        object.addProperty("timestamp", time);
        object.addProperty("mode", "interact");
        object.addProperty("event", "launch");
        JsonArray body = new JsonArray();
        body.add(object);
        return body;
    }

    @Override
    protected boolean isReportImmediately(Context context) {
        return true;
    }

    @Override
    protected void success(Context context) {
    }

    @Override
    public void failed(Context context, String error) {
    }

    public static BaseEvent strartEvent(Context context) {
        AppInteractLaunchEvent event = new AppInteractLaunchEvent();
        // The time is set only here; an instance made with new keeps time 0.
        event.time = System.currentTimeMillis();
        return event;
    }
}
