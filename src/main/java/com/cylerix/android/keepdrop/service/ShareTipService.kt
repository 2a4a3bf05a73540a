/*
 * Runs as a foreground service. On creation it listens for app install, replace and remove
 * broadcasts, and it watches the download directory through DownLoadDiretoryObserver. onDestroy
 * releases both. On Android 8 and above, startForeground attaches the shared FastNoticeViewManager
 * notification, and every start command repeats this step. START_STICKY asks the system to
 * recreate the service after it is killed.
 */
package com.cylerix.android.keepdrop.service

import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder

import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.notification.FastNoticeViewManager
import com.cylerix.android.keepdrop.util.LogUtil

class ShareTipService : Service() {
    val TAG = "ShareTipService"
    lateinit var receiver: AppInstallReceiver
    lateinit var fileObserver : DownLoadDiretoryObserver
    override fun onCreate() {
        // Runs before super.onCreate and before any registration, so the service is promoted
        // before setup work begins.
        startForeground()
        super.onCreate()
        LogUtil.i(TAG, "onCreate调用")
        val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply {
            addAction(Intent.ACTION_PACKAGE_REPLACED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            // Package broadcasts carry a package: data URI, so without this scheme the filter
            // matches none of them.
            addDataScheme("package")
        }
        receiver = AppInstallReceiver()
        registerReceiver(receiver, filter)
        fileObserver = DownLoadDiretoryObserver(
            this,
            PathConstants.PATH_DOWNLOAD
        )
        fileObserver.startWatching()

    }

    fun startForeground() {
        LogUtil.i(TAG, "startForeground调用")
        val mNotification = FastNoticeViewManager.getNotification()
        // Below Android 8 the service is not promoted and stays an ordinary background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtil.i(TAG, "startForeground调用,8以上")
            startForeground(FastNoticeViewManager.NOTI_CTRL_ID_FAST, mNotification)
            LogUtil.i(TAG, "startForeground成功")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.i(TAG, "onDestroy调用")
        fileObserver.stopWatching()
        // receiver and fileObserver are lateinit, so this assumes onCreate finished.
        unregisterReceiver(receiver)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtil.i(TAG, "onStartCommand调用")
        startForeground()
        return START_STICKY
    }

}
