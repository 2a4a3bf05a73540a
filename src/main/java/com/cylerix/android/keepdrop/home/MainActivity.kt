/*
 * Runs the app's home screen: a bottom bar of four tabs (transfer, game, video, me) whose taps
 * swap fragments inside one container, plus the startup work done when the screen is created.
 * initData starts a keep-alive service, fires several network fetches whose results are cached
 * through SPHelper, registers package and connectivity receivers and an EventBus subscription,
 * then either shows a first-open dialog or goes straight to realInitData. Storage-dependent setup
 * (folders, socket listener, file scan) runs once, through initNeedPermission, after storage
 * access is confirmed. Tab state is shared through currentFragment, which both fragment-swap
 * methods hide before showing the next one, and index, which the video tab reads to choose between
 * switching and refreshing; onDestroy unregisters what initData registered.
 */
package com.cylerix.android.keepdrop.home

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils

import androidx.fragment.app.Fragment

import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.data.net.model.InstallPackageModel
import com.cylerix.android.keepdrop.data.net.model.RecommentModel
import com.cylerix.android.keepdrop.data.net.model.ResponseAppConfigModel
import com.cylerix.android.keepdrop.data.net.model.ResponseModel
import com.cylerix.android.keepdrop.data.net.model.VersionModel
import com.cylerix.android.keepdrop.fragment.GameFragment
import com.cylerix.android.keepdrop.fragment.MainFragment
import com.cylerix.android.keepdrop.fragment.MyFragment
import com.cylerix.android.keepdrop.fragment.RecommendVedioFragment
import com.cylerix.android.keepdrop.manager.AppThreadPoolExecutor
import com.cylerix.android.keepdrop.manager.AutoLoginListener
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.manager.FileScanManagerListener
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.manager.ShareInfoManager
import com.cylerix.android.keepdrop.manager.User
import com.cylerix.android.keepdrop.manager.UserManager
import com.cylerix.android.keepdrop.model.flutterbridge.FluterApkInfoItem
import com.cylerix.android.keepdrop.notification.FastNoticeViewManager
import com.cylerix.android.keepdrop.notification.UpdateNotificationHelper
import com.cylerix.android.keepdrop.receiver.NetWorkStateReceiver
import com.cylerix.android.keepdrop.recommend.entity.UpdateMain
import com.cylerix.android.keepdrop.recommend.entity.UpdateRefresh
import com.cylerix.android.keepdrop.search.util.DataUtil
import com.cylerix.android.keepdrop.service.KeepLiveService
import com.cylerix.android.keepdrop.service.ShareTipService
import com.cylerix.android.keepdrop.service.alive.DaemonEnv
import com.cylerix.android.keepdrop.socket.SocketManager
import com.cylerix.android.keepdrop.socket.business.FileReceiveListener
import com.cylerix.android.keepdrop.socket.business.FileSendException
import com.cylerix.android.keepdrop.socket.business.SilentData
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.socket.business.SocketFileTransferApi
import com.cylerix.android.keepdrop.socket.business.SocketSilenceTransferApi
import com.cylerix.android.keepdrop.socket.model.ReceiveFileModel
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.statistics.event.AppRunEvent
import com.cylerix.android.keepdrop.statistics.event.FCMEvent
import com.cylerix.android.keepdrop.statistics.event.InteractLaunchEvent
import com.cylerix.android.keepdrop.statistics.event.PropertyEvent
import com.cylerix.android.keepdrop.statistics.event.RegisterEvent
import com.cylerix.android.keepdrop.ui.dialog.PermissionMainDialog
import com.cylerix.android.keepdrop.ui.dialog.UpdateDialog
import com.cylerix.android.keepdrop.util.AppsInstalledUtil
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.util.ReportDataUtil
import com.cylerix.android.keepdrop.util.SilentTransUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.cylerix.android.keepdrop.util.permission.PermissionsHelper
import com.cylerix.android.keepdrop.vedio.util.VideoApi
import com.cylerix.android.keepdrop.vedio.util.VideoReportTaskMgr
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.syvitia.libs.statistics.IGGAgent
import com.syvitia.libs.statistics.event.AppInteractLaunchEvent
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_main_new.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Suppress("DEPRECATION", "CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
class MainActivity : BaseActivity() {

    var isComeNotifyCation = false
    var mainFragment: MainFragment? = null
    var myFragment: MyFragment? = null
    var gameFragment: GameFragment? = null
    var recommendVeidoFragment: RecommendVedioFragment? = null
    /**
     * Set to true when a repeat tap on the video tab starts the refresh animation; the delayed
     * runnable restores the video icon only if it is still true, and stopAnimation clears it when
     * another tab is tapped, so the video icon is not put back over another tab's selection.
     */
    var isShow: Boolean = false
    /**
     * Selected tab as written by the show* methods: 0 for transfer, 1 for video, 2 for game, 3 for
     * me. The video tab's listener compares it with 1 to tell a repeat tap from a switch.
     */
    var index: Int = 0
    /**
     * Time in milliseconds of the last back press that showed the quit toast; starting at 0 makes
     * the first press after launch always toast.
     */
    var exitTime: Long = 0
    /**
     * Created in realInitData; requestUpdate reads isVisible on it, so realInitData must have run
     * before any update check reaches that line.
     */
    private lateinit var updateDialog: UpdateDialog
    /**
     * True while an update request is in flight; cleared in onComplete or onError, and
     * requestUpdate returns early while it is set, so two checks never overlap.
     */
    private var mIsChekcingUpgrade = false
    private var netStateReceiver: NetWorkStateReceiver? = null
    /**
     * Read from the UPDATE_TYPE extra in initData, -1 when the extra is absent; in this class it
     * is only logged.
     */
    var updateType: Int = -1
    /**
     * Starts as a placeholder Fragment that is never added, so the first swap always differs from
     * it and goes ahead.
     */
    private var currentFragment: Fragment = Fragment()
    /**
     * Guard that lets initNeedPermission do its work once per activity instance, whichever path
     * (startup check or permission prompt) reaches it first.
     */
    private var hasInitNeedPermission = false
    /**
     * Set only by the first-open dialog's confirm action; firstEventUpload reads it.
     */
    private var isFirstOpenApp = false

    var fragment: Fragment? = null


    /**
     * Intent extra keys and values. INTENT_FROM carries one of the INTENT_FROM_NOTIFICATION_*
     * codes that onNewIntent switches on; INTENT_PARAM_TAB_INDEX_TRANSFER (0) is the value
     * showSend writes to index, and INTENT_PARAM_TAB_INDEX_RECOMMEND has the value 1 that
     * showVedio writes as a literal.
     */
    companion object {
        const val EXTRA_CHECK_UPGRADE = "extra_check_upgrade"
        const val INTENT_PARAM_TAB_INDEX = "intent_param_tab_index"
        const val INTENT_FROM = "INTENT_FROM"
        const val INTENT_PARAM_TAB_INDEX_TRANSFER = 0
        const val INTENT_PARAM_TAB_INDEX_RECOMMEND = 1
        /**
         * Key that initData reads as the literal "UPDATE_TYPE".
         */
        const val UPDATE_TYPE = "UPDATE_TYPE"
        const val INTENT_PARAM_TAB_COME_NOTIFYCATION = "come_notifycation"
        const val INTENT_FROM_NOTIFICATION_HOME = 1
        const val INTENT_FROM_NOTIFICATION_GAME = 2
        const val INTENT_FROM_NOTIFICATION_VIDEO = 3
        const val INTENT_FROM_NOTIFICATION_ME = 4
        const val INTENT_FROM_NOTIFICATION_VIDEO_CATETORY = 5
        const val INTENT_VIDEO_CATETORY_ID = "intent_video_catetory_id"
    }

    /**
     * The synthetic view properties used below (sendLl, vedioIv, mPTitleBarView and the rest) and
     * the mainFrameLayout container come from this layout.
     */
    protected override fun getLayoutResID(): Int {
        return R.layout.activity_main_new
    }

    /**
     * Empty: this screen injects nothing.
     */
    protected override fun injectorCompontent() {
    }

    interface OnPermissionItemClick {
        fun onClick()
    }


    /**
     * Two back presses within 2000 ms send the user to the launcher instead of finishing this
     * activity; the first press only toasts and records its time. Example: a press at t=10000
     * toasts and stores 10000; a press at 11500 is 1500 ms later, so the home intent starts; a
     * press at 12500 instead would be 2500 ms later and toast again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtils.showShort(getString(R.string.app_quit))
                exitTime = System.currentTimeMillis()
                return true
            } else {
                // Starting the launcher's home intent moves this task to the background without
                // calling finish, so the activity and what it started stay as they are.
                val intent = Intent(Intent.ACTION_MAIN)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addCategory(Intent.CATEGORY_HOME)
                startActivity(intent)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread, so delayed runnables posted here may touch views.
     */
    var handler: Handler = Handler()
    /**
     * Each call to registerInstallAppBroadcastReceiver appends its actions and scheme to this same
     * filter object; initData calls it once.
     */
    var intentFilter: IntentFilter = IntentFilter()
    var receiver: Receiver = Receiver()

    /**
     * The "package" data scheme is required because package added and removed broadcasts carry the
     * package as a package: URI; without it the filter would match none of them. The context must
     * be non-null or the !! throws.
     */
    fun registerInstallAppBroadcastReceiver(context: Context?) {
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        intentFilter.addDataScheme("package")
        context!!.registerReceiver(receiver, intentFilter)
    }

    /**
     * Keeps FileScanManager's installed-app list and AppsInstalledUtil in step with installs and
     * removals, then rescans installed APKs on a background thread.
     */
    inner class Receiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            LogUtil.i(TAG, "onReceive start")
            if (intent != null && TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, intent.action)) {
                if (intent.data != null) {
                    // The scheme-specific part of the package: URI is the bare package name, e.g.
                    // package:com.example.app yields com.example.app.
                    val packageName = intent.data!!.schemeSpecificPart
                    val instance = FluterApkInfoItem()
                    instance.packageName = packageName
                    FileScanManager.apkDataInstalled.userItems.add(instance)
                    AppsInstalledUtil.add(packageName)
                    scanApk(context)
                    // Sends the install event only when the new package appears in the silent
                    // list; see reportInstall.
                    reportInstall(packageName)
                }
            } else if (intent != null && TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, intent.action)) {
                if (intent.data != null) {
                    val packageName = intent.data?.getSchemeSpecificPart()
                    if (packageName != null) {
                        AppsInstalledUtil.remove(packageName)
                        // This local index shadows the activity's tab index field, so writing it
                        // never changes the selected tab; -1 means the package was not found and
                        // nothing is removed.
                        var index = -1
                        FileScanManager.apkDataInstalled.userItems.forEachIndexed { indexItem, item ->
                            if (packageName == item.packageName) {
                                index = indexItem
                                return@forEachIndexed
                            }
                        }
                        LogUtil.i(TAG, "index is:" + index)
                        if (index != -1) {
                            FileScanManager.apkDataInstalled.userItems.removeAt(index)
                            LogUtil.i(TAG, "FileScanManager.apkDataInstalled.userItems.removeAt(index) success")
                        }
                    }
                    // The rescan runs even when the package name was null, as long as the intent
                    // carried data.
                    scanApk(context)
                }
            }
        }
    }

    /**
     * Hides the base class's title bar and gives the status bar a white background with dark
     * icons.
     */
    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.visibility = View.GONE
        StatusBarUtil.setStatusBlackFontAndBgColor(this, this.resources.getColor(R.color.white))
    }

    override fun initListener() {
        addListener()
    }

    /**
     * Runs the installed-APK scan on a new raw thread; any exception is logged and swallowed, so a
     * failed scan cannot crash the receiver callback that usually triggers it. A null context
     * returns with no scan.
     */
    fun scanApk(context: Context?) {
        if (context == null){
            return
        }
        Thread(Runnable {
            try {
                FileScanManager.scanAPKsInstalled(context)
            } catch (e: Exception) {
                LogUtil.i(TAG, " has error")
                e.printStackTrace()
            }
        }).start()
    }

    override fun initData() {
        DaemonEnv.startServiceMayBind(KeepLiveService::class.java, MainActivity::class.java.getName())

        onClickEvent("AGID00100009")
        getAppConfig()
        // Registered before anything else can post UpdateMain, so updateMain receives it;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this)

        registerInstallAppBroadcastReceiver(this)

        // showSend only sets tab visuals; initFragment must create the fragments before
        // showFragment can show mainFragment, which is why the three calls run in this order.
        showSend()
        initFragment()
        mainFragment?.let { showFragment(it) }
        getRecommandInstallList()
        getRecommandList()
        getPortalReportList()
        getVideoList()
        getKeepHome()
        VideoReportTaskMgr.requestAllTasks()
        registerNetWorkStateReceiver()
        // Registers the device's transfer id with CoreService's account module.
        CoreService.getInstance().accountModule.insertAccount(IdManager.getTranferId())
        // Defaults to -1 when the UPDATE_TYPE extra is missing.
        updateType = intent?.getIntExtra("UPDATE_TYPE", -1)!!
        Log.i(TAG, "-----------------------------initData updateType is:" + updateType)

        // The flag defaults to true, so a fresh install shows PermissionMainDialog and calls
        // realInitData(true) only after the user confirms; that confirm also clears the flag, so
        // later launches go straight to realInitData(false).
        if (SPHelper.getInstance().getBoolean("is_first_open_app", true)) {
            PermissionMainDialog().apply {
                showNow(supportFragmentManager, "")
                goOnClick = {
                    isFirstOpenApp = true
                    SPHelper.getInstance().setBoolean("is_first_open_app", false)
                    dismissAllowingStateLoss()
                    realInitData(true)
                }
            }
        } else {
            realInitData(false)
        }
        // Runs on every launch, whether or not storage access has been granted yet.
        initSocketSilence()
        // ShareTipService is started 5000 ms after initData, not during it.
        handler.postDelayed(object : Runnable {
            override fun run() {
                initService()
            }
        }, 5000)

    }

    /**
     * needRequestPermission is true only from the first-open dialog and triggers the storage
     * prompt. Otherwise initNeedPermission runs at once if storage is already granted; if it is
     * not, storage-dependent setup is skipped for this launch. Login handling and a delayed update
     * check follow in both cases.
     */
    fun realInitData(needRequestPermission: Boolean) {
        updateDialog = UpdateDialog()

        val checkPermissions = PermissionsHelper.checkPermissions(this, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        if (needRequestPermission) {
            onClickEvent("AGID00100007")
            requestPermission()
        } else if (checkPermissions) {
            initNeedPermission()
        }

        // An empty token means no session: autoLogin runs and favourites are fetched after it
        // completes. With a token, the client-run upload, favourites fetch, user binding and
        // launch events all fire right away.
        if (TextUtils.isEmpty(UserManager.getUserToken())) {
            UserManager.autoLogin(object : AutoLoginListener {
                override fun onLoginCompleted(user: User) {
                    VideoApi.requestFavVideos()
                }
            })
        } else {
            UserManager.uploadClientRun()
            VideoApi.requestFavVideos()
            IGGAgent.getIGGAgent().bindUserIdentifier(UserManager.getUserId())
            IGGAgent.getIGGAgent().onEvent(AppInteractLaunchEvent.strartEvent(this))
            UpEventUtil.updateInstallEvent()
            UpEventUtil.onEvent(AppRunEvent.strartEvent())
            UpEventUtil.onEvent(InteractLaunchEvent.strartEvent())
        }

        // The startup update check waits 2000 ms and is not forced, so a version the user chose to
        // ignore stays quiet unless forceType is non-zero.
        handler.postDelayed(object : Runnable {
            override fun run() {
                requestUpdate(false)
            }
        }, 2000)
    }


    /**
     * mkdirs creates missing parent directories and simply returns false when a directory already
     * exists, so repeated calls do no harm. It is called only from initNeedPermission, after
     * storage access is confirmed.
     */
    private fun createAllFolders() {
        File(PathConstants.SOCKET_LOG_PAGH).mkdirs()
        File(PathConstants.SOCKET_RECEIVE_PATH).mkdirs()
        File(PathConstants.SOCKET_RECEIVE_THUMB_PATH).mkdirs()
        File(PathConstants.SAVE_IMAGES_PATH).mkdirs()
        File(PathConstants.SAVE_SHARE_THUMB_PATH).mkdirs()
        File(PathConstants.SAVE_CONTACT_PATH).mkdirs()
        File(PathConstants.SAVE_SILENCE_PATH).mkdirs()
        File(PathConstants.SAVE_SILENCE_PIC).mkdirs()
        File(PathConstants.SOCKET_PC_RECEIVE_PATH).mkdirs()
    }

    /**
     * EventBus handler on the main thread. Both swaps commit, so the net result is the video
     * fragment shown and everything else hidden; the video fragment is created if it does not
     * exist yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateMain(updateMain: UpdateMain) {
        mainFragment?.let { newshowFragment(it) }
        if (recommendVeidoFragment == null) {
            recommendVeidoFragment = RecommendVedioFragment()
        }
        newshowFragment(recommendVeidoFragment!!)
        showVedio()
    }

    /**
     * Stores the category id in DataUtil.cateId for the video fragment to pick up, then switches
     * to the video tab. An empty id does nothing, which is what onNewIntent passes when the
     * category extra is missing.
     */
    fun goVeidoPageByCateId(cateId: String) {
        if (TextUtils.isEmpty(cateId)) {
            return
        }
        DataUtil.cateId = cateId
        if (recommendVeidoFragment == null) {
            recommendVeidoFragment = RecommendVedioFragment()
        }
        newshowFragment(recommendVeidoFragment!!)
        showVedio()
    }

    /**
     * Unregisters both broadcast receivers and the EventBus subscription made in initData.
     */
    override fun onDestroy() {
        super.onDestroy()
        netStateReceiver?.apply {
            unregisterReceiver(this)
        }
        hasGoPlay = false
        // AppRunEvent is sent on destroy as well as on a launch with an existing session.
        UpEventUtil.onEvent(AppRunEvent.strartEvent())
        if (receiver != null) {
            unregisterReceiver(receiver)
        }
        EventBus.getDefault().unregister(this)
    }

    var hasGoPlay = false

    /**
     * Handles a new intent delivered to the existing activity. For the game, video and me codes it
     * reports an FCMEvent with code 2 when the data-map extra is present, then shows that tab,
     * creating its fragment if needed. Because setIntent is not called, getIntent() still returns
     * the launch intent, so the upgrade extra on this new intent is checked here rather than in
     * onStart.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogUtil.i(TAG, "-----------------------------------------------onNewIntent start" + intent.getBooleanExtra(EXTRA_CHECK_UPGRADE, false))
        val intExtra = intent.getIntExtra(INTENT_FROM, -1)
        if (intExtra == INTENT_FROM_NOTIFICATION_GAME) {
            val serializableExtra = intent.getSerializableExtra("intent_fcm_data_map")
            if (serializableExtra != null) {
                val FCMEvent = FCMEvent(2, serializableExtra as Map<String, String>)
                UpEventUtil.onEvent(FCMEvent)
            }
            if (gameFragment != null) {
                newshowFragment(gameFragment!!)
            } else {
                gameFragment = GameFragment()
                newshowFragment(gameFragment!!)
            }
            showGame()

        } else if (intExtra == INTENT_FROM_NOTIFICATION_VIDEO) {
            val serializableExtra = intent.getSerializableExtra("intent_fcm_data_map")
            if (serializableExtra != null) {
                val FCMEvent = FCMEvent(2, serializableExtra as Map<String, String>)
                UpEventUtil.onEvent(FCMEvent)
            }
            if (recommendVeidoFragment != null) {
                newshowFragment(recommendVeidoFragment!!)
            } else {
                recommendVeidoFragment = RecommendVedioFragment()
                newshowFragment(recommendVeidoFragment!!)
            }
            showVedio()

        } else if (intExtra == INTENT_FROM_NOTIFICATION_VIDEO_CATETORY) {
            val stringExtra = intent.getStringExtra(INTENT_VIDEO_CATETORY_ID)
            goVeidoPageByCateId(stringExtra ?: "")
        } else if (intExtra == INTENT_FROM_NOTIFICATION_ME) {
            val serializableExtra = intent.getSerializableExtra("intent_fcm_data_map")
            if (serializableExtra != null) {
                val FCMEvent = FCMEvent(2, serializableExtra as Map<String, String>)
                UpEventUtil.onEvent(FCMEvent)
            }
            if (myFragment != null) {
                newshowFragment(myFragment!!)
            } else {
                myFragment = MyFragment()
                newshowFragment(myFragment!!)
            }
            showMy()

        } else if (intExtra == INTENT_FROM_NOTIFICATION_HOME) {
            mainFragment?.let { newshowFragment(it) }
            showSend()
        } else if (intent.getBooleanExtra(EXTRA_CHECK_UPGRADE, false)) {
            // Forced check: the dialog appears even for a version the user chose to ignore.
            requestUpdate(true)
        }
    }

    /**
     * The update notification's tap recreates this activity with EXTRA_CHECK_UPGRADE; the extra is
     * taken once, so a later return to this screen does not check again.
     */
    override fun onStart() {
        super.onStart()
        if (intent.getBooleanExtra(EXTRA_CHECK_UPGRADE, false)) {
            intent.removeExtra(EXTRA_CHECK_UPGRADE)
            requestUpdate(true)
        }
    }

    /**
     * Connectivity changes are handled inside NetWorkStateReceiver; the instance is kept so
     * onDestroy can unregister it.
     */
    private fun registerNetWorkStateReceiver() {
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        netStateReceiver = NetWorkStateReceiver()
        registerReceiver(netStateReceiver!!, filter)
    }

    /**
     * Grant state is captured before the prompt, so the "permission enabled" events are sent only
     * on a change from denied to granted during this prompt. onComplete re-reads the real grant
     * state instead of using the emitted Boolean; when still denied it only logs, and
     * storage-dependent setup waits for a later launch.
     */
    private fun requestPermission() {
        var hasInStorageAuthBefore = PermissionsHelper.checkPermissions(this, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        RxPermissions(this)
                .request(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
                .subscribe(object : Observer<Boolean> {
                    override fun onComplete() {
                        var hasInStorageAuth = PermissionsHelper.checkPermissions(this@MainActivity, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
                        if (!hasInStorageAuthBefore && hasInStorageAuth) {
                            onClickEvent("AGID00100008")
                            val propertyEvent = PropertyEvent("permission_storage_enable", "Y")
                            UpEventUtil.onEvent(propertyEvent)
                        }

                        if (!hasInStorageAuth) {
                            LogUtil.e(TAG, "首页存储权限没有授权")
                        } else {
                            initNeedPermission()
                        }
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: Boolean) {
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }
                })
    }


    /**
     * Runs only after storage access is confirmed, and at most once, because of
     * hasInitNeedPermission.
     */
    private fun initNeedPermission() {
        if (hasInitNeedPermission) {
            LogUtil.i(TAG, "已经初始化过了，不再初始化")
            return
        }
        firstEventUpload()

        // ALLOW_NOTIFYCATION defaults to true, so the RAM view is shown unless the user turned it
        // off.
        if (SPHelper.getInstance().getBoolean("ALLOW_NOTIFYCATION", true)) {
            FastNoticeViewManager.showRamView()
        }

        // The data reports run on their own raw thread so they do not block the main thread.
        Thread(object : Runnable {
            override fun run() {
                requestReport()
            }
        }).start()
        createAllFolders()
        initSocket()

        // With cached scan data, the cache is restored first so results are available at once, and
        // a fresh scan then runs; without a cache a full scan runs with an empty completion
        // listener.
        if (FileScanManager.hasCacheData()) {
            FileScanManager.resumeSpCache()
            FileScanManager.scanFiles(this)
        } else {
            FileScanManager.scanFiles(this, object : FileScanManagerListener {
                override fun onComplete() {
                }
            })
        }

        LogUtil.i(TAG, "initData start7")
        AppThreadPoolExecutor.loadSimilarImage()
        AppThreadPoolExecutor.loadImageCache()

        // Set only at the end: if an earlier step throws, the flag stays false and the next call
        // repeats the whole setup.
        hasInitNeedPermission = true
    }

    /**
     * Checks the server for a newer version and, depending on the response, shows the update
     * notification, the update dialog and the red dot, or clears them. forceShow true makes the
     * dialog appear even for an ignored version.
     */
    fun requestUpdate(forceShow: Boolean) {
        LogUtil.i(TAG, "requestUpdate start")
        if (!NetworkUtils.isNetworkConnected(this)) {
            Log.i(TAG, "NetworkUtils.isNetworkConnected(this) is false")
            return
        }
        // A call is dropped while another check is in flight or the dialog is already on screen.
        if (mIsChekcingUpgrade || updateDialog.isVisible) {
            Log.i(TAG, "mIsChekcingUpgrade || updateDialog.isVisible")
            return
        }

        mIsChekcingUpgrade = true
        ApiManager.update()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseModel<VersionModel>> {
                    override fun onComplete() {
                        LogUtil.i(TAG, "onComplete start")
                        mIsChekcingUpgrade = false
                    }

                    override fun onSubscribe(d: Disposable) {
                        LogUtil.i(TAG, "onSubscribe start")
                    }

                    override fun onError(e: Throwable) {
                        LogUtil.i(TAG, "onError start")
                        e.printStackTrace()
                        mIsChekcingUpgrade = false
                    }

                    override fun onNext(it: ResponseModel<VersionModel>) {
                        LogUtil.i(TAG, "返回成功data.isLastest为" + it.data.isLastest)
                        LogUtil.i(TAG, "返回成功data.forceUpdate为" + it.data.forceUpdate)
                        LogUtil.i(TAG, "返回成功data.version为" + it.data.version)
                        LogUtil.i(TAG, "返回成功data.comment为" + it.data.comment)
                        LogUtil.i(TAG, "返回成功data.updateType" + it.data.updateType)
                        LogUtil.i(TAG, "返回成功data.forceType为" + it.data.forceType)
                        val ignoreSet: Set<String> = SPHelper.getInstance().getStringSet("ignore_version")
                        // Quick-notification status is reported as enabled whenever updateType is
                        // non-zero, whether or not the installed version is the latest.
                        if (it.data.updateType != 0) {
                            ReportDataUtil.reportQuickNotificationEnable(true)
                        } else {
                            ReportDataUtil.reportQuickNotificationEnable(false)
                        }
                        // A newer version exists: a non-zero updateType posts the update
                        // notification with the given forceType, while zero cancels any
                        // notification already posted.
                        if (!it.data.isLastest) {
                            if (it.data.updateType != 0) {
                                Log.i(TAG, "UpdateNotificationHelper.show start")
                                upLoadEvent("AUDN00100001_UDN")
                                UpdateNotificationHelper.show(it.data.updateType, it.data.forceType)
                            } else {
                                Log.i(TAG, "UpdateNotificationHelper.show cancel")
                                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(UpdateNotificationHelper.NOTI_CTRL_ID_UPDATE)
                                SPHelper.getInstance().setBoolean("update_is_show_red_point", false)
                            }
                            SPHelper.getInstance().setBoolean("update_is_show_red_point", true)
                            Log.i(TAG, "t.data.forceType is" + it.data.forceType)

                            Log.i(TAG, "forceShow is:" + forceShow)
                            Log.i(TAG, "ignoreSet.contains(t.data.version) is:" + ignoreSet.contains(it.data.version))
                            // The dialog shows when any one of three holds. Example: forceType 0,
                            // forceShow false and the version in ignore_version means no dialog;
                            // the same response with forceShow true, or with forceType 1, shows
                            // it.
                            if (it.data.forceType != 0 || forceShow || !ignoreSet.contains(it.data.version)) {
                                if (updateDialog != null) {
                                    upLoadEvent("AUDN00100003_UDN")
                                    updateDialog.setData(it.data)
                                    Log.i(TAG, "show updateDialog")
                                    updateDialog.show(supportFragmentManager, UpdateDialog::class.java.getName())
                                }
                            }
                        } else {
                            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(UpdateNotificationHelper.NOTI_CTRL_ID_UPDATE)
                            SPHelper.getInstance().setBoolean("update_is_show_red_point", false)
                        }
                    }
                })
        LogUtil.i("UserManager", "requestUpdate end")
    }

    /**
     * The SDK is initialised before listening starts; initNeedPermission calls this after the
     * folders exist.
     */
    fun initSocket() {
        SocketManager.initSDK()
        SocketConnectApi.listen()
    }

    /**
     * Registers a FileReceiveListener that only logs description, progress and completion, and
     * ignores cancel and exceptions.
     */
    fun test() {
        SocketFileTransferApi.addFileReceiveListener(object : FileReceiveListener {
            override fun onFileDescription(receiveModel: ReceiveFileModel) {
                LogUtils.i(TAG, "test,onFileDescription")
            }

            override fun onCancel(fileId: String) {
            }

            override fun onProgress(fileId: String, progress: Float) {
                LogUtils.i(TAG, "test,onProgress")
            }

            override fun onComplete(deviceId: String) {
                LogUtils.i(TAG, "test,onComplete")
            }

            override fun onException(e: FileSendException) {
            }
        })
    }

    /**
     * Each time the screen returns to the foreground it leaves multicast and clears socket
     * connection data, then resets share info. The red-dot flags are only logged here.
     */
    override fun onResume() {
        super.onResume()
        Log.i(TAG, "---------------------------------------- onResume start")
        SocketConnectApi.exitMulticast(this)
        SocketConnectApi.clearAllData()
        ShareInfoManager.setShare()
        var showRedPointMylove = SPHelper.getInstance().getBoolean("my_love_is_show_red_point", false)
        var showRedPointUpdate = SPHelper.getInstance().getBoolean("update_is_show_red_point", false)
        Log.i(TAG, "showRedPointMylove is:" + showRedPointMylove)
        Log.i(TAG, "showRedPointUpdate is:" + showRedPointUpdate)
    }

    /**
     * Called on the background thread started in initNeedPermission.
     */
    private fun requestReport() {
        ReportDataUtil.reportReceiveData()
        ReportDataUtil.reportConnectNum()
        ReportDataUtil.reportSpaceFile()
        ReportDataUtil.reportDownloadPhoteNum()
        ReportDataUtil.reportDownloadPhoteSize()
    }

    /**
     * Each tab swaps to its fragment if one exists, updates the tab visuals, then stops any
     * running video refresh animation. A tab whose fragment is null updates its visuals but shows
     * no new fragment.
     */
    fun addListener() {
        sendLl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                mainFragment?.let { showFragment(it) }
                showSend()
                stopAnimation()
            }
        })
        gameLl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                gameFragment?.let { showFragment(it) }
                showGame()
                stopAnimation()
            }
        })
        myLl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                myFragment?.let { showFragment(it) }
                showMy()
                stopAnimation()
            }
        })
        vedioLl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                recommendVeidoFragment?.let { showFragment(it) }
                // index 1 means the video tab is already selected, so this tap refreshes instead:
                // the icon switches to the refresh drawable and spins, a sticky UpdateRefresh is
                // posted for the video fragment, and 2000 ms later the animation stops and the
                // selected video icon returns unless another tab was tapped in between.
                if (index == 1) {
                    isShow = true
                    Log.i(TAG, "will show")
                    vedioIv.setImageDrawable(resources.getDrawable(R.drawable.tab_ic_refresh))

                    val animation = AnimationUtils.loadAnimation(this@MainActivity, R.anim.refresh)
                    Log.i(TAG,"isShow is:"+isShow)
                    vedioIv.startAnimation(animation)


                    // Posted sticky, so a subscriber that registers after the post still receives
                    // the latest one.
                    EventBus.getDefault().postSticky(UpdateRefresh())
                    UpEventUtil.onClickEvent("AHOM00200010", this@MainActivity)
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            vedioIv.clearAnimation()
                            Log.i(TAG,"imageView.clearAnimation() isShow is:"+isShow)

                            if (isShow) {
                                vedioIv.setImageDrawable(resources.getDrawable(R.drawable.tab_ic_video2))
                            }
                            isShow = false
                        }
                    }, 2000)
                } else {
                    showVedio()
                }
            }
        })
    }

    /**
     * On API 26 and above a service started from the app must use startForegroundService, and the
     * service then has to call startForeground within the system's time limit.
     */
    private fun initService(){
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(Intent(this, ShareTipService::class.java))
        } else {
            startService(Intent(this, ShareTipService::class.java))
        }
    }

    /**
     * Clearing isShow stops the pending refresh runnable from restoring the video icon after
     * another tab is chosen.
     */
    private fun stopAnimation() {
        isShow = false
        vedioIv.clearAnimation()
    }

    /**
     * Marks the transfer tab selected (index 0, highlighted icon and t3 colour) and resets the
     * other three to their plain icon and t9 colour, then records the tab click.
     */
    fun showSend() {
        Log.i(TAG, "showSend start")
        index = INTENT_PARAM_TAB_INDEX_TRANSFER
        sendIv.setImageDrawable(resources.getDrawable(R.drawable.tab_ic_new_share_pre))
        sendTv.setTextColor(resources.getColor(R.color.t3))
        gameIv.setImageDrawable(resources.getDrawable(R.drawable.tab_ic_game))
        gameTv.setTextColor(resources.getColor(R.color.t9))
        myIv.setImageDrawable(resources.getDrawable(R.drawable.tab_ic_me))
        myTv.setTextColor(resources.getColor(R.color.t9))
        vedioIv.setImageDrawable(resources.getDrawable(R.drawable.tab_ic_video))
        vedioTv.setTextColor(resources.getColor(R.color.t9))
        UpEventUtil.onClickEvent("AHOM00100001", this)
    }

    fun showGame() {
        Log.i(TAG, "showGame start")
        // INTENT_FROM_NOTIFICATION_GAME has the value 2, the game tab's index.
        index = INTENT_FROM_NOTIFICATION_GAME
        gameIv.setImageDrawable(resources.getDrawable(R.drawable.tab_ic_game_pre))
        gameTv.setTextColor(resources.getColor(R.color.t3))
        sendIv.setImageDrawable(resources.getDrawable(R.drawable.tab_ic__new_share))
        sendTv.setTextColor(resources.getColor(R.color.t9))
        myIv.setImageDrawable(resources.getDrawable(R.drawable.tab_ic_me))
        myTv.setTextColor(resources.getColor(R.color.t9))
        vedioIv.setImageDrawable(resources.getDrawable(R.drawable.tab_ic_video))
        vedioTv.setTextColor(resources.getColor(R.color.t9))
        UpEventUtil.onClickEvent("ARGM00200001", this)
    }

    fun showMy() {
        Log.i(TAG, "showMy start")
        // 3 is the me tab's index, matching INTENT_FROM_NOTIFICATION_ME's value.
        index = 3
        myIv.setImageDrawable(resources.getDrawable(R.drawable.tab_ic_me_pre))
        myTv.setTextColor(resources.getColor(R.color.t3))
        sendIv.setImageDrawable(resources.getDrawable(R.drawable.tab_ic__new_share))
        sendTv.setTextColor(resources.getColor(R.color.t9))
        gameIv.setImageDrawable(resources.getDrawable(R.drawable.tab_ic_game))
        gameTv.setTextColor(resources.getColor(R.color.t9))
        vedioIv.setImageDrawable(resources.getDrawable(R.drawable.tab_ic_video))
        vedioTv.setTextColor(resources.getColor(R.color.t9))
        UpEventUtil.onClickEvent("AMIN00100001", this)
    }

    fun showVedio() {
        // 1 is the value the video tab's click listener checks to decide on a refresh.
        index = 1
        Log.i(TAG, "showMy vedio")
        vedioIv.setImageDrawable(resources.getDrawable(R.drawable.tab_ic_video2))
        vedioTv.setTextColor(resources.getColor(R.color.t3))
        sendIv.setImageDrawable(resources.getDrawable(R.drawable.tab_ic__new_share))
        sendTv.setTextColor(resources.getColor(R.color.t9))
        gameIv.setImageDrawable(resources.getDrawable(R.drawable.tab_ic_game))
        gameTv.setTextColor(resources.getColor(R.color.t9))
        myIv.setImageDrawable(resources.getDrawable(R.drawable.tab_ic_me))
        myTv.setTextColor(resources.getColor(R.color.t9))
        UpEventUtil.onClickEvent("AFDF00100027", this)
    }

    /**
     * Creates all four tab fragments; none is added to the fragment manager until it is first
     * shown.
     */
    fun initFragment() {
        mainFragment = MainFragment()
        gameFragment = GameFragment()
        myFragment = MyFragment()
        recommendVeidoFragment = RecommendVedioFragment()
    }

    /**
     * Hides the current fragment and shows the target; each fragment is added only the first time
     * and afterwards just toggled, so its view state survives tab switches. Showing the fragment
     * already current does nothing. commit() throws IllegalStateException after state has been
     * saved, so this variant is used from tab clicks, which arrive while the activity is in the
     * foreground.
     */
    fun showFragment(fragment: Fragment) {
        if (currentFragment !== fragment) {
            val beginTransaction = this.supportFragmentManager.beginTransaction()
            beginTransaction.hide(currentFragment)
            currentFragment = fragment
            if (!fragment.isAdded) {
                beginTransaction.add(R.id.mainFrameLayout, fragment).show(fragment).commit()
            } else {
                beginTransaction.show(fragment).commit()
            }
        }
    }

    /**
     * RegisterEvent is sent only on the launch where the first-open dialog was confirmed.
     */
    private fun firstEventUpload() {
        if (isFirstOpenApp) {
            //第一次启动事件上传
            UpEventUtil.onEvent(RegisterEvent())
        }
    }

    /**
     * Same swap as showFragment but with commitAllowingStateLoss, for onNewIntent and EventBus
     * paths that can run after state has been saved; such a transaction may be lost if the
     * activity is later restored from saved state.
     */
    fun newshowFragment(fragment: Fragment) {
        if (currentFragment !== fragment) {
            val beginTransaction = this.supportFragmentManager.beginTransaction()
            beginTransaction.hide(currentFragment)
            currentFragment = fragment
            if (!fragment.isAdded) {
                beginTransaction.add(R.id.mainFrameLayout, fragment).show(fragment).commitAllowingStateLoss()
            } else {
                beginTransaction.show(fragment).commitAllowingStateLoss()
            }
        }
    }

    /**
     * A non-empty item list is saved as JSON under receive_silence_json and its pictures are
     * downloaded; an empty list or a failed request leaves the previously stored JSON in place.
     */
    fun getRecommandInstallList() {
        ApiManager.recommandInstallList
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseModel<InstallPackageModel>> {
                    override fun onComplete() {
                        LogUtil.i(TAG, "getRecommandInstallList start")
                    }

                    override fun onSubscribe(d: Disposable) {
                        LogUtil.i(TAG, "getRecommandInstallList start")
                    }

                    override fun onError(e: Throwable) {
                        LogUtil.i(TAG, "getRecommandInstallList start")
                        e.printStackTrace()
                    }

                    override fun onNext(t: ResponseModel<InstallPackageModel>) {
                        if (t.data.items.isNotEmpty()) {
                            SPHelper.getInstance().setString("receive_silence_json", JsonUtil.toJson(t.data.items))
                            SilentTransUtil.downloadSilentPicList(this@MainActivity)
                        }
                    }
                })
    }

    /**
     * Type 1 list: a non-null data object is saved under receive_recommend_json and its pictures
     * downloaded for type 1. Errors are ignored, so the stored value stays as it was.
     */
    fun getRecommandList() {
        ApiManager.getRecommandList(1)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseModel<RecommentModel>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: ResponseModel<RecommentModel>) {

                        t.data?.apply {
                            LogUtil.i(TAG, "getRecommandList  返回成功t.data.items为" + JsonUtil.toJson(t.data))
                            SPHelper.getInstance().setString("receive_recommend_json", JsonUtil.toJson(t.data))
                            SilentTransUtil.downloadRecommendPicList(this@MainActivity, 1)
                        }
                    }
                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }

                })
    }

    /**
     * Same request with type 2; the result is stored under receive_report_json and its pictures
     * downloaded for type 2.
     */
    fun getPortalReportList() {
        ApiManager.getRecommandList(2)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseModel<RecommentModel>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: ResponseModel<RecommentModel>) {

                        t.data?.apply {
                            LogUtil.i(TAG, "getPortalReportList  返回成功t.data.items为" + JsonUtil.toJson(t.data))
                            SPHelper.getInstance().setString("receive_report_json", JsonUtil.toJson(t.data))
                            SilentTransUtil.downloadRecommendPicList(this@MainActivity, 2)
                        }
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }

                })
    }

    /**
     * Type 3 list: only videoItems is kept, written asynchronously under receive_video_json, and
     * only when it is non-null.
     */
    fun getVideoList() {
        ApiManager.getRecommandList(3)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseModel<RecommentModel>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: ResponseModel<RecommentModel>) {

                        t.data?.apply {
                            t.data?.videoItems?.let {
                                LogUtil.i(TAG, "getVideoList  返回成功t.data为" + JsonUtil.toJson(t.data.videoItems))
                                SPHelper.getInstance().setStringAsync("receive_video_json", Gson().toJson(t.data?.videoItems))
                            }
                        }
                    }
                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }

                })
    }

    /**
     * With the cached map missing or empty, the list is fetched at once. Otherwise it is fetched
     * again only when more than 24*60*60*1000 = 86,400,000 ms have passed since
     * GET_KEEP_HOME_TIME; e.g. stored 1,000,000 and now 90,000,000 gives 89,000,000, which
     * triggers a fetch.
     */
    fun getKeepHome() {
        //读取本地看看是否存在并且是超过24h，存在判断时间，超过24h就重新拉去
        var keepHomeHashMap = SPHelper.getInstance().getObject("KEEP_HOME_LANGUAGE", HashMap::class.java) as HashMap<String, HashMap<Any?, Any?>?>?
        if (keepHomeHashMap == null || keepHomeHashMap.isEmpty()) {
            getKeepHomeLanguage()
        } else {
            var oldTime = SPHelper.getInstance().getLong("GET_KEEP_HOME_TIME", 0)
            var curretTime = System.currentTimeMillis()

            if ((curretTime - oldTime) > 24 * 60 * 60 * 1000) {
                getKeepHomeLanguage()
            }
        }

    }

    fun getKeepHomeLanguage() {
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

                    // Gson turns nested JSON objects in a HashMap<String, Any> into LinkedTreeMap,
                    // so each inner map is copied into a plain HashMap before the whole map is
                    // stored. The timestamp is written after the map, so a later getKeepHome sees
                    // both.
                    override fun onNext(t: ResponseModel<HashMap<String, Any>>) {
                        val mapdate = java.util.HashMap<String, HashMap<Any?, Any?>>()
                        t.data.forEach {

                            val map = HashMap<Any?, Any?>()
                            var item = it.value as LinkedTreeMap<Any, Any>
                            item.forEach {
                                map[it.key] = it.value
                            }
                            mapdate[it.key] = map

                        }
                        SPHelper.getInstance().putObject("KEEP_HOME_LANGUAGE", mapdate)
                        var currentTime = System.currentTimeMillis()
                        SPHelper.getInstance().setLong("GET_KEEP_HOME_TIME", currentTime)
                    }
                })

    }

    /**
     * Builds SilentData from the stored receive-silent list and hands it to the silence transfer
     * API with a null first argument.
     */
    fun initSocketSilence() {
        val data = SilentData()
        data.items = SilentTransUtil.getReceiveSilentList()
        SocketSilenceTransferApi.setReceiveData(null, data)
    }

    /**
     * The bare return inside the inline forEach leaves reportInstall itself, so at most one event
     * is uploaded per install even if the package appears more than once; an empty list sends
     * nothing.
     */
    fun reportInstall(reportPackage: String) {
        val silentList = SilentTransUtil.getSilentListFormJson()
        if (!silentList.isEmpty()) {

            silentList.forEach {
                if (it.packageName == reportPackage) {
                    upLoadEvent("ASTA00100016")
                    return
                }
            }
        }
    }

    /**
     * Copies a fixed set of known config keys into SPHelper under the same names and ignores all
     * others. The request starts before initFragment runs in initData, but the result is delivered
     * on the main thread only after initData returns, so myFragment already exists when
     * rating_switch asks it to refresh its rating view.
     */
    fun getAppConfig() {
        ApiManager.getAppConfig()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseModel<ResponseAppConfigModel>> {
                    override fun onError(e: Throwable) {
                        LogUtil.i(TAG, "getAppConfig error")
                        LogUtil.i(TAG, "getAppConfig " + e.printStackTrace())
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: ResponseModel<ResponseAppConfigModel>) {
                        LogUtil.i(TAG, "getAppConfig 返回成功t.code,token为" + t.data)
                        t.data?.apply {
                            t.data.items?.let {
                                it.forEach {

                                    if ("recommend_install_post1" == it.key) {
                                        SPHelper.getInstance().setString("recommend_install_post1", it.value)
                                    }
                                    if ("recommend_install_post2" == it.key) {
                                        SPHelper.getInstance().setString("recommend_install_post2", it.value)
                                    }
                                    if ("recommend_install_post3" == it.key) {
                                        SPHelper.getInstance().setString("recommend_install_post3", it.value)
                                    }
                                    if ("recommend_install_post4" == it.key) {
                                        SPHelper.getInstance().setString("recommend_install_post4", it.value)
                                    }
                                    if ("recommend_install_post5" == it.key) {
                                        SPHelper.getInstance().setString("recommend_install_post5", it.value)
                                    }
                                    if ("new_install_to_share_tips" == it.key) {
                                        SPHelper.getInstance().setString("new_install_to_share_tips", it.value)
                                    }
                                    if ("rating_switch" == it.key) {
                                        LogUtil.i(TAG, "是否关闭评分组件:" + it.value)
                                        SPHelper.getInstance().setString("rating_switch", it.value)
                                        myFragment?.initEvaluateLlView()
                                    }

                                }
                            }

                        }
                    }

                    override fun onComplete() {
                    }
                })
    }


}
