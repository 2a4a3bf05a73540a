/*
 * Holds the offline row, exposing its openNet view for a click handler and making the row at least
 * the given width.
 */
package com.cylerix.android.keepdrop.vedio.data

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R

class NoNetVH(itemView: View, w:Int) : RecyclerView.ViewHolder(itemView) {
    var openNet: View? = itemView.findViewById(R.id.openNet)

    init {
        itemView.isClickable = true
        itemView.minimumWidth = w
    }
}
