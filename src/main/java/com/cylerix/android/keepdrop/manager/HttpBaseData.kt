/*
 * Mutable holder of string fields describing the device, app, network and user. Every field starts
 * as an empty string except token, which has a fixed non-empty default, and source, which the init
 * block sets to "0".
 */
package com.cylerix.android.keepdrop.manager

class HttpBaseData() {

    var url: String = ""
    /**
     * token
     */
    var token: String = "111"

    /**
     * 设备id
     */
    var deviceId: String = ""
    /**
     * 设备类型
     */
    var deviceModel: String = ""
    /**
     * app语言
     */
    var appLang: String = ""
    /**
     * 系统语言
     */
    var sysLang: String = ""
    /**
     * 应用的版本
     */
    var appVersion: String = ""
    /**
     * os版本号
     */
    var sysVersion: String = ""
    /**
     * 渠道
     */
    var channel: String = ""

    /**
     * 版本名字
     */
    var versionName: String = ""
    /**
     * 网络类型
     */
    var networkType: String = ""

    /**
     *时区
     */
    var timeZone: String = ""
    /**
     *GUID 用户标识
     */
    var guid: String = ""
    var source: String = ""

    init {
        this.source = "0"
    }

}
