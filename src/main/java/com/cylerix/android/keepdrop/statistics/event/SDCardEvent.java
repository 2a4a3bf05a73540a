/*
 * Reports one "sdcard_path" record for each path in the given list. All the records go in a single
 * immediate report, with up to three retries.
 */
package com.cylerix.android.keepdrop.statistics.event;

import android.content.Context;

import com.cylerix.android.keepdrop.util.DeviceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 类描述: sdcard的统计
 */
public class SDCardEvent extends BaseStatisticsEvent {
    public final String EVENT = "sdcard_path";
    private List<String> sdPathes;

    public SDCardEvent(List<String> sdPathes) {
        this.sdPathes = sdPathes;
    }

    /**
     * Each path gets its own timestamp and the same brand; package_name is written as "" for every
     * path. An empty list gives an empty array, and a null list throws out of this method because
     * the loop is outside the try.
     */
    @Override
    protected JsonArray getBody(Context context) {
        JsonArray body = new JsonArray();
        for (String sdPath : sdPathes) {
            try {
                JsonObject object = new JsonObject();
                object.addProperty("timestamp", System.currentTimeMillis());
                object.addProperty("brand", DeviceUtils.getBrand());

                object.addProperty("event", EVENT);
                object.addProperty("package_name", "");
                object.addProperty("path", sdPath);
                body.add(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return body;
    }

    @Override
    protected void success(Context context) {
        /* 上报成功，重置状态 */
        retryCount = 0;
    }

    /**
     * Up to three re-sends, 100 ms apart, with the count reset on success.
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

    @Override
    protected boolean isReportImmediately(Context context) {
        return true;
    }
}
