/*
 * Keeps a persistent queue of video report requests that failed, stored as a JSON set under one
 * SharedPreferences key. The static block restores it at class load. saveFailedTask adds a task
 * unless an equal one is queued, then saves. requestAllTasks issues every queued request through
 * VideoApi and then empties both the set and the stored JSON.
 */
package com.cylerix.android.keepdrop.vedio.util;

import android.text.TextUtils;

import com.cylerix.android.keepdrop.manager.SPHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class VideoReportTaskMgr {

    private final static Set<ReportTask> taskSet = Collections.synchronizedSet(new HashSet<>());

    static {
        readSP();
    }

    public static synchronized void saveFailedTask(String id, int type, int reportType) {
        if (!TextUtils.isEmpty(id)) {
            ReportTask task = new ReportTask(id, type, reportType);
            if (!taskSet.contains(task)) {
                taskSet.add(task);
                saveToSP();
            }
        }
    }

    /**
     * The queue is emptied and saved right after the loop issues its calls, whatever their
     * outcome, so a request that fails again is only kept if saveFailedTask is called for it once
     * more.
     */
    public static synchronized void requestAllTasks() {
        for (ReportTask task : taskSet) {
            VideoApi.Companion.requestReport(task.getId(), task.getType(), task.getReport_type());
        }

        taskSet.clear();
        saveToSP();
    }

    private static void readSP() {
        String jsonListOld = SPHelper.getInstance().getString("REPORT_TASKS", null);
        Set<ReportTask> listOld = new Gson().fromJson(jsonListOld, new TypeToken<Set<ReportTask>>(){}.getType());

        taskSet.clear();
        if (null != listOld && listOld.size() > 0) {
            taskSet.addAll(listOld);
        }
    }

    private static void saveToSP() {
        String newJson = new Gson().toJson(taskSet);
        SPHelper.getInstance().setStringAsync("REPORT_TASKS", newJson);
    }
}
