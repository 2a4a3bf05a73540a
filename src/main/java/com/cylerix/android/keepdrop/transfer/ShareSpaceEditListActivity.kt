/*
 * Lets the user select shared files and delete them, both from the on-screen list and from the
 * JSON list kept in SPHelper under "trnasfer_share_file". initData takes the list from the intent
 * and binds it to an adapter in selection mode. Taps flip each item's isSelect, and the delete
 * button removes the selected items and rewrites the stored JSON through
 * PortalTransUtil.removeFileGroupList. finish always returns RESULT_OK, so the caller gets that
 * result whenever this screen closes.
 */
package com.cylerix.android.keepdrop.transfer

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.ShareSpaceFileModel
import com.cylerix.android.keepdrop.transfer.adapter.ShareSpaceFileListAdapter
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_share_space_edit_list.*

class ShareSpaceEditListActivity : BaseActivity() {
    // Items offered for deletion; selection toggles and removals act on this list, and the adapter
    // is built on it and refreshed after each change.
    var list: ArrayList<ShareSpaceFileModel> = arrayListOf()
    // Read from the intent in initView and used only to choose which event code the delete button
    // reports.
    var fileType = 0
    lateinit var shareFileAdapter: ShareSpaceFileListAdapter

    companion object {
        const val INTENT_FILE_MODE_LIST = "file_mode_list"
        const val INTENT_FILE_TYPE = "file_type"
    }

    override fun injectorCompontent() {

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_share_space_edit_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_delete)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))

        fileType = intent.getIntExtra(INTENT_FILE_TYPE, 0)
    }

    override fun initListener() {
        // With three items and only the second selected, that one item is removed from list, the
        // adapter is refreshed, and its fileId, if not null, goes into deleteIdList for the stored
        // JSON.
        findViewById<AppCompatTextView>(R.id.tvSpaceDel)!!.setOnClickListener {
            var deleteList:List<ShareSpaceFileModel>?=null
            if (list.isNotEmpty()) {
                deleteList = list.filter {
                         it.isSelect
                    }
                // When nothing is selected, neither the list nor the stored JSON changes.
                if (deleteList.isNotEmpty()){
                    list.removeAll(deleteList)
                    shareFileAdapter.notifyDataSetChanged()
                    var deleteIdList = deleteList.mapNotNull {
                        it.fileId
                    } as ArrayList<String>

                    var shareJson =
                        SPHelper.getInstance().getString("trnasfer_share_file", "")
                    val type = object : TypeToken<List<FileGroupModel>>() {

                    }.type

                    // With no stored JSON, the prefs are left as they are and only the on-screen
                    // list shrinks.
                    if (!TextUtils.isEmpty(shareJson)) {
                        var listShareModel: ArrayList<FileGroupModel> = Gson().fromJson(
                            shareJson,
                            type
                        )

                        var listDeleteModel = PortalTransUtil.removeFileGroupList(listShareModel, deleteIdList)

                        // An empty result is saved as an empty string rather than "[]", which the
                        // list screen treats as having no files left.
                        if (listDeleteModel.isNotEmpty()) {
                            SPHelper.getInstance().setString(
                                "trnasfer_share_file",
                                Gson().toJson(listDeleteModel)
                            )
                        } else {
                            SPHelper.getInstance().setString("trnasfer_share_file", "")
                        }
                    }
                }
            }

            // report the delete event for the current file type
            when (fileType) {
                // This runs on every press, even when nothing was selected; a fileType with no
                // branch here, such as 5, reports nothing.
                1 -> {
                    upLoadEvent("ASRC00100018")
                }
                2 -> {
                    upLoadEvent("ASRC00100009")
                }
                3 -> {
                    upLoadEvent("ASRC00100012")
                }
                4 -> {
                    upLoadEvent("ASRC00100015")
                }

                6 -> {
                    upLoadEvent("ASRC00100021")
                }
            }

        }
    }

    override fun initData() {
        list = intent?.getSerializableExtra(INTENT_FILE_MODE_LIST) as ArrayList<ShareSpaceFileModel>
        shareFileAdapter = ShareSpaceFileListAdapter(list, true) { shareFileModel: ShareSpaceFileModel, pos ->
            onItemClick(shareFileModel, pos)
        }
        rvFileList.adapter = shareFileAdapter
        rvFileList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    // Toggles selection by position only, since the passed model is not used; writing the same
    // object back into list leaves the slot unchanged before the row is redrawn.
    fun onItemClick(shareFileModel: ShareSpaceFileModel, pos: Int) {

        var model = list[pos]
        model.isSelect = !model.isSelect
        list[pos] = model
        shareFileAdapter.notifyItemChanged(pos)
    }

    // RESULT_OK is set on every exit, including back, so the list screen reloads after each visit.
    override fun finish() {
        setResult(Activity.RESULT_OK)
        super.finish()
    }
}
