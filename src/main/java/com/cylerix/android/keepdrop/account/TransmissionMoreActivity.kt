/*
 * Builds the "transfer plus" screen: a storage-usage summary with per-category sizes and
 * proportional bars, a row of entry points (send, receive, PC link, share space, phone switch,
 * cleanup), and two server-driven sections. initData drives the loading in order: initUse fills
 * the storage bars from FileScanManager totals and StorageUtil, updateKeepHome sets the localized
 * section title from a cached language table (fetching and caching it first when absent), and
 * getFamilyData fills a four-column grid of linked apps. The click handlers gate file and camera
 * features behind runtime permissions and share one settings dialog for denials. Every resume
 * leaves multicast and clears socket data.
 */
package com.cylerix.android.keepdrop.account

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.percentlayout.widget.PercentRelativeLayout
import androidx.recyclerview.widget.GridLayoutManager

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.account.favorite.adapter.KeepHomeAdapter
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.clean.TrashCleanActivity
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.data.net.model.FamilyModel
import com.cylerix.android.keepdrop.data.net.model.ResponseModel
import com.cylerix.android.keepdrop.file.FileChooseActivity
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.manager.FileScanManagerListener
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.qrcode.PcCaptureActivity
import com.cylerix.android.keepdrop.search.util.DataUtil
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.statistics.event.FCMEvent
import com.cylerix.android.keepdrop.transfer.ChangeMachineAddActivity
import com.cylerix.android.keepdrop.transfer.ReceiveReadyActivity
import com.cylerix.android.keepdrop.transfer.ShareSpaceAddActivity
import com.cylerix.android.keepdrop.transfer.ShareSpaceListActivity
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog
import com.cylerix.android.keepdrop.util.CommonUtil
import com.cylerix.android.keepdrop.util.FileSizeUtil
import com.cylerix.android.keepdrop.util.LanguageUtil
import com.cylerix.android.keepdrop.util.LocalManageUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.StorageUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.internal.LinkedTreeMap
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_transmission.*

class TransmissionMoreActivity : BaseActivity(), View.OnClickListener {

    companion object {
        val INTENT_FROM = "intent_from"
        val INTENT_FROM_NOTIFICATION = "intent_from_notification"
        /**
         * Key looked up inside each language's string table in setKeepHome; its value becomes the
         * text of keepHome.
         */
        val KEEP_NAME = "text_keep_family"
    }

    // Accumulates the app entries from every successful getFamilyData response; the grid adapter
    // and its click handler both read this same list by position.
    var apps = ArrayList<FamilyModel.App>()
    // Holds the most recent permission-settings dialog created by openStorageDialog; each call
    // replaces it with a new instance.
    var storageDialog: ShareCommonDialog? = null
    var keepHomeAdapter: KeepHomeAdapter? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_transmission
    }

    override fun injectorCompontent() {
    }

    // Paints the status bar and title bar white and switches the status bar to dark icons so they
    // stay visible on the white background.
    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white);
        mPTitleBarView.setSubPageTitle(R.string.text_transfer_plus)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1));
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))

    }

    override fun initListener() {
        largeSendLl.setOnClickListener(this)
        largeReceiveLl.setOnClickListener(this)
        largeLocalLl.setOnClickListener(this)
        shareLl.setOnClickListener(this)
        changePhoneLl.setOnClickListener(this)

        // Both cleanup rows lead to the same TrashCleanActivity in onClick.
        llClearCache.setOnClickListener(this)
        llClean.setOnClickListener(this)
    }

    // Runs the loaders in order: local storage figures first, which need no network, then the
    // localized section title, then the app grid request.
    override fun initData() {
        // Present only when the screen is opened with an FCM payload; the extra is cast unchecked
        // to a string map and reported as an FCMEvent of type 2.
        intent.getSerializableExtra("intent_fcm_data_map")?.let {
            UpEventUtil.onEvent(FCMEvent(2, it as Map<String, String>))
        }


        initUse()

        updateKeepHome()
        getFamilyData()
    }

    fun initUse() {
        // The size labels read as "used/total" because allSizeTv receives the total with a leading
        // slash.
        val sdCardInfo = StorageUtil.getSystemSpaceInfo()
        val used = StorageUtil.convertStorage(sdCardInfo.used)
        val totle = StorageUtil.convertStorage(sdCardInfo.total)
        Log.i(TAG, "used  is:" + used)
        Log.i(TAG, "total is:" + totle)
        hasUsedTv.text = used
        allSizeTv.text = "/" + totle

        // Category totals come from whatever FileScanManager has already collected, so they
        // reflect the last scan rather than a fresh one.
        val imageSize = FileScanManager.imageData.totalSize
        val audioSize = FileScanManager.audioData.totalSize
        val videoSize = FileScanManager.videoData.totalSize
        // Documents, archives and the epum category are summed into the single "file" figure.
        val fileSize = FileScanManager.documentData.totalSize + FileScanManager.zipData.totalSize + FileScanManager.epumData.totalSize
        val appSize = FileScanManager.apkDataInstalled.totalSize
        // "More" is the used space not covered by the five categories; if the categories add up to
        // more than used, this goes negative and the 1% floor below takes over for its bar.
        val moreSize = StorageUtil.getSystemSpaceInfo().used - imageSize - audioSize - videoSize - fileSize - appSize

        Log.i(TAG, "imageSize is: " + imageSize)
        val imageSizeStr = FileSizeUtil.getSize(imageSize)
        tvPhotoSize.text = imageSizeStr
        Log.i(TAG, "audioSize is: " + audioSize)
        val audioSizeStr = FileSizeUtil.getSize(audioSize)
        tvMusicSize.text = audioSizeStr
        Log.i(TAG, "videoSize is: " + videoSize)
        val videoSizeStr = FileSizeUtil.getSize(videoSize)
        tvVedioSize.text = videoSizeStr
        Log.i(TAG, "fileSize is: " + fileSize)
        val fileSizeStr = FileSizeUtil.getSize(fileSize)
        tvFileSize.text = fileSizeStr
        Log.i(TAG, "appSize is: " + appSize)
        val appSizeStr = FileSizeUtil.getSize(appSize)
        tvAppSize.text = appSizeStr
        Log.i(TAG, "moreSize is: " + moreSize)
        val moreSizeStr = FileSizeUtil.getSize(moreSize)
        tvMoreSize.text = moreSizeStr


        Log.i(TAG, "sdCardInfo.used is: " + sdCardInfo.used)
        Log.i(TAG, "sdCardInfo.total is: " + sdCardInfo.total)
        // bar widths in percent, each category shown with at least 1%
        var imagePecent: Float = (imageSize * 100 / sdCardInfo.total).toFloat()
        if (imagePecent < 1.0f) {
            imagePecent = 1.0f
        }
        var audioPecent: Float = (audioSize * 100 / sdCardInfo.total).toFloat()
        if (audioPecent < 1.0f) {
            audioPecent = 1.0f
        }
        var videoPecent: Float = (videoSize * 100 / sdCardInfo.total).toFloat()
        if (videoPecent < 1.0f) {
            videoPecent = 1.0f
        }
        var filePecent: Float = (fileSize * 100 / sdCardInfo.total).toFloat()
        if (filePecent < 1.0f) {
            filePecent = 1.0f
        }
        var appPecent: Float = (appSize * 100 / sdCardInfo.total).toFloat()
        if (appPecent < 1.0f) {
            appPecent = 1.0f
        }
        var morePecnet: Float = (moreSize * 100 / sdCardInfo.total).toFloat()
        if (morePecnet < 1.0f) {
            morePecnet = 1.0f
        }

        Log.i(TAG, "imagePecent is: " + imagePecent)
        Log.i(TAG, "audioPecent is: " + audioPecent)
        Log.i(TAG, "videoPecent is: " + videoPecent)
        Log.i(TAG, "filePecent is: " + filePecent)
        Log.i(TAG, "appPecent is: " + appPecent)
        Log.i(TAG, "morePecnet is: " + morePecnet)

        // PercentRelativeLayout width percents are fractions from 0 to 1, so each percentage is
        // divided by 100 before being assigned.
        var layoutParams = (line1.layoutParams as PercentRelativeLayout.LayoutParams)
        layoutParams.percentLayoutInfo.widthPercent = (imagePecent / 100)

        layoutParams = (line2.layoutParams as PercentRelativeLayout.LayoutParams)
        layoutParams.percentLayoutInfo.widthPercent = (audioPecent / 100)

        layoutParams = (line3.layoutParams as PercentRelativeLayout.LayoutParams)
        layoutParams.percentLayoutInfo.widthPercent = (videoPecent / 100)

        layoutParams = (line4.layoutParams as PercentRelativeLayout.LayoutParams)
        layoutParams.percentLayoutInfo.widthPercent = (filePecent / 100)

        layoutParams = (line5.layoutParams as PercentRelativeLayout.LayoutParams)
        layoutParams.percentLayoutInfo.widthPercent = (appPecent / 100)

        layoutParams = (line6.layoutParams as PercentRelativeLayout.LayoutParams)
        layoutParams.percentLayoutInfo.widthPercent = (morePecnet / 100)

        // line7 takes up the free remainder of the bar. Example: category percents 25, 1, 10, 5, 3
        // and 40 sum to 84, so line7 gets 16, that is 0.16; when the 1% floors push the sum past
        // 100, it is clamped to 0.
        layoutParams = (line7.layoutParams as PercentRelativeLayout.LayoutParams)
        var line7Pecent = 100 - imagePecent - audioPecent - videoPecent - filePecent - appPecent - morePecnet
        if (line7Pecent < 0.0f) {
            line7Pecent = 0.0f
        }
        layoutParams.percentLayoutInfo.widthPercent = (line7Pecent / 100)

    }

    // Disables nested scrolling on the outer scroll view and the grid so the grid scrolls with the
    // page instead of on its own; called each time the grid is shown.
    fun initRv() {
        scrollViewTrans.isNestedScrollingEnabled = false;
        keepHomeRecyclerView.isNestedScrollingEnabled = false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.largeSendLl -> {
                openSend()
                UpEventUtil.onClickEvent("AHOM00200002", this)
            }
            R.id.largeReceiveLl -> {
                openReceive()
                UpEventUtil.onClickEvent("AHOM00200003", this)
            }
            R.id.largeLocalLl -> {
                // The PC entry reports two click events, one before and one after starting the
                // permission flow.
                UpEventUtil.onClickEvent("APCT00100001", this)
                goPc()
                UpEventUtil.onClickEvent("AHOM00200011", this)
            }
            R.id.shareLl -> {
                openShare()
                UpEventUtil.onClickEvent("AHOM00200006", this)
            }
            R.id.changePhoneLl -> {
                startActivity(Intent(this, ChangeMachineAddActivity::class.java))
                UpEventUtil.onClickEvent("AHOM00200007", this)
            }
            R.id.llClearCache,
            R.id.llClean -> {
                startActivity(Intent(this, TrashCleanActivity::class.java))
            }
        }
    }

    // The subscription result is not kept; the lint warning about an ignored Disposable is
    // suppressed instead.
    @SuppressLint("CheckResult")
    fun goPc() {
        // One combined result is delivered for the camera request. Granted opens the QR capture
        // screen; denied but still promptable shows a toast; denied without a rationale (typically
        // "don't ask again") offers the settings dialog.
        val rxPermissions = RxPermissions(this)
        rxPermissions.requestEachCombined(Manifest.permission.CAMERA).subscribe { permission ->
            if (permission.granted) {
                startActivity(Intent(this, PcCaptureActivity::class.java))
            } else if(permission.shouldShowRequestPermissionRationale){
                ToastUtils.showShort(getString(R.string.text_no_permisson))
            } else {
                openStorageDialog()
            }
        }
    }

    fun getFamilyData() {
        // compose(bindToLifecycle()) ties the request to the activity's lifecycle; the network
        // call runs on the io scheduler and the callbacks on the main thread so views can be
        // touched.
        ApiManager.familyList
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseModel<FamilyModel>> {
                    override fun onComplete() {
                        LogUtil.i(TAG, "getFamilyData onComplete start")
                    }

                    override fun onSubscribe(d: Disposable) {
                        LogUtil.i(TAG, "getFamilyData onSubscribe start")
                    }

                    // On failure the grid section is left as it is; nothing is shown to the user.
                    override fun onError(e: Throwable) {
                        LogUtil.i(TAG, "getFamilyData onError start")
                        e.printStackTrace()
                    }

                    override fun onNext(t: ResponseModel<FamilyModel>) {
                        LogUtil.i(TAG, "getFamilyData 返回成功t.code,token为" + t.code)
                        // The section is made visible only when the response has at least one
                        // item. Items are appended to apps, not replaced, and the grid is rebuilt
                        // from the whole list.
                        if (t.data.items != null && t.data.items.size > 0) {
                            keepHomeLl.visibility = View.VISIBLE
                            t.data.items.forEach {
                                apps.add(it)
                            }
                            showRecycleView(apps)
                        }
                    }
                })
    }

    // The cache under "KEEP_HOME_LANGUAGE" decides the path: a non-empty map is used directly,
    // otherwise getLaunguage fetches, stores and then applies it. Once anything is cached, this
    // method does not request the table again.
    fun updateKeepHome() {
        val keepHomeValue = SPHelper.getInstance().getObject("KEEP_HOME_LANGUAGE", HashMap::class.java) as HashMap<String, HashMap<String, String>>?
        if (keepHomeValue != null && keepHomeValue.size != 0) {
            setKeepHome()
        } else {
            getLaunguage()
        }
    }

    fun setKeepHome() {
        // Re-reads the cache rather than taking a parameter, so it works both on the cached path
        // and right after getLaunguage stores new data.
        val keepHomeValue = SPHelper.getInstance().getObject("KEEP_HOME_LANGUAGE", HashMap::class.java) as HashMap<String, HashMap<String, String>>?

        if (keepHomeValue == null || keepHomeValue.size == 0) {
            LogUtil.i(TAG, "keepHomeValue == null || keepHomeValue.size == 0")
            return
        }

        // A negative selection is treated as index 0, the first entry of LANGUAGES_MAP.
        var position = LanguageUtil.getInstance().selectLanguage
        if(position < 0){
            position = 0
        }

        // The map entry's uploadLocal code is the key matched against the cached table's top-level
        // keys; a missing entry or an empty code ends the method without changing the title.
        var language = LocalManageUtil.LANGUAGE.LANGUAGES_MAP[position]?.uploadLocal

        if (TextUtils.isEmpty(language)) {
            LogUtil.i(TAG, "language is null or ''")
            return
        }


        // Table shape is language code → (string key → text). The first match of the current
        // language and KEEP_NAME sets the text, shows the view and returns from setKeepHome
        // entirely through the non-local return; return@forEach only skips a language whose table
        // is null.
        keepHomeValue.forEach {
            if (language.equals(it.key)) {
                if (it.value == null) {
                    return@forEach
                }
                it.value!!.forEach {
                    if (KEEP_NAME == it.key) {
                        keepHome.text = it.value
                        keepHome.visibility = View.VISIBLE
                        return
                    }
                }
            }
        }
    }

    fun getLaunguage() {
        ApiManager.launguageList
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseModel<HashMap<String, Any>>> {
                    override fun onComplete() {
                        LogUtil.i(TAG, "getLaunguage onComplete start")
                    }

                    override fun onSubscribe(d: Disposable) {
                        LogUtil.i(TAG, "getLaunguage onSubscribe start")
                    }

                    override fun onError(e: Throwable) {
                        LogUtil.i(TAG, "getLaunguage onError start")
                        e.printStackTrace()
                    }

                    // Gson delivers each nested object as a LinkedTreeMap; every one is copied
                    // into a plain HashMap<String, String> so the stored map has the
                    // HashMap-of-HashMap shape that setKeepHome casts the cached object back to.
                    override fun onNext(t: ResponseModel<HashMap<String, Any>>) {
                        LogUtil.i(TAG, "getLaunguage 返回成功t.code,token为" + t.code)
                        LogUtil.i(TAG, "getLaunguage 返回成功t.code,token为" + t.data)
                        val map = HashMap<String, HashMap<String, String>>()
                        t.data.forEach {
                            LogUtil.i(TAG, "it.key is:" + it.key)

                            var newData = HashMap<String, String>()

                            LogUtil.i(TAG, "it.value is:" + it.value)
                            val value = it.value as LinkedTreeMap<String, String>
                            value.forEach {
                                LogUtil.i(TAG, "newData it.key is:" + it.key)
                                LogUtil.i(TAG, "newData it.value is:" + it.value)
                                newData.put(it.key, it.value)
                            }
                            map.put(it.key, newData)
                        }

                        LogUtil.i(TAG, "----------------------------------------------")
                        LogUtil.i(TAG, "data is:" + map.toString())
                        // Storing before setKeepHome matters because setKeepHome reads its data
                        // from this cache, not from the response.
                        SPHelper.getInstance().putObject("KEEP_HOME_LANGUAGE", map)
                        setKeepHome()
                    }
                })
    }

    // Each call builds a new adapter on a 4-column grid over the given list, replacing any earlier
    // one.
    fun showRecycleView(apps: List<FamilyModel.App>) {
        initRv()
        keepHomeAdapter = KeepHomeAdapter(R.layout.item_keep_home, apps)
        val gvLayoutManager = GridLayoutManager(this, 4)
        keepHomeRecyclerView.layoutManager = gvLayoutManager
        keepHomeRecyclerView.adapter = keepHomeAdapter

        keepHomeAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                Log.i(TAG, "setOnItemClickListener start position is:" + position)
                // Positions index the same apps list the adapter shows, so the clicked item's url
                // is opened and its id is sent with the click event.
                CommonUtil.openBrowser(view?.context, apps[position].url)
                UpEventUtil.onClickEvent("AHOM00200009", "" + apps[position].id, view?.context)
            }
        })
    }

    fun openSend() {
        val rxPermissions = RxPermissions(this)
        // Both storage permissions are requested together and answered as one result, so granted
        // means both were granted.
        rxPermissions.requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : io.reactivex.functions.Consumer<Permission> {
                    override fun accept(it: Permission?) {
                        if (it!!.granted) {
                            // A file scan is started only when DataUtil reports none running; the
                            // listener ignores completion, and the chooser opens right away
                            // without waiting for the scan.
                            if (!DataUtil.isStartScan) {
                                FileScanManager.scanFiles(this@TransmissionMoreActivity, object : FileScanManagerListener {
                                    override fun onComplete() {

                                    }
                                })
                            }
                            // The extras mark the chooser as opened for sending, with "SND" as its
                            // suffix.
                            FileChooseActivity.startActivity(this@TransmissionMoreActivity, Intent(this@TransmissionMoreActivity, FileChooseActivity::class.java).putExtra("intent_param_from", "send").putExtra("intent_suffix", "SND"))
                        } else if(it.shouldShowRequestPermissionRationale){
                            ToastUtils.showShort(getString(R.string.text_no_permisson))
                        } else {
                            openStorageDialog()
                        }
                    }
                })
    }

    // Shared denial path for camera and storage requests: confirming opens this app's system
    // settings page, cancelling just closes the dialog.
    fun openStorageDialog() {
        val txt = getString(R.string.tip_storage_permission)
        storageDialog = ShareCommonDialog(txt, resources.getString(R.string.text_permission_setting), resources.getString(R.string.WiFiSafety_Cancel),
                ShareCommonDialog.ConfirmListener {
                    PermissionUtils.launchAppDetailsSettings()
                },
                ShareCommonDialog.CancleListener {},
                false)
        storageDialog!!.show(supportFragmentManager, "")
    }

    // Same permission and scan flow as openSend, but success leads to ReceiveReadyActivity.
    fun openReceive() {
        val rxPermissions = RxPermissions(this)
        rxPermissions.requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : io.reactivex.functions.Consumer<Permission> {
                    override fun accept(it: Permission?) {
                        if (it!!.granted) {
                            if (!DataUtil.isStartScan) {
                                FileScanManager.scanFiles(this@TransmissionMoreActivity, object : FileScanManagerListener {
                                    override fun onComplete() {

                                    }
                                })
                            }
                            startActivity(Intent(this@TransmissionMoreActivity, ReceiveReadyActivity::class.java))
                        } else if(it.shouldShowRequestPermissionRationale){
                            ToastUtils.showShort(getString(R.string.text_no_permisson))
                        } else {
                            openStorageDialog()
                        }
                    }
                })
    }

    // The event is reported before navigation. An empty "trnasfer_share_file" preference opens the
    // screen for adding a share space; any stored value opens the list of existing ones.
    fun openShare() {
        val value = SPHelper.getInstance().getString("trnasfer_share_file", "")
        upLoadEvent("ASRC00100001")

        if (StringUtils.isEmpty(value)) {
            startActivity(Intent(this, ShareSpaceAddActivity::class.java))
        } else {
            startActivity(Intent(this, ShareSpaceListActivity::class.java))
        }
    }

    // Runs on every return to this screen, not just the first, so multicast is left and socket
    // data cleared each time.
    override fun onResume() {
        super.onResume()
        SocketConnectApi.exitMulticast(this)
        SocketConnectApi.clearAllData()
    }


}
