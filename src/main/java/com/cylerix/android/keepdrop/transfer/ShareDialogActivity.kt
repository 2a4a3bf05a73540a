/*
 * Shows a bottom-anchored dialog listing the other transfer group members plus the local device. A
 * tap sends the user either to the local share space screens or to a content picker for the chosen
 * peer. On creation it asks each peer over the socket API for its share info and writes the
 * resulting count into that peer's row. It also counts the share file list saved in preferences
 * for the local row, and starts avatar loading that redraws rows as paths arrive. A result from
 * the picker is copied into this activity's own result, with the report suffix, before it closes.
 */
package com.cylerix.android.keepdrop.transfer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.ShareAreaModel
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.socket.business.SocketShareGetInfoApi
import com.cylerix.android.keepdrop.socket.business.SocketShareGetInfoListener
import com.cylerix.android.keepdrop.socket.model.body.SocketShareAckBody
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.transfer.adapter.ShareAreaAdapter
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.UserAvatarUtil
import com.cylerix.android.keepdrop.util.UserTransUtil
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import kotlinx.android.synthetic.main.activity_share_dialog.*

/**
 * 分享到对话框
 */
class ShareDialogActivity : RxAppCompatActivity() {
    companion object {
        const val REQUEST_SHARE_SELECT_FILE = 200
        const val INTENT_SUFFIX = "intent_suffix"
    }

    // Set in initView before the adapter exists; the click handler tells the local row from peer
    // rows by comparing uuid with it.
    lateinit var selfDevice: DeviceUserModel
    lateinit var shareAreaAdapter: ShareAreaAdapter
    var userList = ArrayList<DeviceUserModel>()
    var list = ArrayList<ShareAreaModel>()
    var fileList = ArrayList<FileGroupModel>()
    // Suffix sent with every analytics event here and forwarded to the screens this dialog opens;
    // "SND" stays unless the launching intent carries a non-empty one.
    var reportSuffix = "SND"
    // For the local row, opens the share space list when preferences hold a non-empty share file
    // JSON, otherwise the add screen, then closes. For a peer, logs whether its share count is
    // zero and opens the picker, waiting for REQUEST_SHARE_SELECT_FILE.
    private var onItemClick: (DeviceUserModel) -> Unit = {
        if (it.uuid == selfDevice.uuid) {
            UpEventUtil.onClickEvent("APRT00100057", reportSuffix, this)
            // 该操作应该保存在SP， 类型为Json
            if (!StringUtils.isEmpty(SPHelper.getInstance().getString("trnasfer_share_file", ""))) {
                startActivity(
                        Intent(this@ShareDialogActivity, ShareSpaceListActivity::class.java)
                                .putExtra(ShareSpaceAddActivity.INTENT_FROM, ShareSpaceAddActivity.INTENT_FROM_PORTAL)
                                .putExtra(INTENT_SUFFIX, reportSuffix)
                )
            } else {
                startActivity(
                        Intent(this@ShareDialogActivity, ShareSpaceAddActivity::class.java)
                                .putExtra(ShareSpaceAddActivity.INTENT_FROM, ShareSpaceAddActivity.INTENT_FROM_PORTAL)
                                .putExtra(INTENT_SUFFIX, reportSuffix)
                )
            }
            finish()
        } else {
            UpEventUtil.onClickEvent("APRT00100067", reportSuffix, this)
            if (it.shareNum==0){
                UpEventUtil.onClickEvent("APRT00100068", reportSuffix, this)
            }else{
                UpEventUtil.onClickEvent("APRT00100069", reportSuffix, this)
            }
            // 跳转到选择分享内容
            startActivityForResult(
                    Intent(this, ShareSpaceSelectActivity::class.java).putExtra(
                            "share_user", it
                    ), REQUEST_SHARE_SELECT_FILE
            )
        }
    }

    private val refreshListener = object : UserAvatarUtil.RefreshListener{
        override fun onRefreshUser(uuid: String, avatarFilePath: String) {
            // The user is updated in place and the redraw is posted with runOnUiThread because
            // adapter changes belong on the main thread; a uuid with no matching user changes
            // nothing.
            if(userList.isNullOrEmpty()) return
            userList.find { it.uuid == uuid}?.let {
                it.avatarFilePath = avatarFilePath
                    runOnUiThread{
                        shareAreaAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Copies the current window attributes first so only width and height change: full screen
        // width, content height, pinned to the bottom.
        val p = WindowManager.LayoutParams()
        val window = this.window
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0,0,0,0)
        p.copyFrom(window.attributes)
        p.width = WindowManager.LayoutParams.MATCH_PARENT
        p.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = p
        // Touching outside the window finishes the activity, which also runs the overridden finish
        // and its event.
        setFinishOnTouchOutside(true)
        setContentView(R.layout.activity_share_dialog)
        initView()
        initData()
    }

    private fun initView() {
        userList =
            UserTransUtil.getDeviceList(SocketConnectApi.getTransferGroupMembersNotSelf())
        if (!userList.isNullOrEmpty()) {
            // Each peer is queried on its own ip and port; its index is captured so the reply
            // replaces that row, and these indices stay valid because the local row is appended
            // after all peers.
            userList.forEachIndexed { index, deviceUserModel ->
                SocketShareGetInfoApi.getShareInfo(deviceUserModel.ip, deviceUserModel.port, object :SocketShareGetInfoListener{
                    override fun onGetShareInfo(body: ArrayList<SocketShareAckBody>) {
                        runOnUiThread {
                            val shareSelectList = PortalTransUtil.getShareSelectList(body)
                            // The count shown for a peer is the size of the list PortalTransUtil
                            // derives from its reply, so a reply yielding three entries shows 3.
                            deviceUserModel.shareNum = shareSelectList.size
                            shareAreaAdapter.setData(index, deviceUserModel)
                        }
                    }
                })
            }
        }

        // The saved share file list is stored as JSON; when it is empty, fileList stays empty and
        // the local row shows 0.
        val json = SPHelper.getInstance().getString("trnasfer_share_file", "")
        if (!StringUtils.isEmpty(json)) {
            val type = object : TypeToken<ArrayList<FileGroupModel>>() {}.type
            fileList = Gson().fromJson(json, type)
        }
        if (!StringUtils.isEmpty(intent.getStringExtra(INTENT_SUFFIX))) {
            reportSuffix = intent.getStringExtra(INTENT_SUFFIX)
        }

        // The local device goes last, after every peer, with its count taken from the parsed file
        // list and a localized name.
        selfDevice = DeviceUserModel(SocketConnectApi.getSelfDevice()) // 添加自己，用于查看共享空间
        selfDevice.shareNum = fileList.size
        selfDevice.name = resources.getString(R.string.text_me)
        userList.add(selfDevice)
        // Avatar loading covers the full list including the local device; updates come back
        // through refreshListener.
        UserAvatarUtil.filterAvatarList(userList, refreshListener)

        shareAreaAdapter = ShareAreaAdapter(userList, onItemClick)
        rcShare.adapter = shareAreaAdapter
        rcShare.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns without closing, leaving the dialog open for another choice.
        if (resultCode != Activity.RESULT_OK)
            return
        when (requestCode) {
            REQUEST_SHARE_SELECT_FILE -> {
                // This local shadows the fileList field. The list, user and thumbnail map are
                // forwarded unchanged; a result is set only when both list and user are present,
                // but the dialog closes either way.
                val fileList = data?.getSerializableExtra("share_list_value")
                val user = data?.getSerializableExtra("share_user_model_value")
                val thumbMap = data?.getStringExtra("share_thumb_map")
                if (fileList != null && user != null) {
                    val intent = Intent()
                    intent.putExtra("share_list_value", fileList)
                    intent.putExtra("share_user_model_value", user)
                    intent.putExtra("share_thumb_map", thumbMap)
                    intent.putExtra(INTENT_SUFFIX, reportSuffix)
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
            }
        }
    }

    override fun finish() {
        // Any call to finish, including outside touches and the picker result path, records this
        // event first.
        UpEventUtil.onClickEvent("APRT00100056", reportSuffix, this)
        super.finish()
    }

    private fun initData() {
    }

}
