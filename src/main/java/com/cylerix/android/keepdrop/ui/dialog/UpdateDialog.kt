/*
 * Shows an app-update prompt built from a VersionModel passed in with setData, which must happen
 * before initData fills the layout. The model's forceType sets how escapable the dialog is: with 1
 * the next-time and close controls are hidden and pressing back calls AppExit, and with 2 choosing
 * next time does not remember the version. forceUpdate separately controls cancelability and
 * whether the impression events are sent. Each button sends a UpEventUtil event before acting.
 */
package com.cylerix.android.keepdrop.ui.dialog

import android.content.DialogInterface
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.data.net.model.VersionModel
import com.cylerix.android.keepdrop.manager.ActivityManager
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.util.CommonUtil

class UpdateDialog : BaseDialog() {
    /**
     * Stays null until setData, and while null initData and the next-time handler skip all
     * model-specific work.
     */
    private var model: VersionModel? = null
    /**
     * Copied from the model in initData; -1 means no model has been applied, so onKey never exits
     * the app in that case.
     */
    var forceType = -1

    val TAG = "UpdateDialog"

    override fun initView(view: View) {
    }

    override fun initData() {
        model?.let { it ->
            forceType = it.forceType
            view!!.findViewById<TextView>(R.id.tvUpdateContent).apply {
                text = it.comment
                movementMethod = ScrollingMovementMethod.getInstance()
            }

            view!!.findViewById<TextView>(R.id.tvNextTime).apply {
                visibility = if (it.forceType == 1) View.GONE else View.VISIBLE
            }
            view!!.findViewById<ImageView>(R.id.ivClose).apply {
                visibility = if (it.forceType == 1) View.GONE else View.VISIBLE
            }

            if (!it.forceUpdate) {
                UpEventUtil.onClickEvent("AUDN00100007_UDN", context)
                UpEventUtil.onClickEvent("AUDN00100005_UDN", context)
            }
            // A forced update cannot be dismissed through the normal cancel path, such as back or
            // an outside touch.
            isCancelable = !it.forceUpdate
        }
    }

    fun setData(model: VersionModel) {
        this.model = model
    }

    override fun initListener() {
        view!!.findViewById<TextView>(R.id.tvNextTime).setOnClickListener {
            UpEventUtil.onClickEvent("AUDN00100008_UDN", context)

            model?.apply {
                UpEventUtil.onClickEvent("UpdatePopup_Next_Click", context)
                // Here forceType resolves to the model's own field because apply makes the model
                // the receiver. Any other value adds this version to the stored ignore_version
                // set, which is written back as a new HashSet copy with the version added.
                if (forceType != 2) {
                    val version = this.version
                    val stringSet = SPHelper.getInstance().getStringSet("ignore_version")
                    val set = HashSet(stringSet).apply {
                        add(version)
                    }
                    SPHelper.getInstance().putStringSet("ignore_version", set)
                }
            }
            dismiss()
        }

        view!!.findViewById<TextView>(R.id.tvUpdate).setOnClickListener {
            UpEventUtil.onClickEvent("AUDN00100004_UDN", context)

            CommonUtil.launchAppDetail(activity, context!!.packageName)
        }

        view!!.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            UpEventUtil.onClickEvent("AUDN00100006_UDN", context)
            dismiss()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        UpEventUtil.onClickEvent("UpdatePopup_Show", context)
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        Log.i(TAG, "onKey has happen")
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i(TAG, "keyCode == KeyEvent.KEYCODE_BACK")
            if (forceType == 1) {
                Log.i(TAG, "forceType == FORCE_TYPE_FULL")
                ActivityManager.getInstance().AppExit(context);
            }
        }
        // Returning false leaves the key unconsumed, so normal back handling still follows.
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_update
    }

}
