/*
 * Shows a top-anchored, full-width dialog screen. It lists the online users passed as a JSON
 * intent extra in a horizontal list, and a header with the hotspot or current Wi-Fi name and this
 * device's nickname. Below that it shows either this device's round avatar or a QR code for
 * joining its hotspot. onCreate sizes the window and sets the layout, then initView parses the
 * list and wires the close buttons, and initData fills the header. Every close that goes through
 * finish reports a click event tagged with reportSuffix.
 */
package com.cylerix.android.keepdrop.transfer

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.manager.WifiInfoManager
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.transfer.adapter.PortalUserAdapter
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.util.PersonUtil
import com.cylerix.android.keepdrop.util.QRCodeUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.syvitia.common.DisplayUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import kotlinx.android.synthetic.main.activity_protal_user_dialog.*

class PortalUserDialogActivity : RxAppCompatActivity() {
    private lateinit var adapter : PortalUserAdapter
    // Replaced in initView with the parsed extra; stays empty when the extra is missing.
    var list: MutableList<DeviceUserModel> = ArrayList<DeviceUserModel>()
    val TAG = "PortalUserDialogActivity"
    // Suffix sent with the close event in finish; "SND" unless the intent carries a non-empty
    // INTENT_SUFFIX.
    var reportSuffix = "SND"

    companion object{
        const val INTENT_USER_LIST = "intent_user_list"   //在线ap用户列表
        const val INTENT_SUFFIX = "intent_suffix"
        const val INTENT_HOT_NAME = "hot_name"
        const val INTENT_HOT_PWD = "hot_psd"
        const val INTENT_ISSHOW_QRCODE = "isshow_qrcode"




    }


    // Handed to the adapter in initView, so it must be assigned before onCreate runs; reassigning
    // it afterwards does not reach the adapter, which keeps the earlier lambda.
    var itemUserClick: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val lp = WindowManager.LayoutParams()
        val window = getWindow()
        window.setGravity(Gravity.TOP)
        window.getDecorView().setPadding(0, 0, 0, 0)
        // Copying the current attributes first keeps the window's other settings; only width and
        // height are then overridden, -1 being MATCH_PARENT so the dialog spans the screen width.
        lp.copyFrom(window.getAttributes())
        lp.width = -1
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setAttributes(lp)

        // Touching outside closes the screen through finish, so this path also sends the close
        // event.
        setFinishOnTouchOutside(true)
        // Must come before initView and initData, which reach the views through synthetic
        // properties.
        setContentView(R.layout.activity_protal_user_dialog)
        initView()
        initData()
    }

    private fun initView() {
        var usersStr = getIntent()?.getStringExtra(INTENT_USER_LIST)
        LogUtils.i(TAG, "initView:${usersStr}")
        usersStr?.let {
            // The extra is expected to be a JSON array of DeviceUserModel; a null extra skips
            // parsing and keeps the empty list.
            list = JsonUtil.parseList(DeviceUserModel::class.java, usersStr)
        }
        if(!StringUtils.isEmpty(getIntent().getStringExtra(INTENT_SUFFIX))){
            reportSuffix = getIntent().getStringExtra(INTENT_SUFFIX)
        }
        adapter = PortalUserAdapter(list,itemUserClick)
        rcDeviceUser.adapter = adapter
        rcDeviceUser.layoutManager = LinearLayoutManager(this, LinearLayout.HORIZONTAL, false)
        titleBarLeftBtn.setOnClickListener { finish() }
        llCloseUserDialog.setOnClickListener { finish() }
    }


    private fun initData() {
        val selfDevice = DeviceUserModel(SocketConnectApi.getSelfDevice())
        val hotName=intent?.getStringExtra(INTENT_HOT_NAME)?:""
        val hotPsd= intent?.getStringExtra(INTENT_HOT_PWD)?:""
        val currentWifi = NetworkUtils.getCurrentWifiName(this)
        // A non-empty hotspot name wins over the network the phone is joined to; e.g. hot_name
        // "AP1" shows AP1 even while connected elsewhere.
        if(!StringUtils.isEmpty(hotName)){
            tvLocalWifi.text = String.format(getString(R.string.tip_current_wifi_colon_2), hotName)
        }else{
            tvLocalWifi.text = String.format(getString(R.string.tip_current_wifi_colon_2), currentWifi)
        }
        selfDevice.name?.let {
            tvSelfName.text = String.format(getString(R.string.tip_my_nickname_colon), it)
        }
        // A missing extra counts as false, so the avatar is shown by default.
        if(intent?.getBooleanExtra(INTENT_ISSHOW_QRCODE,false)?:false){ //是否显示二维码
            ivBigIcon.visibility = View.GONE
            ivQRCode.visibility = View.VISIBLE
            // hotName and hotPsd are empty strings here when their extras were absent, and go into
            // the link as they are.
            setQRCode(hotName,hotPsd)
        }else{
            ivBigIcon.visibility = View.VISIBLE
            ivQRCode.visibility = View.GONE
            setSelfIcon()
        }
    }

    private fun setSelfIcon() {
        val drawable = PersonUtil.getHeadPortrait(this)
        // With no avatar drawable, ivBigIcon keeps whatever the layout gives it.
        drawable?.let {
            Glide.with(this)
                .load(drawable)
                .apply(RequestOptions.bitmapTransform(CircleCrop())) //圆角处理
                .into(ivBigIcon)
        }
    }

    /**
     *  Shows the hotspot connect link (ssid, ip, port, id, password) as a QR code
     */
    private fun setQRCode(strApName: String, strPwd: String) {
        // Puts the hotspot SSID, this device's IP from WifiInfoManager, fixed port 8222, the id
        // from IdManager and the password into one link as query parameters.
        val qrUrl = "http://qrcode.example?flag=8#EF!&wifi=${strApName}&ip=${WifiInfoManager.getIp()}&port=8222&os=1&uuid=${IdManager.getTranferId()}&pass=$strPwd"
        // Logs only the part before "&pass=", so the password is left out of the log line.
        LogUtils.i(TAG, "setQRCode:${qrUrl.substringBefore("&pass=")}")
        // 180 dp square converted to pixels, black on white; a null bitmap leaves ivQRCode
        // unchanged.
        val bitmap = QRCodeUtil.creatQRCode(qrUrl, DisplayUtil.dp2px(180f), Color.BLACK, Color.WHITE)
        bitmap?.let {
            ivQRCode.setImageBitmap(bitmap)
        }
    }

    override fun finish() {
        // Runs for every finish call, including both close buttons and touching outside.
        UpEventUtil.onClickEvent("APRT00100003", reportSuffix, this)
        super.finish()
    }
}
