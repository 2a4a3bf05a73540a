/*
 * Static helpers around packages: reading an APK archive into a FluterApkInfoItem with a cached
 * icon thumbnail, checking whether packages are installed, listing recently foregrounded apps,
 * launching apps, and reading this app's channel, name and version from its own package data. The
 * methods share no state and each queries PackageManager or UsageStatsManager afresh, while
 * getAllApks only logs FileScanManager's scanned APK list. Most lookups turn failures into a
 * fallback value (null, false, 0, an empty string or a default channel) instead of throwing.
 */
package com.cylerix.android.keepdrop.util

import android.annotation.SuppressLint
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils

import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.model.flutterbridge.FluterApkInfoItem

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Apk文件解析帮助类
 */

class ApkUtil{
    companion object{
        var TAG = "ApkUtil"
        fun parseApkFile(
            context: Context,
            path: String,
            modifyTime: Long = 0
        ): FluterApkInfoItem? {

            val pm: PackageManager = context.packageManager
            // Reads the archive's manifest without installing it; null application info means the
            // file could not be parsed, and null is returned.
            val packageInfo =
                pm.getPackageArchiveInfo(path, PackageManager.GET_META_DATA)
            val apkInfoItem = FluterApkInfoItem()
            if (packageInfo?.applicationInfo == null) {
                return null
            }

            val info =
                packageInfo.applicationInfo
            // Pointing both source directories at the archive lets loadLabel and loadIcon read
            // resources from the file itself rather than from an installed copy.
            info.sourceDir = path
            info.publicSourceDir = path

            apkInfoItem.appName = info.loadLabel(pm).toString()
            apkInfoItem.size = File(path).length()
            apkInfoItem.sizeStr =
                FileSizeUtil.getSize(File(path).length())
            apkInfoItem.path = path
            apkInfoItem.packageName = info.packageName
            apkInfoItem.modifyTime = modifyTime
            apkInfoItem.firstInstallTime = packageInfo.firstInstallTime
            // Slashes are stripped so the label cannot add directories to the thumbnail path; a
            // label "A/B" gives "AB_apkThumb.jpg" under SAVE_SHARE_THUMB_PATH.
            val appname = apkInfoItem.appName!!.replace("/", "")
            val outPath =
                PathConstants.SAVE_SHARE_THUMB_PATH.toString() + appname +"_apkThumb" + ".jpg"
            val iconbyte = BitmapUtil.drawableToByte(info.loadIcon(pm))
            // An existing thumbnail is reused, so two archives whose labels reduce to the same
            // name share one image file.
            if (!FileUtils.isFileExists(outPath)) {
                ShareFileUtil.saveFile(iconbyte, outPath)
            }
            apkInfoItem.thumbPath = outPath
            return apkInfoItem

        }



        fun checkApkExist(context: Context, packageName: String): Boolean {
            if (TextUtils.isEmpty(packageName)) {
                return false
            }
            try {
                // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept; an
                // unknown name throws NameNotFoundException, which is reported as false.
                var applicationInfo =
                    context.packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
                return applicationInfo != null
            } catch (e: PackageManager.NameNotFoundException) {
                return false

            }
        }

        /**
         * 判断是否安装该应用
         * @param context
         * @param packageName
         * @return true 表示正常安装  false 表示未安装
         */ fun isInstalled(context: Context, packageName: String): Boolean {
            //获取packagemanager
            if (TextUtils.isEmpty(packageName)) return false
            val packageManager: PackageManager = context.packageManager
            //获取所有已安装程序的包信息
            val packageInfos: List<PackageInfo> =
                packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES)
            for (packageInfo in packageInfos) {
                val appPackName: String = packageInfo.packageName
                // Matching is by suffix, not equality: "x.com.foo" counts as installed when
                // "com.foo" is installed, and an exact match also passes.
                if (packageName.endsWith(appPackName)) {
                    return true
                }
            }
            return false
        }



        fun getAllApks(){
            var userItems  = FileScanManager.apkDataAll.userItems
            LogUtil.i(TAG,"FluterApkInfoItems size is:${userItems.size}")
            userItems.forEach {
                LogUtil.i(TAG,it.toString())
            }
        }

        fun getRuningAppsNoContainSelf(context: Context,hour: Int) : List<String>{
            val pkgs_list = mutableListOf<String>()
            var mUsageStatsManager: UsageStatsManager? = null
            mUsageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            var endTime = System.currentTimeMillis()
            // With hour = 2 the window starts 7,200,000 ms before now.
            val beginTime = endTime - TimeUnit.HOURS.toMillis(hour.toLong());
            val usageEvent = UsageEvents.Event()
            val events =  mUsageStatsManager?.queryEvents(beginTime,endTime)

            // Only MOVE_TO_FOREGROUND events are kept. Each package is listed once, in the order
            // it first came to the foreground in the window, and empty names are skipped.
            while (events!!.hasNextEvent()){
                events.getNextEvent(usageEvent)
                if (usageEvent.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND){
                    val pkg = usageEvent.packageName
                    LogUtil.i("获取使用过的应用","pkg为$pkg")
                    if (TextUtils.isEmpty(pkg) ||
                        pkgs_list.contains(pkg)
                    ){
                        continue
                    }
                    pkgs_list.add(usageEvent.packageName)
                }

            }
            return pkgs_list
        }
        fun openApp(ctx: Context?, pkg: String?) {
            if (pkg == null) {
                return
            }
            var `in`: Intent? = null
                // Returns silently when there is no context or the package has no launcher intent.
                `in` = ctx?.packageManager?.getLaunchIntentForPackage(pkg) ?: return

            ctx?.startActivity(`in`)
        }

        fun getChannelId(): String? {
            // Used as the channel when the manifest meta-data CHANNEL_KEY is missing or blank, or
            // when the lookup throws.
            var channelId = "ggps"
            try {
                val ai = ShareApplication.application!!.packageManager
                    .getApplicationInfo(ShareApplication.application!!.packageName, PackageManager.GET_META_DATA)
                val value = ai.metaData["CHANNEL_KEY"]
                if (value != null && value != "" && !TextUtils.isEmpty(value.toString())) {
                    channelId = value.toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return channelId
        }

        /**
         * 获取应用程序名称
         */
        @SuppressLint("ResourceType")
        fun getAppName(context: Context): String? {
            try {
                val packageManager: PackageManager = context.getPackageManager()
                val packageInfo: PackageInfo = packageManager.getPackageInfo(
                    context.packageName, 0
                )
                // The label is read through its resource id; any failure, including a label with
                // no resource id, is caught and yields null.
                val labelRes = packageInfo.applicationInfo.labelRes
                return context.resources.getString(labelRes)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * [获取应用程序版本号信息]
         *
         * @param context
         * @return 当前应用的版本号
         */
        fun getVersionCode(context: Context): Int {
            try {
                val packageManager = context.packageManager
                val packageInfo = packageManager.getPackageInfo(
                    context.packageName, 0
                )
                // Falls back to 0 when this package's info cannot be read.
                return packageInfo.versionCode
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            } finally {

            }
            return 0
        }

        /**
         * [获取应用程序版本名称信息]
         *
         * @param context
         * @return 当前应用的版本名称
         */
        fun getVersionName(context: Context): String {
            try {
                val packageManager = context.packageManager
                val packageInfo = packageManager.getPackageInfo(
                    context.packageName, 0
                )
                // An empty string is the fallback on failure.
                return packageInfo.versionName
            } catch (e: java.lang.Exception) {
                e.printStackTrace()

            } finally {

            }
            return ""
        }

        fun isIntentAvailable(context: Context, intent: Intent?): Boolean {
            // True when at least one activity can handle the intent.
            return context.packageManager.queryIntentActivities(
                intent,
                PackageManager.GET_ACTIVITIES
            )
                .size > 0
        }

        fun isPackageExist(context: Context, packageName: String?): Boolean {
            val pm = context.packageManager
            // True only when querying activities for an intent restricted to this package returns
            // at least one match; a null list counts as absent.
            val i = Intent()
            i.setPackage(packageName)
            val ret = pm.queryIntentActivities(i, PackageManager.GET_RESOLVED_FILTER)
            return ret != null && ret.size >= 1
        }

        /**
         * @param context
         * @return 当前应用的PackageName
         */
        fun getPackageName(context: Context): String? {
            var packageName: String? = null
            // Reads this app's package name through PackageInfo, giving null if the lookup throws
            // NameNotFoundException.
            packageName = try {
                // ---get the package info---
                val packageManager = context.packageManager
                val packageInfo = packageManager.getPackageInfo(
                    context.packageName, 0
                )
                packageInfo.packageName
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
            return packageName
        }
    }

}
