/*
 * Reads device facts for the app: build fields, a device id, screen size, RAM, and the installed
 * packages with their uids. Methods that take a nullable context fall back to
 * ShareApplication.application or DisplayUtil metrics. RAM figures come from one
 * ActivityManager.MemoryInfo query per call. getInstallApps walks the package list once and sorts
 * each AppInfo into a map under two private keys. getInstallAppsFilterSys reads only the
 * non-system list from that map.
 */
package com.cylerix.android.keepdrop.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.collection.ArrayMap
import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.clean.model.AppInfo
import com.cylerix.android.keepdrop.constant.Constants
import com.syvitia.common.DeviceUtil
import com.syvitia.common.DisplayUtil

/**
 * Device, screen, memory and installed-app information.
 */
object DeviceUtils {
    /** Keys of the map returned by getInstallApps. */
    private const val INSTALL_APP_KEY = "install_app_key"
    private const val NO_SYSTEM_APP_KEY = "no_system_app_key"
    /**
     * A binary gigabyte: for example, 4294967296 bytes of total RAM gives getTotalRAM() = 4.0.
     */
    private const val GB = 1024.0 * 1024 * 1024

    @JvmStatic
    fun dp2px(dp: Float): Int = DisplayUtil.dp2px(dp)

    @JvmStatic
    fun getBrand(): String = Build.BRAND

    @JvmStatic
    fun getDeviceModel(): String = Build.MODEL

    @JvmStatic
    fun getSDKVersionName(): String = Build.VERSION.RELEASE

    /**
     * Needs ShareApplication.application to be set already, because !! throws NullPointerException
     * when it is null.
     */
    @JvmStatic
    fun getDeviceId(): String = getDeviceId(ShareApplication.application!!)

    @JvmStatic
    fun getDeviceId(context: Context?): String = if (context == null) "" else DeviceUtil.getDeviceID(context)

    /**
     * A null context uses DisplayUtil's metrics, so the result never depends on the caller having
     * a context.
     */
    @JvmStatic
    fun getScreenWidth(context: Context?): Int = (context?.resources?.displayMetrics ?: DisplayUtil.getDisplayMetrics()).widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context?): Int = (context?.resources?.displayMetrics ?: DisplayUtil.getDisplayMetrics()).heightPixels

    private fun memoryInfo(context: Context?): ActivityManager.MemoryInfo {
        val info = ActivityManager.MemoryInfo()
        // If the service lookup yields no ActivityManager, nothing fills the MemoryInfo, and
        // totalMem and availMem stay at 0.
        val am = (context ?: ShareApplication.application!!).getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        am?.getMemoryInfo(info)
        return info
    }

    /** Total RAM in bytes. */
    @JvmStatic
    fun getTotalRamSize(): Long = memoryInfo(null).totalMem

    /** Available RAM in bytes. */
    @JvmStatic
    fun getFreeRamSize(context: Context?): Long = memoryInfo(context).availMem

    /** Total RAM in GB. */
    @JvmStatic
    fun getTotalRAM(): Double = getTotalRamSize() / GB

    /** Available RAM in GB. */
    @JvmStatic
    fun getFreeRAM(context: Context?): Double = getFreeRamSize(context) / GB

    /**
     * Installed apps: INSTALL_APP_KEY holds all of them, NO_SYSTEM_APP_KEY only those that are not
     * system apps.
     */
    @JvmStatic
    fun getInstallApps(context: Context): ArrayMap<String, List<AppInfo>> {
        val pm = context.packageManager
        val all = ArrayList<AppInfo>()
        val user = ArrayList<AppInfo>()
        // Flags 0 means no extra package data is requested; only names, times and applicationInfo
        // are used.
        for (pkg in pm.getInstalledPackages(0)) {
            // Packages without an applicationInfo are skipped, so they appear in neither list.
            val appInfo = pkg.applicationInfo ?: continue
            val info = AppInfo(appInfo.loadLabel(pm).toString(), appInfo.loadIcon(pm), pkg.lastUpdateTime, appInfo.flags, appInfo.sourceDir)
            info.packageName = pkg.packageName
            info.applicationInfo = appInfo
            info.externalPath = Constants.SD_PATH + "/Android/data/" + pkg.packageName
            info.internalPath = appInfo.dataDir
            // The infix and binds tighter than !=, so this tests (flags and FLAG_SYSTEM) != 0.
            // Updated system apps keep FLAG_SYSTEM and also go only to the all list.
            val system = appInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
            info.isSystemProcess = system
            all.add(info)
            if (!system) user.add(info)
        }
        // Both lists hold the same AppInfo objects, so changing an entry in one list changes it in
        // the other.
        val map = ArrayMap<String, List<AppInfo>>()
        map[INSTALL_APP_KEY] = all
        map[NO_SYSTEM_APP_KEY] = user
        return map
    }

    /**
     * Builds both lists and keeps only the non-system one; the empty fallback applies only if the
     * key were missing.
     */
    @JvmStatic
    fun getInstallAppsFilterSys(context: Context): List<AppInfo> = getInstallApps(context)[NO_SYSTEM_APP_KEY] ?: ArrayList()

    /** Linux uid of the package, or -1 when it is not installed. */
    @JvmStatic
    fun getUid(context: Context, packageName: String?): Int = try {
        // A null package name is looked up as an empty name; a NameNotFoundException from the
        // lookup becomes -1.
        context.packageManager.getApplicationInfo(packageName ?: "", 0).uid
    } catch (e: PackageManager.NameNotFoundException) {
        -1
    }

    /**
     * Manufacturer and brand are compared case-insensitively, so "OPPO" and "Oppo" both match.
     */
    @JvmStatic
    fun isOppoDevice(): Boolean = Build.MANUFACTURER.equals("oppo", true) || Build.BRAND.equals("oppo", true)

    @JvmStatic
    fun isSamSungDevice(): Boolean = Build.MANUFACTURER.equals("samsung", true) || Build.BRAND.equals("samsung", true)
}
