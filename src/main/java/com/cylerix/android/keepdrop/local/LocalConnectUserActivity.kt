/*
 * Shows the connected devices as a vertical list taken from the core service's file module, and
 * opens a history screen for the tapped entry. The base activity's hooks drive setup: initView
 * styles the title bar and status bar white, and initData fetches the users and binds them to the
 * recycler view through the adapter.
 */
package com.cylerix.android.keepdrop.local

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.cylerix.android.dao.model.ConnectUser
import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.local.adapter.LocalConnectUserListAdapter
import com.cylerix.android.keepdrop.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_local_connect_user.*

class LocalConnectUserActivity: BaseActivity() {
    lateinit var adapter: LocalConnectUserListAdapter
    // Starts empty; initData replaces it with the file module's list before the adapter is built.
    var list : List<ConnectUser> = mutableListOf()
    override fun getLayoutResID(): Int {
        return R.layout.activity_local_connect_user
    }

    override fun injectorCompontent() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_connected_device)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this,resources.getColor(R.color.white))
    }

    override fun initListener() {
    }

    override fun initData() {
        list = CoreService.getInstance().fileModule.connectUserList
        // The adapter field is lateinit, so reading it before initData runs throws.
        adapter = LocalConnectUserListAdapter(list,onItemClick)
        rvLocalConnectList.adapter = adapter
        rvLocalConnectList.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
    }

    // Sends the tapped user's uuid under "intent_user_uuid", so the history screen knows which
    // device was chosen.
    private val onItemClick:((user: ConnectUser)->Unit) = fun (user) {
        startActivity(Intent(this, LocalConnectHistoryActivity::class.java).putExtra("intent_user_uuid", user.uuid))
    }

    companion object
}
