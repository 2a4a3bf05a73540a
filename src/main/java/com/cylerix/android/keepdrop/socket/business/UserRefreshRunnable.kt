/*
 * Rebuilds the activity's top user list, then gives that list to the user adapter as new data.
 */
package com.cylerix.android.keepdrop.socket.business

class UserRefreshRunnable(val listener: UserRefreshListener,val avatarFilePath: String?):Runnable{
    override fun run() {
        listener.activity.setTopUserList()
        listener.activity.userAdapter.setNewData(listener.activity.topuserList)
    }
}
