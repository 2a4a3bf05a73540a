package com.cylerix.android.keepdrop.util.permission

/**
 * Result of PermissionsManager.requestPermissionsIfNecessaryForResult.
 */
abstract class PermissionsResultAction {
    abstract fun onGranted()

    /** Called with the first permission that was refused. */
    abstract fun onDenied(permission: String?)
}
