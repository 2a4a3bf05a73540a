/*
 * Requests the game-center category list on the IO thread and delivers the result on the main
 * thread to an optional callback. It can be bound to an activity's or fragment's lifecycle.
 */
package com.cylerix.android.keepdrop.util

import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.base.BaseFragment
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.data.net.model.GameCenterCategoryList
import com.cylerix.android.keepdrop.data.net.model.GameCenterCategoryListRequest
import com.cylerix.android.keepdrop.data.net.model.ResponseModel

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 获取分类列表
 */
fun gameCenterCategoryList(activity: BaseActivity? = null, fragment: BaseFragment? = null, callback: GameCenterCategoryListCallback? = null) {
    val request = GameCenterCategoryListRequest(1)
    var observable: Observable<ResponseModel<GameCenterCategoryList>> = ApiManager.gameCenterCategoryList(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    // The activity takes precedence if both are given. With neither, the request is not tied to
    // any lifecycle.
    if (activity != null) {
        observable = observable.compose(activity.bindToLifecycle<ResponseModel<GameCenterCategoryList>>())
    } else if (fragment != null) {
        observable = observable.compose<ResponseModel<GameCenterCategoryList>>(fragment.bindToLifecycle())
    }
    observable.subscribe(object : Observer<ResponseModel<GameCenterCategoryList>> {
        override fun onError(e: Throwable) {
            e.printStackTrace()
            // Network errors and responses with a non-zero code both end in the same failure call
            // with false. If no callback is given, results are dropped.
            callback?.onGameCenterCategoryListFail(false)
        }

        override fun onNext(t: ResponseModel<GameCenterCategoryList>) {
            // Only code 0 counts as success. In that case data is cast to the list model and its
            // banner and category items are passed on separately.
            if (t.code == 0) {
                val result = t.data as GameCenterCategoryList
                callback?.onGameCenterCategoryListSuccess(result.bannerItems, result.categoryItems)
            } else {
                callback?.onGameCenterCategoryListFail(false)
            }
        }

        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {

        }
    })
}
