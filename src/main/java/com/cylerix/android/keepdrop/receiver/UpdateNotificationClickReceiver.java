/*
 * Handles the broadcast sent when an update notification is tapped: it records a click event, then
 * uses the update type extra to open either the main screen with an upgrade check or the app's
 * details page.
 */
package com.cylerix.android.keepdrop.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cylerix.android.keepdrop.home.MainActivity;
import com.cylerix.android.keepdrop.statistics.UpEventUtil;
import com.cylerix.android.keepdrop.util.CommonUtil;

public class UpdateNotificationClickReceiver extends BroadcastReceiver {
    public static final String TAG = "NotificationReceiver";
    public static final String EXTRA_UPDATE_TYPE="extra_update_type";
    public static final String ACTION="com.cylerix.android.keepdrop.action.UpdateNotificationClick";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive start");
        // A missing extra counts as 1, so the main screen is opened; any type other than 1 or 2
        // only records the click.
        int updateType=intent.getIntExtra(EXTRA_UPDATE_TYPE,1);
        Log.i(TAG, "updateType is:"+updateType);

        UpEventUtil.onClickEvent("AUDN00100002_UDN",context);
        if(updateType==1){
            Intent intent1=new Intent(context, MainActivity.class);
            intent1.putExtra("extra_check_upgrade",true);
            // NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TOP
            // removes any activities above an existing MainActivity.
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }else if(updateType==2){
            CommonUtil.launchAppDetail(context,context.getPackageName());
        }
    }
}
