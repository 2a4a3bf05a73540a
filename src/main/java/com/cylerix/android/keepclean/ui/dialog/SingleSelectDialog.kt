/*
 * Shows a dialog with a title, two buttons and an optional list of strings in which the user can
 * check at most one row. The checked row's position lives in selectedIndex: the inner adapter
 * changes it when a row is tapped, and either button reads it. initView fills the texts and
 * attaches the adapter, and initListener wires the buttons. Each button reports selectedIndex to
 * ClickListener with a flag, true for left and false for right, and then dismisses the dialog,
 * which also drops the listener.
 */
package com.cylerix.android.keepclean.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.ui.dialog.BaseDialog

class SingleSelectDialog(
        private var title: String?,
        private var textLeft: String?,
        private var textRight: String?,
        private var selectItems: List<String>?,
        private var listener: ClickListener?
) : BaseDialog() {
    /**
     * -1 means no row is chosen, so no checkbox is checked and a button pressed at once reports
     * -1.
     */
    var selectedIndex = -1
    override fun getLayoutId(): Int {
        return R.layout.dialog_single_select
    }

    override fun initView(view: View) {
        // A tap on the root view dismisses the dialog without calling the listener.
        view.setOnClickListener { dismissAllowingStateLoss() }
        getView().findViewById<TextView>(R.id.btnTitle).text = title
        getView().findViewById<TextView>(R.id.btnLeft).text = textLeft
        getView().findViewById<TextView>(R.id.btnRight).text = textRight
        // The list gets a layout manager and adapter only when there is at least one item;
        // otherwise the RecyclerView stays without an adapter.
        if (selectItems != null && !selectItems.isNullOrEmpty()) {
            getView().findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(getView().findViewById<RecyclerView>(R.id.rv).context)
            getView().findViewById<RecyclerView>(R.id.rv).adapter = SingleSelectAdapter(selectItems!!)
        }
    }

    override fun initData() {}

    override fun initListener() {
        getView().findViewById<TextView>(R.id.btnLeft).setOnClickListener(View.OnClickListener {
            listener?.onClick(selectedIndex, true)
            dismissAllowingStateLoss()
        })
        getView().findViewById<TextView>(R.id.btnRight).setOnClickListener(View.OnClickListener {
            listener?.onClick(selectedIndex, false)
            dismissAllowingStateLoss()
        })
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    /**
     * Clearing the listener after dismissing stops later button callbacks from reaching it and
     * releases the reference.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        listener = null
    }

    interface ClickListener {
        /**
         * index is -1 when nothing was picked; leftOrRightButton is true for the left button and
         * false for the right.
         */
        fun onClick(index: Int, leftOrRightButton: Boolean)
    }

    inner class SingleSelectAdapter(private val data: List<String>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return data.size
        }

        /**
         * Out-of-range positions give null instead of throwing.
         */
        private fun getDataItem(position: Int): String? {
            return if (position >= 0 && position < data.size) {
                data[position]
            } else null
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is VH) {
                holder.text?.text = getDataItem(position)
                // Only the row whose position equals selectedIndex is bound as checked.
                holder.box?.isChecked = position == selectedIndex
                holder.itemView?.setOnClickListener(View.OnClickListener {
                    // Tapping the already chosen row does nothing, so a row cannot be unchecked.
                    // Example: selected 2, tap 5, so oldIndex is 2 and selectedIndex becomes 5;
                    // rebinding rows 2 and 5 unchecks 2 and checks 5.
                    if (selectedIndex != position) {
                        val oldIndex = selectedIndex
                        selectedIndex = position
                        notifyItemChanged(oldIndex)
                        notifyItemChanged(position)
                    }
                })
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.item_single_select, null)
            return VH(view)
        }

    }
}
