/*
 * Caches the label and checkbox of one list row and disables the box, so the user cannot toggle it
 * directly and it only shows the check state the adapter sets.
 */
package com.cylerix.android.keepclean.ui.dialog

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.R

class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var text: TextView?
    var box: CheckBox?

    init {
        text = itemView.findViewById<TextView>(R.id.text)
        box = itemView.findViewById<CheckBox>(com.cylerix.android.keepdrop.R.id.box)
        box?.isEnabled = false
    }
}
