/*
 * Loads one page of a category's games from ApiManager on an IO thread and delivers the result on
 * the main thread to the view's success or fail callback. mPage carries the next page number
 * between calls, so load-more continues where the last successful response pointed, while a
 * refresh always restarts at page one.
 */
package com.cylerix.android.keepdrop.game

import android.content.Context

import com.cylerix.android.keepdrop.base.BasePresenter
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.data.net.model.CategoryItems
import com.cylerix.android.keepdrop.data.net.model.GameCenterGameListRequest
import com.cylerix.android.keepdrop.data.net.model.ResponseModel
import com.cylerix.android.keepdrop.util.LogUtil

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class GameCenterListPresenter(ctx: Context, selfView: GameCenterListContract.View) : BasePresenter<GameCenterListContract.View>(ctx, selfView), GameCenterListContract.Presenter {

    var TAG = "GameCenterListPresenter"
    /**
     * Next page to request on load-more; each successful response overwrites it.
     */
    private var mPage = 1

    override fun getGameCenterGameList(category_id: Int, isRefresh: Boolean) {
        var observable = ApiManager.gameCenterGameList(GameCenterGameListRequest(if (isRefresh) 1 else mPage, category_id))
        // Ties the request to the view's lifecycle through bindToLifecycle.
        observable.compose(selfView?.get()?.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseModel<CategoryItems>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: ResponseModel<CategoryItems>) {
                        LogUtil.i(TAG, "gameCenterGameList----- 返回成功t.code,token为" + t.code)
                        LogUtil.i(TAG, "gameCenterGameList----- 返回成功t.code,token为${t.data?.toString()}")
                        // Code 0 is the only success; any other code reports failure.
                        if (t.code == 0) {
                            val data = t.data
                            // Example: page 1 with nextPage 2 stores 2 and reports more; page 3
                            // with nextPage 3 reports none; a missing nextPage resets mPage to 1
                            // and reports none.
                            mPage = data?.nextPage?.toInt() ?: 1
                            // more pages remain while a next page is given and differs from the current one
                            selfView?.get()?.getGameCenterGameListSuccess(data?.gameItems, isRefresh, data?.nextPage != null && data?.page != data?.nextPage)
                        } else {
                            selfView?.get()?.getGameCenterGameListFail(false, isRefresh)
                        }
                    }

                    // Transport or parsing errors take the same failure path as a non-zero code.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        selfView?.get()?.getGameCenterGameListFail(false, isRefresh)
                        LogUtil.e(TAG, "getGameCenterGameList error: " + e.message)
                    }
                })

    }
}
