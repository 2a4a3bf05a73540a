/*
 * Shows received images grouped under titles, lets the user pick some, and then sends or deletes
 * the picked ones. The grouped list arrives in the INTENT_LOCAL_LIST extra. Every handler reads
 * the adapter that initData creates. Selection lives in each image's isSelect flag, which is
 * shared by the list field and the adapter's data. onSelectClick and the right title button change
 * these flags, and updateRightButtonStatus keeps the select-all icon in step. Leaving by the title
 * back button or the back key returns the current groups under RESULT_LIST.
 */
package com.cylerix.android.keepdrop.local

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.local.adapter.LocalImageListAdapter
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.LocalImageModel
import com.cylerix.android.keepdrop.model.LocalImageTitleModel
import com.cylerix.android.keepdrop.transfer.SendReadyActivity
import com.cylerix.android.keepdrop.util.FileUtils
import com.cylerix.android.keepdrop.util.LocalDataUtil
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.ShareFileUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import kotlinx.android.synthetic.main.activity_local_select_image.*
import java.io.File
import java.io.Serializable

class LocalSelectImageActivity : BaseActivity() {
    /**
     * These are the groups shown on screen. The adapter is built on this list, and after a delete
     * the list is replaced by one rebuilt from disk and given to the adapter again.
     */
    var list = ArrayList<LocalImageTitleModel>()
    lateinit var adapter: LocalImageListAdapter
    /**
     * This is recomputed from the items on every right-button press, so its previous value is
     * never read.
     */
    var isSelectAll = false // 是否全选
    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_received)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        mPTitleBarView.setPageRightBtn(this,R.drawable.list_ima_press,-1)
        StatusBarUtil.setStatusBlackFontAndBgColor(this,resources.getColor(R.color.white))
    }

    override fun injectorCompontent() {}

    override fun getLayoutResID()= R.layout.activity_local_select_image


    override fun initListener() {
        // Gathers the selected images from all groups. They are added to a FileGroupModel list, so
        // LocalImageModel must be of that type. If none are selected, only a toast appears.
        llSend.setOnClickListener {
            val list=ArrayList<FileGroupModel>()
            if(adapter.data.isNotEmpty()){
                adapter.data.forEach {
                    if (it.list.isNotEmpty()) {
                        it.list.forEach {
                            if (it.isSelect) {
                                list.add(it)
                            }
                        }
                    }
                }
            }
            if (list.size == 0) {
                ToastUtils.showShort(R.string.select_one_file)
            } else {
                val intent = Intent(this@LocalSelectImageActivity,SendReadyActivity::class.java)
                intent.putExtra("single_value", PortalTransUtil.fileListToPortal(list) as Serializable)
                startActivity(intent)
            }
        }

        // Deletes each selected image's file while collecting it, skipping paths that no longer
        // exist. It then reloads the groups from the receive folder so the removed images
        // disappear. If nothing was selected, nothing is deleted and a toast is shown.
        llDelete.setOnClickListener {
            val list=ArrayList<LocalImageModel>()
            if(adapter.data.isNotEmpty()){
                adapter.data.forEach {
                    if (it.list.isNotEmpty()) {
                        it.list.forEach {
                            if (it.isSelect) {
                                list.add(it)
                                if(File(it.filePath).exists()){
                                    FileUtils.delete(it.filePath)
                                }
                            }
                        }
                    }
                }
            }
            if (list.size == 0) {
                ToastUtils.showShort(R.string.select_one_file)
            } else {
                this.list.clear()
                this.list = LocalDataUtil.getImageTitleList(ShareFileUtil.getReceiveFile(2))
                adapter.setNewData(this.list)
            }
        }
    }

    override fun initData() {
        // If the extra is missing, the empty list stays in place and the adapter is still created.
        val list=intent?.getSerializableExtra(INTENT_LOCAL_LIST)
        list?.let {
            this.list = it as  ArrayList<LocalImageTitleModel>
        }
        adapter = LocalImageListAdapter(this.list, onItemClick, ::onSelectClick,true)
        rvLocalSelImageList.adapter = adapter
        rvLocalSelImageList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }
    /**
     * Row taps and the select control share one toggle. As a property initializer, this is already
     * set before initData passes it on.
     */
    private var onItemClick: (LocalImageModel) -> Unit = { onSelectClick(it) }

    /**
     * Flips the tapped image, then copies its new state onto the entry with the same fileId in
     * each group that holds one, and redraws that group's row. Returning from the lambda ends only
     * the current group's pass, so the loop continues through later groups.
     */
    private fun onSelectClick(localImageModel: LocalImageModel) {
        localImageModel.isSelect = !localImageModel.isSelect
        adapter.data.forEachIndexed { index, ele ->
            if (ele.list.isNotEmpty()) {
                val localFileModel = ele.list.find { it.fileId == localImageModel.fileId }
                localFileModel?.apply {
                    localFileModel.isSelect = localImageModel.isSelect
                    adapter.notifyItemChanged(index)
                    updateRightButtonStatus()
                    return@forEachIndexed
                }
            }
        }
    }

    /**
     * The selected icon appears only when the list is non-empty and every image is selected;
     * groups with no images are ignored. Example: groups of 2 and 1 images with 2 selected give
     * the plain icon.
     */
    private fun updateRightButtonStatus(){
        var isSelectedAll=true
        if(list.isNotEmpty()){
            list.forEach {
                if(it.list.isNotEmpty()){
                    it.list.forEach {
                        if(!it.isSelect){
                           isSelectedAll = false
                        }
                    }
                }
            }
        }
        if(list.size == 0 || !isSelectedAll){
            mPTitleBarView.setPageRightBtn(this,R.drawable.list_ima_press,-1)
        }else{
            mPTitleBarView.setPageRightBtn(this,R.drawable.select_ima_selected,-1)
        }
    }


    override fun onTitleLeftTipPressed() {
        val intent = Intent()
        // The adapter's groups, with their selection flags, are converted into the result the
        // caller receives.
        intent.putExtra(RESULT_LIST, LocalDataUtil.getGroupListByLocal(adapter.data) as Serializable)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onTitleRightTipPressed() {
        // The flag is read from the items, so a press clears the selection only when every
        // item is selected, and otherwise selects all.
        isSelectAll = !(list.isNotEmpty() && list.all { group -> group.list.all { it.isSelect } })
        // Example: with groups of 2 and 3 images all selected, a press clears all five and shows
        // the plain icon. If any one of them was unselected, all five become selected.
        if (list.isNotEmpty()) {
            for (localSendBean in list) {
                if (localSendBean.list.isNotEmpty()) {
                    for (photo in localSendBean.list) {
                        photo.isSelect = isSelectAll
                    }
                }
            }
            adapter.setNewData(list)
        }
        if (isSelectAll) {
            mPTitleBarView.setPageRightBtn(this,R.drawable.select_ima_selected,-1)
        } else {
            mPTitleBarView.setPageRightBtn(this,R.drawable.list_ima_press,-1)
        }
    }

    /**
     * Only the back key's down event is taken over, so the back key returns the result just as the
     * title back button does; other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?) = if (keyCode == KeyEvent.KEYCODE_BACK
            && event!!.action == KeyEvent.ACTION_DOWN) {
        onTitleLeftTipPressed()
        true
    } else super.onKeyDown(keyCode, event)

    companion object {
        const val INTENT_LOCAL_LIST=  "intent_local_list"
        const val RESULT_LIST= "result_list"
    }

}
