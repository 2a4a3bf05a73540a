/*
 * Adds a signed set of headers to every request passing through it. It packs device and app
 * details into MetaData, serializes them to JSON as the "base" header, and pairs them with a
 * millisecond timestamp, a ten-character nonce and the user token. It MD5-hashes these together
 * with the body text to make the "sign" header. Requests with an empty body are sent as a POST of
 * "{}", and "{}" is also what gets signed.
 */
package com.cylerix.android.keepdrop.data.net

import android.text.TextUtils

import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.data.net.model.MetaData
import com.cylerix.android.keepdrop.manager.IdManager
import com.cylerix.android.keepdrop.manager.UserManager
import com.cylerix.android.keepdrop.util.ApkUtil
import com.cylerix.android.keepdrop.util.CleanTimeUtil
import com.cylerix.android.keepdrop.util.DeviceUtils
import com.cylerix.android.keepdrop.util.EncryptUtils
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LocalManageUtil
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.util.ShareStringUtil

import java.io.IOException
import java.nio.charset.Charset

import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response

import okio.Buffer

class ShareHeaderInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()
        val meta = MetaData()
        meta.deviceId = DeviceUtils.getDeviceId(ShareApplication.application)
        meta.deviceModel = DeviceUtils.getDeviceModel()
        // The !! throws if the application instance has not been set yet, so this interceptor must
        // not run before the application starts.
        meta.appVersion = ApkUtil.getVersionCode(ShareApplication.application!!)
        meta.sysVersion = DeviceUtils.getSDKVersionName()
        meta.channel = ApkUtil.getChannelId()
        val localeList = LocalManageUtil.getSystemLocale()
        meta.sysLang = localeList.language
        meta.appLang = LocalManageUtil.getSelectLanguage(ShareApplication.application)
        meta.versionName = ApkUtil.getVersionName(ShareApplication.application!!)
        meta.timeZone = "GMT" + CleanTimeUtil.getTimeZoneSet()
        meta.guid = IdManager.getGuid()
        // Any connection that is not Wi-Fi is reported as "4G", including none or other mobile
        // types.
        meta.networkType = if (NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_WIFI) "WIFI" else "4G"
        val data = JsonUtil.toJson(meta)
        val timestamp = System.currentTimeMillis().toString()
        /**
         * 随机字符串
         */
        val nonce = ShareStringUtil.generateRandom(10)
        val token = UserManager.getUserToken()
        val requestBuilder = originRequest.newBuilder()
        // A null body counts as length 0; a body of unknown length reports -1, so it is read and
        // signed as it is.
        val body = if (originRequest.body() != null) originRequest.body()!!.contentLength() else 0L
        val reqBody = if (body != 0L) getBodyString(originRequest.body()!!) else "{}"
        // This also turns the request into a POST, which keeps the body sent equal to the "{}"
        // that was signed.
        if (body == 0L) {
            requestBuilder.post(RequestBody.create(null, "{}"))
        }
        // Signature over the base info, nonce, timestamp, token and body
        val sign =
            EncryptUtils.MD5("base=" + data + "&nonce=" + nonce + "&timestamp=" + timestamp + "&token=" + token + "&data=" + reqBody + "&key=" + "YOUR_SIGN_KEY")
        requestBuilder.header("Content-Type", "application/json")
            .header("base", data)
            .header("timestamp", timestamp)
            .header("nonce", nonce)
            .header("sign", sign)

        // The sign string includes the token even when this header is left out.
        if (!TextUtils.isEmpty(token)) {
            requestBuilder.header("token", "$token")
        }

        val request = requestBuilder.build()
        try {
            return chain.proceed(request)
        } catch (e: Exception) {
            throw e
        }

    }

    /**
     * Copies the body into an okio Buffer and decodes it as UTF-8, so the signed text is the exact
     * bytes sent.
     */
    @Throws(IOException::class)
    fun getBodyString(body: RequestBody): String {
        val buffer = Buffer()
        body.writeTo(buffer)
        return buffer.readString(Charset.forName("utf-8"))
    }

}
