package com.syvitia.libs.statistics;

import android.content.Context;

import com.google.gson.JsonArray;

/**
 * A statistics event. IGGAgent posts the body at once when isReportImmediately is true, otherwise
 * it keeps the body in its buffer until the next batch; success/failed report the outcome of an
 * immediate post.
 */
public abstract class BaseEvent {

    protected abstract JsonArray getBody(Context context);

    protected abstract boolean isReportImmediately(Context context);

    protected abstract void success(Context context);

    public abstract void failed(Context context, String error);

    /** Posts this event now, without the buffer (used to retry after failed). */
    public void report(Context context) {
        IGGAgent.getIGGAgent().post(context, this);
    }
}
