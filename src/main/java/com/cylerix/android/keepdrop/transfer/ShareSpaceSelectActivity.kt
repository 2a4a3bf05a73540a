/*
 * Shows the files that another device offers for sharing, and lets the user pick which of them to
 * fetch. On start it asks that device, at the ip and port taken from the intent, for its share
 * info over a socket. It turns the reply into list rows, and a registered thumbnail listener fills
 * in thumbnail paths as they arrive. Selection callbacks from the adapter change the same list,
 * then recompute counts and whether the confirm button is enabled. Confirming returns the chosen
 * file ids, the user model and the thumbnail map as JSON in the result intent.
 */
package com.cylerix.android.keepdrop.transfer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.FileImageModel
import com.cylerix.android.keepdrop.model.PortalConstant
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.model.ShareSpaceFileModel
import com.cylerix.android.keepdrop.socket.business.SocketShareGetInfoApi
import com.cylerix.android.keepdrop.socket.business.SocketShareGetInfoListener
import com.cylerix.android.keepdrop.socket.business.SocketThumbnailApi
import com.cylerix.android.keepdrop.socket.business.SocketThumbnailModel
import com.cylerix.android.keepdrop.socket.business.SocketThumbnailReceiveListener
import com.cylerix.android.keepdrop.socket.model.body.SocketShareAckBody
import com.cylerix.android.keepdrop.transfer.adapter.ShareSelectAdapter
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import kotlinx.android.synthetic.main.activity_share_select_list.*
import java.io.Serializable

class ShareSpaceSelectActivity : BaseActivity() {

    /**
     * Device the files come from, read from the INTENT_SHARE_USER extra in initView; its ip and
     * port address the share-info request, and it is passed back in the result.
     */
    lateinit var userModel: DeviceUserModel

    lateinit var model: PortalContentModel

    lateinit var shareSpaceAdapter: ShareSelectAdapter

    /**
     * Rows that back the adapter: an image group is one row holding an imageList, and every other
     * type is one row per file. The adapter holds this same instance, so each change must be
     * followed by notifyDataSetChanged.
     */
    var list = arrayListOf<ShareSpaceFileModel>()

    /**
     * Maps thumbFileId to a local thumbnail path as thumbnails arrive; only pairs where both
     * values are non-empty are stored, and the map is returned as JSON under
     * VALUE_SHARE_THUMB_MAP.
     */
    var thumbMap = hashMapOf<String, String>()

    /**
     * Passed to upLoadEvent on confirm; stays empty when the intent carries no suffix.
     */
    var reportSuffix = ""

    private val thumbReceiveListener = object : SocketThumbnailReceiveListener {
        override fun onReceiveThubnail(model: SocketThumbnailModel) {
            // Work is posted to the UI thread because it changes list and calls into the adapter.
            runOnUiThread(Runnable {
                LogUtils.i(TAG, "thumbReceiveListener:" + JsonUtil.toJson(model))
                if (list.isNotEmpty()) {
                    list.forEachIndexed { index, shareSpaceFileModel ->
                        if (shareSpaceFileModel.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE) {
                            // For an image row the thumbnail is matched against each image inside
                            // the group, and images with a blank thumbFileId are skipped; a
                            // thumbnail with id "a" updates only the image whose thumbFileId is
                            // "a".
                            shareSpaceFileModel.imageList?.find { img -> img.thumbFileId.isNotEmpty() && img.thumbFileId == model!!.thumbFileId }
                                    ?.let {
                                        it.thumbFilePath = model.thumbnailPath
                                        if (!StringUtils.isEmpty(model!!.thumbFileId) && !StringUtils.isEmpty(model!!.thumbnailPath)) {
                                            thumbMap.put(model!!.thumbFileId, model!!.thumbnailPath)
                                        }
                                    }
                        } else {
                            // Other rows compare their own thumbFileId directly.
                            if (shareSpaceFileModel.thumbFileId == model!!.thumbFileId) {
                                shareSpaceFileModel.thumbFilePath = model.thumbnailPath
                                if (!StringUtils.isEmpty(model!!.thumbFileId) && !StringUtils.isEmpty(model!!.thumbnailPath)) {
                                    thumbMap.put(model!!.thumbFileId, model!!.thumbnailPath)
                                }
                            }
                        }
                    }
                    // The whole list is redrawn once after every row has been checked, even when
                    // nothing matched.
                    shareSpaceAdapter.notifyDataSetChanged()
                }
            }

            )
        }
    }

    // Toggles one image in the image group and refreshes that group's selected count
    private var onPicSelect: (ArrayList<FileImageModel>, Int) -> Unit = { _, pos ->
        val listData = list.find { it.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE }
        if (listData!!.imageList!!.size > pos) {
            // pos indexes the group's imageList, not list; an out-of-range pos only refreshes the
            // button state.
            listData.imageList!![pos].isSelect = !listData.imageList!![pos].isSelect
            var count = 0
            listData.imageList!!.forEach {
                if (it.isSelect) {
                    count++
                }
            }
            // The count is rebuilt from scratch on every toggle: with 5 images of which 2 are
            // selected, selecting a third stores 3.
            listData.fileFinishCount = count
            shareSpaceAdapter.notifyDataSetChanged()
        }
        setShareSelectStatus()
    }

    /**
     * Non-image rows are matched by fileId; after the toggle, the selections of that file type are
     * recounted onto the group's first row.
     */
    private var onItemSelect: (FileGroupModel) -> Unit = {
        list.find { item -> it.fileId == item.fileId }?.apply {
            this.isSelect = !this.isSelect

        }
        setSelectCount(it.fileType)
        shareSpaceAdapter.notifyDataSetChanged()
        setShareSelectStatus()
    }

    override fun getLayoutResID(): Int = R.layout.activity_share_select_list

    override fun injectorCompontent() {
    }


    /**
     * Returns RESULT_OK with no data, the same as the back key, so the caller gets no selection.
     */
    override fun onTitleLeftTipPressed() {
        setResult(Activity.RESULT_OK)
        super.onTitleLeftTipPressed()
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_my_space)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))

        userModel = (intent?.getSerializableExtra(INTENT_SHARE_USER) ?: this.finish()) as DeviceUserModel

        if (!StringUtils.isEmpty(intent.getStringExtra(INTENT_SUFFIX))) {
            reportSuffix = intent.getStringExtra(INTENT_SUFFIX)!!
        }

        if (userModel.name.isNotEmpty()) {
            mPTitleBarView.setSubPageTitle(String.format(getString(R.string.text_get_files), userModel.name))
        }

        // The reply is handed to setShareFileList, which does its list work on the UI thread.
        SocketShareGetInfoApi.getShareInfo(userModel.ip, userModel.port, object : SocketShareGetInfoListener {
            override fun onGetShareInfo(body: ArrayList<SocketShareAckBody>) {
                LogUtils.i(TAG, "initView:" + JsonUtil.toJson(body))
                setShareFileList(body)
            }

        })
        shareSpaceAdapter = ShareSelectAdapter(list, onPicSelect, onItemSelect)
        rvSpaceSelectList.adapter = shareSpaceAdapter
        rvSpaceSelectList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    override fun initListener() {
        tvShareSelect.setOnClickListener {
            // Records the confirm event, tagged with the suffix from the launching intent.
            upLoadEvent("APRT00100070", reportSuffix)
            setResult(Activity.RESULT_OK, Intent()
                    .apply {
                        // Only file ids are returned, built by getSelectList.
                        putExtra(VALUE_SHARE_LIST, getSelectList() as Serializable)
                        putExtra(VALUE_SHARE_USER_MODEL, userModel as Serializable)
                        putExtra(VALUE_SHARE_THUMB_MAP, JsonUtil.toJson(thumbMap))
                    }
            )
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes the back key and returns RESULT_OK with no extras, matching the title back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event!!.action == KeyEvent.ACTION_DOWN) { //监控/拦截/屏蔽返回键
            setResult(Activity.RESULT_OK)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initData() {
        // Paired with the removal in onDestroy; without that removal, the API would keep calling
        // this listener after the activity is gone.
        SocketThumbnailApi.addSocketThumbnailReceiveListener(thumbReceiveListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        SocketThumbnailApi.removeSocketThumbnailReceiveListener(thumbReceiveListener)
    }

    /**
     * Converts the socket reply with PortalTransUtil, keeps each image group's imageList on its
     * row, drops contact entries and adds one row for each other entry. Rows are appended to list.
     */
    private fun setShareFileList(body: ArrayList<SocketShareAckBody>) {
        runOnUiThread(Runnable {
            val shareGroupList = PortalTransUtil.getShareSelectList(body)
            if (shareGroupList.isNotEmpty()) {
                shareGroupList.forEach {
                    if (it.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE) {
                        list.add(ShareSpaceFileModel(it, false, (it as FileImageModel).imageList))
                    } else {
                        if (it.fileType != PortalConstant.CONTENT_LIST_ITEM_TYPE_CONTACT) {
                            list.add(ShareSpaceFileModel(it))
                        }
                    }
                }
                shareSpaceAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * The button is enabled exactly when at least one id would be returned.
     */
    private fun isEnableClick(): Boolean {
        return getSelectList().isNotEmpty()
    }

    /**
     * An image row ignores its own isSelect flag and adds the ids of its selected images instead;
     * other rows add their own id; null ids are skipped. For example, a group with 2 of 3 images
     * selected plus one selected document gives 3 ids.
     */
    private fun getSelectList(): ArrayList<String> {
        var selectList = arrayListOf<String>()
        if (list.isNotEmpty()) {
            list.forEach {
                if (it.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE) {
                    it.imageList?.let { imgList ->
                        if (imgList.isNotEmpty()) {
                            imgList.forEach { img ->
                                if (img.isSelect) {
                                    img.fileId?.let { id ->
                                        selectList.add(id)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (it.isSelect) {
                        it.fileId?.let { id ->
                            selectList.add(id)
                        }
                    }
                }
            }
        }
        return selectList
    }

    private fun setShareSelectStatus() {
        tvShareSelect.isEnabled = isEnableClick()
    }

    /**
     * Counts the selected rows of this type and stores the count on the row flagged isFirst for
     * that type. If no row has that flag, the count is dropped. For example, with 2 of 4 video
     * rows selected, the first video row gets 2.
     */
    private fun setSelectCount(fileType: Int) {
        var count = 0
        list.apply {
            forEach {
                if (it.isSelect && it.fileType == fileType) {
                    count++
                }
            }
            find { it.isFirst && it.fileType == fileType }?.apply {
                fileFinishCount = count
            }
        }
    }

    companion object {
        /**
         * The VALUE_ keys name the result extras; the INTENT_ keys are read from the launching
         * intent in initView.
         */
        const val VALUE_SHARE_LIST = "share_list_value"
        const val VALUE_SHARE_USER_MODEL = "share_user_model_value"
        const val VALUE_SHARE_THUMB_MAP = "share_thumb_map"
        const val INTENT_SHARE_USER = "share_user"
        const val INTENT_SUFFIX = "intent_suffix"
    }
}
