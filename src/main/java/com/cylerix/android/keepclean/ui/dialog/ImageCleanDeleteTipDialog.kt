/*
 * Asks the user to confirm deleting images or moving them to trash. mode chooses both the message
 * and which do-not-disturb preference the checkbox sets. Confirm dismisses the dialog and then
 * runs confirmFunc; cancel dismisses it and then runs cancelFunc.
 */
package com.cylerix.android.keepclean.ui.dialog

import android.view.KeyEvent
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.ui.dialog.BaseDialog
import com.cylerix.android.keepdrop.manager.SPHelper

class ImageCleanDeleteTipDialog(var mode: Int) : BaseDialog() {

    var cancelFunc: () -> Unit = {}

    /**
     * Must be assigned before the confirm button is tapped, or the lateinit access throws.
     */
    lateinit var confirmFunc: () -> Unit

    protected override fun getLayoutId(): Int {
        return R.layout.dialog_imageclean_delete_tip
    }


    protected override fun initView(view: View) {
        // Any mode other than the two constants keeps the layout's default text.
        if (mode == MODE_DELETE) {
            this.view!!.findViewById<TextView>(R.id.tvContent).text = context?.getString(com.example.language.R.string.PictureCleanup_DeleteDialoge_Content)
        } else if (mode == MODE_TO_TRASH) {
            this.view!!.findViewById<TextView>(R.id.tvContent).text = context?.getString(com.example.language.R.string.tip_delete)
        }
    }

    protected override fun initData() {
    }

    protected override fun initListener() {
        view!!.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            this@ImageCleanDeleteTipDialog.dismiss()
            cancelFunc()
        }

        view!!.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            val checkBox: CheckBox = view!!.findViewById(R.id.cbNotdisturb)
            // The flag is saved only on confirm, under a key chosen by mode. Cancelling ignores
            // the checkbox.
            if (checkBox.isChecked) {
                if (mode == MODE_DELETE) {
                    SPHelper.getInstance().setBoolean("image_clean_donot_disturb", true)
                } else if (mode == MODE_TO_TRASH) {
                    SPHelper.getInstance().setBoolean("image_move_to_trash_donot_disturb", true)
                }
            }
            this@ImageCleanDeleteTipDialog.dismiss()
            confirmFunc()
        }
        // Tapping the wrapper runs cancelFunc without dismissing the dialog.
        view!!.findViewById<RelativeLayout>(R.id.vgWrapper).setOnClickListener {
            cancelFunc()
        }

        view!!.findViewById<CheckBox>(R.id.cbNotdisturb).setOnCheckedChangeListener { buttonView, isChecked ->
        }
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    companion object {
        const val MODE_DELETE = 0
        /**
         * Here MODE_TO_TRASH is 1, while the progress dialog uses 2 for the same name, so values
         * from one class do not match the other.
         */
        const val MODE_TO_TRASH = 1
    }
}
