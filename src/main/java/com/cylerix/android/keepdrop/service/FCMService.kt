/*
 * Receives Firebase Cloud Messaging token changes and data messages. A new token is sent both to
 * FCMManager and to AppsFlyer for uninstall tracking. For each message, processMessage reads the
 * display fields from the data map and calls one FCMNotificationManager builder, chosen by exact
 * string match on redirectPage. A missing or unknown redirectPage shows nothing. Five pages report
 * FCMEvent(3, datas) before showing: video_detail, game_center, game_detail, home and file_select.
 */
package com.cylerix.android.keepdrop.service

import android.content.Context
import com.appsflyer.AppsFlyerLib
import com.cylerix.android.keepdrop.manager.FCMManager
import com.cylerix.android.keepdrop.notification.FCMNotificationManager
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.statistics.event.FCMEvent
import com.cylerix.android.keepdrop.util.LogUtil
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FCMService : FirebaseMessagingService() {

    /**
     * The TYPE_ strings below are the redirectPage values processMessage recognises; matching is
     * exact and case-sensitive.
     */
    val TAG = FCMService::class.java.simpleName
    val TYPE_VIDEO_DETAIL = "video_detail"
    val TYPE_VIDEO_CATEGORY = "video_category"
    val TYPE_GAME_CENTER = "game_center"
    val TYPE_GAME_DETAIL = "game_detail"
    val TYPE_HOME = "home"
    val TYPE_FILE_SELECT = "file_select"
    val TYPE_LOCAL = "local"
    val TYPE_INVITE = "invite"
    val TYPE_TRANSFER_PLUS = "transfer_plus"
    val TYPE_VIDEO = "video"
    val TYPE_SHARE_SPACE = "share_space"
    val TYPE_CLEAN = "clean"
    val TYPE_ME = "me"
    val TYPE_HOT_IMAGE  = "hot_image"
    /**
     * Firebase calls this when a registration token is first created and whenever it is rotated,
     * so each new token is sent to both places.
     */
    override fun onNewToken(token: String) {
        LogUtil.i(TAG,"onNewToken,token为"+token);
        FCMManager.uploadFcmToken(token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token);
    }

    /**
     * For data payloads this runs whether the app is in the foreground or background; the full map
     * is logged before dispatch.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        LogUtil.i(TAG,"onMessageReceived，数据为:${message.data}")
        super.onMessageReceived(message)
        processMessage(this, message);
    }

    fun processMessage(context: Context, remoteMessage: RemoteMessage) {
        val datas = remoteMessage.data
        // Missing keys become "", so builders never receive null, and an absent redirectPage
        // matches no branch.
        var redirectPage = datas.get("redirectPage") ?: "";
        var redirectUrl = datas.get("redirectUrl") ?: "";
        var title = datas.get("title") ?: "";
        var content = datas.get("content") ?: "";
        var imgUrl = datas.get("imgUrl") ?: "";
        // "param2" is passed as subtype only for video_detail and video_category; "param1" is
        // passed as activityid only for video_detail.
        var subtype = datas.get("param2") ?: "";
        var activityid = datas.get("param1") ?: "";
        // The raw data map is passed to every builder along with the extracted fields. redirectUrl
        // is passed only to game_detail, home and file_select.
        if(redirectPage==TYPE_VIDEO_DETAIL){
            UpEventUtil.onEvent(FCMEvent(3, datas));
            FCMNotificationManager.showVideoDetail(datas,title,content,imgUrl,subtype,activityid);
        }else if(redirectPage==TYPE_VIDEO_CATEGORY){
            FCMNotificationManager.showVideoCategory(datas,title,content,imgUrl,subtype);
        }else if(redirectPage==TYPE_GAME_CENTER){
            UpEventUtil.onEvent(FCMEvent(3, datas));
            FCMNotificationManager.showGameCener(datas,title,content,imgUrl);
        }else if(redirectPage==TYPE_GAME_DETAIL){
            UpEventUtil.onEvent(FCMEvent(3, datas));
            FCMNotificationManager.showGameDetail(datas,title,content,imgUrl,redirectUrl);
        }else if(redirectPage==TYPE_HOME){
            UpEventUtil.onEvent(FCMEvent(3, datas));
            FCMNotificationManager.showHome(datas,title,content,imgUrl,redirectUrl);
        } else if(redirectPage==TYPE_FILE_SELECT){
            UpEventUtil.onEvent(FCMEvent(3, datas));
            FCMNotificationManager.showFileSelect(datas,title,content,imgUrl,redirectUrl);
        }else if(redirectPage==TYPE_ME){
            FCMNotificationManager.showMe(datas,title,content,imgUrl);
        }else if(redirectPage==TYPE_HOT_IMAGE){
            FCMNotificationManager.showHotImage(datas,title,content,imgUrl);
        }else if(redirectPage==TYPE_LOCAL){
            FCMNotificationManager.showLocal(datas,title,content,imgUrl);
        }else if(redirectPage==TYPE_INVITE){
            FCMNotificationManager.showInvite(datas,title,content,imgUrl);
        }else if(redirectPage==TYPE_TRANSFER_PLUS){
            FCMNotificationManager.showTransferPlus(datas,title,content,imgUrl);
        }else if(redirectPage==TYPE_VIDEO){
            FCMNotificationManager.showVideo(datas,title,content,imgUrl);
        }else if(redirectPage==TYPE_SHARE_SPACE){
            FCMNotificationManager.showShareSpace(datas,title,content,imgUrl);
        }else if(redirectPage==TYPE_CLEAN){
            FCMNotificationManager.showClean(datas,title,content,imgUrl);
        }
    }

}
