/*
 * Shows the languages other than the one now in use, with the current language's display name
 * above the list. Tapping a row checks it and opens a RestartDialog that carries that language's
 * index. initData builds the list from LocalManageUtil.LANGUAGE.LANGUAGES_MAP, skipping the
 * selected entry, then attaches the adapter. The dialog and its inner adapter share selectedIndex:
 * a tap sets it and redraws the list, and cancelling the restart dialog clears it through
 * resetSelect.
 */
package com.cylerix.android.keepdrop.ui.dialog

import android.content.DialogInterface
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.model.LanguageModel
import com.cylerix.android.keepdrop.util.LocalManageUtil
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import unnamed.RestartDialog

class LanguageDialog : BaseDialog() {
    var adapter: LanguageListAdapter? = null
    internal lateinit var listener: (View, Int) -> Unit
    private val datas = arrayListOf<LanguageModel>()
    /**
     * -1 matches no adapter position, so while it holds, every row's checkbox is drawn unchecked.
     */
    var selectedIndex = -1
    var restartDialog: RestartDialog? = null

    /**
     * Needs initData to have run first, because adapter is only assigned there and the !! throws
     * otherwise.
     */
    fun resetSelect(){
        selectedIndex = -1
        adapter!!.notifyDataSetChanged()
    }

    override fun initListener() {
        this.view!!.findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }

    }

    override fun initData() {
        // Created here and again in the click handler if it is null, so a tap always finds one.
        restartDialog = RestartDialog()
        val selectModel = LocalManageUtil.getSelectLanguageModel()
        // Every language except the currently selected one
        for (item in LocalManageUtil.LANGUAGE.LANGUAGES_MAP)
        {
            // Map keys are compared with languageIndex, so a map of 3 languages where one key
            // matches yields 2 rows.
            if(selectModel.languageIndex != item.key)
            {
                datas.add(item.value)
            }
        }

        val layout = LinearLayoutManager(activity)
        val listView = this.view!!.findViewById<TextView>(R.id.tvCurrentLanguage)

        listView.text = selectModel.settingDisplayName

        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layout
        adapter = LanguageListAdapter(datas)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    inner class LanguageListAdapter(data: List<LanguageModel>) : BaseQuickAdapter<LanguageModel, BaseViewHolder>(R.layout.item_language_list, data) {

        override fun convert(helper: BaseViewHolder?, item: LanguageModel?) {
            // Read at bind time and captured by the click listener below.
            val position = helper!!.adapterPosition
            helper.setText(R.id.tv_language, item?.settingDisplayName)
            helper.getView<CheckBox>(R.id.selecte_state).isChecked = position == selectedIndex
            // The checkbox only shows state: it is disabled so taps reach the row listener, and
            // its value comes only from selectedIndex.
            helper.getView<CheckBox>(R.id.selecte_state).isEnabled = false
            helper.itemView.setOnClickListener {
                Log.i("jdoe" ,"itemView position is :" + position)
                selectedIndex = position
                // Redraws every row so the previously checked row is unchecked.
                adapter!!.notifyDataSetChanged()
                if(restartDialog == null) {
                    restartDialog = RestartDialog()
                }
                // Cancel both closes the restart dialog and clears the selection, returning the
                // list to no checked row.
                restartDialog?.cancelFunc = {
                    restartDialog?.dismiss()
                    resetSelect()
                }
                restartDialog!!.selectLanguage = item!!.languageIndex
                Log.i("jdoe" ,"chooselanguage restartDialog!!.selectLanguage is:" + restartDialog!!.selectLanguage)
                restartDialog!!.show(activity!!.supportFragmentManager, RestartDialog::class.java.name)
                UpEventUtil.onClickEvent("AMIN00100016", activity)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.popup_language_list

    override fun initView(contentView: View) {

    }

    /**
     * Returning false leaves every key, back included, to default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

}
