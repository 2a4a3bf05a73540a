/*
 * Invitation screen that helps the user pass the app on to other people. It shows a fixed QR code
 * and records a tracking event for each action. The general share button sends this app's
 * installed package file to any ACTION_SEND handler. The Bluetooth route first asks for
 * confirmation in a dialog, then picks an APK from the save folder or from a stored path, and
 * offers it only to the Bluetooth package through a chooser. The Wi-Fi button opens the hotspot
 * guide screen, tagged with the page it came from.
 */
package com.cylerix.android.keepdrop.invitation

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.qrcode.QRCodeUtil
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog
import com.cylerix.android.keepdrop.util.CommonUtil
import com.cylerix.android.keepdrop.util.FileProvider7
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import java.io.File

class InvitationActivity :BaseActivity(){
    companion object{

        /**
         * Extra key and value for marking a launch from a notification; nothing in this class
         * reads them.
         */
        const val INTENT_FROM = "INTENT_FROM";
        const val INTENT_FROM_NOTIFICATION = 1;

    }
    /**
     * Holds the most recent dialog; each openStorageDialog call replaces it with a new instance.
     */
    var storageDialog: ShareCommonDialog? = null;

    override fun injectorCompontent() {
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_invitation
    }

    /**
     * The title bar and status bar both get a white background with dark text, so the header
     * matches the white page.
     */
    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_invite)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))

        StatusBarUtil.setStatusBlackFontAndBgColor(this,resources.getColor(R.color.white))

    }
    override fun initData() {

        // The QR bitmap is rebuilt on every initData call at a fixed 500x500 pixels, black on
        // white, and never changes per user.
        var qrCode = QRCodeUtil.createQRCodeBitmap("https://invite.example/app",500,500,"UTF-8","H","1",Color.BLACK,Color.WHITE)
        findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(qrCode)


        // Records an event, then shares the running app's own package file.
        findViewById<AppCompatTextView>(R.id.ll_more_share).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                UpEventUtil.onClickEvent("AIVT00100006",this@InvitationActivity)
                share();
            }
        })
        findViewById<AppCompatTextView>(R.id.wifi_share).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@InvitationActivity,CreateWifiApGuide::class.java).putExtra("PAGE_COME_FROM","PAGE_COME_FROM_CREATE_WIFIAP"))

                UpEventUtil.onClickEvent("AIVT00100003",this@InvitationActivity)
            }
        })

        // Nothing is sent from here directly; the dialog's confirm listener is what calls
        // blueTooth.
        findViewById<AppCompatTextView>(R.id.bluetooth_share).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                openStorageDialog()
            }
        })

         // Page-view event, recorded each time initData runs.
         UpEventUtil.onClickEvent("AIVT00100001",this)

        findViewById<TextView>(R.id.guanwangAddress).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                CommonUtil.openBrowser(this@InvitationActivity,"https://site.example")
            }
        })

    }

    override fun initListener() {

    }

    /**
     * Confirm records an event and starts the Bluetooth send; cancel only records an event.
     */
    fun openStorageDialog() {
        var targetTip = getString(R.string.tip_bluetooth_guide)

        val confirmListener = object : ShareCommonDialog.ConfirmListener {
            override fun call(view: View) {

                UpEventUtil.onClickEvent("AIVT00100007",this@InvitationActivity)
                blueTooth();

            }
        }
        val canleListener = object : ShareCommonDialog.CancleListener {
            override fun call(view: View) {
                UpEventUtil.onClickEvent("AIVT00100008",this@InvitationActivity)
            }
        }
        storageDialog = ShareCommonDialog(targetTip, resources.getString(R.string.text_confirm), resources.getString(R.string.text_cancel), confirmListener, canleListener, false)
        storageDialog!!.show(getSupportFragmentManager(), "")
    }

    /**
     * Prefers KeepDrop.apk in the save folder; when it is absent, it falls back to the path stored
     * under current_apk_path, which defaults to empty and then makes shareApk show the not-found
     * toast.
     */
    fun blueTooth(){
        UpEventUtil.onClickEvent("AIVT00100002",this)
        var apkPath = ""
        var apkFile = File(PathConstants.SAVE_APK + "KeepDrop.apk")
        if (apkFile.exists()) {
            apkPath = PathConstants.SAVE_APK + "KeepDrop.apk"
            shareApk(apkPath)
        } else {

            apkPath = SPHelper.getInstance().getString("current_apk_path", "")

            shareApk(apkPath)
        }
    }

    /**
     * An empty path gets a log entry and a toast; a path to a missing file only gets a log entry.
     */
    fun  shareApk(path:String){
        //判断地址是否存在
        if (!TextUtils.isEmpty(path)) {
            //创建文件
            var apkFile = File(path)
            if (apkFile.exists()) {
                var shareIntent =  Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("*/*");
                // Limiting the target to the Bluetooth package keeps the chooser to that app, and
                // the file goes out as a URI from FileProvider7 rather than a raw path.
                shareIntent.setPackage("com.android.bluetooth");
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider7.getUriForFile(this@InvitationActivity, apkFile));
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val resolveIntent = Intent.createChooser(shareIntent, "Share app")
                resolveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(resolveIntent)
            } else {
                Log.i(TAG, "apkFile == null || !apkFile.exists")
            }
        } else {
            Log.i(TAG, "apkPath is null or ''")
            ToastUtils.showShort(R.string.text_can_not_find_apk_path)
        }
    }

    /**
     * Uses getPackageResourcePath, so it shares the installed APK itself, with no package limit;
     * an empty or missing path only gets a log entry.
     */
    fun share() {

        val apkPath = getPackageResourcePath()
        //判断地址是否存在
        if (!TextUtils.isEmpty(apkPath)) {
            //创建文件
            var apkFile = File(apkPath)
            if (apkFile.exists()) {
                var shareIntent =  Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("*/*");

                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider7.getUriForFile(this@InvitationActivity, apkFile));
                startActivity(shareIntent)
            } else {
                Log.i(TAG, "apkFile == null || !apkFile.exists")
            }
        } else {
            Log.i(TAG, "apkPath is null or ''")
        }

    }


}
