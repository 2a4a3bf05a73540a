/*
 * Adapts a Kotlin lambda to DialogInterface.OnClickListener, passing the nullable dialog and which
 * value straight through.
 */
package com.cylerix.android.keepdrop.transfer

import android.content.DialogInterface

class DialogClickListener(val function: (dialog: DialogInterface?, which: Int) -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        function.invoke(dialog, which)
    }
}
