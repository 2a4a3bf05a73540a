package com.cylerix.android.keepdrop.fragment

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentTransaction

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.account.TransmissionMoreActivity
import com.cylerix.android.keepdrop.base.BaseFragment
import com.cylerix.android.keepdrop.invitation.InvitationActivity
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.manager.FileScanManagerListener
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.search.util.DataUtil
import com.cylerix.android.keepdrop.socket.SocketManager
import com.cylerix.android.keepdrop.socket.business.GetAvatarListener
import com.cylerix.android.keepdrop.socket.business.SilenceTransferConfig
import com.cylerix.android.keepdrop.socket.business.SocketAvatarApi
import com.cylerix.android.keepdrop.socket.business.SocketSilenceTransferApi
import com.cylerix.android.keepdrop.socket.udp.KeepAlivePkg
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.transfer.LocalHistoryActivity
import com.cylerix.android.keepdrop.transfer.ReceiveReadyActivity
import com.cylerix.android.keepdrop.transfer.SendReadyActivity
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.SilentTransUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.cylerix.android.keepdrop.util.UnReadFileUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.google.android.material.appbar.AppBarLayout
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

class MainFragment : BaseFragment(), AppBarLayout.OnOffsetChangedListener, View.OnClickListener {
    var TAG: String = "MainFragment"

    var mainView: View? = null

    var appBar: AppBarLayout? = null
    var toolbar_open: RelativeLayout? = null
    var toolbar_close: RelativeLayout? = null

    var smallSendLl: LinearLayout? = null
    var smallReceiveLl: LinearLayout? = null
    var smallLocalLl: RelativeLayout? = null
    var smallInvateLl: LinearLayout? = null
    var smallMoreLl: LinearLayout? = null
    var largeSendLl: LinearLayout? = null
    var largeReceiveLl: LinearLayout? = null
    var largeLocalLl: RelativeLayout? = null
    var largeInvateLl: LinearLayout? = null
    var largeMoreLl: LinearLayout? = null
    var smallLocalTv: TextView? = null
    var largeLocalTv: TextView? = null

    var recommendVedioFragment: RecommendVedioFragment? = null
    var vedioFrameLayout: FrameLayout? = null

    var homeFragment: HomeFragment? = null

    var storageDialog: ShareCommonDialog? = null
    var oldDataSize: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 展示recommend 卡片
        showRecommendFragment()

        // The view is inflated once here, not in onCreateView, so the same tree and the
        // HomeFragment added above are reused each time onCreateView returns mainView.
        mainView = LayoutInflater.from(context).inflate(R.layout.fragment_main, null)
        val content = mainView!!.findViewById<NestedScrollView>(R.id.nestedScrollView)
        content.isFillViewport = true
    }


    override fun onResume() {
        super.onResume()
        val totalCount = UnReadFileUtil.totalCount()
        if (totalCount > 0) {
            smallLocalTv?.visibility = View.VISIBLE
            largeLocalTv?.visibility = View.VISIBLE
            // The badge never shows more than two digits. A count of 150 shows "99", 42 shows
            // "42", and 0 or less hides both badges.
            if (totalCount >= 100) {
                smallLocalTv?.text = "99"
                largeLocalTv?.text = "99"
            } else {
                smallLocalTv?.text = "" + totalCount
                largeLocalTv?.text = "" + totalCount
            }
        } else {
            smallLocalTv?.visibility = View.GONE
            largeLocalTv?.visibility = View.GONE
        }
        val newSize: Int = UnReadFileUtil.portalItemList.size
        LogUtil.i(TAG, "newSize is" + newSize)
        LogUtil.i(TAG, "UnReadFileUtil.dataSize is" + UnReadFileUtil.getDataSize())

        // HomeFragment is rebuilt only when the portal item count has changed. The stored size is
        // updated first, so the next resume with the same count leaves the card alone.
        if (newSize != UnReadFileUtil.getDataSize()) {
            UnReadFileUtil.setDataSize(newSize)
            replaceRecommendFragment()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        appBar = mainView?.findViewById(R.id.app_bar)
        toolbar_open = mainView?.findViewById(R.id.toolbar_open)
        toolbar_close = mainView?.findViewById(R.id.toolbar_close)

        appBar?.addOnOffsetChangedListener(this)
        smallLocalTv = mainView?.findViewById(R.id.smallLocalTvRank)
        largeLocalTv = mainView?.findViewById(R.id.largeLocalTvRank)
        smallSendLl = mainView?.findViewById(R.id.smallSendLl)
        smallReceiveLl = mainView?.findViewById(R.id.smallReceiveLl)
        smallLocalLl = mainView?.findViewById(R.id.smallLocalLl)
        smallInvateLl = mainView?.findViewById(R.id.smallInvateLl)
        smallMoreLl = mainView?.findViewById(R.id.smallMoreLl)

        smallSendLl?.setOnClickListener(this)
        smallReceiveLl?.setOnClickListener(this)
        smallLocalLl?.setOnClickListener(this)
        smallInvateLl?.setOnClickListener(this)
        smallMoreLl?.setOnClickListener(this)

        largeSendLl = mainView?.findViewById(R.id.largeSendLl)
        largeReceiveLl = mainView?.findViewById(R.id.largeReceiveLl)
        largeLocalLl = mainView?.findViewById(R.id.largeLocalLl)
        largeInvateLl = mainView?.findViewById(R.id.largeInvateLl)
        largeMoreLl = mainView?.findViewById(R.id.largeMoreLl)
        largeSendLl?.setOnClickListener(this)
        largeReceiveLl?.setOnClickListener(this)
        largeLocalLl?.setOnClickListener(this)
        largeInvateLl?.setOnClickListener(this)
        largeMoreLl?.setOnClickListener(this)

        return mainView
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        var absOffset = Math.abs(verticalOffset);
        val totalScrollRange = appBarLayout.totalScrollRange
        var alpha1 : Int = 255
        var alpha2 : Int = 255
        var alpha3 : Int = 255
        if (absOffset <= totalScrollRange / 2) {
            toolbar_open?.visibility = View.VISIBLE
            toolbar_close?.visibility = View.GONE
            // Fades the open toolbar's white background in over the first half of the scroll
            // range. With a range of 400 and an offset of -100, this gives 255 * 100 / 200 = 127.
            // An odd range is halved by integer division, so 401 uses 200.
            alpha1 = (255 * (absOffset.toFloat() / (totalScrollRange / 2))).toInt()
            LogUtil.i(TAG,"alpha1 is" +alpha1)



            // view!! needs a created view. The listener is only registered in onCreateView.
            view!!.findViewById<View>(R.id.bg_toolbar_open).setBackgroundColor(Color.argb(alpha1, 255, 255, 255))

        } else {
            toolbar_open?.visibility = View.GONE
            toolbar_close?.visibility = View.VISIBLE
            // Fades the close toolbar's white background out over the second half. With a range of
            // 400 and an offset of -300, this gives 255 * 100 / 200 = 127. At full collapse it is
            // 0.
            alpha2 = (255 * ((totalScrollRange - absOffset).toFloat() / (totalScrollRange / 2))).toInt()
            LogUtil.i(TAG,"alpha2 is" +alpha2)


            view!!.findViewById<View>(R.id.bg_toolbar_close).setBackgroundColor(Color.argb(alpha2, 255, 255, 255))

        }
        // The content background fades across the whole range. With a range of 400 and an offset
        // of -300, this gives 191. A range of 0 divides 0f by 0, and the resulting NaN converts to
        // alpha 0.
        alpha3 = (255 * (absOffset.toFloat() / totalScrollRange)).toInt()
        LogUtil.i(TAG,"alpha3 is" +alpha3)

        view!!.findViewById<View>(R.id.bg_content).setBackgroundColor(Color.argb(alpha3, 255, 255, 255))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener was added in onCreateView to the appBar kept with mainView, and it is
        // removed only here.
        appBar?.removeOnOffsetChangedListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.smallSendLl,R.id.largeSendLl->{
                openPage(SEND_TYPE)
            }
            R.id.smallReceiveLl,R.id.largeReceiveLl->{
                openPage(RECEIVE_TYPE)
            }
            R.id.smallLocalLl,R.id.largeLocalLl->{
                openPage(LOCAL_TYPE)
            }
            R.id.smallInvateLl,R.id.largeInvateLl->{
                openPage(INVITE_TYPE)
            }
            R.id.smallMoreLl,R.id.largeMoreLl->{
                openPage(MORE_TYPE)
                // This event is logged on every tap, before the permission result arrives. The
                // other pages log only after storage access is granted.
                UpEventUtil.onClickEvent("AHOM00200001", activity)
            }
        }
    }

    fun silentTransferTest() {
        val config = SilenceTransferConfig()
        config.items = SilentTransUtil.getSendSilentList()
        LogUtils.i(TAG, "sendSilenceFile:" + JsonUtil.toJson(config.items))

        SocketSilenceTransferApi.silentTransfer("10.15.43.156", SocketManager.LISTEN_PORT, config)
    }

    fun avatarTest() {
        SocketAvatarApi.getAvatar(IdManager.getTranferId(), "10.15.43.156", SocketManager.LISTEN_PORT, getAvatarListener = object : GetAvatarListener {
            override fun onGetAvatar(avatar: String) {

            }

        })
    }

    fun udpTest() {
        val hostList = arrayListOf("10.15.43.156")
        // The host count is passed separately and must equal the array length.
        SocketManager.sendUdp(
                hostList.size,
                hostList.toTypedArray(),
                JsonUtil.toJson(KeepAlivePkg()).toByteArray()
        )
    }

    private fun showRecommendFragment() {
        var transaction: FragmentTransaction? = null
        homeFragment = HomeFragment()
        transaction = childFragmentManager.beginTransaction()
        // This adds into the same container that replaceRecommendFragment replaces, so only one
        // HomeFragment is shown at a time.
        transaction.add(R.id.recommendFrameLayout, homeFragment!!)
        transaction.commit()
    }

    private fun replaceRecommendFragment() {
        var transaction: FragmentTransaction? = null
        homeFragment = HomeFragment()
        transaction = childFragmentManager.beginTransaction()
        // replace removes the previous HomeFragment, so the card is rebuilt with fresh data.
        transaction.replace(R.id.recommendFrameLayout, homeFragment!!)
        transaction.commit()

    }


    fun openPage(type: String) {
        // Both storage permissions are requested together and reported as one combined result.
        // That result is granted only when both are granted.
        RxPermissions(activity!!)
                .requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : Consumer<Permission> {
                    override fun accept(permission: Permission?) {
                        if (permission?.granted!!) {
                            //存储扫描
                            if (!DataUtil.isStartScan) {
                                FileScanManager.scanFiles(activity!!, object : FileScanManagerListener {
                                    override fun onComplete() {

                                    }

                                })
                            }
                            if (SEND_TYPE == type) {
                                UpEventUtil.onClickEvent("AHOM00100003", activity)
                                // The extra keys, including the spelling "trnasfer_single", must
                                // match what the target activity reads. The values 5 and 6 tell
                                // send and receive entry points apart.
                                startActivity(Intent(context, SendReadyActivity::class.java).putExtra("trnasfer_single", false).putExtra("from_intent_value", 5))
                            }
                            if (RECEIVE_TYPE == type) {
                                UpEventUtil.onClickEvent("AHOM00100004", activity)
                                startActivity(Intent(context, ReceiveReadyActivity::class.java).putExtra("trnasfer_single", false).putExtra("from_intent_value", 6))
                            }
                            if (LOCAL_TYPE == type) {
                                startActivity(Intent(activity, LocalHistoryActivity::class.java))
                                UpEventUtil.onClickEvent("AHOM00100002", activity)
                            }
                            if (INVITE_TYPE == type) {
                                startActivity(Intent(activity, InvitationActivity::class.java))
                                UpEventUtil.onClickEvent("AHOM00100005", activity)

                            }
                            if (MORE_TYPE == type) {
                                startActivity(Intent(activity, TransmissionMoreActivity::class.java))
                            }
                        } else {
                            // When the rationale flag is set, the user may still be asked again,
                            // so a toast is enough. Otherwise the request cannot be shown again,
                            // and only the settings screen can grant access.
                            if (permission.shouldShowRequestPermissionRationale) {
                                val text = getString(R.string.text_no_permisson)
                                ToastUtils.showShort(text)
                            } else {
                                openStorageDialog()
                            }

                        }
                    }
                })
    }

    fun openStorageDialog() {
        var tip: String? = null
        tip = getString(R.string.tip_storage_permission)
        // 权限被禁止了 提示跳入设置
        storageDialog = ShareCommonDialog(tip, resources.getString(R.string.text_permission_setting), resources.getString(R.string.WiFiSafety_Cancel), object : ShareCommonDialog.ConfirmListener {
            override fun call(view: View?) {
                // Opens this app's details screen in system settings, where storage access can be
                // granted by hand.
                PermissionUtils.launchAppDetailsSettings()

            }

        }, object : ShareCommonDialog.CancleListener {
            override fun call(view: View?) {
            }

        }, false)
        // The dialog goes through the activity's fragment manager with an empty tag, so activity
        // must still be attached.
        storageDialog!!.show(activity!!.supportFragmentManager, "")
    }
    /**
     * openPage compares its type against these values. Any other string starts nothing after
     * permission is granted.
     */
    companion object {
        const val SEND_TYPE = "SEND_TYPE"
        const val RECEIVE_TYPE = "RECEIVE_TYPE"
        const val LOCAL_TYPE = "LOCAL_TYPE"
        const val INVITE_TYPE = "INVITE_TYPE"
        const val MORE_TYPE = "MORE_TYPE"
    }
}
