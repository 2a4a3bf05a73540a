/*
 * Shows a selectable list of local files that arrives as a JSON extra, lets the user toggle items
 * one at a time or all at once from the title bar's right button, and acts on the selection.
 * Sending wraps the selected entries through PortalTransUtil and opens SendReadyActivity. Deleting
 * removes the selected files from disk after a confirmation dialog and drops them from the
 * adapter. The title bar's left button and the hardware back key both finish the screen with the
 * adapter's current list serialized back as JSON under RESULT_LIST.
 */
package com.cylerix.android.keepdrop.local

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.local.adapter.LocalSelectListAdapter
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.LocalFileGroupModel
import com.cylerix.android.keepdrop.transfer.SendReadyActivity
import com.cylerix.android.keepdrop.util.DialogUtils
import com.cylerix.android.keepdrop.util.FileUtils
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.io.File
import java.io.Serializable
import java.util.ArrayList

class LocalSelectActivity : BaseActivity() {

    /**
     * RESULT_LIST keys the JSON list handed back to the caller, and INTENT_LOCAL_LIST keys the
     * JSON list read on start.
     */
    companion object {
        const val RESULT_LIST = "result_list"
        const val INTENT_LOCAL_LIST = "intent_local_list"
    }

    /**
     * Created in initData, so the title bar and back-key handlers assume initData has already run.
     */
    lateinit var adapter:LocalSelectListAdapter
    var list: ArrayList<LocalFileGroupModel> = ArrayList()
    /**
     * Mirrors whether every item is selected; the right title button's icon is chosen from it.
     */
    var isSelectAll = false
    /**
     * Returns the adapter's data rather than the original list, so deletions made on this screen
     * reach the caller.
     */
    override fun onTitleLeftTipPressed() {
        var data  = Intent()
        data.putExtra(RESULT_LIST, JsonUtil.toJson(adapter.data))
        setResult(RESULT_OK,data)
        finish()
    }
    /**
     * Flips the select-all state and applies it to every item, then rebinds the list so each row
     * redraws its selection mark.
     */
    override fun onTitleRightTipPressed() {
        isSelectAll = !isSelectAll
        if (list.isNotEmpty()) {
            for (item in list) {
                item.isSelect = isSelectAll
            }
            adapter.setNewData(list)
        }
        if (isSelectAll) {
            mPTitleBarView.setPageRightBtn(this, R.drawable.select_ima_selected, -1)
        } else {
            mPTitleBarView.setPageRightBtn(this, R.drawable.list_ima_press, -1)
        }
    }
    /**
     * The right button starts with the unselected icon because items parsed from JSON are not
     * assumed to be selected.
     */
    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_received)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))

        mPTitleBarView.setPageRightBtn(this,R.drawable.list_ima_press,-1)
    }
    override fun injectorCompontent() {
    }
    override fun getLayoutResID(): Int {
        return R.layout.activity_local_select
    }
    override fun initListener() {
        (findViewById(R.id.llSend) as LinearLayout).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Collects the selected items from the adapter's data, not from the list field.
                var selectList = ArrayList<FileGroupModel>()
                if (adapter.data.isNotEmpty()) {
                    for (file in adapter.getData()) {
                        if (file.isSelect) {
                            selectList.add(file)
                        }
                    }
                }
                if (selectList.size == 0) {
                    ToastUtils.showShort(R.string.select_one_file)
                    return
                }
                val intent = Intent(this@LocalSelectActivity, SendReadyActivity::class.java)
                // Passed as a Serializable extra under "single_value", which SendReadyActivity
                // reads.
                intent.putExtra("single_value", PortalTransUtil.fileListToPortal(selectList) as Serializable)
                startActivity(intent)
            }

        })
        (findViewById(R.id.llDelete) as LinearLayout).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Confirm, then delete the selected files from disk and drop them from the list
                var dialog = DialogUtils.getCustomDialog(this@LocalSelectActivity,getString(R.string.Softwaremanagement_deletecheck),this@LocalSelectActivity.getString(R.string.text_tip), R.string.text_confirm, R.string.text_cancel, object : android.content.DialogInterface.OnClickListener {
                    // Files are deleted from disk as they are found during the scan, before the
                    // empty-selection check below; when nothing is selected, nothing is deleted.
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog!!.dismiss()
                        var selectList = ArrayList<LocalFileGroupModel>()
                        if (adapter.data.isNotEmpty()) {
                            for (file in adapter.getData()) {
                                if (file.isSelect) {
                                    selectList.add(file)
                                    // The existence check keeps FileUtils.delete from being called
                                    // for entries whose file is already gone.
                                    if (File(file.filePath).exists()) {
                                        FileUtils.delete(file.filePath)
                                    }
                                }
                            }
                        }
                        if (selectList.size == 0) {
                            ToastUtils.showShort(R.string.select_one_file)
                            return
                        }
                        // Drops the selected entries from the adapter and redraws the whole list,
                        // since the removed rows need not be next to each other.
                        adapter.data.removeAll(selectList)
                        adapter.notifyDataSetChanged()
                    }
                }
                        , null)
                dialog.setCanceledOnTouchOutside(true)
                dialog.show()
            }

        })
    }
    override fun initData() {

        val intent = intent
        // If the extra is missing, list stays the empty ArrayList and the screen shows no rows.
        var result = intent?.getStringExtra(INTENT_LOCAL_LIST)
        if (result != null) {
            list = JsonUtil.parseList(LocalFileGroupModel::class.java, result)
        }
        adapter = LocalSelectListAdapter(list)
        (findViewById(R.id.rvLocalList) as RecyclerView).adapter = adapter
        (findViewById(R.id.rvLocalList) as RecyclerView).layoutManager = LinearLayoutManager(this,
            LinearLayoutManager.VERTICAL, false)

        // Tapping a row flips its selection, redraws only that row, then recomputes the select-all
        // icon.
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                var item = list[position]
                item.isSelect = !item.isSelect
                adapter!!.setData(position, item)
                adapter!!.notifyItemChanged(position)
                updateRightButtonStatus()
            }
        })
    }
    /**
     * Counts the selected items to decide whether every item is selected; for example, 3 selected
     * out of 3 shows the selected icon, while 2 out of 3 shows the plain one.
     */
    private fun updateRightButtonStatus() {
        var selectCount = 0
        if (list.isNotEmpty()) {
            for (item in list) {
                if (item.isSelect) {
                    selectCount++
                }
            }
        }
        // The selectCount != 0 check stops an empty list (0 == 0) from showing as all selected.
        isSelectAll = selectCount == list.size && selectCount != 0
        if (isSelectAll) {
            mPTitleBarView.setPageRightBtn(this, R.drawable.select_ima_selected, -1)
        } else {
            mPTitleBarView.setPageRightBtn(this, R.drawable.list_ima_press, -1)
        }
    }
    /**
     * Handles back the same way as the left title button, returning the adapter's data as the
     * result.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Acting only on ACTION_DOWN means the result is set and finish is called once per
            // press; other back events go to the default handling.
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                var intent = Intent()
                intent.putExtra(RESULT_LIST, JsonUtil.toJson(adapter.data))
                setResult(Activity.RESULT_OK, intent)
                finish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
