/*
 * Runs as a dialog pinned to the bottom of the screen that lists users parsed from a JSON extra.
 * Tapping one returns it under RESULT_USER with RESULT_OK and closes the dialog. Touching outside
 * closes it without setting a result.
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
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.transfer.adapter.ConnectUserAdapter
import com.cylerix.android.keepdrop.util.JsonUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import kotlinx.android.synthetic.main.activity_connect_user_dialog.*

import java.util.ArrayList

class ConnectUserDialogActivity : RxAppCompatActivity() {

    private lateinit var connectUserAdapter: ConnectUserAdapter
    var list: MutableList<DeviceUserModel> = ArrayList()

    /**
     * The adapter passes a position; it indexes the same list given to the adapter, so the
     * positions line up.
     */
    private var onItemClick: ((p: Int) -> Unit) = {
        val user = list[it]
        user?.also {
            setResult(Activity.RESULT_OK, Intent().putExtra(RESULT_USER, it))
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val wl = WindowManager.LayoutParams()
        val window = window
        //显示在底部
        window.setGravity(Gravity.BOTTOM)
        //无边框
        window.decorView.setPadding(0, 0, 0, 0)
        // Copying the current attributes first means only width and height are overridden.
        wl.copyFrom(window.attributes)
        //宽度平铺
        wl.width = WindowManager.LayoutParams.MATCH_PARENT
        //高度自适应
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = wl
        setFinishOnTouchOutside(true)
        setContentView(R.layout.activity_connect_user_dialog)
        // initView must run after setContentView, because rcConnectUser is looked up from the
        // inflated layout.
        initView()
        initData()
    }

    private fun initView() {
        val userList = intent?.getStringExtra(INTENT_USER_LIST)
        // Without the extra, the list stays empty and the adapter shows no rows.
        userList?.also {
            list = JsonUtil.parseList(DeviceUserModel::class.java, it)
        }
        connectUserAdapter = ConnectUserAdapter(list, onItemClick)
        rcConnectUser.adapter = connectUserAdapter
        rcConnectUser.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    private fun initData() {
    }

    companion object {
        const val INTENT_USER_LIST = "intent_user_list"
        const val RESULT_USER = "result_user"
    }

}
