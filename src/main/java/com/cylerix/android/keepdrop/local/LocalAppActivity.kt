/*
 * Shows APK files and lets the user launch an installed app or install the APK. initData picks
 * where the files come from using an intent extra: a JSON list passed in, or files received
 * locally. It then builds the adapter with a header and an empty view, and fileToApkList turns
 * each path into an item in the shared list. initListener uses the lateinit adapter, so it works
 * only after initData has run.
 */
package com.cylerix.android.keepdrop.local

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.clean.cleantrash.util.AppUtil
import com.cylerix.android.keepdrop.file.FileChooseActivity
import com.cylerix.android.keepdrop.local.adapter.LocalAppListAdapter
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.flutterbridge.FluterApkInfoItem
import com.cylerix.android.keepdrop.util.ApkUtil
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.ShareFileUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.cylerix.android.keepdrop.widget.L3_1View

class LocalAppActivity : BaseActivity() {
    override fun injectorCompontent() {

    }

    lateinit var adapter: LocalAppListAdapter
    /**
     * This one list is shared. The adapter is built on it, the click handler reads it by position,
     * and fileToApkList clears and refills it.
     */
    var list = ArrayList<FluterApkInfoItem>()
    lateinit var headView: View

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_apps)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))

    }

    override fun initListener() {
        adapter.setOnItemChildClickListener { adapter, view, i ->
            if (view.id == R.id.tvOpenOrInsert) {
                val item = list[i]
                // An installed package is launched through its launch intent, which is null when
                // the package has no launcher activity. An app that is not installed gets its APK
                // installed from item.path.
                if (ApkUtil.checkApkExist(this@LocalAppActivity, item.packageName)) {
                    val intent = this@LocalAppActivity.getPackageManager().getLaunchIntentForPackage(item.packageName)
                    if (intent != null) {
                        this@LocalAppActivity.startActivity(intent)
                    } else {
                        ToastUtils.showLongToast(R.string.text_open_failed)
                    }
                } else {
                    AppUtil.installApk(view.getContext(), item.path)
                }
            }
        }
    }

    override fun initData() {
       var fileList: List<FileGroupModel> = ArrayList<FileGroupModel>()
        // A missing intent or extra falls back to FROM_INTENT_LOCAL, so the JSON branch runs only
        // for the value 2.
        val value = intent?.getIntExtra(VALUE_FROM_INTENT, FROM_INTENT_LOCAL)
        if (value == FROM_INTENT_MACHINE) {
            val machineList = intent?.getStringExtra(INTENT_NACHINE_LIST)
            // With no JSON extra, fileList stays empty and the empty view is shown.
            if (machineList != null) {
                fileList = JsonUtil.parseList(FileGroupModel::class.java, machineList)
            }
        } else {
            fileList = ShareFileUtil.getReceiveFile(1)
        }
        adapter = LocalAppListAdapter(list)
        val rvLocalAppList = findViewById<RecyclerView>(R.id.rvLocalAppList)
        rvLocalAppList.adapter = adapter
        rvLocalAppList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        headView = layoutInflater.inflate(R.layout.layout_local_head, rvLocalAppList,false)
        adapter.addHeaderView(headView)
        val emptyView = layoutInflater.inflate(R.layout.layout_local_history_empty, findViewById<RecyclerView>(R.id.rvLocalHistory),false)
        adapter.setEmptyView(emptyView)
        // Keeps the header visible even when the list is empty and the empty view shows.
        adapter.setHeaderAndEmpty(true)
        val l3Apk = headView.findViewById<L3_1View>(R.id.l3Head)
        // The count in brackets comes from FileScanManager's user APK items, not from list. For
        // example, it reads "(5)" when five user items were scanned, even if no received file
        // parsed.
        l3Apk.setData(getString(R.string.text_apps_management), "("+ FileScanManager.apkDataAll.userItems.size +")",R.drawable.list_ic_apk, R.drawable.list_ic_arrow1)
        l3Apk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the file chooser to pick a single APK, marked as coming from the local
                // screen.
                FileChooseActivity.startActivity(this@LocalAppActivity, Intent(this@LocalAppActivity, FileChooseActivity::class.java).apply {
                    putExtra("intent_param_mode", "single")
                    putExtra("intent_param_catetory", "apk")
                    putExtra("intent_suffix", "SND")
                    putExtra("intent_param_from", "local")
                })
            }

        })
        val ivEdit = headView.findViewById<ImageView>(R.id.ivEdit)
        ivEdit.visibility = View.GONE
        fileToApkList(fileList)
    }

    private fun fileToApkList(fileList: List<FileGroupModel>) {
        list.clear()
        var dataList =  ArrayList<FluterApkInfoItem>()
        // A file with a null path, or one whose APK cannot be parsed, is skipped. So list can be
        // shorter than fileList, down to empty.
        if (fileList.isNotEmpty()) {
            for (file in fileList) {
                file.filePath?.let {
                    val item = ApkUtil.parseApkFile(this@LocalAppActivity, it)
                    if (item != null) {
                        dataList.add(item)
                    }
                }
            }
        }
        if(dataList.isNotEmpty()) {
            list.addAll(dataList)
        }
        // The adapter gets list again, after it was cleared and refilled, so it shows the new
        // contents.
        adapter.setNewData(list)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_local_app
    }

    companion object {
        const val REQUEST_SELECT = 200
        const val FROM_INTENT_LOCAL = 1
        const val FROM_INTENT_MACHINE = 2
        const val VALUE_FROM_INTENT = "from_intent_value"
        const val INTENT_NACHINE_LIST = "intent_machine_list"
    }
}
