/*
 * Integer codes telling Android devices apart from iOS devices.
 */
package com.cylerix.android.keepdrop.socket

class DeviceType {
    companion object{
        /**
         * 设备Android
         */
        const val DEVICE_TYPE_ANDROID = 1
        /**
         * 设备IOS
         */
        const val DEVICE_TYPE_IOS = 2
    }
}
