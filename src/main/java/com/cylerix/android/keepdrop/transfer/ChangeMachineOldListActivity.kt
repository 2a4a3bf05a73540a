/*
 * Runs the sending side of a device-to-device move. It lists file categories, adds the phone's
 * contacts as a category when contact permission is granted, and lets the user toggle categories
 * or pick files. It then sends the chosen files to the receiver named in the launching intent and
 * opens a report screen when sending completes. selectList holds the choices, transferList is
 * derived from it when sending starts, and fileGroupList is the flat list actually sent; progress
 * callbacks mark entries of fileGroupList and push the result into transferList. A Timer polls the
 * transfer group each second and shows a disconnect dialog once no other member is left.
 */
package com.cylerix.android.keepdrop.transfer

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.file.FileChooseActivity
import com.cylerix.android.keepdrop.model.ChangeMachineFileModel
import com.cylerix.android.keepdrop.model.ContactModel
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.PortalConstant
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.socket.business.FileSendException
import com.cylerix.android.keepdrop.socket.business.FileSendListener
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.socket.business.SocketFileTransferApi
import com.cylerix.android.keepdrop.socket.model.SendFileModel
import com.cylerix.android.keepdrop.transfer.adapter.MachineOldSelectAdapter
import com.cylerix.android.keepdrop.transfer.adapter.MachineOldTransferAdapter
import com.cylerix.android.keepdrop.util.DialogUtils
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.MachineUtil
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.ShareFileUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.TransferBusinessUtil
import com.cylerix.android.keepdrop.util.UserTransUtil
import com.cylerix.android.keepdrop.widget.L4_1View
import com.blankj.utilcode.util.LogUtils
import com.github.melvono.contacts.ContactsHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_change_machine_list.*
import java.io.Serializable
import java.util.Timer
import java.util.TimerTask

class ChangeMachineOldListActivity : BaseActivity() {
    /**
     * Created in initView before the timer is scheduled, so refreshDevices can always call
     * isShowing and show on it; touching outside closes it without an event.
     */
    private lateinit var userCloseDialog: Dialog

    lateinit var selectAdapter: MachineOldSelectAdapter
    lateinit var transferAdapter: MachineOldTransferAdapter
    /**
     * Header row inside the selection list that works as a select-all switch for every category.
     */
    lateinit var l4View:L4_1View

    /**
     * One entry per category, told apart by fileType; each entry keeps its files in totalList and
     * the chosen ones in selectList. initData replaces the whole list, so the adapter must be
     * given the new instance with setNewData.
     */
    var selectList = arrayListOf<ChangeMachineFileModel>()  //待传输文件列表
    /**
     * Rebuilt from selectList when the start button is pressed; because the reference changes,
     * transferAdapter gets it again through setNewData.
     */
    var transferList = arrayListOf<ChangeMachineFileModel>()   //待发送全部 文件列表
    /**
     * Filled in sendFile; updateDate marks entries finished here and onComplete counts only those
     * entries.
     */
    var fileGroupList: List<FileGroupModel> = arrayListOf()  //待传输文件列表

    /**
     * Cancelled both when no device is left and in onDestroy; Timer.cancel may be called again
     * with no effect, but a cancelled Timer cannot be scheduled again.
     */
    private val timer: Timer = Timer()
    var sendUuid = ""
    var sendIp = ""
    var sendPort = 0
    /**
     * Holds the start timestamp from sendFile until onComplete overwrites it with the elapsed
     * milliseconds.
     */
    var totalTime = 0L //用于记录发送连接文件到发送完毕的用时

    override fun getLayoutResID(): Int = R.layout.activity_change_machine_list

    override fun injectorCompontent() {

    }

    /**
     * Shared by the title back button and the hardware back key; which events are sent depends on
     * whether the transfer list (sending phase) or the selection list is visible.
     */
    override fun onTitleLeftTipPressed() {
        if (rvMachineTransferList.getVisibility() == View.VISIBLE) {
            upLoadEvent("AACC00200036")
            upLoadEvent("AACC00200037")
        } else {
            upLoadEvent("AACC00200002")
            upLoadEvent("AACC00200003")
        }
        // A non-empty list means a receiver is still in the group, so leaving is confirmed first;
        // finishing leads to onDestroy, which exits the group.
        val showList = UserTransUtil.getDeviceList(SocketConnectApi.getTransferGroupMembersNotSelf())
        if (showList.isNotEmpty()) {
            val dialog = DialogUtils.getCustomDialog(
                this,
                getString(R.string.tip_quit_portal),
                getString(R.string.text_tip),
                R.string.text_confirm,
                R.string.text_cancel,
                DialogInterface.OnClickListener { dialog, which ->
                    if (rvMachineTransferList.getVisibility() == View.VISIBLE) {
                        upLoadEvent("AACC00200039")
                    } else {
                        upLoadEvent("AACC00200005")
                    }
                    dialog?.dismiss()
                    finish()
                },
                DialogInterface.OnClickListener { dialog, which ->
                    if (rvMachineTransferList.getVisibility() == View.VISIBLE) {
                        upLoadEvent("AACC00200038")
                    } else {
                        upLoadEvent("AACC00200004")
                    }
                    dialog?.dismiss()
                })
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
        } else {
           finish()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_ready_change)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))

        upLoadEvent("AACC00200001")

        //弹框-设备断开连接提示
        userCloseDialog = DialogUtils.getCustomDialogWithSingleButton(
            this@ChangeMachineOldListActivity,
            getString(R.string.tip_reconnect),
            getString(R.string.text_tip),
            R.string.text_got_it,
            DialogInterface.OnClickListener { dialog, _ ->
                if (rvMachineTransferList.getVisibility() == View.VISIBLE) {
                    upLoadEvent("AACC00200041")
                } else {
                    upLoadEvent("AACC00200007")
                }
                dialog?.dismiss()
            })

        userCloseDialog.setCanceledOnTouchOutside(true)

        // 设置计时器任务
        val task1: TimerTask = object : TimerTask() {
            override fun run() {
                runOnUiThread { refreshDevices() }
            }
        }
        timer.schedule(task1, 1000, 1000)

        // At this point selectList is still empty; the real data arrives in initData's permission
        // callback.
        selectAdapter = MachineOldSelectAdapter(selectList, itemSelectClick, itemDetailClick)
        rvMachineSelectList.setAdapter(selectAdapter)
        rvMachineSelectList.setLayoutManager(LinearLayoutManager(this@ChangeMachineOldListActivity, LinearLayoutManager.VERTICAL, false))

        // Inflated against the RecyclerView with attachToRoot false, so it gets matching layout
        // params but is attached only by the adapter as a header.
        var headerView = layoutInflater.inflate(R.layout.layout_change_machine_header, rvMachineSelectList, false)
        l4View = headerView.findViewById(R.id.l4View)
        selectAdapter.addHeaderView(headerView)

        transferAdapter = MachineOldTransferAdapter(transferList,itemCancelClick)
        rvMachineTransferList.setAdapter(transferAdapter)
        rvMachineTransferList.setLayoutManager(LinearLayoutManager(this@ChangeMachineOldListActivity, LinearLayoutManager.VERTICAL, false))


    }

    override fun initListener() {
        // Switches from choosing to sending: the lists swap, the button is hidden so it cannot
        // start a second send, and sendFile begins.
        tvMachineStart.setOnClickListener {
            upLoadEvent("AACC00200034")
            upLoadEvent("AACC00200035")
            rvMachineSelectList.setVisibility(View.GONE)
            rvMachineTransferList.setVisibility(View.VISIBLE)
            transferList = MachineUtil.getSendMachineList(selectList)
            transferAdapter.setNewData(transferList)
            tvMachineStart.visibility = View.GONE
            sendFile()
        }

        // Applies one state to every category. Example: a category with totalCount 12 ends with
        // all 12 files in selectList and selectCount 12 when turned on, or an empty selectList and
        // selectCount 0 when turned off.
        l4View.setOnClickListener {
            l4View.isSelect = !l4View.isSelect
            if (l4View.isSelect) {
                upLoadEvent("AACC00200009")
            } else {
                upLoadEvent("AACC00200010")
            }
            for (select in selectList) {
                select.isSelect = l4View.isSelect
                select.selectList.clear()
                if (select.isSelect) {
                    select.selectList.addAll(select.totalList)
                    select.selectCount = select.totalCount
                } else {
                    select.selectCount = 0
                }
            }
            selectAdapter.notifyDataSetChanged()
            checkBtnStatus()
        }
    }

    override fun initData() {
        // Turns multicast on for this screen before the category list is built.
        SocketConnectApi.updateMulticast(this, true)

        // RxPermissions emits true only when both contact permissions are granted; on refusal the
        // list is built without contacts.
        RxPermissions(this).request(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
            .subscribe { isGranted ->
                if (isGranted) {
                    // Contacts exist here only as the ContactModel list; the file groups of the
                    // contact category are built from the file paths that saveFile writes.
                    var contactModels: List<ContactModel> =
                        MachineUtil.contactToContactFile(ContactsHelper.getContactsHelper().find())
                    selectList = MachineUtil.getMachineList()
                    if (contactModels.isNotEmpty()) {
                        //需要先把联系人写成文件，再加入到selectList中
                        val saveContactFile: List<String> = saveFile(contactModels)
                        var fileGroupModels = TransferBusinessUtil.pathListToFileGroupList(saveContactFile)
                        var contactPortal =
                            ChangeMachineFileModel(
                                5,
                                0,
                                contactModels.size,
                                fileGroupModels
                            )
                        // Placed at index 0 so contacts come first, with fileType 5;
                        // reportShowList has no case for 5, so this category's shown event is sent
                        // here.
                        selectList.add(0, contactPortal)
                        upLoadEvent("AACC00200011")
                    }
                    selectAdapter.setNewData(selectList)
                    l4View.setData(getString(R.string.tip_select_old_file), null, false)
                } else {
                    selectList = MachineUtil.getMachineList()
                    selectAdapter.setNewData(selectList)
                    l4View.setData(getString(R.string.tip_select_old_file), null, false)
                }

                // Runs in both branches, after selectList has its final content.
                reportShowList()
            }
    }

    /**
     * Writes each contact as JSON to its own .kcf file and returns the paths in contact order; an
     * empty or null list writes nothing and returns an empty list.
     */
    private fun saveFile(contactModels: List<ContactModel>): List<String> {
        val list: MutableList<String> = ArrayList()
        val startTime = System.currentTimeMillis()
        if (!contactModels.isNullOrEmpty()) {
            for (item in contactModels) {
                // The path is built from the contact name, with a number added when the name
                // repeats. A null contact makes the name part the text "null".
                val base = PathConstants.SAVE_CONTACT_PATH + "/" + item.contact?.name
                var dir = base + ".kcf"
                var n = 1
                // Names are made unique only among the paths of this call. Example: three contacts
                // named Ann give Ann.kcf, Ann_1.kcf and Ann_2.kcf, because the loop tries each
                // numbered name until one is not in the list.
                while (list.contains(dir)) {
                    dir = base + "_" + n++ + ".kcf"
                }
                ShareFileUtil.saveFile(JsonUtil.toJson(item).toByteArray(), dir, false)
                list.add(dir)
            }
        }
        val endTime = System.currentTimeMillis()
        return list
    }

    /**
     * Toggles one whole category. The index is the last entry with the same fileType; if no entry
     * matches, nothing is changed, but the button state is still checked.
     */
    private val itemSelectClick = {fileModel:ChangeMachineFileModel->
        if (!selectList.isNullOrEmpty()) {
            var index = -1
            for ((i, selected) in selectList.withIndex()) {
                if (selected.fileType == fileModel.fileType) {
                    index = i
                }
            }
            if (index != -1) {
                // Same rule as select-all: on, the whole totalList becomes selectList and
                // selectCount equals totalCount; off, both are cleared.
                fileModel.isSelect = !fileModel.isSelect
                fileModel.selectList.clear()
                if (fileModel.isSelect) {
                    fileModel.selectList.addAll(fileModel.totalList)
                    fileModel.selectCount = fileModel.totalCount
                } else {
                    fileModel.selectCount = 0
                }
                reportSelectList(fileModel.isSelect, fileModel)
                selectAdapter.setData(index, fileModel)
            }
        }
        checkBtnStatus()
    }

    /**
     * Opens the file picker on a tab chosen by fileType: 1 to 2, 2 to 3, 3 to 1, 4 to 4, 6 to 0,
     * and any other type, including the contact type 5, to 3. The files chosen so far in all
     * categories are passed along; the result arrives in onActivityResult.
     */
    private val itemDetailClick = { fileModel:ChangeMachineFileModel->
        var type = 4
        when(fileModel.fileType) {
            1 ->{
                upLoadEvent("AACC00200017")
                type = 2
            }
            2 ->{
                upLoadEvent("AACC00200021")
                type = 3
            }
            3 ->{
                upLoadEvent("AACC00200033")
                type = 1
            }
            4 ->{
                upLoadEvent("AACC00200025")
                type = 4
            }
            6 ->{
                upLoadEvent("AACC00200029")
                type = 0
            }
            else ->{
                type = 3
            }
        }
        var fileTotalList = fileModel.selectList
        val intent = Intent(this, FileChooseActivity::class.java)
            .putExtra("intent_param_from", "change_machine")
            .putExtra("intent_param_tab", type)
            .putExtra("intent_param_file", MachineUtil.getSendList(selectList) as Serializable)
            .putExtra("intent_suffix", "ACC")

        FileChooseActivity.startActivityForResult(this, intent, REQUEST_SELECT_FILE)
    }

    private fun updatePortalModel(){
        selectAdapter.setNewData(selectList)
        checkBtnStatus()
    }

    /**
     * Enables start only when MachineUtil.getSendList returns at least one entry, so a list whose
     * categories all have nothing selected keeps the button off.
     */
    private fun checkBtnStatus(){
        if(!selectList.isNullOrEmpty()){
            var selectFileList = MachineUtil.getSendList(selectList)
            var size = selectFileList.size
            tvMachineStart.isEnabled = size != 0
        }else{
            tvMachineStart.isEnabled = false
        }
    }

    /**
     * Cancels, on the receiver stored by sendFile, every file of the category not yet finished,
     * then marks the category with status 3. Each such file must carry a fileId; a null one
     * throws.
     */
    private val itemCancelClick = {fileModel:ChangeMachineFileModel->
        LogUtils.i(TAG,"itemCancelClick:${fileModel.fileType} ${sendIp} ${sendPort}")
        for (it in fileModel.totalList) {
            if(it.fileStatus != PortalConstant.FILE_STATUS_FINISH){
                SocketFileTransferApi.cancelFile(sendIp,sendPort, it.fileId!!)
            }
        }
        fileModel.fileStatus = 3
        transferAdapter.notifyDataSetChanged()
        reportCancelList(fileModel)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when(requestCode) {
            REQUEST_SELECT_FILE -> {
                // Stays empty when the picker returns no data, in which case the categories are
                // left alone and only the list and button are refreshed.
                var fileGroupList = arrayListOf<FileGroupModel>()
                var list = data?.getSerializableExtra("result_params_choosedata")
                if(list != null){
                    var selectFileModel = list as PortalContentModel
                    fileGroupList = PortalTransUtil.getFileGroupList(selectFileModel)
                }

                if(!selectList.isNullOrEmpty() && fileGroupList.isNotEmpty()){
                    // The whole picked group list goes to each category;
                    // MachineUtil.updateOldMachine applies it per category.
                    selectList.forEach {
                        MachineUtil.updateOldMachine(it,fileGroupList)
                    }
                }
                updatePortalModel()
            }
        }
    }

    /**
     * Sends one shown event per category type; types without a case send nothing.
     */
    private fun reportShowList(){
        if(!selectList.isNullOrEmpty()){
            selectList.forEach {
                when(it.fileType){
                    1 ->upLoadEvent("AACC00200014")
                    2 ->upLoadEvent("AACC00200018")
                    3 ->upLoadEvent("AACC00200030")
                    4 ->upLoadEvent("AACC00200022")
                    6 ->upLoadEvent("AACC00200026")
                }
            }
        }
    }

    /**
     * Each category type has its own pair of select and unselect events; a null model sends
     * nothing.
     */
    private fun reportSelectList(isSelect:Boolean,fileModel:ChangeMachineFileModel?){
        if(fileModel != null){
            when(fileModel.fileType){
                1 ->{
                    if(isSelect){
                        upLoadEvent("AACC00200015")
                    }else{
                        upLoadEvent("AACC00200016")
                    }
                }
                2 ->{
                    if(isSelect){
                        upLoadEvent("AACC00200019")
                    }else{
                        upLoadEvent("AACC00200020")
                    }
                }
                3 ->{
                    if(isSelect){
                        upLoadEvent("AACC00200031")
                    }else{
                        upLoadEvent("AACC00200032")
                    }
                }
                4 ->{
                    if(isSelect){
                        upLoadEvent("AACC00200023")
                    }else{
                        upLoadEvent("AACC00200024")
                    }
                }
                6 ->{
                    if(isSelect){
                        upLoadEvent("AACC00200027")
                    }else{
                        upLoadEvent("AACC00200028")
                    }
                }
                5 ->{
                    if(isSelect){
                        upLoadEvent("AACC00200012")
                    }else{
                        upLoadEvent("AACC00200013")
                    }
                }
            }
        }
    }

    /**
     * Sends one cancel event per category type; the type 5 category has its own event here.
     */
    private fun reportCancelList(fileModel:ChangeMachineFileModel?){
        if(fileModel != null){
            when(fileModel.fileType){
                1 ->{
                    upLoadEvent("AACC00200045")
                }
                2 ->{
                    upLoadEvent("AACC00200049")
                }
                3 ->{
                    upLoadEvent("AACC00200053")
                }
                4 ->{
                    upLoadEvent("AACC00200047")
                }
                6 ->{
                    upLoadEvent("AACC00200051")
                }
                5 ->{
                    upLoadEvent("AACC00200043")
                }
            }
        }
    }

    private fun sendFile(){
        sendUuid = intent.getStringExtra(INTENT_UUID)
        sendIp = intent.getStringExtra(INTENT_IP)
        // The port falls back to 0 when the intent has no port extra.
        sendPort = intent.getIntExtra(INTENT_PORT, 0)
        totalTime = System.currentTimeMillis() //记录发送开始的时间
        // With nothing to send the method returns here, and the screen stays on the transfer list
        // without a transfer running.
        if(MachineUtil.getTotalList(transferList).isEmpty()){
            return
        }
        fileGroupList = MachineUtil.getTotalList(transferList)
        val sendModels: ArrayList<SendFileModel> = PortalTransUtil.getSendModelList(fileGroupList)
        LogUtils.i(TAG, "sendFile1:$sendUuid  $sendIp  $sendPort}")
        // The listener may be called off the main thread, so progress and completion are posted to
        // the UI thread before views or lists are changed.
        SocketFileTransferApi.sendFile(
            sendUuid, sendIp, sendPort, sendModels,
            object : FileSendListener {
                override fun onProgress(fileId: String, deviceId: String, progress: Float) {
                    runOnUiThread{
                        updateDate(fileId,deviceId,progress)
                    }
                }

                override fun onComplete() {
                    upLoadEvent("AACC00200055")
                    runOnUiThread{
                        // Example: a start time of 10000 and completion at 25500 give 15500 ms.
                        totalTime = System.currentTimeMillis() - totalTime
                        LogUtils.i(TAG, "send,onComplete:$totalTime  }")
                        var totalSendSize : Long = 0
                        var totalFileCount : Int = 0
                        val allcomplete = arrayListOf<FileGroupModel>()
                        if(fileGroupList.isNotEmpty()){
                            for (model in fileGroupList) {
                                // Only groups that updateDate marked finished count. Example:
                                // groups of 2 MB, 3 MB and 5 MB, with the last one unfinished,
                                // report 5 MB in 2 files.
                                if(model.fileStatus == PortalConstant.FILE_STATUS_FINISH){
                                    totalSendSize += model.fileSize
                                    allcomplete.add(model)
                                }
                            }
                        }
                        totalFileCount = allcomplete.size
                        LogUtils.i(TAG, "onTitleLeftTipPressed:totalSendSize:$totalSendSize totalFileCount:$totalFileCount totalTime:$totalTime")
                        startActivity(Intent(this@ChangeMachineOldListActivity, ChangeMachineOldReportActivity::class.java)
                            .putExtra("send_file_size", totalSendSize)
                            .putExtra("file_count", totalFileCount)
                            .putExtra("total_time", totalTime))
                        // Closing here runs onDestroy, which leaves the transfer group.
                        finish()
                    }
                }

                override fun onCancel(fileId: String) {
                }

                override fun onException(e: FileSendException) {
                }
            })
    }

    /**
     * Acts only on final progress: a value below 1, such as 0.5, changes nothing. A finished file
     * is marked in fileGroupList, and the category with the same fileType is updated through
     * MachineUtil before the list is redrawn. The device id is not used.
     */
    internal fun updateDate(fileId:String?, toUUid:String, progress:Float){
        if (!fileGroupList.isNullOrEmpty()) {
                if (progress >= 1f) {
                    val taskBean = fileGroupList.firstOrNull { it.fileId == fileId }
                    if (taskBean != null) {
                        taskBean?.fileStatus = PortalConstant.FILE_STATUS_FINISH
                        taskBean?.progress = 1f
                        val taskGroup = transferList.firstOrNull { it.fileType == taskBean?.fileType }
                        if(taskGroup != null){
                            MachineUtil.updateProcessMachine(taskGroup,taskBean,this)
                            transferAdapter.notifyDataSetChanged()
                        }
                    }
                }
        }
    }

    //拦截返回键，走退出确认流程
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Only the key-down of back is taken over, so one press asks once; the event must not
            // be null here.
            KeyEvent.KEYCODE_BACK -> if (event!!.action == KeyEvent.ACTION_DOWN) {
                onTitleLeftTipPressed()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Runs on the UI thread from the timer task. When no other member is left, the dialog is shown
     * unless it is already open, and polling stops for good, so the warning appears at most once
     * per screen.
     */
    internal fun refreshDevices(){
        val devices = SocketConnectApi.getTransferGroupMembersNotSelf()
        val showList = UserTransUtil.getDeviceList(devices)
        if (showList.isEmpty()) {
            if (!userCloseDialog.isShowing) {
                //断开提示
                tvMachineStart.post(Runnable {
                    if (rvMachineTransferList.getVisibility() == View.VISIBLE) {
                        upLoadEvent("AACC00200040")
                    } else {
                        upLoadEvent("AACC00200006")
                    }
                    userCloseDialog.show()
                })
            }
            timer.cancel()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaves the transfer group on every exit path, including finish after completion and the
        // confirmed back press.
        SocketConnectApi.exitTransferGroup()
        timer.cancel()
    }

    /**
     * The caller must put the receiver's uuid, ip and port under these keys; REQUEST_SELECT_FILE
     * is the request code that onActivityResult matches for the picker.
     */
    companion object {
        const val INTENT_UUID = "intent_uuid"
        const val INTENT_IP = "intent_ip"
        const val INTENT_PORT = "intent_port"
        const val REQUEST_SELECT_FILE = 200
    }

}
