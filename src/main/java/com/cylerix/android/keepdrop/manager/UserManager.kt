/*
 * Manages the login session. autoLogin requests a user id and token on the IO scheduler and stores
 * them as JSON in shared preferences. It then binds the id to the statistics agent, sends the
 * launch and install events, passes the user to the listener, and starts the client run report and
 * the push token upload. getUserToken and getUserId parse that stored JSON, so they reflect the
 * last successful login. uploadClientRun limits its report to once per day using a stored
 * timestamp.
 */
package com.cylerix.android.keepdrop.manager

import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.data.net.model.ResponseModel
import com.cylerix.android.keepdrop.data.net.model.ResponseUser
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.statistics.event.AppRunEvent
import com.cylerix.android.keepdrop.statistics.event.InteractLaunchEvent
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.syvitia.libs.statistics.IGGAgent
import com.syvitia.libs.statistics.event.AppInteractLaunchEvent
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object UserManager {

    const val TAG: String = "UserManager"

    fun getUserToken(): String {
        val json = SPHelper.getInstance().getString("current_user", "")
        // Parses the stored JSON on each call. Before any login the stored string is empty, and
        // the result then depends on JsonUtil.pareModel.
        val user = JsonUtil.pareModel(User::class.java, json)
        return user.token
    }

    fun getUserId(): String {
        val json = SPHelper.getInstance().getString("current_user", "")
        val user = JsonUtil.pareModel(User::class.java, json)
        return user.userId
    }

    /**
     * 自动登录，请求userID和token
     */
    fun autoLogin(listener: AutoLoginListener) {
        // No observeOn is added here, so the callbacks, including listener.onLoginCompleted, may
        // run off the main thread.
        val response = ApiManager.userId.subscribeOn(Schedulers.io())

        response.subscribe(object : Observer<ResponseModel<ResponseUser>> {
            override fun onComplete() {
                LogUtil.i(TAG, "onComplete start")
            }

            override fun onSubscribe(d: Disposable) {
                LogUtil.i(TAG, "onSubscribe start")
            }

            override fun onNext(t: ResponseModel<ResponseUser>) {
                LogUtil.i(TAG, "返回成功,token为${t.data.token}")
                // Saved before the listener is called, so getUserToken already returns the new
                // token inside onLoginCompleted.
                saveDataTosp(t.data)
                IGGAgent.getIGGAgent().bindUserIdentifier(t.data.userId);
                IGGAgent.getIGGAgent().onEvent(
                    AppInteractLaunchEvent.strartEvent(ShareApplication.application?.applicationContext))

                UpEventUtil.updateInstallEvent()

                // app_run事件上传
                UpEventUtil.onEvent(AppRunEvent.strartEvent())
                // app启动事件上传
                UpEventUtil.onEvent(InteractLaunchEvent.strartEvent())
                val user = User()
                user.token = t.data.token
                user.userId = t.data.userId
                listener.onLoginCompleted(user)
                // Runs only after a successful response, after the listener has been called.
                uploadClientRun()
                 FCMManager.uploadFcmToken(FCMManager.lastToken)

            }

            // A failure is only logged. The listener is not called and neither report is sent, so
            // callers get no completion signal.
            override fun onError(e: Throwable) {
                LogUtil.i(TAG, "onError start")
                e.printStackTrace()
            }
        })
        LogUtil.i(TAG, "autoLogin end")
    }

    /**
     * @param responseUser 返回的UserID数据，存入到sp，保存到本地
     * @return 无返回
     */
    fun saveDataTosp(responseUser: ResponseUser) {
        val user = User()
        user.token = responseUser.token
        user.userId = responseUser.userId
        val json = JsonUtil.toJson(user)
        LogUtil.i(TAG, "存储到sp，数据为:$json")
        SPHelper.getInstance().setString("current_user", json)
    }

    /**
     * client/run 接口上报
     */
    fun uploadClientRun() {
        //判断时间 大于1天
        val lastClientTime = SPHelper.getInstance().getLong("time_client_run", 0)
        val timeNow = System.currentTimeMillis()
        // Example: a stored 0 (never reported) always passes; a report 23 hours ago is skipped and
        // one 25 hours ago is sent.
        if (timeNow - lastClientTime > TimeUnit.DAYS.toMillis(1)) {
            LogUtil.i(TAG, "clientRun,超过1天,进行上报");
            // The timestamp is saved right after subscribing, whatever the outcome, so a failed
            // request also blocks another report for a day.
            val response = ApiManager.clientRun().subscribeOn(Schedulers.io())

            response.subscribe(object : Observer<ResponseModel<Any>> {

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: ResponseModel<Any>) {
                    LogUtil.i(TAG, "clientRun,1天内,返回code为" + t.code);
                    // Code 0 counts as success; other codes are only logged.
                    if (t.code == 0) {
                        LogUtil.i(TAG, "clientRun,1天内,上报成功");
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtil.e(TAG, "clientRun,1天内,上报失败" + e.message);
                }

                override fun onComplete() {

                }
            })
            //存储时间
            SPHelper.getInstance().setLong("time_client_run", timeNow);
        } else {
            LogUtil.e(TAG, "clientRun,1天内,不上报");
        }
    }
}
