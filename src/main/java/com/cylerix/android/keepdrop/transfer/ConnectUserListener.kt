/*
 * Receives the result of a socket connection started by FileConnectActivity.connectUser and acts
 * on the activity it holds. On success it starts the rocket animation and saves the peer as a
 * connected user. It prefers the matching entry among available Wi-Fi devices, and otherwise
 * builds the entry from the Ref-wrapped intent values. On failure it maps the reason code to a
 * retry, refusal or toast runnable posted with runOnUiThread.
 */
package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.socket.business.OnConnectDeviceFileListener
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.util.UserAvatarUtil
import com.cylerix.android.keepdrop.util.UserTransUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils

import kotlin.jvm.internal.Ref

class ConnectUserListener (
    val activity: FileConnectActivity, private val uuidValue: Ref.ObjectRef<String>, private
    val nameValue: Ref.ObjectRef<String>, private val ipValue: Ref.ObjectRef<String>, private val portValue: Ref.IntRef)
    : OnConnectDeviceFileListener {

    override fun onConnectSuccess() {
        LogUtils.i(activity.TAG, "onConnectSuccess")
        activity.startAnimation()
        var  dbDeviceUser: DeviceUserModel? = null
        val deviceAvatarList = UserAvatarUtil.getDeviceAvatarList(UserTransUtil.getDeviceList(SocketConnectApi.getWifiAvaliableOtherDevices()))
        if (deviceAvatarList.isNotEmpty()) {
            // An empty uuid never matches here, so a blank intent uuid always goes to the fallback
            // below.
            dbDeviceUser = deviceAvatarList.firstOrNull { it.uuid == uuidValue.element && uuidValue.element.isNotEmpty() }
        }
        if (dbDeviceUser != null) {
            CoreService.getInstance().fileModule.insertConnectUser(dbDeviceUser)
        } else {
            // The fallback needs a non-empty name and uuid; ip and port are stored as given, and
            // nothing is inserted if either is missing.
            if (!StringUtils.isEmpty(nameValue.element) && !StringUtils.isEmpty(uuidValue.element) && dbDeviceUser == null) {
                dbDeviceUser = DeviceUserModel(uuidValue.element, ipValue.element, portValue.element, nameValue.element)
                CoreService.getInstance().fileModule.insertConnectUser(dbDeviceUser)
            }
        }
    }

    override fun onConnectFail(reason: Int) {
        LogUtils.i(activity.TAG, "onConnectFail:" + reason + "  connectCount:" + activity.connectCount)
        // Any other reason code is only logged.
        if (reason == OnConnectDeviceFileListener.FAIL_REASON_SOCKET) {
            activity.runOnUiThread(RetryConnectRunnable(this))
        } else if (reason == OnConnectDeviceFileListener.FAIL_REASON_REJECT) {
            activity.runOnUiThread(ShowRefuseDialogRunnable(this))
        } else if (reason == OnConnectDeviceFileListener.FAIL_REASON_HOTPOT_ERROR) {
            activity.runOnUiThread(ConnectFailToastRunnable(this))
        }
    }
}
