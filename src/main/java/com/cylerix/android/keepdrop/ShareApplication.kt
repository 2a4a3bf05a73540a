/*
 * Application subclass whose startup work runs only in the process named after the package. In
 * that process onCreate publishes the instance through the companion, then sets up crash
 * reporting, analytics, the database module, stored preferences, contacts, a pre-warmed Flutter
 * engine, the keep-alive daemon and FCM, in that order. attachBaseContext runs earlier in every
 * process and prepares SPHelper and the saved locale. The companion also keeps an inBackGround
 * flag that a foreground listener updates.
 */
package com.cylerix.android.keepdrop

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Process
import android.text.TextUtils

import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.hms.push.HMSMService
import com.cylerix.android.keepdrop.constant.Constants
import com.cylerix.android.keepdrop.manager.FCMManager
import com.cylerix.android.keepdrop.manager.FlutterBridge
import com.cylerix.android.keepdrop.manager.ForegroundCallbacks
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.service.KeepLiveService
import com.cylerix.android.keepdrop.service.alive.DaemonEnv
import com.cylerix.android.keepdrop.util.ApkUtil
import com.cylerix.android.keepdrop.util.LanguageUtil
import com.cylerix.android.keepdrop.util.LocalManageUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.PersonUtil
import com.cylerix.android.keepdrop.util.SmartRefreshUtil
import com.cylerix.android.keepdrop.vedio.util.VideoFavTaskMgr
import com.crashlytics.android.Crashlytics
import com.github.melvono.contacts.ContactsHelper
import com.syvitia.libs.statistics.IGGAgent

import io.fabric.sdk.android.Fabric
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

import com.huawei.hms.push.RemoteMessage

import net.gotev.uploadservice.UploadService

class ShareApplication : Application() {

  /**
   * Returns the companion instance, which stays null before onCreate and in every other process.
   */
  val context: ShareApplication? get() = application

  override fun onCreate() {
    super.onCreate()
    // When the check fails, all the setup below is skipped and application is never assigned.
    if (isMainProcess) {
      application = this
      Fabric.with(this, Crashlytics())
      val app = this
      LogUtil.i("ShareApplication", "Constants.IGG_GAME_ID为" + Constants.IGG_GAME_ID)
      // The server base comes from the "keepdrop.server" system property with "cm/api/" appended,
      // and a fixed literal is used when that property is absent.
      IGGAgent.getIGGAgent().init(app, System.getProperty("keepdrop.server")?.plus("cm/api/") ?: " http://api.data.example/cm/api/", LocalManageUtil.getSelectLanguage(app),
              ApkUtil.getChannelId(), Constants.IGG_GAME_ID)
      CoreService.getInstance().dbModule// init
      val path = packageResourcePath
      // This is safe to call here because SPHelper was already initialised in attachBaseContext,
      // which runs before onCreate.
      SPHelper.getInstance().setString("current_apk_path", path)

      UploadService.NAMESPACE = packageName

      PersonUtil.setSocketAvatar()

      ContactsHelper.initialize(app)
      allowNetDownload()

      // The engine has to be created and cached before any screen looks it up by key in
      // FlutterEngineCache.
      flutterInit()
      FlutterBridge.updateLanguageMap(LanguageUtil.getInstance().getLocalLanguageMap(app))

      SmartRefreshUtil.replaceStrs(app)


      IdManager.generateTransferId()
      VideoFavTaskMgr.onCreate()
      //init keepAlive
      initAliveService()

      FCMManager.init()

      //注册app前后台切换监听
      setForegroundCallbacks()
    }
  }

  /**
   * Both callbacks write the shared companion flag, which reads false until the first transition.
   */
  private fun setForegroundCallbacks() {
    ForegroundCallbacks.get(this).addListener(object : ForegroundCallbacks.Listener {
      override fun onBecameForeground() {
        inBackGround = false
      }

      override fun onBecameBackground() {
        inBackGround = true
      }
    })
  }

  /**
   * Scans the running processes for this pid and returns true only when that entry's name equals
   * the package name; a null list or no match returns false.
   */
  private val isMainProcess: Boolean
    get() {
      val pid = Process.myPid()
      val am = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
      val processInfos = am.runningAppProcesses
      if (processInfos != null) {
        for (info in processInfos) {
          if (info!!.pid == pid) {
            if (!TextUtils.isEmpty(info.processName)) {
              if (info.processName == this.packageName) {
                return true
              }
            }
          }
        }
      }
      return false
    }

  /**
   * SPHelper is set up first so that preferences are ready. super receives the context from
   * LocalManageUtil.setLocal, so the app's resources use the selected language.
   */
  override fun attachBaseContext(base: Context) {
    SPHelper.getInstance().init(base)
    LocalManageUtil.saveSystemCurrentLanguage(base)
    super.attachBaseContext(LocalManageUtil.setLocal(base))
    HMSMService.setPushCallback(object : HMSMService.PushCallback {
      override fun onNewToken(s: String?) {
        if ("out" == "in") {
          LogUtil.i("ShareApplication", "HMS token为$s")
        }
      }

      override fun onMessageReceived(remoteMessage: RemoteMessage?) {

      }

    })
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    LocalManageUtil.onConfigurationChanged(applicationContext)
  }

  /**
   * Runs only while "is_first_open_app" is absent or true, and turns on both download and
   * notification flags; this method never writes is_first_open_app itself.
   */
  fun allowNetDownload() {
    if (SPHelper.getInstance().getBoolean("is_first_open_app", true)) {
      SPHelper.getInstance().setBoolean("allow_normal_net_download", true)
      SPHelper.getInstance().setBoolean("ALLOW_NOTIFYCATION", true)
    }
  }

  /**
   * 初始化 ——》进程保活
   */
  private fun initAliveService() {
    DaemonEnv.initialize(applicationContext, KeepLiveService::class.java, 60000)
  }

  /**
   * fultter 初始化
   */
  private fun flutterInit() {
    // The engine is built on the application context and starts the default Dart entrypoint right
    // away. It is then stored under "FLUTTER_CACHE_ENGINE_ID_CHOOSE" so that later screens reuse
    // it instead of starting a new one.
    val flutterEngine = FlutterEngine(this)
    // Start executing Dart code to pre-warm the FlutterEngine.
    flutterEngine.dartExecutor.executeDartEntrypoint(
            DartExecutor.DartEntrypoint.createDefault()
    )
    FlutterEngineCache.getInstance().put("FLUTTER_CACHE_ENGINE_ID_CHOOSE", flutterEngine)
  }

  companion object {
    var application: ShareApplication? = null
    var inBackGround = false
  }
}
