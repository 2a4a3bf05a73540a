/*
 * Builds status records for WiFi, hotspot, system-settings write access, GPS and fine-location
 * permission, and offers helpers that open the matching settings screens or ask for location
 * permission. Each get*Model method reads the current device state through WifiApUtil, GpsUtil,
 * Settings or PermissionsHelper. It then fills one PermissionModel with name, currentState, isShow
 * and isNeeOpen, using rules that change with SDK level. getNeedPermissions gathers all five in a
 * fixed order, and below Android O this can switch the hotspot off as a side effect. The object
 * also holds one shared dialog reference and makes short numeric codes.
 */
package com.cylerix.android.keepdrop.invitation

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View

import androidx.fragment.app.FragmentManager

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog
import com.cylerix.android.keepdrop.util.GpsUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.cylerix.android.keepdrop.util.WifiApUtil
import com.cylerix.android.keepdrop.util.permission.PermissionsHelper
import com.blankj.utilcode.util.PermissionUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import java.util.ArrayList

import kotlin.random.Random

object WifiApPermissionUtil {
    val TAG = javaClass.name
    /**
     * Length of the code from getRandomNum; as a public var, a change here affects every later
     * call.
     */
    var size = 4//4个随机数
    private const val NUMS = "0123456789"
    /**
     * Holds only the most recent dialog; each openSettingsDialog call replaces it.
     */
    var goSettingsDialog: ShareCommonDialog? = null

    /**
     * 获取随机码
     */
    fun getRandomNum(): String {
        // Each of the size characters picks a digit on its own, so with size 4 the result is one
        // of 10,000 strings such as "0472", with leading zeros kept; size 0 gives an empty string
        // and a negative size throws.
        return String(CharArray(size) { NUMS[Random.nextInt(10)] })
    }

    fun goWifiPage(context: Context) {
        context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    fun goWifiApPage(context: Context) {
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        // Lowercasing makes the match case-insensitive, so "HUAWEI" or "Oppo" fall into the first
        // branch.
        val phone = Build.MANUFACTURER.lowercase()
        Log.i(TAG, "phone is:$phone")
        when (phone) {
            "oppo", "vivo", "huawei", "realme" -> {
                // These makers get the general Settings screen; the NEW_TASK flag set above is
                // used only by the else branch, because this line builds a fresh Intent.
                context.startActivity(Intent(Settings.ACTION_SETTINGS))
            }
            else -> {
                // Explicit component for the stock tethering screen; the escaped dollar sign keeps
                // the nested class name literal instead of a string template.
                val comp =
                    ComponentName("com.android.settings", "com.android.settings.Settings\$TetherSettingsActivity")
                intent.component = comp
                context.startActivity(intent)
            }
        }
    }

    fun goWriteSystemPage(context: Context) {
        // ACTION_MANAGE_WRITE_SETTINGS exists from API 23, so below that nothing happens; the
        // "package:" URI opens this app's own entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.startActivity(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.packageName)))
        }
    }

    fun goOpenGPSPage(context: Context) {
        context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    fun requestLocationPermission(activity: Activity, getSupportFragmentManager: FragmentManager) {
        val rxPermissions = RxPermissions(activity)
        // requestEach emits one Permission per requested name, so this lambda runs once; the
        // returned subscription is not kept.
        rxPermissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe {
                // Three outcomes: granted only logs; denied with rationale available means the
                // user can still be asked again, so only a toast is shown; any other denial means
                // the system dialog will not appear again, so the user is sent to settings.
                if (it.granted) {
                    // `permission.name` is granted !
                    Log.i(TAG, "申请ACCESS_FINE_LOCATION权限  success")
                } else if (it.shouldShowRequestPermissionRationale) {
                    // Denied permission without ask never again
                    Log.i(TAG, "ACCESS_FINE_LOCATION do not have")
                    ToastUtils.showShort(R.string.text_please_allow_permisson)
                } else {
                    // Denied permission with ask never again
                    // Need to go to the settings
                    Log.i(TAG, "else")
                    Log.i(TAG, "选中『不再询问』")
                    openSettingsDialog(activity, getSupportFragmentManager)
                }
            }
    }

    fun openSettingsDialog(activity: Activity, getSupportFragmentManager: FragmentManager) {
        // Confirm opens this app's details page in system settings, and cancel does nothing beyond
        // the dialog's own handling.
        goSettingsDialog = ShareCommonDialog(
            activity.getString(R.string.tip_location_permission),
            activity.getString(R.string.text_permission_setting),
            activity.getString(R.string.WiFiSafety_Cancel),
            object : ShareCommonDialog.ConfirmListener {
                override fun call(view: View) {
                    PermissionUtils.launchAppDetailsSettings()
                }
            },
            object : ShareCommonDialog.CancleListener {
                override fun call(view: View) {
                }
            }, false
        )
        // TAG doubles as the fragment tag, so repeated calls show dialogs under the same tag.
        goSettingsDialog!!.show(getSupportFragmentManager, TAG)
    }

    fun closeWifiAp(context: Context) {
        // Closing is only tried up to API 25; on newer systems this only logs, and the hotspot
        // stays as it is.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            WifiApUtil.closeWifiAp(context)
        } else {
            LogUtil.i(TAG, "Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 and do not support")
        }
    }

    fun checkWifi(context: Context): Boolean {
        return WifiApUtil.checkWifi(context)
    }

    fun checkWifiAp(context: Context): Boolean {
        return WifiApUtil.ckeckWifiAp(context)
    }

    fun checkOpenGps(context: Context): Boolean {
        return GpsUtil.isOPen(context)
    }

    fun checkWriteSystemPermission(context: Context): Boolean {
        // canWrite is consulted only on API 23–25; on any other level this reports true, so
        // callers treat write access as granted there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return Settings.System.canWrite(context)
        } else {
            LogUtil.i(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1")
            return true
        }
    }

    fun checkLocationPermission(context: Context): Boolean {
        return PermissionsHelper.checkPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    fun getWifiModel(context: Context): PermissionModel {
        val isOpenWifi = checkWifi(context)
        val permissionModel = PermissionModel()
        // From Android O the WiFi item is never shown; below O it is shown exactly when WiFi is
        // on. isNeeOpen is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permissionModel.apply {
                name = "WIFI"
                currentState = isOpenWifi
                isShow = false
                isNeeOpen = false
            }
        } else {
            permissionModel.apply {
                name = "WIFI"
                currentState = isOpenWifi
                isShow = isOpenWifi
                isNeeOpen = false
            }
        }
        return permissionModel
    }

    fun getWifiApModel(context: Context): PermissionModel {
        val permissionModel = PermissionModel()
        // From O, the item mirrors hotspot state and is shown only while the hotspot is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var isOpenWifiAp: Boolean = checkWifiAp(context)
            Log.i(TAG, " Build.VERSION.SDK_INT >= Build.VERSION_CODES.O isOpenWifiAp is:$isOpenWifiAp")
            if (isOpenWifiAp) {
                permissionModel.apply {
                    name = "WIFI_AP"
                    currentState = isOpenWifiAp
                    isShow = true
                    isNeeOpen = false
                }
            } else {
                permissionModel.apply {
                    name = "WIFI_AP"
                    currentState = isOpenWifiAp
                    isShow = false
                    isNeeOpen = false
                }
            }
        } else {
            // Below O a running hotspot is closed first and the state is read again, so the item
            // is shown only if the hotspot is still on after that attempt. For example, if it was
            // on and closed successfully, currentState and isShow both end up false.
            var isOpenWifiAp = checkWifiAp(context)
            Log.i(TAG, "Build.VERSION.SDK_INT < Build.VERSION_CODES.O isOpenWifiAp is:$isOpenWifiAp")
            if (isOpenWifiAp) {
                WifiApPermissionUtil.closeWifiAp(context)
            }
            // Logged whether or not a close was attempted.
            Log.i(TAG, "will closeWifiAp ")
            isOpenWifiAp = WifiApPermissionUtil.checkWifiAp(context)
            Log.i(TAG, "Build.VERSION.SDK_INT< Build.VERSION_CODES.O isOpenWifiAp is:$isOpenWifiAp")
            if (isOpenWifiAp) {
                permissionModel.apply {
                    name = "WIFI_AP"
                    currentState = isOpenWifiAp
                    isShow = true
                    isNeeOpen = false
                }
            } else {
                permissionModel.apply {
                    name = "WIFI_AP"
                    currentState = isOpenWifiAp
                    isShow = false
                    isNeeOpen = false
                }
            }
        }
        return permissionModel
    }

    fun getWriteSystemModel(context: Context): PermissionModel {
        val permissionModel = PermissionModel()
        // Unlike the other models, this item is flagged as shown and needing opening only when
        // access is missing. Because checkWriteSystemPermission uses the same API 23–25 range, the
        // value here is the real canWrite result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            var isOpenSystem = WifiApPermissionUtil.checkWriteSystemPermission(context)
            if (isOpenSystem) {
                permissionModel.apply {
                    name = "WRITE_SYSTEM_PERMISSION"
                    currentState = isOpenSystem
                    isShow = false
                    isNeeOpen = false
                }
            } else {
                permissionModel.apply {
                    name = "WRITE_SYSTEM_PERMISSION"
                    currentState = isOpenSystem
                    isShow = true
                    isNeeOpen = true
                }
            }
        } else {//sdk 大于7.1.1和小于6.0的机器默认不弹窗授权
            // Outside API 23–25 the item is always reported as granted and hidden.
            var isOpenSystem = true
            permissionModel.apply {
                name = "WRITE_SYSTEM_PERMISSION"
                currentState = isOpenSystem
                isShow = false
                isNeeOpen = false
            }
        }
        return permissionModel
    }

    fun getLocationModel(context: Context): PermissionModel {
        val permissionModel = PermissionModel()
        val isOpenLoc = WifiApPermissionUtil.checkLocationPermission(context)
        // Only from O does a missing fine-location permission set isShow and isNeeOpen; below O
        // the item stays hidden even when permission is absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isOpenLoc) {
                permissionModel.apply {
                    name = "LOCATION_PERMISSION"
                    currentState = isOpenLoc
                    isNeeOpen = false
                    isShow = false
                }
            } else {
                permissionModel.apply {
                    name = "LOCATION_PERMISSION"
                    currentState = isOpenLoc
                    isNeeOpen = true
                    isShow = true
                }
            }
        } else {
            permissionModel.apply {
                name = "LOCATION_PERMISSION"
                currentState = isOpenLoc
                isNeeOpen = false
                isShow = false
            }
        }
        return permissionModel
    }

    fun getGpsModel(context: Context): PermissionModel {
        val isOpenGps = WifiApPermissionUtil.checkOpenGps(context)
        val permissionModel = PermissionModel()
        // Same rule as location permission, applied to whether location services are on: from O a
        // disabled GPS is flagged for showing and opening, and below O it never is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isOpenGps) {
                permissionModel.apply {
                    name = "GPS_PERMISSION"
                    currentState = isOpenGps
                    isNeeOpen = false
                    isShow = false
                }
            } else {
                permissionModel.apply {
                    name = "GPS_PERMISSION"
                    currentState = isOpenGps
                    isNeeOpen = true
                    isShow = true
                }
            }
        } else {
            permissionModel.apply {
                name = "GPS_PERMISSION"
                currentState = isOpenGps
                isNeeOpen = false
                isShow = false
            }
        }
        return permissionModel
    }

    fun getNeedPermissions(context: Context): ArrayList<PermissionModel> {
        // A new list is made on every call, so clear() empties an already empty list and callers
        // get five fresh models each time.
        val permissions = arrayListOf<PermissionModel>()
        permissions.clear()
        // Fixed order: WiFi, hotspot, write-settings, GPS, location. The hotspot step may close
        // the hotspot below O, so calling this is not read-only.
        permissions.add(getWifiModel(context))
        permissions.add(getWifiApModel(context))
        permissions.add(getWriteSystemModel(context))
        permissions.add(getGpsModel(context))
        permissions.add(getLocationModel(context))
        return permissions
    }
}
