/*
 * Shared click listener that only dismisses the dialog, whatever button was pressed.
 */
package com.cylerix.android.keepdrop.transfer

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
