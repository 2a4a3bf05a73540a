/*
 * Builds the JSON text posted for statistics. The constructor fills a fixed "base" object once
 * from device data and saved preferences, and each getBody call wraps that same object together
 * with the current time in milliseconds and the given events array.
 */
package com.syvitia.libs.statistics;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.common.AppUtil;
import com.syvitia.common.DeviceUtil;
import com.syvitia.libs.base.common.SharedPref;
import com.syvitia.libs.base.config.SharedPrefConfig;

/**
 * Builds the JSON body of one statistics post: the device parameters ("base") saved by
 * IGGAgent.init and bindUserIdentifier, and the events.
 */
public class EventHttpBuild {

    /**
     * Shared by every getBody call on this instance, so values read in the constructor, such as
     * the user id, stay as they were when the instance was built.
     */
    private final JsonObject base = new JsonObject();

    public EventHttpBuild(Context context) {
        base.addProperty("os", 1);
        base.addProperty("device_id", DeviceUtil.getDeviceID(context));
        base.addProperty("user_id", SharedPref.getString(context, SharedPrefConfig.USER_ID));
        base.addProperty("advertising_id", SharedPref.getString(context, SharedPrefConfig.ADVERTISINGID));
        base.addProperty("device_model", DeviceUtil.getPhoneName());
        base.addProperty("app_lang", SharedPref.getString(context, SharedPrefConfig.LANG));
        base.addProperty("sys_lang", DeviceUtil.getSystemLanguage());
        base.addProperty("app_version", AppUtil.getVersionCode(context));
        // sys_version is sent as a string such as "30", while app_version stays a JSON number.
        base.addProperty("sys_version", String.valueOf(Build.VERSION.SDK_INT));
        base.addProperty("channel", SharedPref.getString(context, SharedPrefConfig.CHANNEL));
        base.addProperty("game_id", SharedPref.getString(context, SharedPrefConfig.GAMEIGGID));
    }

    public String getBody(JsonArray events) {
        JsonObject body = new JsonObject();
        body.add("base", base);
        body.addProperty("timestamp", System.currentTimeMillis());
        body.add("events", events);
        return body.toString();
    }
}
