package com.cylerix.android.keepdrop.util.permission

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.RationaleListener

object PermissionsHelper {

    /** True when every permission is granted. */
    @JvmStatic
    fun checkPermissions(context: Context?, vararg permissions: String): Boolean =
        context != null && permissions.all { checkPermission(context, it) }

    /**
     * True when the permission is granted; SYSTEM_ALERT_WINDOW is checked as "can draw overlays".
     */
    @JvmStatic
    fun checkPermission(context: Context?, permission: String): Boolean {
        if (context == null) return false
        if (permission == Manifest.permission.SYSTEM_ALERT_WINDOW) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /** True when the app has usage-access (app usage stats) permission. */
    @JvmStatic
    fun isStatAccessPermissionSet(context: Context?): Boolean {
        if (context == null) return false
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager ?: return false
        @Suppress("DEPRECATION")
        val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /**
     * True when the system has a usage-access settings page to send the user to.
     */
    @JvmStatic
    fun isNoOption(context: Context?): Boolean {
        if (context == null) return false
        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
        return context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()
    }

    /** Opens the system details page of the package, for a result with requestCode. */
    @JvmStatic
    fun openAppDetailsSetting(activity: Activity, requestCode: Int, packageName: String?) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
        activity.startActivityForResult(intent, requestCode)
    }

    /** Asks for the permissions; the listener is told when a rationale should be shown first. */
    @JvmStatic
    fun requestPermission(activity: Activity, rationaleListener: RationaleListener?, vararg permissions: String) {
        AndPermission.with(activity).permission(*permissions).rationale(rationaleListener).start()
    }
}
