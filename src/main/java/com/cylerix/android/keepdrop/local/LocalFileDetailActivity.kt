/*
 * Shows one local file passed in as JSON and lets the user open, send or delete it. initData
 * parses the intent extra into fileModel and fills the name and size views. initListener wires the
 * open button. The title bar's right button, set up in initView, opens a popup whose actions
 * either pass the file to SendReadyActivity or delete it and report its id back to the caller.
 * Every action reads the shared fileModel, which is assigned only when the extra is non-empty.
 */
package com.cylerix.android.keepdrop.local

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.transfer.SendReadyActivity
import com.cylerix.android.keepdrop.util.FileProvider7
import com.cylerix.android.keepdrop.util.FileUtils
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.StorageUtil
import com.cylerix.android.keepdrop.util.SystemActionUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.syvitia.common.DisplayUtil
import kotlinx.android.synthetic.main.activity_local_file_detail.*
import java.io.File

class LocalFileDetailActivity : BaseActivity() {

    /**
     * INTENT_LOCAL_FILE is the key for the JSON input, and RESULT_DEL_FILEID is the key for the id
     * of a deleted file returned in the result.
     */
    companion object {
        const val INTENT_LOCAL_FILE = "intent_local_file"
        const val RESULT_DEL_FILEID = "result_del_fileid"
    }

    /**
     * Assigned only in initData. Any action that reads it before then, or after an empty extra,
     * throws because the property is still uninitialized.
     */
    lateinit var fileModel: FileGroupModel

    override fun getLayoutResID(): Int {
        return R.layout.activity_local_file_detail
    }

    override fun injectorCompontent() {

    }

    /**
     * Builds a wrap-content, focusable popup from its own layout and anchors it top-right, 50dp in
     * from the right edge and 80dp down from the top.
     */
    override fun onTitleRightTipPressed() {
        val popupWindow: PopupWindow
        val inflater: LayoutInflater = layoutInflater
        val layout: View = inflater.inflate(R.layout.layout_popup_local_file_detail, null)
        val location = IntArray(2)
        layout.getLocationOnScreen(location)
        popupWindow =
            PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        val tvSend: TextView = layout.findViewById(R.id.tvSend)
        val tvDelete: TextView = layout.findViewById(R.id.tvDelete)
        val llPopWindow = layout.findViewById<LinearLayout>(R.id.llPopWindow)
        llPopWindow.measure(0,0)
        popupWindow.isTouchable = true
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        // A non-null background is what lets the outside-touch setting dismiss the popup on older
        // platform versions.
        popupWindow.setBackgroundDrawable(BitmapDrawable())

        popupWindow.showAtLocation(findViewById<View>(R.id.p_title_bar_right_btn), Gravity.RIGHT or Gravity.TOP,
            DisplayUtil.dp2px(50f), DisplayUtil.dp2px(80f))

        tvSend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The conversion takes a list, so the single file is wrapped in a one-item list
                // first.
                var fileList = ArrayList<FileGroupModel>()
                if (fileModel != null) {
                    fileList.add(fileModel)
                }
                val intent = Intent(this@LocalFileDetailActivity, SendReadyActivity::class.java)
                // Passed under the "single_value" key for the send screen.
                intent.putExtra("single_value", PortalTransUtil.fileListToPortal(fileList))
                startActivity(intent)
                popupWindow.dismiss()
            }
        })

        tvDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (fileModel != null) {
                    // The file is deleted only if it is still on disk, but its id is reported
                    // either way, so the caller can drop its entry even when the file was already
                    // gone.
                    if (File(fileModel.filePath).exists()) {
                        FileUtils.delete(fileModel.filePath)
                    }
                    var intent = Intent();
                    intent.putExtra(RESULT_DEL_FILEID, fileModel.fileId)
                    // The result is set before finish() so that it reaches the calling activity.
                    setResult(Activity.RESULT_OK, intent);
                }
                finish()
                popupWindow.dismiss()
            }
        })
    }

    override fun initListener() {
        // Opens the file in an external app chosen by its MIME type, with the intent's data and
        // type filled in by FileProvider7 from the file path.
        tvOpenFile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (fileModel != null) {
                    val mimeType = SystemActionUtil.getMimeType(File(fileModel.filePath))
                    val localIntent = Intent("android.intent.action.VIEW")
                    FileProvider7.setIntentDataAndType(this@LocalFileDetailActivity, localIntent, mimeType, File(fileModel.filePath), true)
                    startActivity(localIntent)
                }
            }
        })
    }

    /**
     * Makes the title bar and status bar white with dark text, and gives the right button the
     * "more" icon that leads to onTitleRightTipPressed.
     */
    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))

        mPTitleBarView.setPageRightBtn(
            this,
            R.drawable.list_ic_more,
            -1
        )
    }

    override fun initData() {
        val clientString = intent?.getStringExtra(INTENT_LOCAL_FILE)
        LogUtils.i(TAG, "1111111:" + clientString)
        // A missing or empty extra leaves fileModel unset and the name and size views unfilled.
        if (!StringUtils.isEmpty(clientString)) {
            fileModel = JsonUtil.pareModel(FileGroupModel::class.java, clientString!!)
            tvFileName.setText(fileModel.fileName)
            // fileSize is passed through StorageUtil.convertStorage before display.
            tvFileSize.setText(StorageUtil.convertStorage(fileModel.fileSize))
        }
    }

}
