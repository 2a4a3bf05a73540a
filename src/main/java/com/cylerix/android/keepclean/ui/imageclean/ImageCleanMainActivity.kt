/*
 * Shows the image-cleaning screen: six category rows built from a scan result handed over through
 * IntentModel, or an empty view when that result is empty. initView reads the running total size
 * from the intent, styles the title bar, then takes the shared scan result and clears it. initData
 * logs a click event and reports how long the scan took, then resets the shared scan timestamps.
 * When a list or gallery screen returns with deleted paths, every row drops those paths and the
 * total shrinks by the deleted size. The formatted total is stored in shared preferences under one
 * key, which is removed when the converted value is 0.0.
 */
package com.cylerix.android.keepclean.ui.imageclean

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.clean.cleantrash.util.ScanTimeUtil
import com.cylerix.android.keepdrop.data.intentmodel.ImageCleanFileData
import com.cylerix.android.keepdrop.data.intentmodel.IntentModel
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.statistics.event.TrashCleanEvent
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.StorageUtil
import com.cylerix.android.keepdrop.widget.ImageCleanItemView
import kotlinx.android.synthetic.main.activity_image_clean_main.*

import java.util.Locale

/**
 * 图片清理：图片垃圾和类型item列表
 */
class ImageCleanMainActivity : BaseActivity() {

    companion object {
        const val INTENT_PARAM_TOTAL_SIZE_CACHE = "intent_param_total_size_cache"
        const val REQUEST_CODE_TO_TRASH = 11
        const val REQUEST_CODE_TO_IMAGELIST = 12
        const val REQUEST_CODE_TO_IMAGELIST_SORTED = 14
        const val REQUEST_CODE_TO_GALLERY = 13
        const val IMAGE_DISPLAY_NUM = 4
    }

    /**
     * Starts from the intent extra and is lowered by updateSpCacheDel or raised by
     * updateSpCacheRecover.
     */
    var totalSize: Long = 0 //总大小

    override fun initView(savedInstanceState: Bundle?) {
        // Falls back to 0 when the caller passed no total.
        totalSize = intent.getLongExtra(INTENT_PARAM_TOTAL_SIZE_CACHE, 0)


        // 初始化toolbar，设置返回事件
        addStatusBar()
        mStatusBarView.setBackgroundColor(resources.getColor(R.color.gradient_blue_start))
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.gradient_blue_start))
        mPTitleBarView.setSubPageTitle(com.example.language.R.string.text_trash_photos)
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.white))
        mPTitleBarView.setPageLeftBackDrawable(applicationContext, R.drawable.nav_ic_white_return)

        /**   初始化界面    */
        imageCleanData = IntentModel.toImageCleanMainData
        initImageItemsByData() //初始化图片item
        // The result is cleared only after being copied into imageCleanData, so this screen keeps
        // its own reference while the shared holder no longer does.
        IntentModel.toImageCleanMainData = null
    }

    var imageCleanData: ImageCleanFileData? = null

    //初始化界面上的item，共6个，顺序固定
    private fun initImageItemsByData() {
        // Removing old rows first keeps a repeated call from adding the six rows twice.
        vgContainer.removeAllViews()
        imageCleanData?.run {
            val act = this@ImageCleanMainActivity
            // The numbers 0 to 5 are the rows' positions, added in a fixed order, one per category
            // list of the scan result.
            vgContainer.addView(ImageCleanItemView(act, 0, screenshotFiles))
            vgContainer.addView(ImageCleanItemView(act, 1, bigFiles))
            vgContainer.addView(ImageCleanItemView(act, 2, similarFiles))
            vgContainer.addView(ImageCleanItemView(act, 3, dimFiles))
            vgContainer.addView(ImageCleanItemView(act, 4, repeatFiles))
            vgContainer.addView(ImageCleanItemView(act, 5, thumbFiles))
        }
        // With a null result no rows are added, and null == true is false, so the empty container
        // stays visible and the empty view stays hidden.
        if (imageCleanData?.isEmpty() == true) {
            vgContainer.visibility = View.GONE
            viewEmpty.visibility = View.VISIBLE
        } else {
            vgContainer.visibility = View.VISIBLE
            viewEmpty.visibility = View.GONE
        }
    }

    override fun initData() {
        onClickEvent("AGCU00200005")
        //本地清扫 图片扫描结束
        report()
    }

    //本地清扫图片扫描结束
    fun report() {
        // Example: start 1000, end 3500 gives 2500; if the end was never set (0) and the start is
        // 1000, the result is -1000 and 0 is sent.
        val scanTime = ScanTimeUtil.imageScanEndTime - ScanTimeUtil.imageScanStartTime
        Log.i(TAG,"imageScanStartTime is:" + ScanTimeUtil.imageScanStartTime)
        Log.i(TAG,"imageScanEndTime is:" + ScanTimeUtil.imageScanEndTime)
        Log.i(TAG,"scanTime is:" + scanTime)
        UpEventUtil.onEvent(TrashCleanEvent(2,if(scanTime >= 0) scanTime else 0))
        // Both stamps are reset so a later report does not reuse this scan's times.
        ScanTimeUtil.imageScanStartTime = 0L
        ScanTimeUtil.imageScanEndTime = 0L
    }

    override fun initListener() {
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_image_clean_main
    }

    override fun injectorCompontent() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the two image-list codes and the gallery code are handled here;
        // REQUEST_CODE_TO_TRASH and other codes fall through.
        if ((requestCode == REQUEST_CODE_TO_IMAGELIST) ||
            (requestCode == REQUEST_CODE_TO_IMAGELIST_SORTED) ||
            (requestCode == REQUEST_CODE_TO_GALLERY)
        ) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The returned intent is expected to carry the deleted paths as a serializable
                    // string list and the deleted size as a long, which defaults to 0.
                    val delPathes = data.getSerializableExtra("intent_result_image_path") as ArrayList<String>
                    val delSize = data.getLongExtra("intent_result_image_delete_size", 0)
                    updateSpCacheDel(delSize)
                    // 刷新每个item中已删除的路径
                    for (index in 0 until vgContainer.childCount) {
                        // Each child is cast to ImageCleanItemView, since initImageItemsByData
                        // adds only views of that type.
                        val subView = vgContainer.getChildAt(index) as ImageCleanItemView
                        subView.refreshDataByDelPathes(delPathes)
                    }
                }
            }
        }
    }


    // 更新sp存的值，扣除已删除的图片大小
    fun updateSpCacheDel(size:Long){
        // Example: a total of 5000 with 1000 deleted leaves 4000, which is converted and printed
        // with one decimal place; Locale.ENGLISH keeps the decimal point a dot on every device
        // locale.
        totalSize -= size
        val sizeModel = StorageUtil.convertStorageSize(totalSize)
        val formattedSize = String.format(Locale.ENGLISH, "%.1f", sizeModel.value)
        // The test uses the converted value, not the raw total, to decide whether to remove the
        // key.
        if(sizeModel.value == 0.0){
            // 总大小是0，说明已经清理完了，直接删除sp
            SPHelper.getInstance().remove("image_clean_decri_mainactivity")
        } else {
            LogUtil.i(TAG,"图片清理,删除的size为${size},更新sp的值为${formattedSize}${sizeModel.suffix}")
            SPHelper.getInstance().setString("image_clean_decri_mainactivity","${formattedSize}${sizeModel.suffix}")
        }
    }
    // 恢复图片后，重新计算sp存的值，加回恢复的图片大小
    fun updateSpCacheRecover(size:Long){
        // Mirrors updateSpCacheDel but adds the restored size back and writes the same preference
        // key.
        totalSize += size
        val sizeModel = StorageUtil.convertStorageSize(totalSize)
        val formattedSize = String.format(Locale.ENGLISH, "%.1f", sizeModel.value)
        if(sizeModel.value == 0.0){
            // 总大小是0，直接删除sp
            SPHelper.getInstance().remove("image_clean_decri_mainactivity")
        } else {
            LogUtil.i(TAG,"图片清理,恢复的size为${size},更新sp的值为${formattedSize}${sizeModel.suffix}")
            SPHelper.getInstance().setString("image_clean_decri_mainactivity","${formattedSize}${sizeModel.suffix}")
        }
    }
}
