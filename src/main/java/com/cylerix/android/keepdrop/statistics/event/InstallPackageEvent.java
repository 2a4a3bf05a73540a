/*
 * Reports one "install_package" record for each package name in the given list. All the records go
 * in a single immediate report, with up to three retries.
 */
package com.cylerix.android.keepdrop.statistics.event;

import android.content.Context;

import com.cylerix.android.keepdrop.util.DeviceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class InstallPackageEvent extends BaseStatisticsEvent {
    public final String EVENT = "install_package";
    private List<String> packageNameList;

    public InstallPackageEvent(List<String> packageNameList) {
        this.packageNameList = packageNameList;
    }

    /**
     * Each element gets its own timestamp, so ["a","b"] gives two objects with package_name "a"
     * and "b". An empty list gives an empty array. The loop sits outside the try, so a null list
     * throws out of this method.
     */
    @Override
    protected JsonArray getBody(Context context) {
        JsonArray body = new JsonArray();
        for (String packageName : packageNameList) {
            try {
                JsonObject object = new JsonObject();
                object.addProperty("timestamp", System.currentTimeMillis());
                object.addProperty("brand", DeviceUtils.getBrand());

                object.addProperty("event", EVENT);
                object.addProperty("package_name", packageName);
                body.add(object);
            } catch (Exception e) {
                // Only the element that failed is dropped; the records already added stay in the
                // body.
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
