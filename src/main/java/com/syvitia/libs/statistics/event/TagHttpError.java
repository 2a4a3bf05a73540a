/*
 * A statistics event carrying the request body of a failed HTTP call. isReportImmediately returns
 * false, so it goes into the batch instead of being posted alone. Its timestamp is taken when
 * getBody builds the body, and both outcome callbacks are empty.
 */
package com.syvitia.libs.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.libs.base.constant.Constant;
import com.syvitia.libs.statistics.BaseEvent;

/**
 * A failed request to the app's server, with its log (RestLogger). Sent with the next batch.
 */
public class TagHttpError extends BaseEvent {

    /**
     * Set directly by the caller; Gson writes a null value as JSON null.
     */
    public String requestBody;

    @Override
    protected JsonArray getBody(Context context) {
        JsonObject object = new JsonObject();
        object.addProperty("timestamp", System.currentTimeMillis());
        object.addProperty("event", Constant.TAGHTTPERROR);
        object.addProperty("request_body", requestBody);
        JsonArray body = new JsonArray();
        body.add(object);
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
}
