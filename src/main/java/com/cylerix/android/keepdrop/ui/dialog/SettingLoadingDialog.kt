/*
 * A loading dialog for a version check. requestUpdate calls ApiManager.update on an io thread and
 * handles the result on the main thread. If data.isLastest is false, it stores the show_update_tip
 * flag as true and opens UpdateDialog with the version data. Otherwise it stores false and shows a
 * toast saying the app is up to date. Errors show a failure toast, and both the success and error
 * paths dismiss this dialog. initData must run before a reply arrives, because it creates
 * updateDialog.
 */
package com.cylerix.android.keepdrop.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.data.net.model.ResponseModel
import com.cylerix.android.keepdrop.data.net.model.VersionModel
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.ToastUtils

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SettingLoadingDialog : BaseDialog() {
    var TAG = "SettingLoadingDialog"

    override fun initView(contentView: View) {
        setStyle(STYLE_NORMAL, R.style.DialogTheme)
    }

    /**
     * Assigned in initData; a reply saying an update exists would throw if that had not run.
     */
    private lateinit var updateDialog:UpdateDialog
    override fun initData() {
        updateDialog = UpdateDialog()
        val item = view!!.findViewById<TextView>(R.id.wifiContent)
        item.text = resources.getString(R.string.update_loading)
    }

    fun requestUpdate() {
        LogUtil.i(TAG, "requestUpdate start")
        // bindToLifecycle ties the subscription to this dialog's lifecycle, so it is disposed when
        // that lifecycle ends.
        ApiManager.update().compose(bindToLifecycle<ResponseModel<VersionModel>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseModel<VersionModel>> {
                    override fun onComplete() {
                        LogUtil.i(TAG, "onComplete start")
                    }

                    override fun onSubscribe(d: Disposable) {
                        LogUtil.i(TAG, "onSubscribe start")
                    }

                    override fun onNext(model: ResponseModel<VersionModel>) {
                        LogUtil.i(TAG, "返回成功data.isLastest为" + model.data.isLastest)
                        LogUtil.i(TAG, "返回成功data.forceUpdate为" + model.data.forceUpdate)
                        LogUtil.i(TAG, "返回成功data.version为" + model.data.version)
                        LogUtil.i(TAG, "返回成功data.comment为" + model.data.comment)
                        // Only an explicit false opens the update dialog; any other value takes
                        // the up-to-date branch.
                        if (model.data.isLastest == false) {
                            SPHelper.getInstance().setBoolean("show_update_tip", true)
                            updateDialog.setData(model.data)
                            updateDialog.show(activity!!.supportFragmentManager, UpdateDialog::class.java.name)
                        } else {
                            SPHelper.getInstance().setBoolean("show_update_tip", false)
                            ToastUtils.showShort(getString(R.string.Sidebar_About_CheckUpdateNewest))
                        }
                        // Runs after either branch. The update dialog is shown through the
                        // activity's fragment manager, so it stays up after this one closes.
                        dismiss()
                    }

                    override fun onError(e: Throwable) {
                        LogUtil.i(TAG, "onError start")
                        e.printStackTrace()
                        ToastUtils.showShort(getString(R.string.text_get_new_version_fail))
                        dismiss()
                    }
                })
        // Logged right after subscribing, so it comes before any reply.
        LogUtil.i("UserManager", "requestUpdate end")
    }

    /**
     * The request runs from a new thread, but subscribeOn still moves the network work onto the io
     * scheduler.
     */
    fun checkUpdate(){
        Thread(Runnable { requestUpdate() }).start()
    }

    override fun getLayoutId(): Int = R.layout.dialog_update_loading

    override fun initListener() {

    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
