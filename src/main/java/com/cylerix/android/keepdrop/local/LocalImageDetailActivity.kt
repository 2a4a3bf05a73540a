/*
 * Shows the local images passed in through the launching intent as a horizontal pager that opens
 * at a requested index, and lets the user send or delete the image on the current page. Sending
 * wraps the current image's group model into a transfer payload for SendReadyActivity. Deleting
 * asks for confirmation, drops the entry from the adapter's list and then removes the file from
 * disk. The adapter's list is the shared state: both actions read the entry at the pager's current
 * position, and on leaving, whatever is left in it goes back to the caller.
 */
package com.cylerix.android.keepdrop.local

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import androidx.viewpager2.widget.ViewPager2

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.local.adapter.LocalImageDetailAdapter
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.LocalImageModel
import com.cylerix.android.keepdrop.transfer.SendReadyActivity
import com.cylerix.android.keepdrop.util.DialogUtils
import com.cylerix.android.keepdrop.util.FileUtils
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils

import java.io.File
import java.io.Serializable
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_local_image_detail.*

class LocalImageDetailActivity : BaseActivity() {
    companion object {
        const val FILE_GROUP_LIST = "file_group_list"
        const val FILE_GROUP_INDEX = "file_group_index"
        const val RESULT_LIST = "result_list"
    }
    override fun initData() {
    }

    // Returns the remaining images to the caller
    override fun onTitleLeftTipPressed() {
        val intent = Intent()
        // With an empty list no RESULT_LIST extra is set, so the caller still gets RESULT_OK but
        // must handle the extra being absent.
        if (adapter.data.isNotEmpty()) {
            intent.putExtra(RESULT_LIST, adapter.data as ArrayList<LocalImageModel>)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun injectorCompontent() {
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_local_image_detail
    }


    // Assigned in initView, and read by the click handlers and onTitleLeftTipPressed, so initView
    // must run before any of them.
    lateinit var adapter: LocalImageDetailAdapter


    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_local_photos)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(
            this, resources.getColor(
                R.color.white
            )
        )
        var temList = arrayListOf<LocalImageModel>()
        // If the extra is missing, the pager starts empty and both buttons fall through to the
        // select-one-file toast.
        if (intent.getSerializableExtra(FILE_GROUP_LIST) != null) {
            temList =
                intent.getSerializableExtra(FILE_GROUP_LIST) as ArrayList<LocalImageModel>
        }

        viewpager2.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        adapter = LocalImageDetailAdapter(temList)
        viewpager2.adapter = adapter

        if (temList.isNotEmpty()) {
            // The jump to the starting index is posted so it runs after the adapter has been
            // attached. Passing false jumps straight to the page without animating.
            viewpager2.post {
                viewpager2.setCurrentItem(
                    intent.getIntExtra(FILE_GROUP_INDEX, 0),
                    false
                )
            }
        }

    }

    override fun initListener() {

        llSend.setOnClickListener {
            var selectFileGroupList: ArrayList<FileGroupModel> = arrayListOf()

            // getOrNull returns null when the position is past the end of the list, for example
            // position 0 on an empty list, which leads to the toast instead of a crash.
            adapter.data.getOrNull(viewpager2.currentItem)?.let { current ->
                selectFileGroupList.add(current.model)
            }

            if (selectFileGroupList.size == 0) {
                ToastUtils.showShort(R.string.select_one_file)
            } else {
                val sendIntent = Intent(this, SendReadyActivity::class.java)
                // Only the single current image is sent, under the "single_value" key.
                sendIntent.putExtra(
                    "single_value",
                    PortalTransUtil.fileListToPortal(
                        selectFileGroupList
                    ) as Serializable
                )
                startActivity(sendIntent)
            }
        }
        llDelete.setOnClickListener {
            val dialog = DialogUtils.getCustomDialog(
                this,
                getString(R.string.Softwaremanagement_deletecheck),
                getString(R.string.text_tip),
                R.string.text_confirm,
                R.string.text_cancel,
                DialogInterface.OnClickListener { p0, p1 ->
                    p0.dismiss()
                    var selectFileGroupList: ArrayList<FileGroupModel> = arrayListOf()

                    val model = adapter.data.getOrNull(viewpager2.currentItem)
                    model?.let { current -> selectFileGroupList.add(current.model) }

                    if (model == null) {
                        ToastUtils.showShort(R.string.select_one_file)
                    } else {

                        // The entry is removed before notifyDataSetChanged, so the pager redraws
                        // from the shortened list. With three images and the last one showing, two
                        // remain after the delete.
                        adapter.data.removeAt(viewpager2.currentItem)

                        adapter.notifyDataSetChanged()

                        // The entry leaves the list even when its file is already gone; only an
                        // existing file is deleted.
                        if (File(model.filePath).exists()) {
                            FileUtils.delete(model.filePath)
                        }

                    }

                },
                null)
            // Tapping outside the dialog closes it; the null cancel listener means cancelling does
            // nothing else.
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press on key-down goes through the same path as the title bar's back button,
            // so the remaining list is returned. Returning true stops the default back handling.
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                onTitleLeftTipPressed()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
