/*
 * Posts a silent, dismissible transfer notice with a custom layout; tapping it opens
 * PortalActivity marked as launched from the notice. It uses its own channel and id 101, separate
 * from FastNoticeViewManager, and clearNotificationBar removes a notice by whatever id the caller
 * passes.
 */
package com.cylerix.android.keepdrop.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.transfer.PortalActivity

/**
 * @Package com.cylerix.android.keepdrop.notification
 */
object RemoteViewManager {

    const val CHANNEL_ID_TRANS: String = "channel_id_trans"
    const val NOTI_CTRL_ID_TRANS: Int = 101

    /**
     * Uses the same !! on ShareApplication.application as the fast bar. Unlike that bar, this
     * notice is not ongoing, so the user can swipe it away.
     */
    fun showRamView() {//运行状态栏
        val context = ShareApplication.application

        val remoteViews = RemoteViews(context!!.getPackageName(), R.layout.remoteview_trans_notice)
        val manager = context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var mBuilder: NotificationCompat.Builder
        // The channel is created on O and later with sound off. Each call re-posts under id 101,
        // replacing any earlier notice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID_TRANS, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            channel.setSound(null, null)
            manager.createNotificationChannel(channel)
            mBuilder = NotificationCompat.Builder(context, CHANNEL_ID_TRANS)
                .setContent(remoteViews)
                .setSound(null)
                .setSmallIcon(R.mipmap.ic_launcher)
        } else {
            mBuilder = NotificationCompat.Builder(context)
                .setSound(null)
                .setContent(remoteViews)
                .setSmallIcon(R.mipmap.ic_launcher)
        }
        val notification = mBuilder!!.build()
        // The OR keeps the flags the builder set and adds auto-cancel, so tapping the notice
        // removes it.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL


        remoteViews.setOnClickPendingIntent(R.id.llNoticeBar, getPortalIntent(context))
        manager.notify(NOTI_CTRL_ID_TRANS, notification)
    }

    /**
     * The extra tells PortalActivity that the launch came from the notification. The request code
     * comes from getRandomId, ranging from 0 to 999.
     */
    fun getPortalIntent(context: Context): PendingIntent {
        val intent = Intent(context, PortalActivity::class.java)
        intent.putExtra(
            "intent_param_from",
            "intent_param_from_notice"
        )
        return PendingIntent.getActivity(
            context,
            getRandomId(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun getRandomId(): Int {
        return (Math.random() * 1000).toInt()
    }

    /**
     * Cancels the given id among this app's notifications. Pass NOTI_CTRL_ID_TRANS for this
     * notice, or 102 to remove the fast bar.
     */
    fun clearNotificationBar(context: Context, notificationId: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(notificationId)
    }


}
