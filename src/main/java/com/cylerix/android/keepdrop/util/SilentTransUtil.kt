/*
 * Keeps the silent-recommendation and portal-recommendation data stored in shared preferences in
 * step with files on disk. Package lists are read as JSON from the receive_silence_json key. They
 * are matched against installed user apps and against files in the silence save folder, giving a
 * send queue, a receive queue with progress, and the received packages ready to show. File names
 * carry the package name with dots turned into underscores, and replaceStr maps between the two
 * forms. The picture download methods fetch images with Glide, save them locally and rewrite the
 * stored JSON so its URLs point at the local copies, which later calls then skip.
 */
package com.cylerix.android.keepdrop.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.data.net.model.InstallPackageModel
import com.cylerix.android.keepdrop.data.net.model.PortalRecommendModel
import com.cylerix.android.keepdrop.data.net.model.RecommentModel
import com.cylerix.android.keepdrop.data.net.model.SilentPackageModel
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.model.SilentFileModel
import com.cylerix.android.keepdrop.model.PortalConstant
import com.cylerix.android.keepdrop.socket.business.SilenceItem
import com.cylerix.android.keepdrop.socket.business.SilenceTransferItem
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

/**
 * All members live in the companion object, so callers use them as static helpers without an
 * instance.
 */
class SilentTransUtil {
    companion object {
        /**
         * Inside the companion, this is the companion object, so the tag is the name of
         * SilentTransUtil's Companion class.
         */
        val TAG = this::class.java.name
        /**
         * Thumbnail size tags passed to downloadVideoPic; only HIGHT is compared there, and the
         * others only name which URL was passed.
         */
        val DEFAULT = "default"
        val HIGHT = "high"
        val MEDIUM = "medium"
        val STANDARD = "standard"

        /**
         * Copies seven fields of each network package model into a SilentPackageModel and keeps
         * their order; an empty input list gives an empty result.
         */
        fun packageToSilentList(list: List<InstallPackageModel.PackageModel>): ArrayList<SilentPackageModel> {
            var lst = ArrayList<SilentPackageModel>()
            for (item in list) {
                lst.add(SilentPackageModel(item.id, item.name, item.desc, item.icon, item.os, item.packageName, item.coverUrl))
            }

            return lst
        }

        /**
         * 获取静默推荐的发送队列
         */
        fun getSendSilentList(): ArrayList<SilenceTransferItem> {
            // Only stored packages that are installed as user apps go into the queue, since the
            // file sent is the installed APK at its path on the device; the others are skipped.
            val lst = ArrayList<SilenceTransferItem>()
            val installedAPKList = FileScanManager.apkDataInstalled.userItems
            val silentPackageList = getSilentListFormJson()
            for (packageModel in silentPackageList) {
                if (StringUtils.isEmpty(packageModel.packageName)) {
                    continue
                }
                // When several installed apps match, the first one wins.
                val apkItem = installedAPKList.filter { it.packageName == packageModel.packageName }.firstOrNull()
                apkItem?.let {
                    val item = SilenceTransferItem()
                    // The id is sent as text; the receive queue builds its ids the same way.
                    item.id = packageModel.id.toString()
                    item.filePath = it.path
                    // Worked example: package com.a.game becomes com_a_game.apk, which is the form
                    // getSilentFileList turns back into com.a.game.
                    val apkFileName = it.packageName + ".apk"
                    item.fileName = replaceStr(true, apkFileName, ".apk")
                    lst.add(item)
                }
            }
            return lst

        }


        /**
         * 获取静默推荐接收队列
         */
        fun getReceiveSilentList(): ArrayList<SilenceItem> {
            // Unlike the send queue, every stored package gets an item, including ones with an
            // empty package name; installed state and received bytes are filled in only where they
            // match.
            val installedAPKList = FileScanManager.apkDataInstalled.userItems
            val lst = ArrayList<SilenceItem>()
            val silentPackageList = getSilentListFormJson()
            val silentFileList = getSilentFileList()
            for (pModel in silentPackageList) {
                var item = SilenceItem()
                item.id = pModel.id.toString()
                val installed = installedAPKList.filter { it.packageName == pModel.packageName }
                // isInstalled is only ever set to true here; otherwise it keeps whatever value
                // SilenceItem starts with.
                if (installed.isNotEmpty()) {

                    item.isInstalled = true
                }

                if (silentFileList.isNotEmpty()) {
                    // There is no isFinish check, so a transfer still stored as .tmp reports the
                    // bytes on disk so far, and a finished .apk reports its full size.
                    silentFileList.filter {
                        // getSilentFileList already gives the package name, with dots restored and
                        // the extension cut off. Underscores in the package became dots there too.
                        it.fileName == pModel.packageName.replace("_", ".")
                    }.firstOrNull()?.let {
                        item.receivedLength = it.fileSize
                    }
                }
                lst.add(item)

            }
            return lst
        }

        /**
         * 获取展示的model
         */
        fun getShowSilentModel(idSet: HashSet<Int> ): SilentPackageModel? {
            // The model list is parsed fresh from preferences on each call, so the isShow marks
            // set below last only for this call.
            val lst = ArrayList<SilentPackageModel>()
            val silentPackageList = getSilentListFormJson()
            val installedAPKList = FileScanManager.apkDataInstalled.userItems
            val silentFileList = getSilentFileList()
            for (pModel in silentPackageList) {
                val isInstalled = installedAPKList.filter { it.packageName == pModel.packageName }
                // 已安装的应用不显示
                if (isInstalled.isNotEmpty()) {
                    continue
                }

                // 下载完了,的显示，没下载完的：隐藏

                if (silentFileList.isNotEmpty()) {


                    // A match copies the file's size and local path onto the package model, which
                    // is the object returned.
                    silentFileList.filter {
                        it.fileName == pModel.packageName.replace("_", ".") && it.isFinish == true
                    }.firstOrNull()?.let {
                        pModel.fileSize = it.fileSize
                        pModel.filePath = it.filePath

                        lst.add(pModel)
                    }
                }
            }

            // 已点击过的标记为已展示，返回第一个未展示的
            if (!lst.isEmpty()) {
                for (showPModel in lst) {
                    // idSet holds the ids of packages already clicked; a match marks that model as
                    // shown.
                    val finded = idSet.firstOrNull { it == showPModel.id }
                    finded?.let {

                        showPModel.isShow = true
                    }

                }


                // Returns null when every candidate is already in idSet. Example: candidates with
                // ids 3 and 5 and idSet {3} give the model for 5.
                var lastModel = lst.filter { !it.isShow }.firstOrNull()
                return lastModel
            } else {
                return null
            }

        }


        /**
         * Every package that is received in full and not installed, with the local apk path and
         * size filled in, in stored order.
         */
        fun getAllSilentList(): ArrayList<SilentPackageModel> {
            val lst = ArrayList<SilentPackageModel>()
            val installedAPKList = FileScanManager.apkDataInstalled.userItems
            val silentFileList = getSilentFileList()
            for (pModel in getSilentListFormJson()) {
                // Installed packages are skipped first, so a received APK whose app is already
                // installed never appears.
                if (installedAPKList.any { it.packageName == pModel.packageName }) continue
                // Underscores in the package name are turned into dots to match the dotted names
                // that getSilentFileList produces.
                silentFileList.firstOrNull { it.fileName == pModel.packageName.replace("_", ".") && it.isFinish }?.let {
                    pModel.fileSize = it.fileSize
                    pModel.filePath = it.filePath
                    lst.add(pModel)
                }
            }
            return lst
        }

        /**
         * The first package of getAllSilentList, or null when there is none.
         */
        fun getFisrtPackageMode(): SilentPackageModel? = getAllSilentList().firstOrNull()

        /**
         * 获取接收到的silent文件列表
         */
        fun getSilentFileList(): List<SilentFileModel> {
            var lst = ArrayList<SilentFileModel>()
            // Each file in the silence save folder becomes one entry: its size in bytes, package
            // name, whether it is complete and its full path.
            val files = FileUtils.listFilesInDir(PathConstants.SAVE_SILENCE_PATH)
            if (files != null && files.isNotEmpty()) {
                for (item in files) {
                    if (StringUtils.isEmpty(item.name)) {
                        continue
                    }
                    val filePath = PathConstants.SAVE_SILENCE_PATH + item.name
                    var packageName: String = item.name
                    var isFinish = false
                    // A .apk name marks a finished transfer; a .tmp name marks a transfer in
                    // progress.
                    if (item.name.endsWith(".apk")) {
                        packageName = replaceStr(false, item.name, ".apk")
                        isFinish = true

                    } else if (item.name.endsWith(".tmp")) {
                        packageName = replaceStr(false, item.name, ".tmp")
                    }

                    // Drops the last four characters, which are the .apk or .tmp suffix. Example:
                    // com_a_game.tmp becomes com.a.game.tmp above, then com.a.game here, with
                    // isFinish false. A name with neither suffix is not converted but still loses
                    // its last four characters.
                    packageName = packageName.substring(0, packageName.length - 4)
                    lst.add(SilentFileModel(item.length(), packageName, isFinish, filePath))
                }
            }
            return lst
        }


        /**
         * 获取静默推荐文件
         */
        fun getSilentListFormJson(): ArrayList<SilentPackageModel> {
            // Parsed on every call with no caching, so each caller gets its own model objects, and
            // URLs rewritten by the picture downloads show up on the next call.
            val result = SPHelper.getInstance().getString("receive_silence_json", "")
            val model = JsonUtil.parseList(InstallPackageModel.PackageModel::class.java, result)
            return packageToSilentList(model)

        }


        /**
         * 下载图片
         */
        @SuppressLint("CheckResult")
        fun downloadSilentPicList(context: Context) {
            // Cover and icon are checked separately; a field that already names a local file, as
            // rewritten by an earlier download, is not fetched again.
            val packageList = getSilentListFormJson()
            if (packageList.isNotEmpty()) {
                packageList.forEachIndexed { idx, item ->
                    if (!FileUtils.isFile(item.coverUrl)) {
                        // Every download gets the same list plus the entry index; the callbacks
                        // mutate that shared list, so each save writes all changes finished so far
                        // in this batch.
                        downloadSilentPic(context, true, item.coverUrl, idx, packageList)
                    }
                    if (!FileUtils.isFile(item.icon)) {
                        downloadSilentPic(context, false, item.icon, idx, packageList)
                    }
                }
            }

        }


        /**
         * 根据url下载图片
         */
        @SuppressLint("CheckResult")
        fun downloadSilentPic(context: Context, isCover: Boolean, url: String, index: Int, list: ArrayList<SilentPackageModel>) {
            // Loads asynchronously; the file write and the preference update happen only in
            // onResourceReady, and a failed load leaves the stored JSON untouched.
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

                            // The image is saved in SAVE_SILENCE_PIC under the name
                            // FileUtils.getFileName derives from the URL.
                            val fileName = FileUtils.getFileName(url)
                            val msgContent = ShareFileUtil.saveBitmapToImage(resource, PathConstants.SAVE_SILENCE_PIC, fileName)


                            // Only a successful save rewrites the entry, so a picture that could
                            // not be written keeps its remote URL and is tried again by the next
                            // downloadSilentPicList.
                            if (msgContent) {

                                if (isCover) {
                                    list[index].coverUrl = PathConstants.SAVE_SILENCE_PIC + fileName
                                } else {
                                    list[index].icon = PathConstants.SAVE_SILENCE_PIC + fileName
                                }

                                // The whole list is stored back under the same key that
                                // getSilentListFormJson reads.
                                SPHelper.getInstance().setString("receive_silence_json", JsonUtil.toJson(list))

                            }
                            // Logs the stored JSON after every successful load, whether or not the
                            // save worked.
                            LogUtil.i(TAG, "downloadSilentPic为${SPHelper.getInstance().getString("receive_silence_json", "")}")
                        }

                        override fun onLoadStarted(placeholder: Drawable?) {
                            super.onLoadStarted(placeholder)
                            Log.i(TAG, "onLoadStarted start")
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                        }
                    })
        }


        /**
         * 根据规则替换字符
         * isUnderLine 为true,点转换成下划线
         * isUnderLine 为false,下划线转换成点
         */
        fun replaceStr(isUnderLine: Boolean, fileName: String, endStr: String): String {

            LogUtil.i(TAG, "replaceStr1 为" + fileName)
            // Empty names and names not ending with endStr come back unchanged.
            if (StringUtils.isEmpty(fileName) || !fileName.endsWith(endStr)) {

                return fileName
            } else {

                // Only the part before the suffix is converted, so the suffix's own dot survives.
                // Example: replaceStr(true, "com.a.game.apk", ".apk") gives com_a_game.apk, and
                // replaceStr(false, "com_a_game.apk", ".apk") gives com.a.game.apk.
                val filSubOld = fileName.substring(0, fileName.length - endStr.length)
                if (isUnderLine) {
                    val filSubNew = filSubOld.replace(".", "_") + endStr
                    LogUtil.i(TAG, "replaceStr2 为" + filSubNew)
                    return filSubNew
                } else {
                    val filSubNew = filSubOld.replace("_", ".") + endStr
                    return filSubNew
                }
            }

        }


        /**
         * 获取推荐的Model
         */
        fun getRecommentFormJson(recommendType: Int): PortalRecommendModel? {
            // Reads the recommendation JSON stored under receive_recommend_json; an empty stored
            // value gives null.
            val result = SPHelper.getInstance().getString("receive_recommend_json", "")
            if (StringUtils.isEmpty(result)) {

                return null

            }
            val modelOld = JsonUtil.pareModel(RecommentModel::class.java, result)
            // Only recommendType and the game and video item lists are copied into the portal
            // model.
            val model = PortalRecommendModel()
            model.recommendType = modelOld.recommendType
            model.gameItems = modelOld.gameItems
            model.videoItems = modelOld.videoItems
            return model


        }

        /**
         * savePath is used as the preference key, not as a file path; whatever JsonUtil.pareModel
         * gives for that key's string is returned directly, with no empty check, unlike
         * getRecommentFormJson.
         */
        fun getRecommentModelFormJson(savePath: String): RecommentModel? {
            val modelOld: RecommentModel?

            val result = SPHelper.getInstance().getString(savePath, "")
            modelOld = JsonUtil.pareModel(RecommentModel::class.java, result)

            return modelOld
        }

        /**
         * 下载图片
         */
        @SuppressLint("CheckResult")
        fun downloadRecommendPicList(context: Context, recommendType: Int) {
            // Works on one parsed model; all the download callbacks below share it and save it
            // back under the same key.
            val recommendPList = getRecommentModelFormJson("receive_recommend_json")
            recommendPList?.let {
                // Game recommendations need a cover and an icon per item; blank URLs and URLs that
                // already point at a local file are skipped.
                if (it.recommendType == PortalConstant.RECOMMEND_TYPE_GAME) {//陪玩
                    if (it.gameItems.isNotEmpty()) {
                        it.gameItems.forEachIndexed { idx, item ->
                            if (!StringUtils.isEmpty(item.coverUrl) && !FileUtils.isFile(item.coverUrl)) {
                                downloadGamePic(context, true, item.coverUrl!!, idx, it, "receive_recommend_json")
                            }
                            if (!StringUtils.isEmpty(item.iconUrl) && !FileUtils.isFile(item.iconUrl)) {
                                downloadGamePic(context, false, item.iconUrl!!, idx, it, "receive_recommend_json")
                            }
                        }
                    }
                }
                // Video recommendations have up to four thumbnail sizes per item, and each one is
                // checked and downloaded on its own.
                if (it.recommendType == PortalConstant.RECOMMEND_TYPE_VIDEO) {//视频

                    if (it.videoItems.isNotEmpty()) {
                        it.videoItems.forEachIndexed { idx, item ->

                            val thumnails = item.thumbnails

                            // Once the high thumbnail is saved, downloadVideoPic points all four
                            // sizes at that local file, so a later call finds them as files and
                            // skips them.
                            if (thumnails?.defaultX?.url != null && !FileUtils.isFile(thumnails?.defaultX?.url)) {
                                downloadVideoPic(context, DEFAULT, thumnails.defaultX?.url!!, idx, it, "receive_recommend_json")
                            }
                            if (thumnails?.high?.url != null && !FileUtils.isFile(thumnails?.high?.url)) {
                                downloadVideoPic(context, HIGHT, thumnails.high?.url!!, idx, it, "receive_recommend_json")
                            }
                            if (thumnails?.medium?.url != null && !FileUtils.isFile(thumnails?.medium?.url)) {
                                downloadVideoPic(context, MEDIUM, thumnails.medium?.url!!, idx, it, "receive_recommend_json")
                            }
                            if (thumnails?.standard?.url != null && !FileUtils.isFile(thumnails?.standard?.url)) {
                                downloadVideoPic(context, STANDARD, thumnails.standard?.url!!, idx, it, "receive_recommend_json")
                            }
                        }
                    }
                }
            }

        }

        /**
         * 根据url下载图片
         */
        @SuppressLint("CheckResult")
        fun downloadGamePic(context: Context, isCover: Boolean, url: String, index: Int, model: RecommentModel, savePath: String) {
            // Same flow as downloadSilentPic, but it rewrites a game item of the shared model and
            // stores the model under savePath.
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

                            val fileName = FileUtils.getFileName(url)
                            val msgContent = ShareFileUtil.saveBitmapToImage(resource, PathConstants.SAVE_SILENCE_PIC, fileName)

                            if (msgContent) {

                                if (isCover) {

                                    model.gameItems[index].coverUrl = PathConstants.SAVE_SILENCE_PIC + fileName
                                } else {
                                    model.gameItems[index].iconUrl = PathConstants.SAVE_SILENCE_PIC + fileName
                                }
                                SPHelper.getInstance().setString(savePath, JsonUtil.toJson(model))

                            }
                        }

                        override fun onLoadStarted(placeholder: Drawable?) {
                            super.onLoadStarted(placeholder)
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                        }
                    })
        }

        /**
         * 根据url下载图片
         */
        @SuppressLint("CheckResult")
        fun downloadVideoPic(context: Context, thumbType: String, url: String, index: Int, model: RecommentModel, savePath: String) {
            // Only a high thumbnail is written to disk; results for the other sizes are loaded and
            // then dropped.
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

                            val fileName = FileUtils.getFileName(url)
                            val ind = url.length - fileName.length - 1
                            val fileNameParent = FileUtils.getFileName(url.substring(0, ind))
                            val fileNameNew = fileNameParent + "_" + fileName
                            if (thumbType == HIGHT) {
                                val msgContent = ShareFileUtil.saveBitmapToImage(resource, PathConstants.SAVE_SILENCE_PIC, fileNameNew)
                                if (msgContent) {

                                    val thumnail = model.videoItems[index].thumbnails

                                    // All four sizes are pointed at the one saved high image, so a
                                    // view asking for any size reads the local copy.
                                    thumnail.high.url = PathConstants.SAVE_SILENCE_PIC + fileNameNew
                                    thumnail.defaultX?.url = PathConstants.SAVE_SILENCE_PIC + fileNameNew
                                    thumnail.medium?.url = PathConstants.SAVE_SILENCE_PIC + fileNameNew
                                    thumnail.standard?.url = PathConstants.SAVE_SILENCE_PIC + fileNameNew

                                    SPHelper.getInstance().setString(savePath, JsonUtil.toJson(model))

                                }
                            }
                        }

                        override fun onLoadStarted(placeholder: Drawable?) {
                            super.onLoadStarted(placeholder)
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                        }
                    })
        }

    }


}
