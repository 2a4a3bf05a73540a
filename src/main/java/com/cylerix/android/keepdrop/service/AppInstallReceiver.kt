/*
 * Watches package install and update broadcasts, finds the installed app's APK, parses it and
 * shows a share floating view for it. Two stored switches gate everything. Without the
 * "new_install_to_share_tips" value the default "0" stops here, and "no_tip_share_float" must be
 * true. When ApplicationInfo gives no source path, searchApkTrash scans Constants.SD_PATH instead.
 * Whether the view appears depends on usage access: with it, the foreground app must be in the
 * allowed list from getFloatCanShowPkg; without it, only when ShareApplication.inBackGround is
 * set.
 */
package com.cylerix.android.keepdrop.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.clean.getFloatCanShowPkg
import com.cylerix.android.keepdrop.clean.getTopApp
import com.cylerix.android.keepdrop.constant.Constants
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.util.ApkUtil
import com.cylerix.android.keepdrop.util.CleanUnitUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.permission.PermissionsManager
import com.cylerix.android.keepdrop.widget.floatwindow.PermissionViewShare
import java.io.File

/**
 * 监听app安装之后的回调
 */
class AppInstallReceiver : BroadcastReceiver() {
    val TAG = AppInstallReceiver::class.java!!.getSimpleName()
    override fun onReceive(context: Context, intent: Intent) {
        LogUtil.i(TAG, "onReceive调用");
        // The default "0" means the feature is off until a value other than "0" has been stored.
        if ("0" == SPHelper.getInstance().getString("new_install_to_share_tips","0")){
            LogUtil.e(TAG,"服务端开关关闭")
            return
        }
        // The default true means reminders are on until this flag is explicitly stored as false.
        if(!SPHelper.getInstance().getBoolean("no_tip_share_float",true)){
            LogUtil.e(TAG,"不需要提醒")
            return
        }
        val action=intent.action
        val data = intent.data
        // Package broadcasts carry a "package:<name>" URI, so schemeSpecificPart is the package
        // name; a missing URI yields "", which fails the check below.
        var pkgName = data?.schemeSpecificPart ?: ""
        if (!TextUtils.isEmpty(action)&&!TextUtils.isEmpty(pkgName)){
            val isReplaceApp = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
            // An update delivers ACTION_PACKAGE_ADDED with EXTRA_REPLACING true as well as
            // ACTION_PACKAGE_REPLACED, so skipping replacing ADDED handles each update once and
            // each fresh install once.
            if (action == Intent.ACTION_PACKAGE_REPLACED||
                (action == Intent.ACTION_PACKAGE_ADDED && !isReplaceApp)){
                // PackageManager throws NameNotFoundException when the package is not installed.
                val applicationInfo = context.packageManager.getApplicationInfo(pkgName, 0);
                var mApkPath=applicationInfo.sourceDir
                if (TextUtils.isEmpty(mApkPath)){
                    // Fallback: a depth-first search of external storage for an APK whose manifest
                    // names this package; may return null.
                    mApkPath=searchApkTrash(context,pkgName, Constants.SD_PATH)
                }else{
                    LogUtil.i(TAG,"简单找到,apkPath为"+mApkPath)
                }
                LogUtil.i(TAG, "onReceive调用,apkPath为"+mApkPath)
                if (mApkPath!=null){
                    // A null result from parsing means the file could not be read as an APK, and
                    // nothing is shown.
                    val apkInfo = ApkUtil.parseApkFile(context, mApkPath)
                    if (apkInfo!=null){
                        // With usage access the current foreground app can be checked, so the view
                        // only appears over allowed apps.
                        if (PermissionsManager.checkAppUsagePermission(context)){
                            val packageName = getTopApp(context)
                            if (!TextUtils.isEmpty(packageName)&& getFloatCanShowPkg(context).contains(packageName)){
                                val permissionViewShare = PermissionViewShare(context, apkInfo)
                                UpEventUtil.onClickEvent("AALV00100001",context);
                                permissionViewShare.show()
                            }
                        }else{
                            // Without usage access the app's own background flag is the only
                            // signal, so the view shows only while this app is not in front.
                            if (ShareApplication.inBackGround){
                                LogUtil.i(TAG, "在后台")
                                val permissionViewShare = PermissionViewShare(context, apkInfo)
                                UpEventUtil.onClickEvent("AALV00100001",context);
                                permissionViewShare.show()
                            }else{
                                LogUtil.i(TAG, "不在后台")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 在searchPath下递归查找包名为pkgName的apk文件
     *
     * @return 找到的apk路径,找不到时为null
     */
    private fun searchApkTrash(context: Context, pkgName:String,searchPath: String?):String? {
        // Returns the first match of a depth-first walk, or null when the tree has none.
        LogUtil.i(TAG, "searchPath为 : $searchPath")
        // The !! throws if searchPath is null; onReceive passes Constants.SD_PATH.
        val file = File(searchPath!!)
        if (!file.exists()) {
            return null
        }
        val files = file.listFiles()
        // listFiles returns null when the path is not a readable directory, which ends this
        // branch.
        if (files == null || file.length() <= 0) { // 空目录
            return null
        }
        for (item in files) {
            val itemName = item.getName()

            // Entries whose name starts with "." are neither searched into nor matched.
            if (CleanUnitUtil.startsWith(itemName, ".")) {
                continue
            }
            val itemPath = item.getAbsolutePath()
            if (item.isDirectory) {
                val listFiles = item.listFiles()
                if (listFiles != null) {
                    // The search goes down into each subdirectory before the remaining siblings;
                    // the first non-empty result is returned at once.
                    val mApkPath = searchApkTrash(context,pkgName, itemPath)
                    if (!TextUtils.isEmpty(mApkPath)) {
                        LogUtil.i(TAG, "Find apk trash : $itemPath")
                        return mApkPath
                    }
                }
            } else if (itemPath.endsWith(".apk")) {
                val pm = context.packageManager
                // getPackageArchiveInfo parses the archive's manifest and returns null for files
                // that are not valid packages.
                val packageArchiveInfo = pm.getPackageArchiveInfo(itemPath, 0)
                if (packageArchiveInfo != null) {
                    val packageName=packageArchiveInfo.packageName
                    // Matching is by manifest package name, not file name, so a file named "x.apk"
                    // still matches if its manifest declares pkgName.
                    if (pkgName==packageName){
                        LogUtil.i(TAG, "Find apk trash : $itemPath")
                        return itemPath
                    }
                }
            }

        }
        return null;
    }
}
