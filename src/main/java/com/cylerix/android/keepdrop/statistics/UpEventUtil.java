/*
 * Sends analytics events to their backends. Plain click ids go to IGGAgent, the Facebook helper
 * and Firebase Analytics. Click ids with a sub-behavior go only to IGGAgent, as a JSON property.
 * BaseEvent objects go to IGGAgent after their JSON is logged. It also stores the first-install
 * time in SPHelper while the "is_first_install" flag is still true.
 */
package com.cylerix.android.keepdrop.statistics;

import android.content.Context;

import com.cylerix.android.keepdrop.manager.SPHelper;
import com.cylerix.android.keepdrop.util.FacebookUtil;
import com.cylerix.android.keepdrop.util.JsonUtil;
import com.cylerix.android.keepdrop.util.LogUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.syvitia.libs.statistics.BaseEvent;
import com.syvitia.libs.statistics.IGGAgent;

/**
 * 类描述: 事件上报
 */
public class UpEventUtil {
    public static final String TAG = "UpEventUtil";
    /**
     * 点击事件使用接口类
     *
     * @param sAction 事件id
     */
    public static void onClickEvent(String sAction, Context context) {
        // The calls share one try block, so an exception from an earlier backend skips the later
        // ones; for example, a Facebook failure means Firebase never sees the event, but the
        // caller is not affected.
        try {
            IGGAgent.getIGGAgent().onEvent(sAction);
            FacebookUtil.logEvent(sAction);

            // A null bundle logs the event with no parameters.
            FirebaseAnalytics.getInstance(context).logEvent(sAction, null);
            LogUtil.Companion.e(TAG,"Upload Event: ----- " + sAction + " -----");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 带有二级子标签的点击事件使用接口类
     *
     * @param sAction 事件id
     */
    public static void onClickEvent(String sAction, String subBehaviorId, Context context) {
        try {
            JsonObject jsonObject = new JsonObject();
            // The agent receives {"sub_behavior_id": subBehaviorId} alongside the event id.
            jsonObject.addProperty("sub_behavior_id", subBehaviorId);
            IGGAgent.getIGGAgent().onEvent(sAction, jsonObject);
            LogUtil.Companion.e(TAG,"Upload Event: ----- " + sAction + " -----subBehaviorId为:" + subBehaviorId);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * No try block here, so exceptions from JSON conversion or the agent reach the caller.
     */
    public static void onEvent(BaseEvent sAction) {
        LogUtil.Companion.i(TAG, "数据上报:" + JsonUtil.Companion.toJson(sAction));
        IGGAgent.getIGGAgent().onEvent(sAction);
    }

    public static void cleanBuffer() {
        IGGAgent.getIGGAgent().cleanBuffer();
    }


    /**
     * The flag defaults to true, so every call overwrites the stored time with the current one
     * until FirstInstallEvent.success sets the flag to false.
     */
    public static void updateInstallEvent() {
        LogUtil.Companion.e(TAG, "updateInstallEvent 首次安装 : " + SPHelper.getInstance().getBoolean("is_first_install", true));

        if (SPHelper.getInstance().getBoolean("is_first_install", true)) {
            LogUtil.Companion.e(TAG, "updateInstallEvent 首次安装");
            SPHelper.getInstance().setLong("first_install_time_key", System.currentTimeMillis());
        }
    }

}
