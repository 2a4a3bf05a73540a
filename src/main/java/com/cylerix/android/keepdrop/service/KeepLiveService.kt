/*
 * A service on the AbsWorkService base that does no work of its own: it reports itself as always
 * running, never asks to stop, and does not support binding. Its one active step posts
 * FastNoticeViewManager's notification as the foreground notification on Android 8.0 and later.
 */
package com.cylerix.android.keepdrop.service

import android.app.Notification
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.cylerix.android.keepdrop.notification.FastNoticeViewManager
import com.cylerix.android.keepdrop.service.alive.AbsWorkService

class KeepLiveService : AbsWorkService() {

    override fun startWork(intent: Intent?, flags: Int, startId: Int) {
    }

    /**
     * 任务是否正在运行
     *
     * @return 运行状态
     */
    override fun isWorkRunning(intent: Intent?, flags: Int, startId: Int): Boolean {
        // Returns true whatever the intent, so the work is always reported as running.
        return true
    }

    override fun onBind(intent: Intent?, alwaysNull: Void?): IBinder? {
        return null
    }

    override fun stopWork(intent: Intent?, flags: Int, startId: Int) {
    }

    override fun onServiceKilled(rootIntent: Intent?) {
    }

    /**
     * Returns false whatever the intent, so this service never asks to be stopped.
     */
    override fun shouldStopService(intent: Intent?, flags: Int, startId: Int): Boolean {
        return false
    }

    override fun startForeground() {
        try {
            val notification: Notification = FastNoticeViewManager.getNotification()
            // Below API 26 the notification is built but not posted here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //8.0必须
                startForeground(FastNoticeViewManager.NOTI_CTRL_ID_FAST, notification)
            }
        } catch (e: Exception) {
            // Failures while building or posting the notification are printed and not rethrown.
            e.printStackTrace()
        }

    }
}
