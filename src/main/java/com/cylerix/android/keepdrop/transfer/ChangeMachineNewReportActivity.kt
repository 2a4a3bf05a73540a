/*
 * Shows a report of transferred files. A header gives the file count, total size and average speed
 * from intent extras, and a list of ChangeMachineFileModel entries comes from a serialized extra.
 * initView builds the adapter over an empty list; initData then swaps in the received list,
 * recounts how many selected apps are installed, and sends one show event per entry. Tapping an
 * entry's input action writes its contact files into the phone's contacts, while tapping the entry
 * itself opens the local browser screen for its type.
 */
package com.cylerix.android.keepdrop.transfer

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.local.LocalAppActivity
import com.cylerix.android.keepdrop.local.LocalAudioActivity
import com.cylerix.android.keepdrop.local.LocalFileActivity
import com.cylerix.android.keepdrop.local.LocalImageActivity
import com.cylerix.android.keepdrop.local.LocalVideoActivity
import com.cylerix.android.keepdrop.model.ChangeMachineFileModel
import com.cylerix.android.keepdrop.model.ContactModel
import com.cylerix.android.keepdrop.transfer.adapter.MachineNewReportAdapter
import com.cylerix.android.keepdrop.util.DeviceUtils
import com.cylerix.android.keepdrop.util.FileSizeUtil
import com.cylerix.android.keepdrop.util.JsonUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.github.melvono.contacts.Contact
import com.github.melvono.contacts.ContactsHelper
import com.github.melvono.contacts.PhoneNumber

import java.io.File

class ChangeMachineNewReportActivity : BaseActivity() {
    /**
     * Created in initView. initData calls setNewData on it, so initView must run first or the
     * lateinit access throws.
     */
    lateinit var adapter: MachineNewReportAdapter
    /**
     * Starts empty for the adapter's constructor and is replaced by the list from the intent in
     * initData.
     */
    var list: ArrayList<ChangeMachineFileModel> = arrayListOf()
    override fun getLayoutResID(): Int {
        return R.layout.activity_change_machine_new_report
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar()
        this@ChangeMachineNewReportActivity.mPTitleBarView.setSubPageTitle(null)
        this@ChangeMachineNewReportActivity.mPTitleBarView.setPageLeftBackDrawable(this@ChangeMachineNewReportActivity, R.drawable.ic_return)
        upLoadEvent("AACC00300009")
        adapter = MachineNewReportAdapter(list, itemInputClick, itemClick)
        findViewById<RecyclerView>(R.id.rvMachineNewReport).adapter = adapter
        findViewById<RecyclerView>(R.id.rvMachineNewReport).layoutManager = LinearLayoutManager(this@ChangeMachineNewReportActivity, LinearLayoutManager.VERTICAL, false)
        val header = layoutInflater.inflate(R.layout.layout_change_machine_new_report_header, findViewById<RecyclerView>(R.id.rvMachineNewReport), false)
        val tvTotalFile = header.findViewById<TextView>(R.id.tvFileCount)
        val tvTotalSize = header.findViewById<TextView>(R.id.tvFileSize)
        val tvTotalSizeUnit = header.findViewById<TextView>(R.id.tvSizeUnit)
        val tvTotalSpeed = header.findViewById<TextView>(R.id.tvFileSpeed)
        val tvTotalSpeedUnit = header.findViewById<TextView>(R.id.tvSpeedUnit)
        // Missing extras default to 0, so the header shows zero files and zero size if the caller
        // sends nothing.
        val longFileSize= intent.getLongExtra(FILE_SIZE,0)
        val intFileCount = intent.getIntExtra(FILE_COUNT,0)
        val longTotalTime = intent.getLongExtra(TOTAL_TIME,0)
        tvTotalFile.text = intFileCount.toString()
        tvTotalSize.text = FileSizeUtil.getSizeUnit(longFileSize)[0]
        tvTotalSizeUnit.text = FileSizeUtil.getSizeUnit(longFileSize)[1]
        // Speed is size times 1000 divided by time, with Long division dropping any remainder. For
        // example, 5000000 and 2000 give 2500000, which getSizeSpeedUnit splits into a number at
        // index 0 and a unit at index 1. A zero time leaves the speed views unset instead of
        // dividing by zero.
        if (longTotalTime!=0L) {
            tvTotalSpeed.text = FileSizeUtil.getSizeSpeedUnit(longFileSize * 1000 / longTotalTime)[0]
            tvTotalSpeedUnit.text = FileSizeUtil.getSizeSpeedUnit(longFileSize * 1000 / longTotalTime)[1]
        }

        adapter.addHeaderView(header)
    }

    override fun initData() {
        // Nothing is shown or reported when the extra is absent; otherwise it is cast to a list of
        // ChangeMachineFileModel.
        val intent = intent?.getSerializableExtra(MACHINE_LIST_VALUE)
        if (intent != null) {
            list = intent as ArrayList<ChangeMachineFileModel>
            LogUtils.i(TAG, "initData:" + JsonUtil.toJson(list))
            if (list.isNotEmpty()) {
                // Only the first entry with fileType 1 gets its selectCount recomputed.
                val appChangeMachineFileModel = list.firstOrNull {
                    it.fileType == 1
                }
                if (appChangeMachineFileModel != null) {
                    val installs = DeviceUtils.getInstallAppsFilterSys(this@ChangeMachineNewReportActivity)
                    val selectList = appChangeMachineFileModel.selectList
                    // count is the number of selectList items whose fileName equals an installed
                    // app's packageName. For example, three selected with two installed gives 2.
                    // Repeated names are each counted, and an empty selectList or no installed
                    // apps leaves it at 0.
                    var count = 0
                    if (selectList.isNotEmpty() && installs.isNotEmpty()) {
                        for (select in selectList) {
                            val find = installs.firstOrNull {
                                it.packageName == select.fileName
                            }
                            if (find != null) {
                                count++
                            }
                        }
                    }
                    appChangeMachineFileModel.selectCount=count
                }
            }
            // The adapter gets the new list here because list was reassigned after the adapter was
            // built on the empty one.
            adapter.setNewData(list)
            reportShowList()
        }
    }

    /**
     * Sends one event per entry by fileType, so two entries of the same type send that event
     * twice. Types outside 1 to 6 send nothing.
     */
    private fun reportShowList(){
        if(list.isNotEmpty()) {
            for (model in list) {
                when (model.fileType) {
                    1 -> upLoadEvent("AACC00300012")
                    2 -> upLoadEvent("AACC00300014")
                    3 -> upLoadEvent("AACC00300020")
                    4 -> upLoadEvent("AACC00300016")
                    5 -> upLoadEvent("AACC00300010")
                    6 -> upLoadEvent("AACC00300018")
                }
            }
        }
    }

    /**
     * Each non-empty file in totalList is read as UTF-8 JSON of a ContactModel and becomes one
     * contact. The file is read once, on the click's thread.
     */
    private var itemInputClick: (model: ChangeMachineFileModel) -> Unit = {
        Log.i(TAG, "itemInputClick0:" + JsonUtil.toJson(it))
        val contacts = arrayListOf<Contact>()
        upLoadEvent("AACC00300011")
        for (file in it.totalList) {
            // Entries without a path are skipped, and the whole file is read into memory and
            // decoded as UTF-8.
            if (!StringUtils.isEmpty(file.filePath)) {
                val text = File(file.filePath).readBytes().toString(Charsets.UTF_8)
                if (!StringUtils.isEmpty(text)) {
                    Log.i(TAG, "itemInputClick1:" + text)
                    val parcModel = JsonUtil.pareModel(ContactModel::class.java, text)
                    val contact = Contact()
                    // The name may be null and is passed to addDisplayName as is. Each phone
                    // string becomes a MOBILE number stamped with the current time.
                    contact.addDisplayName(parcModel.contact?.name)
                    val phones = parcModel.contact?.phone
                    if (!phones.isNullOrEmpty()) {
                        for (name in phones) {
                            contact.addPhoneNumber(PhoneNumber(name, PhoneNumber.Type.MOBILE, null, System.currentTimeMillis()))
                        }
                    }
                    // A contact is added for every non-empty file, even one with no phone numbers.
                    contacts.add(contact)
                }
            }
        }
        Log.i(TAG, "itemInputClick2:" + JsonUtil.toJson(contacts))
        if (contacts.isNotEmpty()) {
            // Contacts are written one at a time, only after every file has been read. Afterwards
            // the entry's fileStatus becomes 2 and the whole list is redrawn, whether or not any
            // contact was found.
            for (addContact in contacts) {
                ContactsHelper.getContactsHelper().addContact(addContact)
            }
        }
        it.fileStatus = 2
        adapter.notifyDataSetChanged()
    }

    /**
     * Types 1, 2, 3, 4 and 6 open the matching local screen. Each gets the entry's totalList as
     * JSON under intent_machine_list and from_intent_value 2, then sends that type's click event.
     * Type 5 and any other type do nothing.
     */
    private var itemClick: (model: ChangeMachineFileModel) -> Unit = {
        when (it.fileType) {
            1 -> {
                this@ChangeMachineNewReportActivity.startActivity(Intent(this@ChangeMachineNewReportActivity, LocalAppActivity::class.java)
                        .putExtra("intent_machine_list", JsonUtil.toJson(it.totalList))
                        .putExtra("from_intent_value", 2))
                upLoadEvent("AACC00300013")
            }
            4 -> {
                this@ChangeMachineNewReportActivity.startActivity(Intent(this@ChangeMachineNewReportActivity, LocalAudioActivity::class.java)
                        .putExtra("intent_machine_list", JsonUtil.toJson(it.totalList))
                        .putExtra("from_intent_value", 2))
                upLoadEvent("AACC00300021")
            }
            2 -> {
                this@ChangeMachineNewReportActivity.startActivity(Intent(this@ChangeMachineNewReportActivity, LocalImageActivity::class.java)
                        .putExtra("intent_machine_list", JsonUtil.toJson(it.totalList))
                        .putExtra("from_intent_value", 2))
                upLoadEvent("AACC00300017")
            }
            3 -> {
                this@ChangeMachineNewReportActivity.startActivity(Intent(this@ChangeMachineNewReportActivity, LocalVideoActivity::class.java)
                        .putExtra("intent_machine_list", JsonUtil.toJson(it.totalList))
                        .putExtra("from_intent_value", 2))
                upLoadEvent("AACC00300015")
            }
            6 -> {
                this@ChangeMachineNewReportActivity.startActivity(Intent(this@ChangeMachineNewReportActivity, LocalFileActivity::class.java)
                        .putExtra("intent_machine_list", JsonUtil.toJson(it.totalList))
                        .putExtra("from_intent_value", 2))
                upLoadEvent("AACC00300019")
            }
        }
    }


    override fun initListener() {

    }

    override fun injectorCompontent() {

    }

    /**
     * Intent extra keys the caller uses to pass the header figures and the serialized file list.
     */
    companion object {
        const val FILE_COUNT = "file_count"
        const val FILE_SIZE = "file_size"
        const val TOTAL_TIME = "total_time"
        const val MACHINE_LIST_VALUE = "machine_list_value"
    }
}
