/*
 * Runs the receiving side of a device-to-device migration: it labels the old and new device,
 * collects incoming files, and on completion opens a report screen with totals. initView builds
 * the disconnect dialog and starts a one-second timer that polls the transfer group, while
 * initData registers the receive listener. The listener first gets a file description, from which
 * fileGroupList is built; later progress and cancel callbacks update entries in that list by
 * fileId, and onComplete sums the entries that were not cancelled. Both completion and the exit
 * path call the hotspot and PC server switches with false and reset Bluetooth status; onDestroy
 * unregisters the listener, exits the transfer group and cancels the timer.
 */
package com.cylerix.android.keepdrop.transfer

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.model.ChangeMachineFileModel
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.PortalConstant
import com.cylerix.android.keepdrop.service.PcServerSwitch
import com.cylerix.android.keepdrop.service.WifiApSwitch
import com.cylerix.android.keepdrop.socket.business.FileReceiveListener
import com.cylerix.android.keepdrop.socket.business.FileSendException
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.socket.business.SocketFileTransferApi
import com.cylerix.android.keepdrop.socket.model.ReceiveFileModel
import com.cylerix.android.keepdrop.util.DialogUtils
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.MachineUtil
import com.cylerix.android.keepdrop.util.PersonUtil
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.UserTransUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import java.io.Serializable
import java.util.Timer
import java.util.TimerTask

class ChangeMachineNewTransferActivity : BaseActivity() {

    companion object {
        /**
         * Extra key for the old device's name, which initData shows after the text_local_colon
         * label.
         */
        const val INTENT_NAME = "intent_name"
    }

    /**
     * Guards onComplete so that the report screen is started and the activity finished only once,
     * even if completion is reported more than once, for example once per deviceId.
     */
    var hasComplete: Boolean = false

    override fun getLayoutResID(): Int {
        return R.layout.activity_change_machine_new_transfer
    }

    override fun injectorCompontent() {
    }

    override fun initListener() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_transferring)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
        upLoadEvent("AACC00300001")

        // Shown by refreshDevices when no peer is left. It is assigned here, before the timer is
        // scheduled, because the lateinit field is read on every tick.
        userCloseDialog = DialogUtils.getCustomDialogWithSingleButton(
                this,
                getString(R.string.tip_reconnect), getString(R.string.text_tip), R.string.text_got_it,
                DialogInterface.OnClickListener { dialog, _ ->
                    upLoadEvent("AACC00300007")
                    dialog.dismiss()
                })
        userCloseDialog.setCanceledOnTouchOutside(true)

        // Checks once a second whether any peer is still in the transfer group
        val task = object : TimerTask() {
            override fun run() {
                // TimerTask.run executes on the Timer's own thread. refreshDevices touches views
                // and a dialog, so it is moved to the main thread.
                this@ChangeMachineNewTransferActivity.runOnUiThread {
                    refreshDevices()
                }
            }
        }
        // The first check runs after one second and then every second, until refreshDevices or
        // onDestroy cancels the timer.
        timer.schedule(task, 1000, 1000)

        // onFileDescription reads selfDevice and userList to build the portal model, including the
        // sender's avatar.
        selfDevice = DeviceUserModel(SocketConnectApi.getSelfDevice())
        selfDevice?.avatarFilePath = PersonUtil.getHeadPortraitFormatPath(this)
        userList = UserTransUtil.getDeviceList(SocketConnectApi.getTransferGroupMembersNotSelf())
    }

    override fun initData() {
        SocketConnectApi.updateMulticast(this, true)

        val socketBroadcast = SocketConnectApi.getSelfDevice()
        val homeName = intent.getStringExtra(INTENT_NAME)
        val newMachineName = socketBroadcast.name
        if (newMachineName != null)
            findViewById<AppCompatTextView>(R.id.tvNewManchine).text = "${getString(R.string.text_new_device_colon)}$newMachineName"

        if (homeName != null)
            findViewById<AppCompatTextView>(R.id.tvOldManchine).text = "${getString(R.string.text_local_colon)}$homeName"

        // The listener is removed again in onDestroy.
        SocketFileTransferApi.addFileReceiveListener(fileReceiveListener)
    }

    private lateinit var userCloseDialog: Dialog

    private val timer = Timer()
    var selfDevice: DeviceUserModel? = null
    /**
     * Holds the start timestamp set in onFileDescription, and onComplete turns it into elapsed
     * milliseconds. For example, a description at 1000 and completion at 61000 gives 60000 as
     * total_time. If no description arrived, it stays 0, and the result is the current clock
     * value.
     */
    var totalTime = 0L
    var userList: ArrayList<DeviceUserModel> = ArrayList()
    /**
     * Files grouped in the machine form. fileGroupList is the flat per-file list derived from it,
     * and the callbacks match its entries by fileId.
     */
    var list: ArrayList<ChangeMachineFileModel> = ArrayList()
    var fileGroupList: ArrayList<FileGroupModel> = ArrayList()

    private val fileReceiveListener = object : FileReceiveListener {
        override fun onException(e: FileSendException) {
        }

        override fun onFileDescription(receiveModel: ReceiveFileModel) {
            totalTime = System.currentTimeMillis()
            // getUserAvater looks up the sender's avatar in userList by fromDeviceId.
            val portal = PortalTransUtil.getPortalByReceiveModel(receiveModel, selfDevice, UserTransUtil.getUserAvater(userList, receiveModel.fromDeviceId))
            LogUtils.i(TAG, "receive,onFileDescription:$totalTime${Gson().toJson(portal)}")
            val list = ArrayList<FileGroupModel>()
            // Copies the portal's files only when fileList is neither null nor empty; otherwise
            // the grouping receives an empty list.
            portal.fileList?.apply {
                if (!isNullOrEmpty())
                    list.addAll(this)
            }
            this@ChangeMachineNewTransferActivity.list = MachineUtil.fileListToMachineList(list)
            LogUtils.i(TAG, "receive,onFileDescription1:${Gson().toJson(this@ChangeMachineNewTransferActivity.list)}")
            // Each description replaces fileGroupList as a whole. The later callbacks change its
            // entries in place rather than replacing the list.
            fileGroupList = MachineUtil.getTotalList(this@ChangeMachineNewTransferActivity.list)
        }

        override fun onProgress(fileId: String, progress: Float) {
            // Progress that arrives before any description, or while the list is empty, is
            // ignored.
            if (fileGroupList.isNullOrEmpty()) {
                return
            }
            // Only completion (progress of 1 or more) is recorded. Partial values are not stored,
            // and the entry's path is set to the receive directory plus fileName.
            if (progress >= 1) {
                LogUtils.i(TAG, "receive,onProgress:fileId:$fileId progress:$progress")
                // find takes the first entry with this fileId. An unknown id changes nothing.
                val find = fileGroupList.find { it.fileId == fileId }
                find?.apply {
                    fileStatus = PortalConstant.FILE_STATUS_FINISH
                    filePath = PathConstants.SOCKET_RECEIVE_PATH + fileName
                    this.progress = 1f
                }
            }

        }

        override fun onCancel(fileId: String) {
            if (fileGroupList.isNullOrEmpty()) {
                return
            }
            // Sets both the status and isCancel; onComplete filters on isCancel alone.
            fileGroupList.find { it.fileId == fileId }?.apply {
                fileStatus = PortalConstant.FILE_STATUS_CANCLE
                isCancel = true
            }
        }

        override fun onComplete(deviceId: String) {
            LogUtils.i(TAG, "receive,onComplete:")
            // The flag is checked and set on the callback's thread, before the work is posted to
            // the UI thread.
            if (hasComplete) return
            hasComplete = true
            runOnUiThread {
                totalTime = System.currentTimeMillis() - totalTime

                var fileSize = 0L
                var fileCount = 0
                val list = ArrayList<FileGroupModel>()
                // Sums size and count over entries that are not cancelled. For example, files of
                // 10, 20 and 30 bytes with the second cancelled give fileSize 40 and fileCount 2.
                // Entries that never reported progress of 1 or more still get the default receive
                // path here.
                if (!fileGroupList.isNullOrEmpty()) {
                    fileGroupList.forEach {
                        if (!it.isCancel) {
                            fileSize += it.fileSize
                            fileCount++
                            if (StringUtils.isEmpty(it.filePath)) {
                                it.filePath = PathConstants.SOCKET_RECEIVE_PATH + it.fileName
                            }
                            list.add(it)
                        }
                    }
                }
                Log.i(TAG, "receive,onComplete1:$totalTime")
                // The report receives the totals and the machine-grouped list of the kept files as
                // a Serializable extra.
                startActivity(Intent(this@ChangeMachineNewTransferActivity, ChangeMachineNewReportActivity::class.java)
                        .putExtra("file_size", fileSize)
                        .putExtra("file_count", fileCount)
                        .putExtra("total_time", totalTime)
                        .putExtra("machine_list_value", MachineUtil.fileListToMachineList(list) as Serializable))

                // Transfer links are switched off after the report activity is started and before
                // this screen finishes.
                WifiApSwitch.hotSpotOperation(false)
                PcServerSwitch.pcServerOperation(false)
                PortalTransUtil.resetBluetoothStatus()
                Log.i(TAG, "receive,onComplete2:${JsonUtil.toJson(MachineUtil.fileListToMachineList(list))}")
                finish()
            }
        }

    }

    fun refreshDevices() {
        // Re-queries the group on each tick instead of trusting userList. Once it is empty, the
        // dialog is shown at most once and the timer is cancelled, so polling stops.
        if (UserTransUtil.getDeviceList(SocketConnectApi.getTransferGroupMembersNotSelf()).isEmpty()) {
            if (!userCloseDialog.isShowing) {
                upLoadEvent("AACC00300006")
                // The dialog is shown through a view's post, so it appears from the view's message
                // queue rather than directly inside the tick.
                findViewById<AppCompatImageView>(R.id.ivLeftImage).post { userCloseDialog.show() }
            }
            timer.cancel()
        }
    }

    override fun onTitleLeftTipPressed() {
        upLoadEvent("AACC00300002")
        upLoadEvent("AACC00300003")
        // Refreshes userList first. If peers remain, the user must confirm; if none remain, the
        // screen leaves at once.
        userList = UserTransUtil.getDeviceList(SocketConnectApi.getTransferGroupMembersNotSelf())
        if (!userList.isNullOrEmpty()) {
            val dialog = DialogUtils.getCustomDialog(this, getString(R.string.tip_quit_portal), getString(R.string.text_tip),
                    R.string.text_confirm, R.string.text_cancel,
                    DialogInterface.OnClickListener { dialog, _ ->
                        upLoadEvent("AACC00300005")
                        dialog.dismiss()
                        // The shutdown runnable is posted before finish and runs about two seconds
                        // later.
                        Handler().postDelayed({
                            WifiApSwitch.hotSpotOperation(false)
                            PcServerSwitch.pcServerOperation(false)
                            PortalTransUtil.resetBluetoothStatus()
                        }, 2000)
                        finish()
                    },
                    DialogInterface.OnClickListener { dialog, _ ->
                        upLoadEvent("AACC00300004")
                        dialog.dismiss()
                    })
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
        } else {
            // Same delayed shutdown as the confirm branch, without asking the user.
            Handler().postDelayed({
                WifiApSwitch.hotSpotOperation(false)
                PcServerSwitch.pcServerOperation(false)
                PortalTransUtil.resetBluetoothStatus()
            }, 2000)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        SocketFileTransferApi.removeFileReceiveListener(fileReceiveListener)
        // Leaves the transfer group when the screen is destroyed, whichever path led here.
        SocketConnectApi.exitTransferGroup()
        timer.cancel()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Only the down action of the back key is consumed and routed to the same exit
                // path as the title bar. Every other key or action goes to super.
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    onTitleLeftTipPressed()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
