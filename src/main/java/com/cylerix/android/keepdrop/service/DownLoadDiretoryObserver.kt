/*
 * Watches one directory for entries created in it and offers a share floating view for each new
 * entry. It uses the same two stored switches as the install receiver and the same display rule:
 * with usage access the foreground app must be in the allowed list, otherwise this app must be in
 * the background. All events are delivered but only CREATE is acted on. The path given to the view
 * is always built from PathConstants.PATH_DOWNLOAD, not from the path passed to the constructor.
 */
package com.cylerix.android.keepdrop.service

import android.content.Context
import android.os.FileObserver
import android.text.TextUtils
import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.clean.getFloatCanShowPkg
import com.cylerix.android.keepdrop.clean.getTopApp
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.permission.PermissionsManager
import com.cylerix.android.keepdrop.widget.floatwindow.PermissionViewShare

/**
 * As a FileObserver, nothing is delivered until startWatching is called, and onEvent runs on the
 * observer's own thread rather than the main thread.
 */
class DownLoadDiretoryObserver(var context: Context, path: String) :FileObserver(path,FileObserver.ALL_EVENTS){
    val TAG = DownLoadDiretoryObserver::class.java!!.getSimpleName()
    init {
        LogUtil.i(TAG,"DownLoadDiretoryObserver初始化,path为"+path)
    }
    override fun onEvent(event: Int, path: String?) {
        LogUtil.i(TAG,"onEvent调用,event为 : "+event)
        // If no value is stored, the default "0" keeps the feature off.
        if ("0" == SPHelper.getInstance().getString("new_install_to_share_tips","0")){
            LogUtil.e(TAG,"服务端开关关闭")
            return
        }
        if(!SPHelper.getInstance().getBoolean("no_tip_share_float",true)){
            LogUtil.e(TAG,"不需要提醒")
            return
        }
        // Every event type other than CREATE falls through with no action.
        when (event) {
        //该事件在添加到文件夹中的文件或子文件夹时调用
            FileObserver.CREATE -> {
                // The path is relative to the watched directory, and it can be null.
                LogUtil.i(TAG,"被移入的文件为 : "+path)
                if (path!=null){
                    if (PermissionsManager.checkAppUsagePermission(context)){
                        val packageName = getTopApp(context)
                        if (!TextUtils.isEmpty(packageName)&& getFloatCanShowPkg(context).contains(packageName)){
                            // For a created entry "a.apk" the view gets PATH_DOWNLOAD + "/a.apk".
                            val permissionShare = PermissionViewShare(context, PathConstants.PATH_DOWNLOAD+"/"+path)
                            UpEventUtil.onClickEvent("AALV00100004",context);
                            permissionShare.show()
                        }
                    }else{
                        // Without usage access the foreground app is unknown, so this app's own
                        // background flag decides.
                        if (ShareApplication.inBackGround){
                            LogUtil.i(TAG,"在后台")
                            val permissionShare = PermissionViewShare(context, PathConstants.PATH_DOWNLOAD+"/"+path)
                            UpEventUtil.onClickEvent("AALV00100004",context);
                            permissionShare.show()
                        }else{
                            LogUtil.i(TAG,"不在后台")
                        }
                    }
                }
            }
        }

    }
}
