/*
 * Full-screen floating prompt that offers to share a newly found file or app. Each constructor
 * fills in the tip, name and icon, and wires the no-tip button through initListener. It also
 * attaches confirm and cancel handlers that log a click event and close the view. Confirm also
 * passes the path to ShareInfoManager.addShareFile before closing.
 */
package com.cylerix.android.keepdrop.widget.floatwindow

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.manager.ShareInfoManager
import com.cylerix.android.keepdrop.model.flutterbridge.FluterApkInfoItem
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.util.FileUtils
import com.cylerix.android.keepdrop.util.GlideUtils

class PermissionViewShare : PermissionViewBase {

    private var apkInfo: FluterApkInfoItem? = null
    private var filePath: String= ""

    /**
     * The views looked up here must already exist when the base constructor returns. MODE_DISMISS
     * gives the window the full screen height.
     */
    constructor(context: Context, filePath: String) : super(context, PermissionViewBase.MODE_DISMISS) {
        this.filePath = filePath
        findViewById<TextView>(R.id.tvTip).text = context.getString(R.string.text_new_file)
        findViewById<TextView>(R.id.tvFileName).text = FileUtils.getFileName(filePath)
        findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.file_ic_other)
        initListener()

        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            UpEventUtil.onClickEvent("AALV00100005",context)
            ShareInfoManager.addShareFile(filePath)
            closeFloatView()
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            UpEventUtil.onClickEvent("AALV00100006",context)
            closeFloatView()
        }
    }

    constructor(context: Context, apkInfo: FluterApkInfoItem) : super(context, PermissionViewBase.MODE_DISMISS) {
        this.apkInfo = apkInfo
        findViewById<TextView>(R.id.tvTip).text = context.getString(R.string.text_new_app)
        findViewById<TextView>(R.id.tvFileName).text = apkInfo.appName
        // The icon is loaded from the app's thumbnail path instead of the fixed file drawable used
        // by the file constructor.
        GlideUtils.loadImageByPath(context, apkInfo.thumbPath, findViewById<ImageView>(R.id.ivIcon))
        initListener()

        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            UpEventUtil.onClickEvent("AALV00100002",context)
            // Shares the APK's path, not the appName shown in tvFileName.
            ShareInfoManager.addShareFile(apkInfo.path)
            closeFloatView()
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            UpEventUtil.onClickEvent("AALV00100003",context)
            closeFloatView()
        }
    }

    fun initView() {

    }

    fun initListener() {
        findViewById<TextView>(R.id.tvNoTip).setOnClickListener {
            // Stores false under no_tip_share_float and closes the view; both constructors use
            // this same handler.
            SPHelper.getInstance().setBoolean("no_tip_share_float", false)
            closeFloatView()
        }
    }

    override val layoutHeight: Int
        get() = context.resources.getDimensionPixelOffset(R.dimen.height_guide_permission)

    override fun getLayoutResourceId(): Int {
        return R.layout.floatview_share
    }
}
