/*
 * Shows the shared files of one type, opens them, or hands them to ShareSpaceEditListActivity for
 * deletion. initData wraps each FileGroupModel from the intent in a ShareSpaceFileModel and binds
 * them to the adapter. Taps open a gallery for photos or a system viewer for videos and audio. The
 * edit screen is started for result, and on RESULT_OK the list is rebuilt from the JSON stored in
 * SPHelper under "trnasfer_share_file", filtered by fileType. That stored list is the only path by
 * which deletions made on the edit screen reach this one.
 */
package com.cylerix.android.keepdrop.transfer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.ShareSpaceFileModel
import com.cylerix.android.keepdrop.transfer.adapter.ShareSpaceFileListAdapter
import com.cylerix.android.keepdrop.util.FileProvider7
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.SystemActionUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_share_space_file_list.*
import java.io.File

class ShareSpaceFileListActivity : BaseActivity() {
    lateinit var shareFileAdapter: ShareSpaceFileListAdapter
    var list: ArrayList<ShareSpaceFileModel> = arrayListOf()
    /**
     * Type code from the intent: by the titles chosen in initData, 1 is apps, 2 photos, 3 videos
     * and 4 audio. It also selects the click behavior, the event codes and the reload filter.
     */
    var fileType = 0

    companion object {
        const val INTENT_FILE_MODE_LIST = "file_mode_list"
        const val INTENT_FILE_TYPE = "file_type"
        /**
         * Same value as the literal request code passed in onTitleRightTipPressed, so the branch
         * in onActivityResult matches that call.
         */
        const val REQUEST_EDIT_FILE = 0X0C8
    }

    override fun injectorCompontent() {

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_share_space_file_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_files)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
        mPTitleBarView.setPageRightBtn(this@ShareSpaceFileListActivity, R.drawable.nav_ic_edit_d, -1)

    }

    override fun initListener() {

    }

    override fun initData() {
        list = arrayListOf()
        val listExtra =
            intent?.getSerializableExtra(INTENT_FILE_MODE_LIST) as ArrayList<FileGroupModel>
        fileType = intent.getIntExtra(INTENT_FILE_TYPE, 0)
        // Types without a branch here, such as 6, keep whatever title was set before.
        when (fileType) {
            1 -> mPTitleBarView.setSubPageTitle(R.string.text_apps)
            2 -> mPTitleBarView.setSubPageTitle(R.string.text_photos)
            3 -> mPTitleBarView.setSubPageTitle(R.string.text_videos)
            4 -> mPTitleBarView.setSubPageTitle(R.string.text_audio)
        }

        if (listExtra.isNotEmpty()) {
            for (model in listExtra) {
                list.add(
                    ShareSpaceFileModel(model)
                )
            }
        }
        shareFileAdapter = ShareSpaceFileListAdapter(list, false) { shareFileModel: ShareSpaceFileModel, pos ->
            onItemClick(shareFileModel, pos)
        }
        rvFileList.adapter = shareFileAdapter
        rvFileList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    fun onItemClick(shareFileModel: ShareSpaceFileModel, pos: Int) {
        // Type 2 opens the gallery on the whole list, with pos as the starting index. Types 3 and
        // 4 open the single file with ACTION_VIEW and the MIME type guessed from its path. Type 1
        // and any other type ignore taps.
        when (fileType) {
            2 -> {
                // Rebuilt from list on each tap, so the gallery gets the current rows, including
                // any reload after editing.
                var listFull = arrayListOf<FileGroupModel>()
                for (item in list) {
                    listFull.add(item.model)
                }
                startActivity(
                    Intent(
                        this@ShareSpaceFileListActivity,
                        GalleryActivity::class.java
                    )
                        .putExtra("file_group_list", listFull)
                        .putExtra("file_group_index", pos)
                )
            }

            3 -> {
                var mime = SystemActionUtil.getMimeType(File(shareFileModel.filePath))
                val uri = Intent(Intent.ACTION_VIEW)
                FileProvider7.setIntentDataAndType(
                    this@ShareSpaceFileListActivity,
                    uri,
                    mime,
                    File(shareFileModel.filePath),
                    true
                )
                startActivity(uri)
            }
            4->{
                var mime = SystemActionUtil.getMimeType(File(shareFileModel.filePath))
                val uri = Intent(Intent.ACTION_VIEW)
                FileProvider7.setIntentDataAndType(
                    this@ShareSpaceFileListActivity,
                    uri,
                    mime,
                    File(shareFileModel.filePath),
                    true
                )
                startActivity(uri)
            }
        }
    }

    override fun onTitleRightTipPressed() {
        // Passes the current rows and type; the edit screen works on what it receives and writes
        // its deletions to the stored JSON.
        startActivityForResult(
            Intent(
                this@ShareSpaceFileListActivity,
                ShareSpaceEditListActivity::class.java
            )
                .putExtra(ShareSpaceEditListActivity.INTENT_FILE_MODE_LIST, list)
                .putExtra(ShareSpaceEditListActivity.INTENT_FILE_TYPE, fileType),
            0X0C8
        )
        // report the edit event for the current file type
        when (fileType) {
            // Reported on every press, right after the edit screen is started; other types report
            // nothing.
            1 -> {
                upLoadEvent("ASRC00100017")
            }
            2 -> {
                upLoadEvent("ASRC00100008")
            }
            3 -> {
                upLoadEvent("ASRC00100011")
            }
            4 -> {
                upLoadEvent("ASRC00100014")
            }

            6 -> {
                upLoadEvent("ASRC00100020")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The edit screen always finishes with RESULT_OK, so this reload runs after every visit to
        // it.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            REQUEST_EDIT_FILE -> {
                var shareJson =
                    SPHelper.getInstance().getString("trnasfer_share_file", "")
                val type = object : TypeToken<List<FileGroupModel>>() {

                }.type
                if (!TextUtils.isEmpty(shareJson)) {
                    var listShareModel: ArrayList<FileGroupModel> = Gson().fromJson(
                        shareJson,
                        type
                    )
                    // list becomes a new object here; setNewData below hands it to the adapter,
                    // and later clicks and edits use it.
                    list = PortalTransUtil.filterFileGroupList(listShareModel, fileType)

                } else {
                    // An empty stored string means no shared files remain, so every row is
                    // removed.
                    list.clear()
                }
                shareFileAdapter.setNewData(list)
            }
        }
    }

    /**
     * Reports RESULT_OK to whichever screen started this one, on any exit.
     */
    override fun finish() {
        setResult(Activity.RESULT_OK)
        super.finish()
    }
}
