/*
 * Reports whether connecting to a device succeeded, or why it failed, as one of the companion's
 * integer reason codes.
 */
package com.cylerix.android.keepdrop.socket.business

interface OnConnectDeviceFileListener {
    fun onConnectSuccess()
    fun onConnectFail(reason: Int)

    companion object {
        /**
         * 连接到设备失败原因
         */
        val FAIL_REASON_SOCKET = 1
        val FAIL_REASON_REJECT = 2//被拒绝，PC关闭连接或者安卓拒绝连接
        val FAIL_REASON_HOTPOT_ERROR = 3//热点有问题，未连接到
    }
}
