/*
 * Fetches the device's Firebase messaging token and sends it to the app server once for each new
 * token. init checks Play services and asks FirebaseInstanceId for the token asynchronously. Its
 * callback keeps the token in lastToken and passes it to uploadFcmToken. The token is stored under
 * key_fcm_token only after the server answers with code 0, so failed or skipped uploads are tried
 * again on a later call.
 */
package com.cylerix.android.keepdrop.manager

import android.content.Context
import android.text.TextUtils

import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.data.net.model.PushSetTokenModel
import com.cylerix.android.keepdrop.model.SetTokenModel
import com.cylerix.android.keepdrop.util.LogUtil
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object FCMManager {
    val TAG = FCMManager::class.java.simpleName
    /**
     * Holds the most recent token delivered to init's callback, and stays empty until that
     * callback succeeds.
     */
    var lastToken = ""
    fun init() {
        val context = ShareApplication.application!!.applicationContext
        if (!isFcmAvailable(context)) {
            //FCM不可用
            LogUtil.e(TAG, "FCM不可用")
            return
        }
        val instanceId = FirebaseInstanceId.getInstance();
        instanceId.getInstanceId().addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful() || task.result == null) {
                LogUtil.e(TAG, "FCM初始化回调,FCM get token error:" + task.exception)
                return@OnCompleteListener
            }
            val instanceIdResult = task.getResult()!!
            val token = instanceIdResult.getToken()
            lastToken = token
            LogUtil.w(TAG, "FCM初始化回调: $token")
            uploadFcmToken(token)
        })
    }

    private fun isFcmAvailable(context: Context): Boolean {
        return try {
            // Any status other than SUCCESS, or an exception from the check, counts as unavailable
            // and stops init.
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        } catch (e: Exception) {
            false
        }
    }

    fun uploadFcmToken(token: String) {
        LogUtil.i(TAG, "uploadFcmToken开始,$token")
        if (TextUtils.isEmpty(token)) {
            LogUtil.e(TAG, "FCM token为空，返回")
            return
        }
        // A token equal to the one stored after the last successful upload is not sent again.
        if (SPHelper.getInstance().getString("key_fcm_token", "") == token) {
            LogUtil.e(TAG, "FCM token与上一次相同，返回")
            return
        }
        // With no user token the upload is skipped and nothing is stored, so the same FCM token
        // passes the previous check on a later call.
        if (TextUtils.isEmpty(UserManager.getUserToken())) {
            LogUtil.e(TAG, "user token为空，返回")
            return
        }
        LogUtil.i(TAG, "user token不为空")
        val model = SetTokenModel()
        model.platform = 1
        model.token = token
        // The request runs on the io scheduler and its callbacks run on the main thread.
        ApiManager.pushSetToken(model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<PushSetTokenModel> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(responseModel: PushSetTokenModel) {
                        LogUtil.w(TAG, "FCM upload token 返回")
                        // Only code 0 stores the token. Any other code, or an onError, leaves the
                        // stored value unchanged, so the next call tries again.
                        if (responseModel.code == 0) {
                            //上传成功，更新sp token
                            LogUtil.w(TAG, "FCM upload token 返回，更新sp token")
                            SPHelper.getInstance().setString("key_fcm_token", token)
                        }
                    }

                    override fun onError(e: Throwable) {
                        LogUtil.e(TAG, "FCM upload token 异常," + e.message);
                        e.printStackTrace()
                    }

                })
    }
}
