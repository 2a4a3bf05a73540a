/*
 * Empty holder for rows whose view type the adapter does not handle.
 */
package com.cylerix.android.keepdrop.vedio.data

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class UnknownVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
