/*
 * Holds an Ad_2View row so the adapter can bind an ad model to it.
 */
package com.cylerix.android.keepdrop.vedio.data

import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.widget.Ad_2View

class Ad2VH(itemView: Ad_2View) : RecyclerView.ViewHolder(itemView) {
    var adView: Ad_2View? = itemView
}
