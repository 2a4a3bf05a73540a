/*
 * Shows one image file, whose path comes from the launching intent, with its last-modified time as
 * the page title and a delete button. When the "image_clean_donot_disturb" preference is true, the
 * file is deleted at once. Otherwise it is deleted only after the user confirms
 * ImageCleanDeleteTipDialog. Either way the path and the delete code are stored before finish. The
 * overridden finish then returns them to the caller as RESULT_OK.
 */
package com.cylerix.android.keepdrop.clean.image

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.keepclean.ui.dialog.ImageCleanDeleteTipDialog
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.util.FileUtils
import com.cylerix.android.keepdrop.util.GlideUtils
import com.cylerix.android.keepdrop.util.TimeUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import java.io.File

class ViewImageActivity : BaseActivity() {

    companion object {

        const val INTENT_PATH_IMAGE_PATH = "intent_path_image_path"
        const val INTENT_PARAM_MODE = "intent_param_mode"
        const val INTENT_PARAM_FILEMODE = "intent_param_filemode"
        /**
         * Result operation codes reuse these mode values, so to-trash is 0, delete is 1 and
         * recover is 2 in one shared code space.
         */
        const val INTENT_PARAM_MODE_TO_TRASH = 0
        const val INTENT_PARAM_MODE_DELETE = 1
        const val INTENT_RESULT_IMAGE_PATH = "INTENT_RESULT_IMAGE_PATH"
        const val INTENT_RESULT_OPERATION_TYPE = "OPERATION_TYPE"
        const val INTENT_RESULT_OPERATION_TYPE_RECOVER = 2
        const val INTENT_RESULT_OPERATION_TYPE_TO_TRASH = INTENT_PARAM_MODE_TO_TRASH
        const val INTENT_RESULT_OPERATION_TYPE_DELETE = INTENT_PARAM_MODE_DELETE
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_view_image
    }

    override fun injectorCompontent() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar()
        // The path extra is required, and the !! throws if the intent lacks it.
        imagePath = intent.getStringExtra(INTENT_PATH_IMAGE_PATH)!!
        // fileMode defaults to 0 when the extra is absent.
        fileMode = intent.getIntExtra(INTENT_PARAM_FILEMODE, 0)
        findViewById<TextView>(R.id.btnDelete).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if(SPHelper.getInstance().getBoolean("image_clean_donot_disturb",false)) {
                    FileUtils.deleteFile(imagePath)
                    ToastUtils.showShort(getString(R.string.Picturecleaning_Recycle_deletesuccess, 1))
                    // A non-empty operateImagePath is what makes finish send a result back.
                    operateImagePath = imagePath
                    operateType = INTENT_RESULT_OPERATION_TYPE_DELETE
                    finish()
                }else{
                    val dialog = ImageCleanDeleteTipDialog(0)
                    // The confirm callback repeats the same delete, toast and result steps as the
                    // no-prompt branch.
                    dialog.confirmFunc = {
                        FileUtils.deleteFile(imagePath)
                        ToastUtils.showShort(getString(R.string.Picturecleaning_Recycle_deletesuccess, 1))
                        operateImagePath = imagePath
                        operateType = INTENT_RESULT_OPERATION_TYPE_DELETE
                        finish()
                    }
                    // The dialog is shown only while the activity is not already finishing.
                    if (!this@ViewImageActivity.isFinishing)  dialog.show(this@ViewImageActivity.supportFragmentManager)
                }
            }

        })

        // File.lastModified returns 0 for a missing file, so the title then shows the time for 0.
        mPTitleBarView.setSubPageTitle(TimeUtil.getDateToStringYMDHM(File(imagePath).lastModified()))
    }

    override fun initListener() {
    }

    override fun initData() {

        // The image loads in initData, after initView has set imagePath.
        GlideUtils.loadImageByPath(this,imagePath,findViewById<ImageView>(R.id.ivPic))
    }

    override fun finish() {
        // If nothing was deleted, setResult is never called, and the caller receives the
        // activity's default result with no data.
        if(!TextUtils.isEmpty(operateImagePath)){
            var data = Intent()
            data.putExtra(INTENT_RESULT_IMAGE_PATH,operateImagePath)
            data.putExtra(INTENT_RESULT_OPERATION_TYPE,operateType)
            setResult(Activity.RESULT_OK,data)
        }
        super.finish()
    }
    /**
     * operateType stays 0 until a delete sets it to 1.
     */
    private var operateType = 0
    private var imagePath = ""
    private var operateImagePath = ""
    private var  mode = 0
    private var fileMode = 0
}
