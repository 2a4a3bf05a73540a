/*
 * Shows a list of file groups, taken either from a JSON string passed in the intent or from
 * ShareFileUtil.getReceiveFile(6). It also shows a header row that opens FileChooseActivity and a
 * header area that opens LocalSelectActivity. initData fills the shared `list`, builds
 * LocalCommonListAdapter with the onMoreClick and onItemClick handlers, and attaches the header
 * and empty views. The per-item popup can open a detail screen, share through SendReadyActivity,
 * or delete the file after a confirmation dialog. onActivityResult either replaces `list` with the
 * selection result or removes the entry whose id the detail screen reports as deleted. Each
 * removal updates `list` first and then notifies the adapter at the index shifted by the header
 * count.
 */
package com.cylerix.android.keepdrop.local

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.file.FileChooseActivity
import com.cylerix.android.keepdrop.local.adapter.LocalCommonListAdapter
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.LocalFileGroupModel
import com.cylerix.android.keepdrop.transfer.SendReadyActivity
import com.cylerix.android.keepdrop.util.DialogUtils
import com.cylerix.android.keepdrop.util.FileProvider7
import com.cylerix.android.keepdrop.util.FileUtils
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.ShareFileUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.SystemActionUtil
import com.blankj.utilcode.util.StringUtils
import com.syvitia.common.DisplayUtil

import java.io.File
import java.io.Serializable
import java.util.ArrayList

import com.cylerix.android.keepdrop.R
import kotlinx.android.synthetic.main.activity_local_file.*
import kotlinx.android.synthetic.main.layout_local_head.view.*

class LocalFileActivity : BaseActivity() {


    // Inflated in initData, so it must not be read before initData has run.
    lateinit var headView: View

    // The request codes tell the two results apart in onActivityResult; VALUE_FROM_INTENT selects
    // the data source in initData, and FROM_INTENT_LOCAL is the default when the extra is missing.
    companion object {
        const val REQUEST_SELECT = 200
        const val REQUEST_DETAIL = 300
        const val VALUE_FROM_INTENT = "from_intent_value"
        const val FROM_INTENT_LOCAL = 1
        const val FROM_INTENT_MACHINE = 2
        /**
         * Extra key for a JSON array of FileGroupModel, read only when the source type is
         * FROM_INTENT_MACHINE.
         */
        const val INTENT_NACHINE_LIST = "intent_machine_list"
    }


    override fun injectorCompontent() {
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_local_file
    }

    // Gives the status bar and title bar a white background with dark title text and dark status
    // bar icons.
    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_others)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
    }

    // Built once in initData; the delete paths below read its data size and headerLayoutCount to
    // turn a `list` index into an adapter position.
    lateinit var adapter: LocalCommonListAdapter
    // Each entry wraps one FileGroupModel, and index i here is shown below the header rows.
    var list = arrayListOf<LocalFileGroupModel>()

    override fun initData() {
        var localfileList: List<FileGroupModel> = arrayListOf()
        // With no intent or no extra the default FROM_INTENT_LOCAL applies, and any value other
        // than FROM_INTENT_MACHINE also falls into the else branch.
        val type = intent?.getIntExtra(VALUE_FROM_INTENT, FROM_INTENT_LOCAL)

        if (type == FROM_INTENT_MACHINE) {
            val jsonStr: String? = intent?.getStringExtra(INTENT_NACHINE_LIST)
            // When the JSON extra is missing, localfileList stays empty and the empty view is
            // shown.
            if (jsonStr != null) {
                localfileList = JsonUtil.parseList(FileGroupModel::class.java, jsonStr)
            }
        } else {
            localfileList = ShareFileUtil.getReceiveFile(6)
        }

        if (localfileList.isNotEmpty()) {
            localfileList.forEach {
                list.add(LocalFileGroupModel(it))
            }
        }
        adapter = LocalCommonListAdapter(list, onMoreClick, onItemClick)

        rvLocalFileList.adapter = adapter
        rvLocalFileList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        headView = layoutInflater.inflate(R.layout.layout_local_head, rvLocalFileList, false)
        adapter.addHeaderView(headView)

        // setHeaderAndEmpty(true) keeps the header visible together with the empty view, so the
        // chooser row stays reachable when there are no items.
        val emptyView = layoutInflater.inflate(R.layout.layout_local_history_empty, findViewById<RecyclerView>(R.id.rvLocalHistory), false)
        adapter.emptyView = emptyView
        adapter.setHeaderAndEmpty(true)
        headView.l3Head.run {
            // The count is the sum of three FileScanManager item lists; for example, 3 documents,
            // 2 zips and 0 of the third kind give "(5)".
            val num = "(" + (FileScanManager.documentData.items.size + FileScanManager.zipData.items.size + FileScanManager.epumData.items.size) +
                            ")"
            this.setData(getString(R.string.text_local_file), num, R.drawable.list_ic_files1, R.drawable.list_ic_arrow1)
            setOnClickListener {
                // Opens the chooser in single mode for the file category, with fixed extra values
                // that FileChooseActivity reads.
                val intent = Intent(this@LocalFileActivity, FileChooseActivity::class.java)
                intent.putExtra("intent_param_mode", "single")
                intent.putExtra("intent_param_catetory", "file")
                intent.putExtra("intent_suffix", "SND")
                intent.putExtra("intent_param_from", "local")
                FileChooseActivity.startActivity(this@LocalFileActivity, intent)
            }
        }

        // Opens the selection screen only when there is something to select; the whole list goes
        // out as JSON and comes back under "result_list" with REQUEST_SELECT.
        headView.llLocalHead.setOnClickListener {
            if (list.isNotEmpty()){
                Intent(this@LocalFileActivity, LocalSelectActivity::class.java)
                        .apply {
                            putExtra("intent_local_list", JsonUtil.toJson(list))
                        }
                        .run {
                            startActivityForResult(this, REQUEST_SELECT)
                        }
            }

        }
    }

    // Opens the file with the system's ACTION_VIEW, with the MIME type worked out from the path;
    // FileProvider7 sets the intent's data and type from the file.
    private var onItemClick: (LocalFileGroupModel) -> Unit = fun(localFile: LocalFileGroupModel) {
        val mimeType = SystemActionUtil.getMimeType(File(localFile.filePath))
        val intent = Intent(Intent.ACTION_VIEW)
        FileProvider7.setIntentDataAndType(this@LocalFileActivity, intent, mimeType, File(localFile.filePath), true)
        startActivity(intent)
    }

    // Shows a popup anchored to the tapped icon `iv`, offering detail, share and delete actions
    // for that one entry.
    private var onMoreClick: (LocalFileGroupModel, iv: ImageView) -> Unit = { localFile: LocalFileGroupModel, iv: ImageView ->

        // 用于PopupWindow的View
        val contentView = layoutInflater.inflate(R.layout.layout_popup_local_more_file, null)
        val view = intArrayOf(0, 0)
        contentView.getLocationOnScreen(view)
        // 创建PopupWindow对象，其中：
        // 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
        // 第三个参数是PopupWindow的高度，第四个参数指定PopupWindow能否获得焦点
        val window = PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true)

        val tvPlay = contentView.findViewById<TextView>(R.id.tvPlay)
        val tvShare = contentView.findViewById<TextView>(R.id.tvShare)
        val tvDelete = contentView.findViewById<TextView>(R.id.tvDelete)

        val llPopWindow = contentView.findViewById<LinearLayout>(R.id.llPopWindow)
        llPopWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        window.isTouchable = true
        window.isFocusable = true
        window.isOutsideTouchable = true
        window.setBackgroundDrawable(BitmapDrawable())

        val htArray = intArrayOf(0, 0)
        iv.getLocationOnScreen(htArray)
        // Show above the anchor when there is not enough room below it
        val offset_y = if (DisplayUtil.getScreenHeight() - htArray[1] >= DisplayUtil.dp2px(200f)) {
            // With room below, the popup drops 5dp under the icon; otherwise it is lifted 170dp.
            // For example, on a 2000px screen at density 3, an icon at y=1900 leaves 100px, which
            // is less than 600px, so the offset is -510px; horizontally the popup is always moved
            // 100dp left.
            DisplayUtil.dp2px(5f)
        } else {
            -DisplayUtil.dp2px(170f)
        }
        window.showAsDropDown(iv, -DisplayUtil.dp2px(100f), offset_y)

        tvPlay.setOnClickListener {
            // The detail screen receives the wrapped model as JSON; if it deletes the file, it
            // returns "result_del_fileid", which is handled under REQUEST_DETAIL.
            val intent = Intent(this, LocalFileDetailActivity::class.java)
            intent.putExtra("intent_local_file", JsonUtil.toJson(localFile.model))
            startActivityForResult(intent, REQUEST_DETAIL)
            window.dismiss()
        }

        tvShare.setOnClickListener {
            // When the model is null, shareList stays empty, and SendReadyActivity is still
            // started with an empty converted list.
            val model = localFile.model
            val shareList = ArrayList<FileGroupModel>()
            if (model != null) {
                shareList.add(model)
            }
            val intent1 = Intent(this, SendReadyActivity::class.java)
            // The cast selects the Serializable overload of putExtra for the converted list.
            intent1.putExtra("single_value", PortalTransUtil.fileListToPortal(shareList) as Serializable)
            startActivity(intent1)
            window.dismiss()
        }

        tvDelete.setOnClickListener {
            // The popup closes first, so the confirmation dialog is the only window left open.
            window.dismiss()
            val dialog = DialogUtils.getCustomDialog(this, getString(R.string.Softwaremanagement_deletecheck), getString(R.string.text_tip), R.string.text_confirm, R.string.text_cancel,
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        // Deletion and list removal happen only when the file still exists on
                        // disk; otherwise the list is left as it is.
                        val file = File(localFile.filePath)
                        if (file.exists()) {
                            FileUtils.delete(localFile.filePath)
                            // forEachIndexed keeps overwriting position, so if fileIds repeat, the
                            // last matching index is the one removed.
                            var position = -1
                            list.forEachIndexed { index: Int, item: LocalFileGroupModel ->
                                item.let {
                                    if (it.fileId == localFile.fileId) {
                                        position = index
                                    }
                                }
                            }
                            if (position != -1) {
                                if (list.size > 0) {
                                    list.removeAt(position)
                                }
                                if (adapter.data.size > 0) {
                                    // Adapter positions include the header rows; for example, with
                                    // one header, removing list index 2 notifies position 3. When
                                    // the adapter's data is empty, a full refresh is used instead,
                                    // so the empty view can be shown.
                                    adapter!!.notifyItemRemoved(adapter!!.headerLayoutCount + position)
                                } else {
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        }
                    }, null)
            // Tapping outside the dialog cancels it without deleting anything.
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_SELECT -> {
                val jsonStr = data?.getStringExtra("result_list")
                // The returned JSON replaces the whole list, and the adapter is given the refilled
                // list again.
                list.clear()
                if (jsonStr != null) {
                    list.addAll(JsonUtil.parseList(LocalFileGroupModel::class.java, jsonStr) as List<LocalFileGroupModel>)
                    adapter.setNewData(list)
                }
            }
            REQUEST_DETAIL -> {
                val result = data?.getStringExtra("result_del_fileid")
                // Removes the entry reported as deleted by the detail screen, using the same
                // last-match search and header offset as the delete dialog.
                if (!StringUtils.isEmpty(result) && list.isNotEmpty()) {
                    var position: Int = -1
                    list.forEachIndexed { index: Int, localFile: LocalFileGroupModel ->
                        localFile.let {
                            if (it.fileId == result) {
                                position = index
                            }
                        }
                    }
                    if (position != -1) {
                        if (list.size > 0) {
                            list.removeAt(position)
                        }
                        if (adapter.data.size > 0) {
                            adapter!!.notifyItemRemoved(adapter!!.headerLayoutCount + position)
                        } else {
                            adapter.notifyDataSetChanged()
                        }
                    }
                }

            }
        }
    }

    // No extra listeners are set here; clicks are wired in initData and in the popup handler.
    override fun initListener() {

    }

    // A right-tip press on the title bar does nothing on this screen.
    override fun onTitleRightTipPressed() {
    }


}
