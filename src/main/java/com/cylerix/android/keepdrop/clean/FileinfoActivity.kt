/*
 * Shows the details of one search result passed in as the serializable searchBean extra: its path,
 * name, size, an icon chosen by type, and its last modification time. The user can open the file
 * in another app through an ACTION_VIEW intent built by FileProvider7. The user can also confirm
 * deletion, which sends a deleteFileInfo broadcast carrying the bean's id and closes the screen.
 * init copies id and path into fields that the two click listeners read later.
 */
package com.cylerix.android.keepdrop.clean

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.account.favorite.util.FavoriteUtil
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.search.bean.SearchBean
import com.cylerix.android.keepdrop.search.util.DataUtil
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog
import com.cylerix.android.keepdrop.util.FileProvider7
import com.cylerix.android.keepdrop.util.GlideUtils
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.SystemActionUtil
import com.cylerix.android.keepdrop.util.ToastUtils

import kotlinx.android.synthetic.main.activity_file_info.*

import java.io.File

class FileinfoActivity : BaseActivity() {
    var deleteDialog : ShareCommonDialog? = null
    /**
     * Both fields are set from the bean in init; id is the value the delete broadcast carries, and
     * path is the file the open button targets.
     */
    var id = 0
    var path = ""

    override fun getLayoutResID(): Int = R.layout.activity_file_info

    override fun injectorCompontent() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle("")
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
    }

    override fun initListener() {
        deleteFileInfoImage.setOnClickListener {
            deleteSameFileDialog()
        }

        otherAppOpen.setOnClickListener {
            // The MIME type is derived from the file, and FileProvider7 attaches the file and type
            // to the VIEW intent before it is started.
            val file = File(path)
            val mimeType = SystemActionUtil.getMimeType(file)

            val intent = Intent(Intent.ACTION_VIEW)
            FileProvider7.setIntentDataAndType(this, intent, mimeType, file, true)
            startActivity(intent)
        }

    }

    override fun initData() {
        init()
    }

    fun init() {
        // The bean is read from the extra keyed searchBean.
        val searchBean = intent.getSerializableExtra("searchBean") as SearchBean
        if (searchBean == null)  {
            Log.i(TAG, "bean is error")
            finish()
        }

        id = searchBean.id

        path = searchBean.filePath
        Log.i(TAG, "path is:$path")
        pathTv.text = path

        val name = DataUtil.getNameByImagePath(path)
        fileName.text = name
        fileSize.text = searchBean.size

        val type = searchBean.type

        // The type chooses the icon: both APK types and the video type try a thumbnail through
        // setImage, while audio and any other type get the generic document icon.
        when (type) {
            "USER_APK_TYPE" -> {
                setImage(searchBean, this, ivIcon)
            }
            "SYSTEM_APK_TYPE" -> {
             setImage(searchBean, this, ivIcon)
            }
            "VIDEO_TYPE" -> {
                setImage(searchBean, this, ivIcon)
            }
            "AUDIO_TYPE" -> {
                ivIcon.setImageResource(R.drawable.search_ic_doc)
            }
            else -> {
                ivIcon.setImageResource(R.drawable.search_ic_doc)
            }
        }

        val modifyFormateStr = resources.getString(R.string.tip_last_time_edit)
        var modifyTimeStr = FavoriteUtil.stampToDateStr(searchBean.modifyTime, this)
        // The label is written only when the formatted time is non-empty; otherwise the view keeps
        // its layout default.
        if (!TextUtils.isEmpty(modifyTimeStr)) {
            modifyTimeTv.text = modifyFormateStr + " " + modifyTimeStr
        }
    }

    /**
     * A thumbnail is loaded only when thumbPath is non-empty; otherwise the view is left
     * unchanged, so an item without a thumbnail keeps its current icon.
     */
    fun setImage(bean: SearchBean, context : Context, view : ImageView) {
        var strThumbPath: String = bean.thumbPath
        if (!TextUtils.isEmpty(strThumbPath)) {
            GlideUtils.loadImageByPath(context, strThumbPath, view)
            Log.i(TAG, "strThumbPath is not null")
        } else {
            Log.i(TAG, "strThumbPath is  null")
        }
    }

    /**
     * Only the confirm callback triggers the delete broadcast; the dialog is kept in deleteDialog
     * and shown with TAG.
     */
    fun deleteSameFileDialog() {
        var tipStr = getString(R.string.tip_delete)
        deleteDialog = ShareCommonDialog(tipStr, ShareCommonDialog.ConfirmListener {
            sendDeleteImageSuccessBroadcast(id)
        })
        deleteDialog!!.show(supportFragmentManager, TAG)
    }


    /**
     * The parameter named position receives the bean id; the success toast and finish follow
     * immediately after sending, without waiting for any receiver.
     */
    fun sendDeleteImageSuccessBroadcast(position: Int) {
        var intent = Intent()
        intent.action = "deleteFileInfo"
        intent.putExtra("id", position)
        sendBroadcast(intent)
        ToastUtils.showShort(R.string.toast_delete_succeed)
        finish()
    }
}
