/*
 * Wraps a Kotlin function as a DialogInterface.OnClickListener, passing the dialog and button
 * index through unchanged.
 */
package com.cylerix.android.keepdrop.local

import android.content.DialogInterface

internal
class SamDialogOnClickListener(private val function: (dialog: DialogInterface?, which: Int) -> Unit) :
    DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface?, p1: Int) {
        function(p0,p1)
    }
}
