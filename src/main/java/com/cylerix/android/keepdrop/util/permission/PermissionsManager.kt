package com.cylerix.android.keepdrop.util.permission

import android.app.Activity
import android.content.Context
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener

class PermissionsManager private constructor() {

    /**
     * Calls onGranted at once when everything is granted; otherwise asks the user and reports the
     * answer to action.
     */
    fun requestPermissionsIfNecessaryForResult(activity: Activity, permissions: Array<String>, action: PermissionsResultAction?) {
        if (PermissionsHelper.checkPermissions(activity, *permissions)) {
            action?.onGranted()
            return
        }
        AndPermission.with(activity).permission(*permissions).callback(object : PermissionListener {
            override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
                val denied = permissions.firstOrNull { !PermissionsHelper.checkPermission(activity, it) }
                if (denied == null) action?.onGranted() else action?.onDenied(denied)
            }

            override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
                action?.onDenied(deniedPermissions.firstOrNull())
            }
        }).start()
    }

    companion object {
        private val instance = PermissionsManager()

        @JvmStatic
        fun getInstance(): PermissionsManager = instance

        /** True when the app has usage-access permission. */
        @JvmStatic
        fun checkAppUsagePermission(context: Context?): Boolean = PermissionsHelper.isStatAccessPermissionSet(context)
    }
}
