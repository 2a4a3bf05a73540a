/*
 * Top-level helpers that query the device: installed packages, the app most recently resumed in
 * the last fifteen minutes (read from usage-stats events), launcher packages where a floating ball
 * may show, and brand and layout-direction checks. Each query catches its own exceptions and
 * returns whatever it has collected. Callers therefore get an empty string or an empty or partial
 * list instead of a crash.
 */
package com.cylerix.android.keepdrop.clean

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.View
import com.cylerix.android.keepdrop.util.DeviceUtils
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 获取安装应用列表
 */
fun getInstalledApps(context: Context): List<PackageInfo> {
    // If the package query throws, this list comes back empty.
    val packages = ArrayList<PackageInfo>()
    try {
        for (pi in context.packageManager.getInstalledPackages(0)) {
            packages.add(pi)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return packages
}

/**
 * 获取前台应用包名
 */
fun getTopApp(context: Context): String {
    // Stays empty when no resume event falls in the window or when the query throws.
    var currentEventPackageName = ""
    try {
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val currentTime = System.currentTimeMillis()
        val usageEvent = UsageEvents.Event()
        // 向前查询15分钟的时长，统计范围内的所有事件
        val usageEvents = usageStatsManager.queryEvents(currentTime - TimeUnit.MINUTES.toMillis(15), currentTime)
        // Events arrive in time order and one Event object is reused, so the last ACTIVITY_RESUMED
        // wins; for example, resumes of A and then B give B.
        while (usageEvents != null && usageEvents.hasNextEvent()) {
            // 重新获取最新的事件
            usageEvents.getNextEvent(usageEvent)
            // 如果事件为ACTIVITY_RESUMED ，记录该事件的包名
            if (usageEvent.eventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                currentEventPackageName = usageEvent.packageName // 记录当前事件的包名
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return currentEventPackageName
}

//  获取默认桌面  用于显示悬浮球
fun getFloatCanShowPkg(context: Context): MutableList<String> {
    val canShowPkgList = ArrayList<String>()
    val packageManager = context.packageManager
    val intent = Intent("android.intent.action.MAIN")
    intent.addCategory("android.intent.category.HOME")
    try {
        val resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolve in resolveInfos) {
            // Any resolving activity from com.android.settings is skipped.
            if (resolve.activityInfo.packageName != "com.android.settings") {
                canShowPkgList.add(resolve.activityInfo.packageName)
            }
        }
    } catch (e: Exception) { }
    // Appended even when launchers were found, so the result always ends with the app's own
    // package.
    canShowPkgList.add(context.packageName) //设置一个默认值  防止返回空值
    return canShowPkgList
}

fun canOpenFloatGuide(): Boolean {
    // False on Samsung or Oppo devices, true on all others.
    return !DeviceUtils.isSamSungDevice() && !DeviceUtils.isOppoDevice()
}

fun isRtl(): Boolean {
    return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
}
