/*
 * Builds and posts the update notification under one fixed id, so each call replaces the earlier
 * notification instead of adding another. Every call registers the channel on Android 8 and later.
 * It then wraps the update type in a broadcast intent for the click receiver and posts the result.
 */
package com.cylerix.android.keepdrop.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.data.net.model.VersionModel
import com.cylerix.android.keepdrop.receiver.UpdateNotificationClickReceiver

/**
 * Posts the "new version available" notification. A tap is handled by
 * UpdateNotificationClickReceiver with the update type (1 in-app upgrade, 2 store page). With
 * forceType FORCE_TYPE_FULL the notification cannot be swiped away.
 */
object UpdateNotificationHelper {
    const val CHANNEL_ID_UPDATE = "channel_id_update"
    /** MainActivity cancels this id when the server no longer asks for a notification. */
    const val NOTI_CTRL_ID_UPDATE = 1000001

    fun show(updateType: Int, forceType: Int) {
        // When no application context is available yet, nothing is posted.
        val context = ShareApplication.application ?: return
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Registering a channel id that already exists adds no second channel, so doing this on
        // every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID_UPDATE, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val intent = Intent(context, UpdateNotificationClickReceiver::class.java)
            .setAction(UpdateNotificationClickReceiver.ACTION)
            .putExtra(UpdateNotificationClickReceiver.EXTRA_UPDATE_TYPE, updateType)
        // The fixed request code with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent
        // whose extra is overwritten. For example, a call with updateType 2 after one with 1 makes
        // the tap deliver 2.
        val pendingIntent = PendingIntent.getBroadcast(context, NOTI_CTRL_ID_UPDATE, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID_UPDATE)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.text_update_notification))
            .setContentIntent(pendingIntent)
            .setOngoing(forceType == VersionModel.FORCE_TYPE_FULL)
            .build()
        // Auto-cancel is added after build so that a tap dismisses the notification, even when it
        // is ongoing and cannot be swiped away.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        notificationManager.notify(NOTI_CTRL_ID_UPDATE, notification)
    }
}
