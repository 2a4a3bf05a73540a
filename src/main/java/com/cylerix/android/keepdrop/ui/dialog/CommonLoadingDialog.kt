/*
 * Loading dialog that shows the dialog_update_loading layout unchanged, with no listeners, view
 * setup or data binding of its own and no key handling.
 */
package com.cylerix.android.keepdrop.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View

import com.cylerix.android.keepdrop.R

class CommonLoadingDialog :BaseDialog() {
     var TAG ="CreateWifiApLoadingDialog";

    override fun initListener() {
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_update_loading;
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun initView(view: View?) {
    }

    override fun initData() {
    }

}
