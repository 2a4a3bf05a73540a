/*
 * Posts silent push notifications that share one custom layout and differ by target screen, each
 * kind with its own channel, notification id and tap target. Each show method runs the same steps
 * in the same order. It builds the tap PendingIntent with its matching get method, inflates
 * remoteview_video_tip and registers a channel on Android O and later. It then builds the
 * notification with auto-cancel, blocks on a Glide bitmap load, fills the image, title and brief
 * views, and posts the notification. Each get method copies the incoming data map into an Intent
 * extra under INTENT_FCM_DATA_MAP, adds extras for its screen, and takes its request code from
 * getRandomId. No mutable state is kept; the application context is read from ShareApplication on
 * every call.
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
import com.cylerix.android.keepdrop.account.TransmissionMoreActivity
import com.cylerix.android.keepdrop.clean.TrashCleanActivity
import com.cylerix.android.keepdrop.file.FileChooseActivity
import com.cylerix.android.keepdrop.fragment.MyImageActivity
import com.cylerix.android.keepdrop.home.MainActivity
import com.cylerix.android.keepdrop.invitation.InvitationActivity
import com.cylerix.android.keepdrop.transfer.LocalHistoryActivity
import com.cylerix.android.keepdrop.transfer.ShareSpaceAddActivity
import com.cylerix.android.keepdrop.ui.browser.BrowserWebActivity
import com.cylerix.android.keepdrop.vedio.fragment.VideoDetailActivity
import com.bumptech.glide.Glide

/**
 * Singleton holding only compile-time constants and stateless functions; each call reads the
 * context and creates its builder, channel, views and intent locally, so calls do not depend on
 * one another's order.
 */
object FCMNotificationManager {

    /**
     * The video detail pair is the only id written as a plain literal, 108, while the rest are
     * written as 100 + n. All fourteen ids come out distinct, 108 through 121. Each kind therefore
     * has its own slot, and posting the same kind again replaces the earlier entry instead of
     * stacking.
     */
    const val CHANNEL_ID_VIDEO_DETAIL_TIP = "channel_id_video_tip"
    const val NOTI_CTRL_ID_VIDEO_DETAIL_TIP = 108

    const val CHANNEL_ID_VIDEO_CATEGORY = "channel_id_category"
    /**
     * 100 + 9 is folded at compile time to 109. Any new id added to this list must avoid 108 to
     * 121, which are all taken.
     */
    const val NOTI_CTRL_ID_VIDEO_CATEGORY = 100 + 9

    const val CHANNEL_ID_GAME_TAB = "channel_id_game_tab"
    const val NOTI_CTRL_ID_GAME_TAB = 100 + 10

    const val CHANNEL_ID_GAME_DETAIL = "channel_id_game_detail"
    const val NOTI_CTRL_ID_GAME_DETAIL = 100 + 11

    const val CHANNEL_ID_HOME = "channel_id_home"
    const val NOTI_CTRL_ID_HOME = 100 + 12

    const val CHANNEL_ID_FILE_SELECT = "channel_id_file_select"
    const val NOTI_CTRL_ID_FILE_SELECT = 100 + 13

    /**
     * INVITE is 115 while LOCAL, declared after it, is 114. Declaration order does not follow
     * numeric order, so check the values rather than the position when adding entries.
     */
    const val CHANNEL_ID_INVITE = "channel_id_invite"
    const val NOTI_CTRL_ID_INVITE = 100 + 15

    const val CHANNEL_ID_LOCAL = "channel_id_local"
    const val NOTI_CTRL_ID_LOCAL = 100 + 14

    /**
     * Same here: HOT_IMAGE is 121 and ME, declared after it, is 120.
     */
    const val CHANNEL_ID_HOT_IMAGE = "channel_id_hot_image"
    const val NOTI_CTRL_ID_HOT_IMAGE = 100 + 21

    const val CHANNEL_ID_ME = "channel_id_me"
    const val NOTI_CTRL_ID_ME = 100 + 20

    const val CHANNEL_ID_TRANSFER_PLUS = "channel_id_transfer_plus"
    const val NOTI_CTRL_ID_TRANSFER_PLUS = 100 + 16

    const val CHANNEL_ID_VIDEO = "channel_id_video"
    const val NOTI_CTRL_ID_VIDEO = 100 + 17

    const val CHANNEL_ID_SHARE_SPACE = "channel_id_share_space"
    const val NOTI_CTRL_ID_SHARE_SPACE = 100 + 18

    const val CHANNEL_ID_CLEAN = "channel_id_clean"
    const val NOTI_CTRL_ID_CLEAN = 100 + 19

    /**
     * Each get method stores a HashMap copy of the push payload as an extra under this key. The
     * activity that is opened has to read the extra under the same string.
     */
    const val INTENT_FCM_DATA_MAP = "intent_fcm_data_map"

    /**
     * Shows the notification that opens TrashCleanActivity on tap. Precondition:
     * ShareApplication.application is already set, or the !! throws NullPointerException before
     * anything is posted. The Glide call further down blocks, so the caller must be on a
     * background thread.
     */
    fun showClean(dataMap: Map<String, String>, title: String, content: String, imgUrl: String) {
        val context = ShareApplication.application!!
        // The tap intent is built before the version branch so that both builders can attach the
        // same PendingIntent.
        val pInt = getCleanIntent(dataMap, context)
        val builder: NotificationCompat.Builder
        // Kept in a local because the iv_icon, tv_title and tv_brief views are filled only after
        // build(). The later setters act on this same instance, the one handed to setContent.
        val contentView = RemoteViews(context.packageName, R.layout.remoteview_video_tip)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist from API 26 on. Older releases take the else branch, which
        // has no channel id at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Every channel in this object uses app_name as its user-visible name, so all fourteen
            // appear under the same label in system settings.
            val notificationChannel = NotificationChannel(CHANNEL_ID_CLEAN, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            // Sound is cleared on both the channel and the builder. From O on the channel's
            // setting governs; before O only the builder's does.
            notificationChannel.setSound(null, null)

            // Runs on every show call. Registering an id that already exists is accepted by the
            // platform and does not reset the user's settings for that channel, so no existence
            // check is made first.
            notificationManager.createNotificationChannel(notificationChannel)

            builder = NotificationCompat.Builder(context, CHANNEL_ID_CLEAN)
                    .setContent(contentView)
                    .setSound(null)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pInt)
        } else {
            // Pre-O path: the single-argument Builder constructor, which takes no channel id; the
            // same four setters are applied.
            builder = NotificationCompat.Builder(context).setSound(null)
                    .setContent(contentView).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pInt)
        }
        // The notification is built before the bitmap is fetched and before any view text is set.
        val notification = builder.build()
        // The OR keeps whatever flags build() already set and adds FLAG_AUTO_CANCEL, so the entry
        // is removed from the shade when the user taps it.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        // Synchronous Glide load: submit() starts the request and get() waits until the bitmap is
        // decoded. Glide refuses get() on the main thread, and a failed load makes get() throw.
        // Either way the method exits before notify and nothing is posted.
        val bitmap = Glide.with(context)
                .asBitmap()
                .load(imgUrl)
                .submit()
                .get()

        // Image, title and brief are written into the RemoteViews after build(); title and content
        // are used as given, with no length check or fallback.
        contentView.setImageViewBitmap(R.id.iv_icon, bitmap)
        contentView.setTextViewText(R.id.tv_title, title)
        contentView.setTextViewText(R.id.tv_brief, content)
        // Fixed id 119, so a second clean push replaces the first rather than adding another row.
        notificationManager.notify(NOTI_CTRL_ID_CLEAN, notification)
    }
    /**
     * Tap target for showClean: TrashCleanActivity, with a from-marker and the payload. In this
     * object only showClean calls it.
     */
    fun getCleanIntent(dataMap: Map<String, String>, context: Context): PendingIntent {
        val intent = Intent(context, TrashCleanActivity::class.java)
        // The same "intent_param_from" marker value is also sent by getLocalIntent and
        // getHotImageIntent.
        intent.putExtra("intent_param_from", "intent_param_from_notice_fcm")
        // Copied into a HashMap because putExtra needs a Serializable value and the Map interface
        // is not one. The copy also means later changes to the caller's map do not reach the
        // extra.
        intent.putExtra(INTENT_FCM_DATA_MAP, HashMap<String, String>(dataMap))
        // The request code comes from getRandomId, between 0 and 999. PendingIntents match on
        // request code and the intent's component, action, data and categories, but not on extras.
        // With FLAG_UPDATE_CURRENT, an existing match has its extras overwritten. Example: two
        // clean pushes that both draw 456 share one PendingIntent, which carries the newer
        // payload.
        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Same sequence as showClean, on CHANNEL_ID_SHARE_SPACE with id 118; a tap opens
     * ShareSpaceAddActivity.
     */
    fun showShareSpace(dataMap: Map<String, String>, title: String, content: String, imgUrl: String) {
        val context = ShareApplication.application!!
        val pInt = getShareSpaceIntent(dataMap, context)
        val builder: NotificationCompat.Builder
        val contentView = RemoteViews(context.packageName, R.layout.remoteview_video_tip)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(CHANNEL_ID_SHARE_SPACE, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.setSound(null, null)

            notificationManager.createNotificationChannel(notificationChannel)

            builder = NotificationCompat.Builder(context, CHANNEL_ID_SHARE_SPACE)
                    .setContent(contentView)
                    .setSound(null)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pInt)
        } else {
            builder = NotificationCompat.Builder(context).setSound(null)
                    .setContent(contentView).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pInt)
        }
        val notification = builder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        val bitmap = Glide.with(context)
                .asBitmap()
                .load(imgUrl)
                .submit()
                .get()

        contentView.setImageViewBitmap(R.id.iv_icon, bitmap)
        contentView.setTextViewText(R.id.tv_title, title)
        contentView.setTextViewText(R.id.tv_brief, content)
        notificationManager.notify(NOTI_CTRL_ID_SHARE_SPACE, notification)
    }
    /**
     * Attaches only the payload: no INTENT_FROM and no from-marker. The screen that opens gets
     * nothing but the data map.
     */
    fun getShareSpaceIntent(dataMap: Map<String, String>, context: Context): PendingIntent {
        val intent = Intent(context, ShareSpaceAddActivity::class.java)
        intent.putExtra(INTENT_FCM_DATA_MAP, HashMap<String, String>(dataMap))
        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Video push: id 117 on CHANNEL_ID_VIDEO; tapping lands in MainActivity with INTENT_FROM 3.
     */
    fun showVideo(dataMap: Map<String, String>, title: String, content: String, imgUrl: String) {
        val context = ShareApplication.application!!
        val pInt = getVideoIntent(dataMap, context)
        val builder: NotificationCompat.Builder
        val contentView = RemoteViews(context.packageName, R.layout.remoteview_video_tip)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(CHANNEL_ID_VIDEO, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.setSound(null, null)

            notificationManager.createNotificationChannel(notificationChannel)

            builder = NotificationCompat.Builder(context, CHANNEL_ID_VIDEO)
                    .setContent(contentView)
                    .setSound(null)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pInt)
        } else {
            builder = NotificationCompat.Builder(context).setSound(null)
                    .setContent(contentView).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pInt)
        }
        val notification = builder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        val bitmap = Glide.with(context)
                .asBitmap()
                .load(imgUrl)
                .submit()
                .get()

        contentView.setImageViewBitmap(R.id.iv_icon, bitmap)
        contentView.setTextViewText(R.id.tv_title, title)
        contentView.setTextViewText(R.id.tv_brief, content)
        notificationManager.notify(NOTI_CTRL_ID_VIDEO, notification)
    }
    /**
     * MainActivity is the target of five get methods, told apart only by the INTENT_FROM integer:
     * 1 home, 2 game tab, 3 video, 4 me, 5 video category. Each number is used once for
     * MainActivity, so a new MainActivity entry needs an unused value.
     */
    fun getVideoIntent(dataMap: Map<String, String>, context: Context): PendingIntent {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("INTENT_FROM", 3)
        intent.putExtra(INTENT_FCM_DATA_MAP, HashMap<String, String>(dataMap))
        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Transfer-plus push: id 116 on CHANNEL_ID_TRANSFER_PLUS; the tap opens
     * TransmissionMoreActivity.
     */
    fun showTransferPlus(dataMap: Map<String, String>, title: String, content: String, imgUrl: String) {
        val context = ShareApplication.application!!
        val pInt = getTransferPlusIntent(dataMap, context)
        val builder: NotificationCompat.Builder
        val contentView = RemoteViews(context.packageName, R.layout.remoteview_video_tip)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(CHANNEL_ID_TRANSFER_PLUS, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.setSound(null, null)

            notificationManager.createNotificationChannel(notificationChannel)

            builder = NotificationCompat.Builder(context, CHANNEL_ID_TRANSFER_PLUS)
                    .setContent(contentView)
                    .setSound(null)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pInt)
        } else {
            builder = NotificationCompat.Builder(context).setSound(null)
                    .setContent(contentView).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pInt)
        }
        val notification = builder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        val bitmap = Glide.with(context)
                .asBitmap()
                .load(imgUrl)
                .submit()
                .get()

        contentView.setImageViewBitmap(R.id.iv_icon, bitmap)
        contentView.setTextViewText(R.id.tv_title, title)
        contentView.setTextViewText(R.id.tv_brief, content)
        notificationManager.notify(NOTI_CTRL_ID_TRANSFER_PLUS, notification)
    }
    fun getTransferPlusIntent(dataMap: Map<String, String>, context: Context): PendingIntent {
        val intent = Intent(context, TransmissionMoreActivity::class.java)
        // This 4 goes to TransmissionMoreActivity and is separate from the 4 that getMeIntent
        // sends to MainActivity. An INTENT_FROM value only has meaning together with its target
        // class.
        intent.putExtra("INTENT_FROM", 4)
        intent.putExtra(INTENT_FCM_DATA_MAP, HashMap<String, String>(dataMap))
        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Invite push: id 115 on CHANNEL_ID_INVITE; the tap opens InvitationActivity.
     */
    fun showInvite(dataMap: Map<String, String>, title: String, content: String, imgUrl: String) {
        val context = ShareApplication.application!!
        val pInt = getInviteIntent(dataMap, context)
        val builder: NotificationCompat.Builder
        val contentView = RemoteViews(context.packageName, R.layout.remoteview_video_tip)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(CHANNEL_ID_INVITE, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.setSound(null, null)

            notificationManager.createNotificationChannel(notificationChannel)

            builder = NotificationCompat.Builder(context, CHANNEL_ID_INVITE)
                    .setContent(contentView)
                    .setSound(null)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pInt)
        } else {
            builder = NotificationCompat.Builder(context).setSound(null)
                    .setContent(contentView).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pInt)
        }
        val notification = builder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        val bitmap = Glide.with(context)
                .asBitmap()
                .load(imgUrl)
                .submit()
                .get()

        contentView.setImageViewBitmap(R.id.iv_icon, bitmap)
        contentView.setTextViewText(R.id.tv_title, title)
        contentView.setTextViewText(R.id.tv_brief, content)
        notificationManager.notify(NOTI_CTRL_ID_INVITE, notification)
    }
    fun getInviteIntent(dataMap: Map<String, String>, context: Context): PendingIntent {
        val intent = Intent(context, InvitationActivity::class.java)
        // INTENT_FROM 1 is also sent by getFileChooseIntent and getHomeIntent, each to a different
        // activity class.
        intent.putExtra("INTENT_FROM", 1)
        intent.putExtra(INTENT_FCM_DATA_MAP, HashMap<String, String>(dataMap))
        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Local push: id 114 on CHANNEL_ID_LOCAL; the tap target comes from getLocalIntent.
     */
    fun showLocal(dataMap: Map<String, String>, title: String, content: String, imgUrl: String) {
        val context = ShareApplication.application!!
        val pInt = getLocalIntent(dataMap, context)
        val builder: NotificationCompat.Builder
        val contentView = RemoteViews(context.packageName, R.layout.remoteview_video_tip)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(CHANNEL_ID_LOCAL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.setSound(null, null)

            notificationManager.createNotificationChannel(notificationChannel)

            builder = NotificationCompat.Builder(context, CHANNEL_ID_LOCAL)
                    .setContent(contentView)
                    .setSound(null)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pInt)
        } else {
            builder = NotificationCompat.Builder(context).setSound(null)
                    .setContent(contentView).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pInt)
        }
        val notification = builder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        val bitmap = Glide.with(context)
                .asBitmap()
                .load(imgUrl)
                .submit()
                .get()

        contentView.setImageViewBitmap(R.id.iv_icon, bitmap)
        contentView.setTextViewText(R.id.tv_title, title)
        contentView.setTextViewText(R.id.tv_brief, content)
        notificationManager.notify(NOTI_CTRL_ID_LOCAL, notification)
    }
    /**
     * Opens LocalHistoryActivity with the same from-marker pair as getCleanIntent, plus the
     * payload.
     */
    fun getLocalIntent(dataMap: Map<String, String>, context: Context): PendingIntent {
        val intent = Intent(context, LocalHistoryActivity::class.java)
        intent.putExtra("intent_param_from", "intent_param_from_notice_fcm")
        intent.putExtra(INTENT_FCM_DATA_MAP, HashMap<String, String>(dataMap))
        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Hot-image push: id 121, the highest of the fourteen, on CHANNEL_ID_HOT_IMAGE.
     */
    fun showHotImage(dataMap: Map<String, String>, title: String, content: String, imgUrl: String) {
        val context = ShareApplication.application!!
        val pInt = getHotImageIntent(dataMap, context)
        val builder: NotificationCompat.Builder
        val contentView = RemoteViews(context.packageName, R.layout.remoteview_video_tip)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(CHANNEL_ID_HOT_IMAGE, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.setSound(null, null)

            notificationManager.createNotificationChannel(notificationChannel)

            builder = NotificationCompat.Builder(context, CHANNEL_ID_HOT_IMAGE)
                    .setContent(contentView)
                    .setSound(null)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pInt)
        } else {
            builder = NotificationCompat.Builder(context).setSound(null)
                    .setContent(contentView).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pInt)
        }
        val notification = builder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        val bitmap = Glide.with(context)
                .asBitmap()
                .load(imgUrl)
                .submit()
                .get()

        contentView.setImageViewBitmap(R.id.iv_icon, bitmap)
        contentView.setTextViewText(R.id.tv_title, title)
        contentView.setTextViewText(R.id.tv_brief, content)
        notificationManager.notify(NOTI_CTRL_ID_HOT_IMAGE, notification)
    }
    fun getHotImageIntent(dataMap: Map<String, String>, context: Context): PendingIntent {
        val intent = Intent(context, MyImageActivity::class.java)
        // A fixed "route" string goes to MyImageActivity. getFileChooseIntent uses the same key
        // but a value with a query string.
        intent.putExtra("route", "page_image_main")
        intent.putExtra("intent_param_from", "intent_param_from_notice_fcm")
        intent.putExtra(INTENT_FCM_DATA_MAP, HashMap<String, String>(dataMap))
        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Me push: id 120 on CHANNEL_ID_ME; the tap opens MainActivity with INTENT_FROM 4.
     */
    fun showMe(dataMap: Map<String, String>, title: String, content: String, imgUrl: String) {
        val context = ShareApplication.application!!
        val pInt = getMeIntent(dataMap, context)
        val builder: NotificationCompat.Builder
        val contentView = RemoteViews(context.packageName, R.layout.remoteview_video_tip)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(CHANNEL_ID_ME, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.setSound(null, null)

            notificationManager.createNotificationChannel(notificationChannel)

            builder = NotificationCompat.Builder(context, CHANNEL_ID_ME)
                    .setContent(contentView)
                    .setSound(null)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pInt)
        } else {
            builder = NotificationCompat.Builder(context).setSound(null)
                    .setContent(contentView).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pInt)
        }
        val notification = builder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        val bitmap = Glide.with(context)
                .asBitmap()
                .load(imgUrl)
                .submit()
                .get()

        contentView.setImageViewBitmap(R.id.iv_icon, bitmap)
        contentView.setTextViewText(R.id.tv_title, title)
        contentView.setTextViewText(R.id.tv_brief, content)
        notificationManager.notify(NOTI_CTRL_ID_ME, notification)
    }
    fun getMeIntent(dataMap: Map<String, String>, context: Context): PendingIntent {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("INTENT_FROM", 4)
        intent.putExtra(INTENT_FCM_DATA_MAP, HashMap<String, String>(dataMap))
        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * File-select push: id 113 on CHANNEL_ID_FILE_SELECT; the tap target is built by
     * getFileChooseIntent from dataMap and the context alone.
     */
    fun showFileSelect(dataMap: Map<String, String>, title: String, content: String, imgUrl: String, pageUrl: String) {
        val context = ShareApplication.application!!
        val pInt = getFileChooseIntent(dataMap, context)
        val builder: NotificationCompat.Builder
        val contentView = RemoteViews(context.packageName, R.layout.remoteview_video_tip)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(CHANNEL_ID_FILE_SELECT, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.setSound(null, null)

            notificationManager.createNotificationChannel(notificationChannel)

            builder = NotificationCompat.Builder(context, CHANNEL_ID_FILE_SELECT)
                    .setContent(contentView)
                    .setSound(null)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pInt)
        } else {
            builder = NotificationCompat.Builder(context).setSound(null)
                    .setContent(contentView).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pInt)
        }
        val notification = builder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        val bitmap = Glide.with(context)
                .asBitmap()
                .load(imgUrl)
                .submit()
                .get()

        contentView.setImageViewBitmap(R.id.iv_icon, bitmap)
        contentView.setTextViewText(R.id.tv_title, title)
        contentView.setTextViewText(R.id.tv_brief, content)
        notificationManager.notify(NOTI_CTRL_ID_FILE_SELECT, notification)
    }
    fun getFileChooseIntent(dataMap: Map<String, String>, context: Context): PendingIntent {
        val intent = Intent(context, FileChooseActivity::class.java)
        // The three literals join into the fixed route "page_file_choose?from=SNDPRT&initTab=0";
        // nothing from the push changes it.
        intent.putExtra("route", "page_file_choose?from=" + "SNDPRT" + "&initTab=0")
        intent.putExtra("INTENT_FROM", 1)
        intent.putExtra(INTENT_FCM_DATA_MAP, HashMap<String, String>(dataMap))
        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Home push: id 112 on CHANNEL_ID_HOME; the tap opens MainActivity with INTENT_FROM 1.
     */
    fun showHome(dataMap: Map<String, String>, title: String, content: String, imgUrl: String, pageUrl: String) {
        val context = ShareApplication.application!!
        val pInt = getHomeIntent(dataMap, context)
        val builder: NotificationCompat.Builder
        val contentView = RemoteViews(context.packageName, R.layout.remoteview_video_tip)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(CHANNEL_ID_HOME, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.setSound(null, null)

            notificationManager.createNotificationChannel(notificationChannel)

            builder = NotificationCompat.Builder(context, CHANNEL_ID_HOME)
                    .setContent(contentView)
                    .setSound(null)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pInt)
        } else {
            builder = NotificationCompat.Builder(context).setSound(null)
                    .setContent(contentView).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pInt)
        }
        val notification = builder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        val bitmap = Glide.with(context)
                .asBitmap()
                .load(imgUrl)
                .submit()
                .get()

        contentView.setImageViewBitmap(R.id.iv_icon, bitmap)
        contentView.setTextViewText(R.id.tv_title, title)
        contentView.setTextViewText(R.id.tv_brief, content)
        notificationManager.notify(NOTI_CTRL_ID_HOME, notification)
    }
    fun getHomeIntent(dataMap: Map<String, String>, context: Context): PendingIntent {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("INTENT_FROM", 1)
        intent.putExtra(INTENT_FCM_DATA_MAP, HashMap<String, String>(dataMap))
        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Game-detail push: id 111. Unlike the other show methods, it passes title and pageUrl into
     * the tap intent, so BrowserWebActivity receives the push's URL and the same title shown in
     * the notification.
     */
    fun showGameDetail(dataMap: Map<String, String>, title: String, content: String, imgUrl: String, pageUrl: String) {
        val context = ShareApplication.application!!
        // title is used twice: here as an intent extra and below as the tv_title text.
        val pInt = getGameDetailIntent(dataMap, context, title, pageUrl)
        val builder: NotificationCompat.Builder
        val contentView = RemoteViews(context.packageName, R.layout.remoteview_video_tip)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(CHANNEL_ID_GAME_DETAIL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.setSound(null, null)

            notificationManager.createNotificationChannel(notificationChannel)

            builder = NotificationCompat.Builder(context, CHANNEL_ID_GAME_DETAIL)
                    .setContent(contentView)
                    .setSound(null)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pInt)
        } else {
            builder = NotificationCompat.Builder(context).setSound(null)
                    .setContent(contentView).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pInt)
        }
        val notification = builder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        val bitmap = Glide.with(context)
                .asBitmap()
                .load(imgUrl)
                .submit()
                .get()

        contentView.setImageViewBitmap(R.id.iv_icon, bitmap)
        contentView.setTextViewText(R.id.tv_title, title)
        contentView.setTextViewText(R.id.tv_brief, content)
        notificationManager.notify(NOTI_CTRL_ID_GAME_DETAIL, notification)
    }
    /**
     * The url parameter receives pageUrl from showGameDetail. The keys are spelled "extrs_title"
     * and "extrs_url", and the receiving activity must read exactly these strings.
     */
    fun getGameDetailIntent(dataMap: Map<String, String>, context: Context, title: String, url: String): PendingIntent {
        val intent = Intent(context, BrowserWebActivity::class.java)
        intent.putExtra("extrs_title", title)
        intent.putExtra("extrs_url", url)
        intent.putExtra(INTENT_FCM_DATA_MAP, HashMap<String, String>(dataMap))
        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Game-tab push: id 110 on CHANNEL_ID_GAME_TAB. The tap intent comes from
     * getMainGameTabIntent, MainActivity with INTENT_FROM 2.
     */
    fun showGameCener(dataMap: Map<String, String>, title: String, content: String, imgUrl: String) {
        val context = ShareApplication.application!!
        val pInt = getMainGameTabIntent(dataMap, context)
        val builder: NotificationCompat.Builder
        val contentView = RemoteViews(context.packageName, R.layout.remoteview_video_tip)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(CHANNEL_ID_GAME_TAB, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.setSound(null, null)

            notificationManager.createNotificationChannel(notificationChannel)

            builder = NotificationCompat.Builder(context, CHANNEL_ID_GAME_TAB)
                    .setContent(contentView)
                    .setSound(null)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pInt)
        } else {
            builder = NotificationCompat.Builder(context).setSound(null)
                    .setContent(contentView).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pInt)
        }
        val notification = builder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        val bitmap = Glide.with(context)
                .asBitmap()
                .load(imgUrl)
                .submit()
                .get()

        contentView.setImageViewBitmap(R.id.iv_icon, bitmap)
        contentView.setTextViewText(R.id.tv_title, title)
        contentView.setTextViewText(R.id.tv_brief, content)
        notificationManager.notify(NOTI_CTRL_ID_GAME_TAB, notification)
    }
    fun getMainGameTabIntent(dataMap: Map<String, String>, context: Context): PendingIntent {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("INTENT_FROM", 2)
        intent.putExtra(INTENT_FCM_DATA_MAP, HashMap<String, String>(dataMap))
        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Category push: id 109. categoryId goes only into the tap intent; it is never shown in the
     * notification's views.
     */
    fun showVideoCategory(dataMap: Map<String, String>, title: String, content: String, imgUrl: String, categoryId: String) {
        val context = ShareApplication.application!!
        val pInt = getVideoCategoryIntent(dataMap, context, categoryId)
        val builder: NotificationCompat.Builder
        val contentView = RemoteViews(context.packageName, R.layout.remoteview_video_tip)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(CHANNEL_ID_VIDEO_CATEGORY, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.setSound(null, null)

            notificationManager.createNotificationChannel(notificationChannel)

            builder = NotificationCompat.Builder(context, CHANNEL_ID_VIDEO_CATEGORY)
                    .setContent(contentView)
                    .setSound(null)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pInt)
        } else {
            builder = NotificationCompat.Builder(context).setSound(null)
                    .setContent(contentView).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pInt)
        }
        val notification = builder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        val bitmap = Glide.with(context)
                .asBitmap()
                .load(imgUrl)
                .submit()
                .get()

        contentView.setImageViewBitmap(R.id.iv_icon, bitmap)
        contentView.setTextViewText(R.id.tv_title, title)
        contentView.setTextViewText(R.id.tv_brief, content)
        notificationManager.notify(NOTI_CTRL_ID_VIDEO_CATEGORY, notification)
    }

    fun getVideoCategoryIntent(dataMap: Map<String, String>, context: Context, categoryId: String): PendingIntent {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("INTENT_FROM", 5)
        // This key keeps its "catetory" spelling and is sent together with INTENT_FROM 5, so
        // anything reading it must use the same string.
        intent.putExtra("intent_video_catetory_id", categoryId)
        intent.putExtra(INTENT_FCM_DATA_MAP, HashMap<String, String>(dataMap))
        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Detail push: id 108 on CHANNEL_ID_VIDEO_DETAIL_TIP. categoryId and videoId both go only to
     * the tap intent; the views show title, content and the loaded image.
     */
    fun showVideoDetail(dataMap: Map<String, String>, title: String, content: String, imgUrl: String, categoryId: String, videoId: String) {
        val context = ShareApplication.application!!
        val pInt = getVideoDetailIntent(dataMap, context, categoryId, videoId)
        val builder: NotificationCompat.Builder
        val contentView = RemoteViews(context.packageName, R.layout.remoteview_video_tip)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(CHANNEL_ID_VIDEO_DETAIL_TIP, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.setSound(null, null)

            notificationManager.createNotificationChannel(notificationChannel)

            builder = NotificationCompat.Builder(context, CHANNEL_ID_VIDEO_DETAIL_TIP)
                    .setContent(contentView)
                    .setSound(null)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pInt)
        } else {
            builder = NotificationCompat.Builder(context).setSound(null)
                    .setContent(contentView).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pInt)

        }
        val notification = builder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        val bitmap = Glide.with(context)
                .asBitmap()
                .load(imgUrl)
                .submit()
                .get()

        contentView.setImageViewBitmap(R.id.iv_icon, bitmap)
        contentView.setTextViewText(R.id.tv_title, title)
        contentView.setTextViewText(R.id.tv_brief, content)
        notificationManager.notify(NOTI_CTRL_ID_VIDEO_DETAIL_TIP, notification)
    }

    /**
     * Opens VideoDetailActivity directly with "category_id" and "id" extras, whereas
     * getVideoCategoryIntent routes through MainActivity.
     */
    fun getVideoDetailIntent(dataMap: Map<String, String>, context: Context, categoryId: String, videoId: String): PendingIntent {
        val intent = Intent(context, VideoDetailActivity::class.java)
        intent.putExtra("category_id", categoryId)
        intent.putExtra("id", videoId)
        intent.putExtra(INTENT_FCM_DATA_MAP, HashMap<String, String>(dataMap))
        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Request code for every PendingIntent here. Math.random() returns a value in [0, 1); times
     * 1000 that becomes [0, 1000), and toInt truncates it to 0..999. Example: 0.4567 * 1000 =
     * 456.7 becomes 456. The value is not stored, so this object cannot later look up or cancel an
     * issued PendingIntent by its code.
     */
    private fun getRandomId() = (Math.random() * 1000).toInt()
}
