/*
 * Hosts a Flutter file-picking screen and connects it to native file data and storage figures. The
 * companion starters turn intent extras (mode, category, suffix, tab) into a Flutter route string
 * and launch a copy of the caller's intent carrying it. onCreate then registers a handler on
 * "method_channel_general" that answers Flutter's queries from the scan results held in
 * FileScanManager and from storage statistics. When Flutter reports a selection through
 * "method_file_choose", the INTENT_PARAM_FROM extra decides between opening a send screen, opening
 * a share-space screen, or returning the selection through setResult, and the activity then
 * finishes. "method_delete_pathes" prunes the shared FileScanManager lists, so later queries on
 * this channel no longer return the removed paths.
 */
package com.cylerix.android.keepdrop.file

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import com.cylerix.android.keepdrop.base.FlutterBaseActivity
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.manager.FlutterBridge
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.manager.ShareInfoManager
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterSdCardInfo
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterSdCardInfoItem
import com.cylerix.android.keepdrop.search.activity.SearchActivity
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.transfer.SendReadyActivity
import com.cylerix.android.keepdrop.transfer.ShareSpaceAddActivity
import com.cylerix.android.keepdrop.transfer.ShareSpaceListActivity
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.StorageUtil
import com.cylerix.android.keepdrop.util.StorageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import io.flutter.plugin.common.MethodChannel

/**
 * 应用间传递参数原则：
 * 移动端调起，传递模式single(单维度)或multi(多维度)，single需要传递category（image、video、audio、apk、file），multi需要传递from和initTab
 * flutter端判断模式进入不同页面
 *
 * 如果是从消息弹窗进入，直接进入发送
 */
class FileChooseActivity : FlutterBaseActivity() {
    /**
     * Keys and values shared by callers that build the launch intent and by the channel handler
     * below that reads it back.
     */
    companion object {

        /**
         * Both starters treat a missing or empty mode as multi, so callers that only set a tab get
         * the tabbed picker.
         */
        const val INTENT_PARAM_MODE = "intent_param_mode"                           // 选择模块模式
        const val INTENT_PARAM_MODE_SINGLE_CATETORY = "single"                      // 单一分类
        const val INTENT_PARAM_MODE_MULTI_CATETORY = "multi"                        // 多分类，用Tab分割

        /**
         * Read only in single mode and placed into the route unescaped; a missing extra becomes
         * the text "null" because Kotlin's string template prints null that way.
         */
        const val INTENT_PARAM_CATETORY = "intent_param_catetory"                   // 单一分类的分类选择
        const val INTENT_PARAM_CATETORY_IMAGE = "image"
        const val INTENT_PARAM_CATETORY_VIDEO = "video"
        const val INTENT_PARAM_CATETORY_AUDIO = "audio"
        const val INTENT_PARAM_CATETORY_APP = "apk"
        const val INTENT_PARAM_CATETORY_FILE = "file"


        /**
         * Read only by the "method_file_choose" handler, not by the starters. A missing or
         * unlisted value matches no branch, so the activity finishes without navigating or setting
         * a result.
         */
        const val INTENT_PARAM_FROM = "intent_param_from"                           //启动来源
        const val INTENT_PARAM_FROM_NOTICE = "notice"                           //启动来源
        const val INTENT_PARAM_FROM_SEND = "send"
        const val INTENT_PARAM_FROM_LOCAL = "local"
        const val INTENT_PARAM_FROM_PORTAL = "portal"
        const val INTENT_PARAM_FROM_SHARE_ADD = "share_add"
        const val INTENT_PARAM_FROM_SHARE_MORE = "share_more"
        const val INTENT_PARAM_FROM_CHANGE_MACHINE = "change_machine"

        /**
         * Tab index read only in multi mode; when the extra is absent the starters use
         * INTENT_PARAM_TAB_APP, which is 2.
         */
        const val INTENT_PARAM_TAB = "intent_param_tab"                             // multi模式下的初始化tab页
        const val INTENT_PARAM_TAB_FILE = 0
        const val INTENT_PARAM_TAB_VIDEO = 1
        const val INTENT_PARAM_TAB_APP = 2
        const val INTENT_PARAM_TAB_IMAGE = 3
        const val INTENT_PARAM_TAB_AUDIO = 4

        /**
         * Its value becomes the route's "from" query parameter for Flutter. It is separate from
         * INTENT_PARAM_FROM, which steers native handling after the selection.
         */
        const val INTENT_SUFFIX = "intent_suffix"

        /**
         * Holds the already chosen paths; "method_get_choosed_files" returns it, or an empty list
         * when absent.
         */
        const val INTENT_PARAM_FILE = "intent_param_file"                       // 返回给flutter端的已选文件地址

        /**
         * Set by the portal, share_more and change_machine branches so the starting activity
         * receives the selection.
         */
        const val RESULT_PARAMS_CHOOSEDATA = "result_params_choosedata"         // 选择完毕后通过setResult返回的参数（不经过Flutter）

        /**
         * Builds the route and starts a copy of the given intent, so the target component and all
         * other extras come from the caller. Example: mode absent, suffix "x", tab absent gives
         * "page_file_choose?from=x&initTab=2".
         */
        fun startActivity(context: Context, intent: Intent){
            val mode = intent.getStringExtra(INTENT_PARAM_MODE).let {
                when{
                    TextUtils.isEmpty(it) -> INTENT_PARAM_MODE_MULTI_CATETORY
                    else -> it
                }
            }
            // Any mode other than multi or single yields an empty route string.
            val route = when (mode) {
                FileChooseActivity.INTENT_PARAM_MODE_MULTI_CATETORY -> {
                    "page_file_choose?from=${intent.getStringExtra(FileChooseActivity.INTENT_SUFFIX)}&initTab=${intent.getIntExtra(FileChooseActivity.INTENT_PARAM_TAB, FileChooseActivity.INTENT_PARAM_TAB_APP)}"
                }
                FileChooseActivity.INTENT_PARAM_MODE_SINGLE_CATETORY -> {
                    "page_file_choose_single_cate?catetory=${intent.getStringExtra(FileChooseActivity.INTENT_PARAM_CATETORY)}"
                }
                else -> {
                    ""
                }
            }
            // The copy keeps the caller's intent unchanged; only the "route" extra is added.
            val rawIntent = Intent(intent)
            rawIntent.putExtra("route", route)
            context.startActivity(rawIntent)
        }

        /**
         * Same route building as startActivity. Here the result set by the portal, share_more or
         * change_machine branch reaches the caller's onActivityResult under requestCode.
         */
        fun startActivityForResult(activity: Activity, intent: Intent, requestCode: Int){
            val mode = intent.getStringExtra(INTENT_PARAM_MODE).let {
                when{
                    TextUtils.isEmpty(it) -> INTENT_PARAM_MODE_MULTI_CATETORY
                    else -> it
                }
            }
            val route = when (mode) {
                FileChooseActivity.INTENT_PARAM_MODE_MULTI_CATETORY -> {
                    "page_file_choose?from=${intent.getStringExtra(FileChooseActivity.INTENT_SUFFIX)}&initTab=${intent.getIntExtra(FileChooseActivity.INTENT_PARAM_TAB, FileChooseActivity.INTENT_PARAM_TAB_APP)}"
                }
                FileChooseActivity.INTENT_PARAM_MODE_SINGLE_CATETORY -> {
                    "page_file_choose_single_cate?catetory=${intent.getStringExtra(FileChooseActivity.INTENT_PARAM_CATETORY)}"
                }
                else -> {
                    ""
                }
            }
            val rawIntent = Intent(intent)
            rawIntent.putExtra("route", route)
            activity.startActivityForResult(rawIntent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The channel handler is registered once per creation, after super.onCreate has run.
        registerFlutterMethod()
    }

    private fun registerFlutterMethod() {
        // Dispatches on call.method. The search, file-choose, back, statistics and delete branches
        // send no reply to Flutter; the others reply with result.success.
        MethodChannel(flutterEngine?.dartExecutor, "method_channel_general").setMethodCallHandler { call, result ->
            when (call.method) {
                "method_to_search" -> {
                    startActivity(Intent(activity, SearchActivity::class.java))
                }
                "method_file_choose" -> {
                    // Unchecked cast of the "pathes" argument; a null list is passed on to
                    // PortalTransUtil.pathListToPartal as is.
                    val selectedFiles = call.argument("pathes") as List<String>?
                    val selectedPortalFiles = PortalTransUtil.pathListToPartal(selectedFiles)
                    val from = intent?.getStringExtra(INTENT_PARAM_FROM)
                    LogUtils.i("FileChooseFragment", "from:$from")
                    when (from) {
                        // Send and local sources both open SendReadyActivity with the converted
                        // selection under "single_value".
                        INTENT_PARAM_FROM_SEND, INTENT_PARAM_FROM_LOCAL->{
                            val intentSend2 = Intent(activity, SendReadyActivity::class.java)
                            intentSend2.putExtra("single_value", selectedPortalFiles)
                            startActivity(intentSend2)
                        }
                        INTENT_PARAM_FROM_NOTICE -> {
                            // The notice source differs from send only by recording a click event
                            // before opening the same send screen.
                            UpEventUtil.onClickEvent("AQNB00100001",activity)
                            val intentSend3 = Intent(activity, SendReadyActivity::class.java)
                            intentSend3.putExtra("single_value", selectedPortalFiles)
                            startActivity(intentSend3)
                        }
                        INTENT_PARAM_FROM_PORTAL -> {
                            // Portal callers get the selection back instead of a new screen.
                            val intentResult = Intent()
                            intentResult.putExtra(RESULT_PARAMS_CHOOSEDATA, selectedPortalFiles)
                            setResult(Activity.RESULT_OK, intentResult)
                        }
                        INTENT_PARAM_FROM_SHARE_ADD -> {
                            // The group list decides the path. If it is non-empty, its JSON is
                            // stored under "trnasfer_share_file" and the share list opens with the
                            // selection. If it is empty, the stored value is cleared and the add
                            // screen opens. setShare runs in both cases.
                            val gf = PortalTransUtil.getFileGroupList(selectedPortalFiles)
                            val strGf = if (gf.isNotEmpty()) {
                                Gson().toJson(gf)
                            } else {
                                ""
                            }

                            if (!StringUtils.isEmpty(strGf)) {
                                SPHelper.getInstance().setString("trnasfer_share_file", strGf);
                                val intentT1 = Intent(activity, ShareSpaceListActivity::class.java)
                                intentT1.putExtra("single_value", selectedPortalFiles)
                                startActivity(intentT1)
                            }else{
                                SPHelper.getInstance().setString("trnasfer_share_file", "");
                                val intentT1 = Intent(activity, ShareSpaceAddActivity::class.java)
                                startActivity(intentT1)
                            }
                            ShareInfoManager.setShare();
                        }
                        INTENT_PARAM_FROM_SHARE_MORE -> {
                            // Stores the groups like share_add, but a non-empty result opens no
                            // screen; only an empty one opens the add screen. The selection is
                            // returned through setResult in either case.
                            val gf = PortalTransUtil.getFileGroupList(selectedPortalFiles)
                            val strGf = if (gf.isNotEmpty()) {
                                Gson().toJson(gf)
                            } else {
                                ""
                            }
                            if (!StringUtils.isEmpty(strGf)) {
                                SPHelper.getInstance().setString("trnasfer_share_file", strGf);
                            }else{
                                SPHelper.getInstance().setString("trnasfer_share_file", "");
                                val intentT1 = Intent(activity, ShareSpaceAddActivity::class.java)
                                startActivity(intentT1)
                            }
                            ShareInfoManager.setShare();
                            val intentResult = Intent()
                            intentResult.putExtra(RESULT_PARAMS_CHOOSEDATA, selectedPortalFiles)
                            setResult(Activity.RESULT_OK, intentResult)
                        }
                        INTENT_PARAM_FROM_CHANGE_MACHINE -> {
                            // Change-machine callers receive the selection only through setResult.
                            val intentResult = Intent()
                            intentResult.putExtra(RESULT_PARAMS_CHOOSEDATA, selectedPortalFiles)
                            setResult(Activity.RESULT_OK, intentResult)
                        }
                    }
                    // Runs for every source, including a null or unmatched one, after any screen
                    // above has been started.
                    finish()
                }
                "method_get_apk" -> {
                    // Replies with a map whose "installed" and "all" values are each a JSON
                    // string, not nested objects.
                    val installed = JsonUtil.toJson(FileScanManager.apkDataInstalled)
                    val all = JsonUtil.toJson(FileScanManager.apkDataAll)
                    val apk = hashMapOf("installed" to installed, "all" to all)
                    result.success(apk)
                }
                "method_get_zip" -> {
                    result.success(JsonUtil.toJson(FileScanManager.zipData))
                }
                "method_get_sdcard_info" -> {
                    // Only removable volumes are reported. total = blockCount × blockSize and used
                    // = total − availableBlocks × blockSize. Example: blockSize 4096, 1000 blocks,
                    // 250 available gives total 4,096,000 and used 3,072,000.
                    val sdCardInfo = FlutterSdCardInfo()
                    for (volume in StorageUtils.getVolume(context)) {
                        if (volume.isRemovable) {
                            val item = FlutterSdCardInfoItem()
                            val path = volume.path
                            item.path = path
                            val statFs = StatFs(item.path)
                            val blockSize = statFs.blockSize
                            val totalBlocks = statFs.blockCount
                            val availableBlocks = statFs.availableBlocks
                            // One operand is widened to Long before multiplying, so large cards do
                            // not overflow Int arithmetic.
                            item.totalSize = totalBlocks.toLong() * blockSize
                            item.usedSize = item.totalSize - blockSize.toLong() * availableBlocks

                            sdCardInfo.items.add(item)
                        }
                    }
                    // hasSdcard is true exactly when at least one removable volume was found.
                    if (sdCardInfo.items.size == 0) {
                        sdCardInfo.hasSdcard = false
                    } else {
                        sdCardInfo.hasSdcard = true
                    }
                    result.success(JsonUtil.toJson(sdCardInfo))
                }
                "method_get_totalstorage" -> {
                    // Whole-device total taken from StorageUtil, unlike the per-card figures
                    // above.
                    val total = StorageUtil.getSystemSpaceInfo().total
                    result.success(total)
                }
                "method_get_sdroot"->{
                    // Replies with the primary external storage root as a path string.
                    val sdDir = Environment.getExternalStorageDirectory()
                    result.success(sdDir.path)
                }
                "method_get_document"->{
                    result.success(JsonUtil.toJson(FileScanManager.documentData))
                }
                "method_get_usedstorage" -> {
                    val used = StorageUtil.getSystemSpaceInfo().used
                    result.success(used)
                }
                "method_file_choose_back" -> {
                    // Closes the picker through the normal back handling instead of finish(), so
                    // any back logic in the base class still runs.
                    onBackPressed()
                }
                "method_get_epum" -> {
                    result.success(JsonUtil.toJson(FileScanManager.epumData))
                }
                "method_get_choosed_files" -> {
                    // Passes through whatever the caller put under INTENT_PARAM_FILE; the fallback
                    // is an empty list of lists.
                    val rawPortalList = intent?.getSerializableExtra(INTENT_PARAM_FILE) ?: arrayListOf<ArrayList<String>>()
                    result.success(rawPortalList)
                }
                "method_get_audio" -> {
                    result.success(JsonUtil.toJson(FileScanManager.audioData))
                }
                "method_get_image" -> {
                    // Logs bracket the JSON conversion of the image data, so the gap between the
                    // two entries shows its cost.
                    LogUtil.i(TAG, "image,Native开始")
                    result.success(JsonUtil.toJson(FileScanManager.imageData))
                    LogUtil.i(TAG, "image,Native结束")
                }
                "method_get_video" -> {
                    result.success(JsonUtil.toJson(FileScanManager.videoData))
                }

                "method_get_language"->{
                    // Replies with the language map held by FlutterBridge, as is.
                    result.success(FlutterBridge.languageMap)
                }

                "method_statics"->{
                    // Forwards the "event" and "sub" arguments unchanged; either may be null if
                    // Flutter omits it.
                    UpEventUtil.onClickEvent(call.argument<String>("event"),call.argument<String>("sub"),activity)

                }

                /**
                 * 在flutter端更改移动端数据源
                 * "method_delete_pathes": 删除图片(或其他文件)的path列表
                 */
                "method_delete_pathes"->{
                    // A null "data" argument skips all pruning. Matching uses list equality, so
                    // each loop costs about items × paths comparisons.
                    val list = (call.argument<ArrayList<String>>("data"))
                    list?.let{
                        LogUtil.i(TAG, "Native删除，地址列表为:$it")
                        // 遍历副本，以便在原列表中删除
                        for (item in ArrayList(FileScanManager.audioData.items)) {
                            // Audio and video entries match on filePath; the document, zip, epum
                            // and apk entries below match on path.
                            if (it.contains(item.filePath)) {
                                FileScanManager.audioData.items.remove(item)
                            }
                        }
                        for (item in ArrayList(FileScanManager.videoData.items)) {
                            if (it.contains(item.filePath)) {
                                FileScanManager.videoData.items.remove(item)
                            }
                        }
                        for (item in ArrayList(FileScanManager.documentData.items)) {
                            if (it.contains(item.path)) {
                                FileScanManager.documentData.items.remove(item)
                            }
                        }
                        for (item in ArrayList(FileScanManager.zipData.items)) {
                            if (it.contains(item.path)) {
                                FileScanManager.zipData.items.remove(item)
                            }
                        }
                        for (item in ArrayList(FileScanManager.epumData.items)) {
                            if (it.contains(item.path)) {
                                FileScanManager.epumData.items.remove(item)
                            }
                        }
                        // Apk entries are pruned from both the system and user lists of both the
                        // all and installed sets, so a deleted apk vanishes from both replies of
                        // "method_get_apk".
                        for (item in ArrayList(FileScanManager.apkDataAll.systemItems)) {
                            if (it.contains(item.path)) {
                                FileScanManager.apkDataAll.systemItems.remove(item)
                            }
                        }
                        for (item in ArrayList(FileScanManager.apkDataAll.userItems)) {
                            if (it.contains(item.path)) {
                                FileScanManager.apkDataAll.userItems.remove(item)
                            }
                        }
                        for (item in ArrayList(FileScanManager.apkDataInstalled.systemItems)) {
                            if (it.contains(item.path)) {
                                FileScanManager.apkDataInstalled.systemItems.remove(item)
                            }
                        }
                        for (item in ArrayList(FileScanManager.apkDataInstalled.userItems)) {
                            if (it.contains(item.path)) {
                                FileScanManager.apkDataInstalled.userItems.remove(item)
                            }
                        }
                        // Only the lists held as map values shrink; the map itself is never
                        // changed structurally, so iterating it directly is fine.
                        for (item1 in FileScanManager.imageData.cameraData) {
                            val arr = item1.value
                            // Each map value is a list of plain path strings, copied so removing
                            // from arr does not disturb the loop over it.
                            for (item2 in ArrayList(arr)) {
                                if (it.contains(item2)) {
                                    arr.remove(item2)
                                }
                            }
                        }
                        // Gallery images are pruned the same way as camera images, list by list.
                        for (item1 in FileScanManager.imageData.galleryData) {
                            val arr = item1.value
                            for (item2 in ArrayList(arr)) {
                                if (it.contains(item2)) {
                                    arr.remove(item2)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
