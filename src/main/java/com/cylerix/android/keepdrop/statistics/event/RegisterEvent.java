/*
 * Reports a "register" record whose type is always guest (-1). It is sent immediately, with up to
 * three retries.
 */
package com.cylerix.android.keepdrop.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 类描述: 注册事件
 */
public class RegisterEvent extends BaseStatisticsEvent {
    /**
     * This is the only register type defined here, and getBody always uses it.
     */
    public static final int REGISTER_TYPE_GUEST = -1;

    public final String EVENT = "register";

    @Override
    protected JsonArray getBody(Context context) {
        JsonArray body = new JsonArray();
        JsonObject object = new JsonObject();
        try {
            object.addProperty("timestamp", System.currentTimeMillis());
            //注册类型：游客注册
            object.addProperty("register_type", REGISTER_TYPE_GUEST);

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
     * Up to three re-sends, 100 ms apart on the calling thread; success resets the count.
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
