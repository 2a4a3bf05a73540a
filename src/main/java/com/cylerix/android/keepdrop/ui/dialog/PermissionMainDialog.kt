/*
 * Shows a consent-style dialog with links to a policy page and a terms page and a continue area.
 * Tapping continue logs an event and runs goOnClick, which the caller supplies. The back key is
 * consumed, and no handler here calls dismiss, so closing the dialog is up to the caller. Each tap
 * is reported through UpEventUtil before its action runs.
 */
package com.cylerix.android.keepdrop.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.ui.browser.BrowserWebActivity

class PermissionMainDialog : BaseDialog() {
    private var STEP_CONTINUE = 0
    private var STEP_REQUEST_PERMISSION = 1
    private var step = STEP_CONTINUE
    /**
     * Defaults to a no-op, so continue does nothing unless the caller assigns it before the user
     * taps.
     */
    var goOnClick: () -> Unit = {}

    override fun initData() {
        UpEventUtil.onClickEvent("AGID00100003", context)
        refreshUIAndData()
    }

    override fun initListener() {
        // Swallow clicks on the dialog body
        view!!.findViewById<RelativeLayout>(R.id.vgMain).setOnClickListener {
        }

        view!!.findViewById<TextView>(R.id.tvPolicy).setOnClickListener {
            UpEventUtil.onClickEvent("AGID00100005", context)
            // Opens the in-app browser with a localized title and a fixed page address.
            BrowserWebActivity.startBrowserWebActivity(context, getString(R.string.guide_policy_2), "https://company.example/privacy-policy.html")
        }
        view!!.findViewById<TextView>(R.id.tvService).setOnClickListener {
            UpEventUtil.onClickEvent("AGID00100006", context)
            BrowserWebActivity.startBrowserWebActivity(context, getString(R.string.guide_policy_4), "https://company.example/terms-service.html")
        }
    }

    /**
     * Wires only the continue tap; initData calls it on setup.
     */
    private fun refreshUIAndData() {
        view!!.findViewById<RelativeLayout>(R.id.vgDo).setOnClickListener {
            UpEventUtil.onClickEvent("AGID00100004", context)
            goOnClick()
        }
    }

    override fun getLayoutId(): Int = R.layout.popup_main_permission

    override fun initView(contentView: View) {

    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Back returns true so it is consumed and cannot close the dialog; every other key returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return false
    }
}
