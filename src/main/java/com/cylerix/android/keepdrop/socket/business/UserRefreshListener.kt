/*
 * Handles avatar updates. When the activity is not finishing and the uuid belongs to a user in its
 * list, it stores the new avatar path on that user and posts a UI refresh.
 */
package com.cylerix.android.keepdrop.socket.business

import com.cylerix.android.keepdrop.transfer.PortalActivity
import com.cylerix.android.keepdrop.util.UserAvatarUtil
import com.blankj.utilcode.util.LogUtils

class UserRefreshListener(val activity: PortalActivity) : UserAvatarUtil.RefreshListener {
    override fun onRefreshUser(uuid: String, avatarFilePath: String) {
        LogUtils.i(activity.TAG, "onRefreshUser"+":uuid:"+uuid+" avatarFilePath:"+avatarFilePath)
        if (activity.isFinishing) {
            return
        }
        if (activity.userList.isNotEmpty()) {
            // Only the first user with this uuid is updated, and no match means no refresh is
            // posted.
            val user = activity.userList.firstOrNull() {
                it.uuid == uuid
            }
            if (user != null) {
                user.avatarFilePath = avatarFilePath
                activity.runOnUiThread(UserRefreshRunnable(this,avatarFilePath))
            }
        }
    }
}
