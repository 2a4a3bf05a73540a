package com.cylerix.android.keepdrop.ui.recycleView

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter over one list of items, which subclasses read as mItemLists. setItemLists keeps the
 * given list itself and redraws everything.
 */
abstract class BaseRecyclerAdapter<T, VH : RecyclerView.ViewHolder>(context: Context) : RecyclerView.Adapter<VH>() {
    protected val mContext: Context = context
    protected var mItemLists: MutableList<T> = ArrayList()

    open fun getItemLists(): MutableList<T> = mItemLists

    fun setItemLists(list: MutableList<T>) {
        mItemLists = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mItemLists.size
}
