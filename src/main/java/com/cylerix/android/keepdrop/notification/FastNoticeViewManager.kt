/*
 * Builds and posts a silent, persistent quick-action notification whose custom layout has four tap
 * targets: send, receive, local history and cleaning. showRamView posts it under
 * NOTI_CTRL_ID_FAST, getNotification returns the same kind of notification without posting it, and
 * clearNotificationBar removes the posted one. Both builders get their tap targets from the four
 * get…Intent methods. Each of those methods points at PortalActivity instead when
 * UserAvatarUtil.isPortalCreate() is true. The send and receive methods can also join multicast as
 * a side effect, so building the notification already starts that work.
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
import com.cylerix.android.keepdrop.clean.TrashCleanActivity
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.transfer.LocalHistoryActivity
import com.cylerix.android.keepdrop.transfer.PortalActivity
import com.cylerix.android.keepdrop.transfer.ReceiveReadyActivity
import com.cylerix.android.keepdrop.transfer.SendReadyActivity
import com.cylerix.android.keepdrop.util.UserAvatarUtil
import com.blankj.utilcode.util.LogUtils

/**
 * @Package com.cylerix.android.keepdrop.notification
 */
object FastNoticeViewManager {

    /**
     * Shared by showRamView and getNotification, so on Android O and later both post to the one
     * channel created under this id.
     */
    const val CHANNEL_ID_FAST: String = "channel_id_fast"
    /**
     * Differs from RemoteViewManager's id 101, so this bar and the transfer notice can be shown
     * together. Calling notify again with this id replaces the earlier bar.
     */
    const val NOTI_CTRL_ID_FAST: Int = 102

    /**
     * The !! on ShareApplication.application throws a NullPointerException if it is still null
     * when this is called.
     */
    fun showRamView() {//运行状态栏
        val context = ShareApplication.application

        val remoteViews = RemoteViews(context!!.packageName, R.layout.fast_notice)
        val manager = context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val mBuilder: NotificationCompat.Builder
        // Channels exist only from Android O. Creating a channel that already exists is allowed,
        // so each call repeats it. Sound is nulled on both the channel and the builder so the bar
        // appears silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID_FAST, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            channel.setSound(null, null)
            manager.createNotificationChannel(channel)
            // Ongoing with auto-cancel off means the user cannot swipe it away and tapping a
            // button leaves it shown. It stays until id 102 is cancelled, as clearNotificationBar
            // does.
            mBuilder = NotificationCompat.Builder(context, CHANNEL_ID_FAST)
                .setContent(remoteViews)
                .setSound(null)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setOngoing(true)
                .setAutoCancel(false)
        } else {
            // The pre-O path uses the builder without a channel, with the same sound, icon and
            // persistence settings.
            mBuilder = NotificationCompat.Builder(context)
                .setSound(null)
                .setContent(remoteViews)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setOngoing(true)
                .setAutoCancel(false)
        }
        val notification = mBuilder.build()

        // These four calls run now rather than on tap, so the multicast joins inside getSendIntent
        // and getReceiveIntent happen when the bar is built.
        remoteViews.setOnClickPendingIntent(R.id.ll_send, getSendIntent(context))
        remoteViews.setOnClickPendingIntent(R.id.llReceive, getReceiveIntent(context))
        remoteViews.setOnClickPendingIntent(R.id.llLocal, getLocalIntent(context))
        remoteViews.setOnClickPendingIntent(R.id.llClean, getCleanIntent(context))

        manager.notify(NOTI_CTRL_ID_FAST, notification)
    }

    /**
     * Builds the same bar as showRamView, with its click intents, but does not post it.
     */
    fun getNotification(): Notification {
        val context = ShareApplication.application

        val remoteViews = RemoteViews(context!!.getPackageName(), R.layout.fast_notice)
        val manager = context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var mBuilder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID_FAST, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            channel.setSound(null, null)
            manager.createNotificationChannel(channel)
            mBuilder = NotificationCompat.Builder(context, CHANNEL_ID_FAST)
                .setContent(remoteViews)
                .setSound(null)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setOngoing(true)
                .setAutoCancel(false)
        } else {
            mBuilder = NotificationCompat.Builder(context)
                .setSound(null)
                .setContent(remoteViews)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setOngoing(true)
                .setAutoCancel(false)
        }
        val notification = mBuilder!!.build()
        // Same side effects as in showRamView: building these intents can join multicast even
        // though this method never posts the notification.
        remoteViews.setOnClickPendingIntent(R.id.ll_send, getSendIntent(context))
        remoteViews.setOnClickPendingIntent(R.id.llReceive, getReceiveIntent(context))
        remoteViews.setOnClickPendingIntent(R.id.llLocal, getLocalIntent(context))
        remoteViews.setOnClickPendingIntent(R.id.llClean, getCleanIntent(context))
        return notification
    }

    /**
     * Picks the target when the notification is built. It is PortalActivity when isPortalCreate()
     * is true; otherwise it joins multicast with code 5 and opens SendReadyActivity with the same
     * code 5 as its source value.
     */
    fun getSendIntent(context: Context): PendingIntent {
        val loginUserInfo = UserAvatarUtil.isPortalCreate()
        LogUtils.i("FastNoticeViewManager", "SendIntent:$loginUserInfo")
        if (loginUserInfo) {
            val intent = Intent(context, PortalActivity::class.java)
            return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            SocketConnectApi.joinMulticast(context, 5)
            val intent = Intent(context, SendReadyActivity::class.java)
                .putExtra("trnasfer_single", false)
                .putExtra("from_intent_value", 5)
            return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    /**
     * Unlike getSendIntent, this joins multicast (code 6) in every case, even when the target is
     * then swapped for PortalActivity.
     */
    fun getReceiveIntent(context: Context): PendingIntent {
        SocketConnectApi.joinMulticast(context, 6)
        var intent: Intent = Intent(context, ReceiveReadyActivity::class.java)
            .putExtra("trnasfer_single", false)
            .putExtra("from_intent_value", 6)
        val loginUserInfo = UserAvatarUtil.isPortalCreate()

        // The replacement is a bare intent, so the ReceiveReadyActivity extras do not reach
        // PortalActivity.
        if (loginUserInfo) {
            intent = Intent(context, PortalActivity::class.java)
        }
        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * The portal branch replaces the intent wholesale, so the notice-source extra is not passed to
     * PortalActivity.
     */
    fun getLocalIntent(context: Context): PendingIntent {
        var intent = Intent(context, LocalHistoryActivity::class.java)
            .putExtra("intent_param_from", "intent_param_from_notice")
        val loginUserInfo = UserAvatarUtil.isPortalCreate()

        if (loginUserInfo) {
            intent = Intent(context, PortalActivity::class.java)
        }
        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }


    /**
     * Same pattern as getLocalIntent, but it targets TrashCleanActivity.
     */
    fun getCleanIntent(context: Context): PendingIntent {
        var intent = Intent(context, TrashCleanActivity::class.java)
            .putExtra("intent_param_from", "intent_param_from_notice")
        val loginUserInfo = UserAvatarUtil.isPortalCreate()

        if (loginUserInfo) {
            intent = Intent(context, PortalActivity::class.java)
        }
        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }


    /**
     * Yields a request code from 0 to 999. If two calls draw the same code for equal intents,
     * FLAG_UPDATE_CURRENT makes the later extras overwrite the earlier PendingIntent's.
     */
    private fun getRandomId(): Int {
        return (Math.random() * 1000).toInt()
    }

    /**
     * Cancels only id 102, so the transfer notice posted by RemoteViewManager stays in place.
     */
    fun clearNotificationBar(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(NOTI_CTRL_ID_FAST)
    }


}
