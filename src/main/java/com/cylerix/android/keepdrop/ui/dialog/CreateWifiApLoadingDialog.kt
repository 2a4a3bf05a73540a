/*
 * Loading dialog that reuses the dialog_update_loading layout and puts the
 * text_wifi_ap_create_loading string into its wifiContent view; every other hook is empty.
 */
package com.cylerix.android.keepdrop.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.cylerix.android.keepdrop.R

class CreateWifiApLoadingDialog : BaseDialog() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_update_loading;
    }
     var TAG ="CreateWifiApLoadingDialog";


    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun initView(view: View?) {
    }

    override fun initData() {
        // The view!! throws if this runs before the dialog's view has been created.
        view!!.findViewById<TextView>(R.id.wifiContent).setText(getString(R.string.text_wifi_ap_create_loading))
    }

    override fun initListener() {
    }

}
