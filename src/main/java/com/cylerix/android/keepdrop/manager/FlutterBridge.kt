/*
 * Holds app-wide state shared with Flutter code, namely a language string map and an engine
 * reference. It also builds the common request parameters for HTTP calls made from Flutter.
 */
package com.cylerix.android.keepdrop.manager

import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.util.ApkUtil
import com.cylerix.android.keepdrop.util.CleanTimeUtil
import com.cylerix.android.keepdrop.util.DeviceUtils
import com.cylerix.android.keepdrop.util.LocalManageUtil
import com.cylerix.android.keepdrop.util.NetworkUtils

import io.flutter.embedding.engine.FlutterEngine

import java.util.HashMap

object FlutterBridge {
    val languageMap = HashMap<String, String>()

    /**
     * Replaces the whole map instead of merging, so keys missing from the new map disappear.
     */
    fun updateLanguageMap(map: HashMap<String, String>) {
        this.languageMap.clear()
        this.languageMap.putAll(map)
    }


    var imageFlutterEngine: FlutterEngine? = null
    private const val TAG = "FlutterBridge"

    fun getHttpBase(): HttpBaseData {
        val data = HttpBaseData()
        // The keepdrop.server system property can override the server base URL; otherwise the
        // built-in default is used.
        data.url = System.getProperty("keepdrop.server", "https://webapi-share.vendor.example/")
        data.token = UserManager.getUserToken()
        data.deviceId = DeviceUtils.getDeviceId(ShareApplication.application)
        data.deviceModel = DeviceUtils.getDeviceModel()
        data.appVersion = ApkUtil.getVersionCode(ShareApplication.application!!).toString()
        data.sysVersion = DeviceUtils.getSDKVersionName()
        data.sysLang = LocalManageUtil.getSystemLocale().getLanguage()
        data.appLang = LocalManageUtil.getSelectLanguage(ShareApplication.application)
        data.versionName = ApkUtil.getVersionName(ShareApplication.application!!)
        // The time zone is sent as GMT followed by whatever CleanTimeUtil.getTimeZoneSet returns.
        data.timeZone = "GMT" + CleanTimeUtil.getTimeZoneSet()
        data.guid=IdManager.getGuid()
        // Any network type other than NETWORK_WIFI is reported as 4G.
        data.networkType= if(NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_WIFI){
            "WIFI"
        }else{
            "4G"
        }
        return data
    }
}
