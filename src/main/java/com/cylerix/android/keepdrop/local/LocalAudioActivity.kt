/*
 * Lists audio files on an Android screen and lets the user open, send or delete each one. The
 * files come either from a JSON list passed in the launching intent or from
 * ShareFileUtil.getReceiveFile(4). initData wraps each entry in a LocalFileGroupModel with an
 * audio thumbnail path and hands `list` to LocalCommonListAdapter together with the two click
 * lambdas. It also adds a header row and an empty view. The header can open FileChooseActivity or,
 * for a result, LocalSelectActivity, and onActivityResult refills `list` from what comes back. The
 * delete handler removes from `list` and then notifies the adapter by position.
 */
package com.cylerix.android.keepdrop.local

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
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
import com.syvitia.common.DisplayUtil
import kotlinx.android.synthetic.main.activity_local_audio.*
import kotlinx.android.synthetic.main.layout_local_head.view.*
import java.io.File

class LocalAudioActivity : BaseActivity() {

    /**
     * Rows shown by the adapter: filled in initData, replaced after a selection result and shrunk
     * by the delete handler.
     */
    var list = ArrayList<LocalFileGroupModel>()
    lateinit var adapter: LocalCommonListAdapter
    lateinit var headView: View
    override fun getLayoutResID(): Int {
        return R.layout.activity_local_audio
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_audio)
        mPTitleBarView.setBackgroundColorResource(this.resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(this.resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
    }

    override fun initData() {
        // getIntExtra falls back to FROM_INTENT_LOCAL when the extra is absent, so fromValue is
        // null only when there is no intent at all.
        val fromValue = intent?.getIntExtra(VALUE_FROM_INTENT, FROM_INTENT_LOCAL)
        var fileList: ArrayList<FileGroupModel> = ArrayList()
        // Only FROM_INTENT_MACHINE reads the passed JSON; any other value, including a missing
        // extra or a null intent, loads received files through ShareFileUtil.
        if (fromValue != null && fromValue == FROM_INTENT_MACHINE) {
            val receiveListJson = intent?.getStringExtra(INTENT_NACHINE_LIST)
            // On the machine route without JSON, fileList stays empty and the empty view is what
            // the user sees.
            if (receiveListJson != null) {
                fileList = JsonUtil.parseList(FileGroupModel::class.java, receiveListJson)
            }
        } else {
            fileList = ShareFileUtil.getReceiveFile(4)
        }
        if (fileList.isNotEmpty()) {
            fileList.forEach {
                // A thumbnail path is computed only for entries that have a filePath; the others
                // keep whatever thumbFilePath they arrived with.
                it.filePath?.let { audio ->
                    it.thumbFilePath =
                        ShareFileUtil.savaAudioThumb(audio)
                }
                this.list.add(LocalFileGroupModel(it))
            }
        }
        // The adapter is lateinit and created here, so onActivityResult and the delete handler
        // depend on initData having run first. The click lambdas are property initializers, so
        // they already exist by this point.
        adapter = LocalCommonListAdapter(list, onMoreClick, onItemClick)
        rvLocalAudioList.adapter = adapter
        rvLocalAudioList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // Inflating against the RecyclerView with attachToRoot false gives the header its parent's
        // layout params without adding it to the list directly.
        headView = this.layoutInflater.inflate(R.layout.layout_local_head, rvLocalAudioList, false)
        adapter.addHeaderView(headView)

        val emptyView =
            this.layoutInflater.inflate(R.layout.layout_local_history_empty, findViewById<RecyclerView>(R.id.rvLocalHistory), false)
        adapter.emptyView = emptyView
        // Keeps the header visible while the empty view is shown, so the user can still reach the
        // file chooser when there are no rows.
        adapter.setHeaderAndEmpty(true)

        // The count comes from FileScanManager.audioData rather than from `list`, so the header
        // number can differ from the rows below it, for example "(12)" over three rows.
        headView.l3Head.setData(
            this.getString(R.string.text_local_audio),
            "(" + FileScanManager.audioData.items.size.toString() + ")",
            R.drawable.list_ic_music,
            R.drawable.list_ic_arrow1
        )
        headView.l3Head.setOnClickListener {
            FileChooseActivity.startActivity(this, Intent(this, FileChooseActivity::class.java).apply {
                putExtra("intent_param_mode", "single")
                putExtra("intent_param_catetory", "audio")
                putExtra("intent_suffix", "SND")
                putExtra("intent_param_from", "local")
            })
        }
        headView.llLocalHead.setOnClickListener {
            // The selection screen opens only when there is at least one row; the rows travel as
            // JSON under "intent_local_list" and come back under "result_list".
            if (list.isNotEmpty()) {
                startActivityForResult(Intent(this, LocalSelectActivity::class.java).apply {
                    putExtra("intent_local_list", JsonUtil.toJson(list))
                }, REQUEST_SELECT)
            }
        }
    }

    override fun injectorCompontent() {
    }

    override fun onTitleRightTipPressed() {
    }

    override fun initListener() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result leaves the current rows untouched.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            REQUEST_SELECT -> {
                val listJson = data?.getStringExtra("result_list")
                // The rows are cleared first and then rebuilt from the returned JSON before being
                // handed to setNewData.
                list.clear()
                if (listJson != null) {
                    val resultArray = JsonUtil.parseList(LocalFileGroupModel::class.java, listJson)
                    list.addAll(resultArray)
                    adapter.setNewData(list)
                }
            }
        }
    }

    /**
     * Opens the file with a viewer app, using an ACTION_VIEW intent whose data and MIME type
     * FileProvider7 fills in from the file's path.
     */
    private val onItemClick: (LocalFileGroupModel) -> Unit = { localFile ->
        // 进行资源打开
        val mimeType = SystemActionUtil.getMimeType(File(localFile.filePath))
        val intentResource = Intent(Intent.ACTION_VIEW)
        FileProvider7.setIntentDataAndType(this, intentResource, mimeType, File(localFile.filePath), true)
        startActivity(intentResource)
    }

    /**
     * Shows a popup with play, send and delete actions next to the row's more button, placed below
     * the button or, near the screen bottom, above it.
     */
    private val onMoreClick: (LocalFileGroupModel, ImageView) -> Unit = { localFile, more ->
        val contentView = this.layoutInflater.inflate(R.layout.layout_popup_local_more, null)
        var contentViewXoffSet = IntArray(2)
        contentView.getLocationOnScreen(contentViewXoffSet)
        // 新建popupwindow并将其布局设置为contentView
        val window = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val tvPlay = contentView.findViewById<TextView>(R.id.tvPlay)
        val tvSend = contentView.findViewById<TextView>(R.id.tvSend)
        val tvDelete = contentView.findViewById<TextView>(R.id.tvDelete)
        val llPopWindow = contentView.findViewById<LinearLayout>(R.id.llPopWindow)
        llPopWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        window.isTouchable = true
        window.isFocusable = true
        window.isOutsideTouchable = true
        window.setBackgroundDrawable(BitmapDrawable())

        val location = IntArray(2)
        more.getLocationOnScreen(location)
        val showTop = (DisplayUtil.getScreenHeight() - location[1] < DisplayUtil.dp2px(200f))
        val offsetY = if (!showTop) {
            // showTop is true when less than 200dp remains between the button's top and the screen
            // bottom. For example, with a 2000px screen and 3x density, 200dp is 600px; a button
            // at y=1500 leaves 500px, so the popup is raised by 170dp (510px). Otherwise it drops
            // 5dp below, and it is always shifted 100dp to the left.
            DisplayUtil.dp2px(5f)
        } else {
            -DisplayUtil.dp2px(170f)
        }

        window.showAsDropDown(more, -DisplayUtil.dp2px(100f), offsetY)
        tvPlay.setOnClickListener {
            // 进行资源打开
            val mimeType = SystemActionUtil.getMimeType(File(localFile.filePath))
            val intentResource = Intent(Intent.ACTION_VIEW)
            FileProvider7.setIntentDataAndType(this, intentResource, mimeType, File(localFile.filePath), true)
            startActivity(intentResource)
            // The popup is closed after the viewer is launched, so it is gone when the user
            // returns.
            window.dismiss()
        }

        tvSend.setOnClickListener {
            // send
            val sendList = ArrayList<FileGroupModel>()
            // If the row has no model, SendReadyActivity receives an empty list.
            localFile.model?.let {
                sendList.add(it)
            }
            val intent = Intent(this, SendReadyActivity::class.java).apply {
                putExtra(
                    "single_value",
                    PortalTransUtil.fileListToPortal(sendList)
                )
            }
            startActivity(intent)
            window.dismiss()
        }

        tvDelete.setOnClickListener {
            // The popup is dismissed before the confirm dialog opens, so the two don't overlap.
            window.dismiss()
            val dialog = DialogUtils.getCustomDialog(this,
                    this.getString(R.string.Softwaremanagement_deletecheck),
                    this.getString(R.string.text_tip),
                    R.string.text_confirm,
                    R.string.text_cancel,
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        // If the file is already gone, nothing is deleted and the row stays.
                        if (File(localFile.filePath).exists()) {
                            FileUtils.delete(localFile.filePath)
                            // The row is located by fileId; with duplicate ids, the last match is
                            // the one removed.
                            var delPosition = -1
                            list.forEachIndexed { index, item ->
                                if (item.fileId == localFile.fileId) {
                                    delPosition = index
                                }
                            }
                            if (delPosition != -1) {
                                if (list.size > 0) {
                                    list.removeAt(delPosition)
                                }
                                if (adapter.data.size > 0) {
                                    // Adapter positions count header views first, so with one
                                    // header and delPosition 2 this calls notifyItemRemoved(3).
                                    // When adapter.data is empty, a full refresh lets the empty
                                    // view appear instead.
                                    adapter.notifyItemRemoved(adapter.headerLayoutCount + delPosition)
                                } else {
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        }
                    },
                    null)
            // A tap outside the dialog closes it without deleting, just like the cancel button,
            // which has no listener.
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
        }
    }

    companion object {
        /**
         * Request code matched in onActivityResult. The string constants below are the extra keys
         * a caller sets to choose the machine route and pass its JSON list.
         */
        const val REQUEST_SELECT = 200
        const val FROM_INTENT_LOCAL = 1
        const val FROM_INTENT_MACHINE = 2
        const val VALUE_FROM_INTENT = "from_intent_value"
        const val INTENT_NACHINE_LIST = "intent_machine_list"
    }
}
