/*
 * Shows the duplicate-file list held in DataUtil.sameFileBeans and lets the user check entries and
 * delete them. initData copies the shared list into searchBeans, binds it to the adapter, and
 * builds the images list on a background thread. Deletes can start from the delete button, which
 * confirms through a dialog, or from broadcasts sent by the preview and file-info screens. Each
 * delete goes through deleteFile. deleteFile writes the remaining list back to DataUtil, refreshes
 * the count and broadcasts the change. The receiver is registered in initData and unregistered in
 * onDestroy.
 */
package com.cylerix.android.keepdrop.clean

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.clean.cleantrash.adapter.RepeatFileAdapter
import com.cylerix.android.keepdrop.data.net.model.FavoriteModel
import com.cylerix.android.keepdrop.recommend.ImagePreViewActivity
import com.cylerix.android.keepdrop.search.bean.SearchBean
import com.cylerix.android.keepdrop.search.util.DataUtil
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils

import java.io.Serializable

class RepeatFileActivity : BaseActivity() {

    companion object {
        /**
         * Action names the receiver listens for, plus the extra keys used by this screen and the
         * screens it opens.
         */
        const val DELETE_IMAGE_INFO = "deleteImageInfo"
        const val DELETE_FILE_INFO = "deleteFileInfo"
        const val SEARCHBEAN = "searchBean"
        const val ID = "id"
    }

    /**
     * Stays null until showRecycleView runs, so calls on it use safe calls.
     */
    var repeatFileAdapter: RepeatFileAdapter? = null

    var deleteDialog: ShareCommonDialog? = null

    /**
     * The same list instance is given to the adapter, so init refills it with clear and addAll
     * rather than replacing it.
     */
    var searchBeans: ArrayList<SearchBean> = arrayListOf()
    var receiver = Receiver()
    var intentFilter = IntentFilter()
    var isComplete = false
    /**
     * Holds one Image per IMAGE_TYPE bean, in list order. Preview indices and DELETE_IMAGE_INFO
     * ids point into this list.
     */
    var images: ArrayList<FavoriteModel.Image> = arrayListOf()

    /**
     * Checks the matching entry and then runs the normal delete path. The user's own checked
     * entries are still checked at that point and go into the same delete.
     */
    inner class Receiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            Log.i(TAG, "action is $action")
            if (DELETE_FILE_INFO == action) {
                // A missing extra gives 0, which then matches a bean whose id is 0.
                val id = intent?.getIntExtra(ID, 0)
                Log.i(TAG, "id is\uff1a$id")
                for (index in 0 until searchBeans.size) {
                    val item = searchBeans[index]
                    if (id != null && item.id == id) {
                        searchBeans[index].isChecked = true
                        break
                    }
                }
                deleteFile()

            } else if (DELETE_IMAGE_INFO == action) {
                // Here the id is a position in images, not a bean id. The range check skips
                // out-of-range positions, including any sent before findAllImages has filled the
                // list.
                val id = intent?.getIntExtra(ID, 0)
                Log.i(TAG, "id is\uff1a" + id)
                if (id != null && id in images.indices) {
                    for (index in 0 until searchBeans.size) {
                        val item = searchBeans[index]
                        if (item.filePath?.equals(images[id]?.urls?.full)!!) {
                            Log.i(TAG, "has find and bean is: " + item.toString())
                            searchBeans[index].isChecked = true
                            break
                        }
                    }
                    deleteFile()
                    // The image is removed after the bean delete, so later positions move down by
                    // one and stay in step with the remaining beans.
                    images.removeAt(id)

                }
            }
        }

    }

    override fun injectorCompontent() {

    }

    fun registerBroadcastReceiver(context: Context?) {
        intentFilter.addAction(DELETE_FILE_INFO)
        intentFilter.addAction(DELETE_IMAGE_INFO)
        // Not exported, so broadcasts from other apps do not reach this receiver.
        ContextCompat.registerReceiver(context!!, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_repeat_file
    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_duplicate_files)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this,resources.getColor(R.color.white))
    }

    override fun initListener() {
        // If nothing is checked, the loop never breaks and unCheckNum equals the list size, so a
        // toast is shown instead of the dialog. For example, with 3 items and the second checked,
        // unCheckNum is 1, which is less than 3, so the dialog opens. An empty list also shows the
        // toast.
        findViewById<LinearLayout>(R.id.deleteSameFile).setOnClickListener {
            val sameFileNum = searchBeans.size
            // counts the unchecked items before the first checked one
            var unCheckNum = 0
            for (item in searchBeans) {
                if (!item.isChecked) {
                    unCheckNum++
                } else {
                    break
                }
            }
            if (sameFileNum == unCheckNum) {
                ToastUtils.showShort(R.string.text_please_select_same_files)
            } else {
                deleteSameFileDialog()
            }
        }
    }

    fun deleteSameFileDialog() {
        val content = getString(R.string.tip_delete)
        deleteDialog = ShareCommonDialog(content,
                ShareCommonDialog.ConfirmListener {
                    deleteFile()
                    // Drops every image whose full URL no longer matches a remaining bean path, so
                    // positions from getIndexByPath stay valid for the preview.
                    images.removeAll { image -> searchBeans.none { it.filePath == image.urls?.full } }
                })
        deleteDialog!!.show(supportFragmentManager, TAG)
    }

    fun sendBroadcast() {
        val intent = Intent()
        // The intent has no extras. Receivers only learn that the shared duplicate list changed.
        intent.action = "UPDATE_SAME_FILES_NUM_AND_SIZE"
        sendBroadcast(intent)
    }

    override fun initData() {
        // The receiver is registered before the list is loaded. init must run before
        // showRecycleView so the adapter starts with the copied entries.
        registerBroadcastReceiver(this)
        init()
        showRecycleView()
        // Runs while the screen is already usable. Until it finishes, image clicks find no index
        // and do nothing.
        Thread(Runnable {
            findAllImages()
        }).start()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
    }

    fun init() {
        val size = DataUtil.sameFileBeans.size
        Log.i(TAG, "DataUtilsameFileBeans size is $size")
        updateFileNums(size)
        searchBeans.clear()
        searchBeans.addAll(DataUtil.sameFileBeans)
        Log.i(TAG, "searchBeans size is $size")
    }

    fun showRecycleView() {
        repeatFileAdapter = RepeatFileAdapter(R.layout.item_repeat_file, searchBeans)

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL

        findViewById<RecyclerView>(R.id.repeatFileRv).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.repeatFileRv).adapter = repeatFileAdapter


        // Toggles only the tapped row's check state and redraws that row.
        repeatFileAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val item = searchBeans[position]
            Log.i(TAG, "repeatFileAdapter appInfo toString is:" + item.toString())
            when (view?.id) {
                R.id.checkboxLl -> {
                    item.isChecked = !item.isChecked
                    searchBeans[position] = item
                    repeatFileAdapter?.notifyItemChanged(position)
                }
            }
        }

        repeatFileAdapter?.setOnItemClickListener { adapter, view, position ->
            Log.i(TAG, "setOnItemClickListener start position is:" + position)
            val item = searchBeans[position]
            if ("IMAGE_TYPE".equals(item.type)) {
                Log.i(TAG, "isComplete is:" + isComplete)
                // Returns -1 if images does not hold this path yet, and then no preview opens.
                val index: Int = getIndexByPath(item.filePath)
                Log.i(TAG, "index is:" + index)
                if (index != -1) {
                    val intent = Intent(view?.context, ImagePreViewActivity::class.java)
                    // The preview gets the whole images list and a start position, not just the
                    // tapped file.
                    intent.putExtra("favorite_image_group_list", images as Serializable)
                            .putExtra("favorite_image_group_index", index)
                            .putExtra("intent_from", "intent_from_repeat_file")
                    startActivity(intent)
                }
            } else {
                val intent = Intent(view?.context, FileinfoActivity::class.java)
                intent.putExtra(SEARCHBEAN, item as Serializable)
                startActivity(intent)
            }

        }
    }

    fun updateFileNums(size: Int) {
        // Appends the count in grey after the label. For example, a size of 3 adds "(3)".
        var html = "<font color = '#ADADAD'> (" + size + ")</font>"
        val fileNumTips = resources.getString(R.string.text_repeat_file_nums)
        findViewById<TextView>(R.id.fileNumsTv).text = Html.fromHtml(fileNumTips + html)
    }


    fun deleteFile() {
        // deleteFile decides success only by comparing the list size before and after
        // DataUtil.deleteSelectedBean. An unchanged size shows the failure toast and leaves the
        // shared list and count alone.
        var size = searchBeans.size
        Log.i(TAG, "oldSize  is:" + size)
        DataUtil.deleteSelectedBean(searchBeans)
        val newSize = searchBeans.size
        Log.i(TAG, "newSize  is:" + newSize)
        if (newSize == size) {
            ToastUtils.showShort(R.string.toast_delete_fialed)
        } else {
            repeatFileAdapter?.notifyDataSetChanged()
            DataUtil.sameFileBeans.clear()
            // Writes the surviving entries back so other screens reading DataUtil see the same
            // list.
            DataUtil.sameFileBeans.addAll(searchBeans)
            updateFileNums(searchBeans.size)
            sendBroadcast()
        }


    }

    fun findAllImages() {
        for (index in 0 until searchBeans.size) {
            val item = searchBeans[index]
            if ("IMAGE_TYPE".equals(item.type)) {
                // Every URL size points at the local file path, so the preview loads the file
                // whichever size it asks for.
                var image = FavoriteModel.Image()
                var url = FavoriteModel.ImageUrl()
                url.full = item.filePath
                url.raw = item.filePath
                url.regular = item.filePath
                url.small = item.filePath
                url.thumb = item.filePath
                image.urls = url
                images.add(image)
            }
        }
        Log.i(TAG, "images to String is:" + images.toString())
        // Set once the loop ends. Nothing on this screen waits on it; it is only logged.
        isComplete = true


    }

    fun getIndexByPath(filePath: String): Int {
        for (index in 0 until images.size) {
            val item = images[index]
            // Compares full URLs and returns the first match.
            if (item?.urls?.full?.equals(filePath)!!) {
                return index
            }
        }
        return -1
    }


}
