/*
 * Full-screen popup listing every language in LocalManageUtil.LANGUAGE.LANGUAGES_MAP except the
 * current one, with the current language's name shown above the list. Callers register a handler
 * through setItemClickListener; tapping a row checks it and hands the handler that language's
 * languageIndex. resetSelect clears the check, and a touch released outside pop_layout dismisses
 * the popup.
 */
package com.cylerix.android.keepdrop.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.LanguageModel
import com.cylerix.android.keepdrop.util.LocalManageUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class PopupLanguage(mContext: Context) : PopupWindow() {
    private val view: View
    private val tvCurrentLanguage: TextView
    /**
     * Filled once in init without the current language, so list positions are not map keys.
     */
    private val datas = mutableListOf<LanguageModel>()
    /**
     * Must be set through setItemClickListener before any row is tapped, because a row click
     * invokes it directly and the property is lateinit.
     */
    internal lateinit var listener: (View, Int) -> Unit
    internal val adapter: LanguageListAdapter
    /**
     * Adapter position of the checked row; -1 matches no row.
     */
    internal var selectedIndex = -1


    init {
        val currentLang = LocalManageUtil.getSelectLanguageModel()
        LocalManageUtil.LANGUAGE.LANGUAGES_MAP.apply {
            for (model in entries) {
                // If the current language has key 2, only the entries with other keys are added,
                // in the map's iteration order.
                if (currentLang.languageIndex == model.key) continue
                datas.add(model.value)
            }
        }
        view = LayoutInflater.from(mContext).inflate(R.layout.popup_language_list, null)
        tvCurrentLanguage = view.findViewById(R.id.tvCurrentLanguage)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val mlayoutManager = LinearLayoutManager(mContext)
        tvCurrentLanguage.text = currentLang.settingDisplayName
        recyclerView.layoutManager = mlayoutManager
        adapter = LanguageListAdapter(datas)
        recyclerView.adapter = adapter
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(0))
        // Dismiss when a touch is released outside pop_layout
        view.setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // Bounds and touch point are both in the content view's frame; only ACTION_UP
                // outside pop_layout dismisses, and returning true consumes every touch that
                // reaches the root.
                var pos = view.findViewById<View>(R.id.pop_layout).top
                val pos2 = view.findViewById<View>(R.id.pop_layout).bottom
                val right = view.findViewById<View>(R.id.pop_layout).right
                val left = view.findViewById<View>(R.id.pop_layout).left
                val y = event.y.toInt()
                val x = event.x.toInt()
                if (event.action == MotionEvent.ACTION_UP) {
                    if (y < pos || y > pos2 || x < left || x > right) {
                        dismiss()
                    }
                }
                return true
            }
        })
        contentView = view
        height = ViewGroup.LayoutParams.MATCH_PARENT
        width = ViewGroup.LayoutParams.MATCH_PARENT
        //添加pop窗口关闭事件
        setOnDismissListener { this@PopupLanguage.dismiss() }
        animationStyle = R.style.PopupAnimation_up
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(0))
    }

    fun setItemClickListener(listener: (View, Int) -> Unit) {
        this.listener = listener
    }

    fun resetSelect() {
        selectedIndex = -1
        adapter.notifyDataSetChanged()
    }

    inner class LanguageListAdapter(data: MutableList<LanguageModel>) : BaseQuickAdapter<LanguageModel, BaseViewHolder>(R.layout.item_language_list, data) {

        override fun convert(helper: BaseViewHolder?, item: LanguageModel?) {
            val adapterPosition = helper!!.adapterPosition
            helper.setText(R.id.tv_language, item?.settingDisplayName)
            // The check is recomputed from selectedIndex on each bind, so notifyDataSetChanged is
            // what moves it between rows; the box is disabled so only the row click changes it.
            helper.getView<CheckBox>(R.id.selecte_state).isChecked = adapterPosition == selectedIndex
            helper.getView<CheckBox>(R.id.selecte_state).isEnabled = false
            // A tap marks this row selected, redraws all rows, then passes the row view and the
            // language's languageIndex, not the list position, to the listener.
            helper.itemView.setOnClickListener {
                Log.i("PopupLanguage", "itemView position is :$adapterPosition")
                selectedIndex = adapterPosition
                adapter.notifyDataSetChanged()
                listener.invoke(helper.itemView, item!!.languageIndex)
            }
        }
    }
}
