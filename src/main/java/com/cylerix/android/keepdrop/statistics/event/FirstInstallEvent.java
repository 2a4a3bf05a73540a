/*
 * Reports one "install" record with the time, brand and device model. On success it sets
 * "is_first_install" to false in SPHelper, which stops UpEventUtil.updateInstallEvent from
 * overwriting the stored install time.
 */
package com.cylerix.android.keepdrop.statistics.event;

import android.content.Context;

import com.cylerix.android.keepdrop.manager.SPHelper;
import com.cylerix.android.keepdrop.util.DeviceUtils;
import com.cylerix.android.keepdrop.util.LogUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 类描述: 首次启动事件
 */
public class FirstInstallEvent extends BaseStatisticsEvent {

    @Override
    protected JsonArray getBody(Context context) {
        JsonArray body = new JsonArray();
        JsonObject object = new JsonObject();
        try {
            object.addProperty("timestamp", System.currentTimeMillis());
            object.addProperty("brand", DeviceUtils.getBrand());
            object.addProperty("deviceModel", DeviceUtils.getDeviceModel());
            object.addProperty("event", "install");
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
        LogUtil.Companion.e("", "updateInstallEvent 首次启动事件上报成功");
        /* 上报成功，重置状态 */
        retryCount = 0;
        // This is reached only on success; if all three retries fail, the flag stays true and the
        // next run treats the install as first again.
        SPHelper.getInstance().setBoolean("is_first_install", false);
    }

    @Override
    public void failed(Context context, String error) {
        // The log comes before the count check, so a failure is still logged after the retries are
        // used up.
        LogUtil.Companion.e("", "updateInstallEvent retry count : " + retryCount + " 首次启动事件上报失败 ：" +error);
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
