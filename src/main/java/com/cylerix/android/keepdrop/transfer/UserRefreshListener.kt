/*
 * Applies a refreshed avatar path to the matching user in the activity's userList. It then
 * rebuilds and reloads the top user list on the UI thread.
 */
package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.keepdrop.util.UserAvatarUtil

class UserRefreshListener(
        private val activity: PortalTestActivity
) : UserAvatarUtil.RefreshListener {

    override fun onRefreshUser(uuid: String, avatarFilePath: String) {
        if (activity.isFinishing) {
            return
        }
        if (activity.userList.isNotEmpty()) {
            activity.userList.find { it.uuid == uuid }?.let {
                // The path is set before posting, so setTopUserList sees it when the posted block
                // runs.
                it.avatarFilePath = avatarFilePath
                activity.runOnUiThread {
                    // 头像路径已更新, 重建顶部用户列表并刷新
                    activity.setTopUserList()
                    activity.userAdapter.setNewData(activity.topuserList)
                }
            }
        }
    }
}
