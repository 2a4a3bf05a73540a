/*
 * Reports an "offlinePush" record for a push message that was clicked (type 2) or received (type
 * 3). Redirect and parameter entries are copied from the message's data map. The report is sent
 * immediately, with up to three retries.
 */
package com.cylerix.android.keepdrop.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 类描述: 离线推送的上报事件
 */
public class FCMEvent extends BaseStatisticsEvent {

    public static final int TYPE_CLICK = 2;
    public static final int TYPE_RECEIVE = 3;
    private int mType;
    private Map<String, String> mDataMap;

    /**
     * The map is kept by reference and read only when the body is built, so changes made before
     * reporting appear in the record.
     */
    public FCMEvent(int type, Map<String, String> eventData) {
        mType = type;
        mDataMap = eventData;
    }

    @Override
    protected JsonArray getBody(Context context) {
        JsonArray body = new JsonArray();
        JsonObject object = new JsonObject();
        try {
            object.addProperty("event", "offlinePush");
            object.addProperty("type", mType);
            // A missing key gives a null value for its field; a null map throws here, the
            // exception is caught, and the body comes back empty.
            object.addProperty("redirect_type", mDataMap.get("redirectType"));
            object.addProperty("redirect_page", mDataMap.get("redirectPage"));
            object.addProperty("param1", mDataMap.get("param1"));
            object.addProperty("param2", mDataMap.get("param2"));
            object.addProperty("timestamp", System.currentTimeMillis());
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
        retryCount = 0;
    }

    /**
     * Up to three re-sends, 100 ms apart on the calling thread; success resets the count to 0.
     */
    @Override
    public void failed(Context context, String error) {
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
