/*
 * Shows how full the device storage is and sends the user to one of four cleanup screens. Three
 * buttons open their screens directly; the app-cleanup button first asks for read and write
 * storage permission together. Once that is granted, it starts a file scan unless one is already
 * flagged as started, then opens the app-cleanup screen or, if access permission is missing, a
 * guide dialog. If the user has denied permission and the system will not ask again, a dialog
 * instead points to the app's settings page. Both dialogs are kept in fields so onDestroy can
 * dismiss them.
 */
package com.cylerix.android.keepdrop.clean

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.cylerix.android.keepclean.ui.imageclean.ImageCleanScanActivity
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.clean.file.LargeFileCleanActivity
import com.cylerix.android.keepdrop.clean.trash.TrashListActivity
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.search.util.DataUtil
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog
import com.cylerix.android.keepdrop.util.StorageUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.cylerix.android.keepdrop.util.permission.PermissionsHelper
import com.blankj.utilcode.util.PermissionUtils
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer

class TrashCleanActivity : BaseActivity() {

    /**
     * Replaced each time openAccessDialog runs; kept here only so onDestroy can dismiss whichever
     * one is showing.
     */
    var openAccesssDialog: ShareCommonDialog? = null
    var storageDialog: ShareCommonDialog? = null
    companion object {
        /**
         * Intent extra key read in initView; an event is uploaded only when its value equals
         * INTENT_PARAM_FROM_NOTICE.
         */
        const val INTENT_PARAM_FROM = "intent_param_from"
        const val INTENT_PARAM_FROM_NOTICE = "intent_param_from_notice"
        const val INTENT_PARAM_FROM_NOTICE_FCM = "intent_param_from_notice_fcm"
    }
    /**
     * Reached only from the permission callback, when storage is granted but hasAccessPermission
     * is false; confirm still opens AppCleanActivity, and cancel only records a click event.
     */
    fun openAccessDialog() {
        onClickEvent("AGCU00400002")
        val message = getString(R.string.guide_access_permission)
        openAccesssDialog = ShareCommonDialog(message, resources.getString(R.string.text_permission_setting), resources.getString(R.string.WiFiSafety_Cancel), object : ShareCommonDialog.ConfirmListener {
            override fun call(view: View) {
                onClickEvent("AGCU00400003")
                startActivity(Intent(this@TrashCleanActivity, AppCleanActivity::class.java))
            }
        }, object : ShareCommonDialog.CancleListener {
            override fun call(view: View) {
                onClickEvent("AGCU00400004")
            }
        }, false)

        openAccesssDialog!!.show(supportFragmentManager, TAG)
    }


    override fun initListener() {
        findViewById<Button>(R.id.trashFileScan).setOnClickListener {
            onClickEvent("AGCU00100002")
            startActivity(Intent(this, TrashListActivity::class.java))
        }

        findViewById<Button>(R.id.cleanImageScan).setOnClickListener {
            onClickEvent("AGCU00200001")
            startActivity(Intent(this, ImageCleanScanActivity::class.java))
        }

        findViewById<Button>(R.id.largeFileScan).setOnClickListener {
            onClickEvent("AGCU00300001")
            startActivity(Intent(this, LargeFileCleanActivity::class.java))
        }

        // Unlike the other three buttons, this one does not navigate here; navigation happens
        // later in the requestRWPermission callback.
        findViewById<Button>(R.id.appScan).setOnClickListener {
            onClickEvent("AGCU00400001")
            requestRWPermission()
        }
    }
    // 判断是否有 辅助权限
    fun hasAccessPermission(): Boolean {
        // Either condition is enough: stat access being set, or PermissionsHelper.isNoOption
        // returning false.
        return PermissionsHelper.isStatAccessPermissionSet(this) || !PermissionsHelper.isNoOption(
            this)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_trans_clean
    }

    override fun injectorCompontent() {

    }

    override fun initData() {
        UpEventUtil.onClickEvent("AHOM00200008",this)
        onClickEvent("AGCU00100001")
        val sdCardInfo = StorageUtil.getSystemSpaceInfo()
        Log.i(TAG, "sdCardInfo.used  is:" + sdCardInfo.used)
        Log.i(TAG, "sdCardInfo.total  is:" + sdCardInfo.total)
        // Multiplying before dividing keeps a whole-number result from collapsing to zero, e.g.
        // used 30 and total 120 give 3000 / 120 = 25.
        val percentage = (100 * sdCardInfo.used / sdCardInfo.total)
        Log.i(TAG, "percentage  is:$percentage")
        // The percentage goes straight into the bar's progress, so the bar reads it on a 0 to 100
        // scale.
        findViewById<ProgressBar>(R.id.pbFileProgress).progress = percentage.toInt()
        val used = StorageUtil.convertStorage(sdCardInfo.used)
        val total = StorageUtil.convertStorage(sdCardInfo.total)
        Log.i(TAG, "used  is:$used")
        Log.i(TAG, "total is:$total")
        findViewById<TextView>(R.id.hasUse).setText(resources.getString(R.string.text_used) + used)
        findViewById<TextView>(R.id.allSize).text = resources.getString(R.string.text_total) + total
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar()
        mPTitleBarView.setSubPageTitle(null)
        mPTitleBarView.setSubPageTitle(R.string.text_trash_clean)
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.white))
        mPTitleBarView.setPageLeftBackDrawable(applicationContext, R.drawable.nav_ic_white_return)

        // A missing extra becomes an empty default that never matches, so no event is uploaded.
        val from = intent.getStringExtra(INTENT_PARAM_FROM) ?: ""
        if (from == INTENT_PARAM_FROM_NOTICE) {
            upLoadEvent("AQNB00100004")
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Either field is null if its dialog was never opened, and the safe call then does
        // nothing.
        openAccesssDialog?.dismiss()
        storageDialog?.dismiss()
    }


    fun requestRWPermission() {
        Log.i(TAG, "requestRWPermission start")

        // requestEachCombined emits one Permission for both. It is granted only if both are
        // granted, and it has the rationale flag if a denied one may still be asked for again.
        // Otherwise the denial is permanent.
        RxPermissions(this)
                .requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : Consumer<Permission> {
                    override fun accept(permission: Permission) {
                        if (permission.granted) {
                            // `permission.name` is granted !
                            if (!DataUtil.isStartScan)
                                FileScanManager.scanFiles(this@TrashCleanActivity)
                            if (hasAccessPermission()) {
                                startActivity(Intent(this@TrashCleanActivity, AppCleanActivity::class.java))
                            } else {
                                openAccessDialog()
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied, but the system may still ask again.
                            Log.i(TAG, "permission.shouldShowRequestPermissionRationale")
                            ToastUtils.showShort(getString(R.string.text_no_permisson))
                        } else {
                            Log.i(TAG, "else")
                            openStorageDialog()
                        }
                    }
                })
    }

    fun openStorageDialog()
    {
        val message = getString(R.string.tip_storage_permission)
        storageDialog = ShareCommonDialog(message, resources.getString(R.string.text_permission_setting), resources.getString(R.string.WiFiSafety_Cancel), object : ShareCommonDialog.ConfirmListener {
            override fun call(view: View) {

                // Opens this app's page in system settings, where the user can grant storage
                // permission by hand.
                PermissionUtils.launchAppDetailsSettings()
            }
        }, object : ShareCommonDialog.CancleListener {
            override fun call(view: View) {
            }
        }, false)

        storageDialog!!.show(supportFragmentManager, TAG)
    }


}
