/*
 * Converts the app's share and transfer records from several sources into FileGroupModel lists
 * held by a PortalContentModel, and converts those lists back into SendFileModel lists. The
 * sources are local file paths, socket acknowledgement bodies, send and receive descriptors, web
 * receive data and text messages. getPortalModel is the common regrouping step: it folds every
 * image into one FileImageModel group at the head of the list and marks the first entry of each
 * run of a type. The updatePortalModel overloads, addPortalThumb and the getFileGroupList
 * overloads expect that grouped shape, casting image entries to FileImageModel and expanding the
 * group back into its images where they need single files. The last two methods store the
 * Bluetooth adapter state and name in SPHelper preferences and restore them later.
 */
package com.cylerix.android.keepdrop.util

import android.bluetooth.BluetoothAdapter
import android.content.Context

import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.data.net.model.SilentPackageModel
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.model.FileAppModel
import com.cylerix.android.keepdrop.model.FileAudioModel
import com.cylerix.android.keepdrop.model.FileContactModel
import com.cylerix.android.keepdrop.model.FileFileModel
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.FileImageModel
import com.cylerix.android.keepdrop.model.FileTextModel
import com.cylerix.android.keepdrop.model.FileVideoModel
import com.cylerix.android.keepdrop.model.PortalConstant
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.model.PortalItemModel
import com.cylerix.android.keepdrop.model.ShareSpaceFileModel
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.socket.business.SocketMessage
import com.cylerix.android.keepdrop.socket.business.WebReceiveModel
import com.cylerix.android.keepdrop.socket.model.ReceiveFileModel
import com.cylerix.android.keepdrop.socket.model.ReceiveFileModelFile
import com.cylerix.android.keepdrop.socket.model.SendFileModel
import com.cylerix.android.keepdrop.socket.model.SendFileModelShare
import com.cylerix.android.keepdrop.socket.model.body.SocketShareAckBody
import com.cylerix.android.keepdrop.socket.model.body.SocketShareAckBodyItem
import com.blankj.utilcode.util.StringUtils

import java.io.File

import kotlin.jvm.JvmStatic

class PortalTransUtil {

    companion object {

        /**
         * Regroups model.fileList in place and returns the same model. Each non-image entry is
         * rebuilt as the model class for its type. Its index counts its position in the current
         * run of equal types, and isFirst is true on the first entry of each run. Images are moved
         * into one FileImageModel group at the front. Entries whose type is none of the six
         * handled types are dropped, and an image with a null fileName is left out of the group. A
         * null or empty list returns the model untouched.
         */
        @JvmStatic
        fun getPortalModel(model: PortalContentModel): PortalContentModel {
            // Collects the rebuilt non-image entries. The image group is inserted at the front
            // after the loop.
            val portalResultList = ArrayList<FileGroupModel>()
            val thisFileList = model.fileList
            if (thisFileList != null && thisFileList.isNotEmpty()) {
                val imageList = ArrayList<FileImageModel>()
                // oneType starts at 0, so the first entry always opens a run unless its own
                // fileType is 0.
                var oneType = 0
                var index = 0
                var appCount = 0
                var videoCount = 0
                var audioCount = 0
                var contactCount = 0
                var fileCount = 0

                thisFileList.forEach { thisOne ->
                    val isFirst: Boolean
                    // Any change of type breaks a run, and images count as a type here. For types
                    // app, app, video, image, app the indexes are 1, 2, 1, 1, 1 and isFirst is
                    // true, false, true, true, true. The last app therefore opens a second app
                    // run.
                    if (oneType == thisOne.fileType) {
                        index++
                        isFirst = false
                    } else {
                        index = 1
                        isFirst = true
                    }
                    oneType = thisOne.fileType
                    // 1 app, 2 image, 3 video, 4 audio, 5 contact, 6 other file
                    when (thisOne.fileType) {
                        PortalConstant.CONTENT_LIST_ITEM_TYPE_APP -> {
                            val app = FileAppModel(thisOne.fileId,
                                thisOne.fileType, thisOne.ext, thisOne.fileName,
                                thisOne.fileSize, thisOne.thumbFileId, thisOne.thumbFilePath,
                                thisOne.filePath, thisOne.fileFinishCount, index, thisOne.fileStatus,isFirst,thisOne.progress, isCancel = thisOne.isCancel)
                            portalResultList.add(app)
                            appCount++
                        }
                        PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE -> {
                            val fileNameNow = thisOne.fileName
                            if (fileNameNow != null) {
                                val app = FileImageModel(thisOne.fileId,
                                    thisOne.fileType, thisOne.ext, fileNameNow,
                                    thisOne.fileSize, thisOne.thumbFileId, thisOne.thumbFilePath,
                                    thisOne.filePath, thisOne.fileFinishCount, index, thisOne.fileStatus, isFirst,thisOne.progress, isCancel = thisOne.isCancel)
                                // Images are only collected here. The group that holds them is
                                // built after the loop.
                                imageList.add(app)
                            }
                        }

                        PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO -> {
                            val app = FileVideoModel(thisOne.fileId,
                                thisOne.fileType, thisOne.ext, thisOne.fileName,
                                thisOne.fileSize, thisOne.thumbFileId, thisOne.thumbFilePath,
                                thisOne.filePath, thisOne.fileFinishCount, index, thisOne.fileStatus,thisOne.fileDuration, isFirst, thisOne.progress, isCancel = thisOne.isCancel)

                            portalResultList.add(app)
                            videoCount++
                        }

                        PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO -> {
                            val app = FileAudioModel(thisOne.fileId,
                                thisOne.fileType, thisOne.ext, thisOne.fileName,
                                thisOne.fileSize, thisOne.thumbFileId, thisOne.thumbFilePath,
                                thisOne.filePath, thisOne.fileFinishCount, index, thisOne.fileStatus,thisOne.fileDuration, isFirst, thisOne.progress, isCancel = thisOne.isCancel)
                            portalResultList.add(app)
                            audioCount++
                        }

                        PortalConstant.CONTENT_LIST_ITEM_TYPE_CONTACT -> {
                            val app = FileContactModel(thisOne.fileId,
                                thisOne.fileType, thisOne.ext, thisOne.fileName,
                                thisOne.fileSize, thisOne.thumbFileId, thisOne.thumbFilePath,
                                thisOne.filePath, thisOne.fileFinishCount, index, thisOne.fileStatus, isFirst, thisOne.progress, isCancel = thisOne.isCancel)
                            portalResultList.add(app)
                            contactCount++
                        }

                        PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE -> {
                            val app = FileFileModel(thisOne.fileId,
                                thisOne.fileType, thisOne.ext, thisOne.fileName,
                                thisOne.fileSize, thisOne.thumbFileId, thisOne.thumbFilePath,
                                thisOne.filePath, thisOne.fileFinishCount, index, thisOne.fileStatus, isFirst, thisOne.progress, isCancel = thisOne.isCancel)
                            portalResultList.add(app)
                            fileCount++
                        }

                        else -> {}
                    }
                }

                if (imageList.isNotEmpty()) {
                    // The group has no file fields of its own. The image count is passed in the
                    // position where single items take their run index, isFirst is true, and the
                    // collected images become its imageList.
                    val count = imageList.size
                    val image = FileImageModel("", PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE, "", "", 0L, "", "", "", 0, count, 0, true, 0.0f, false, false, imageList)
                    // Inserting at index 0 puts the image group before every other entry, wherever
                    // the images stood in the input.
                    portalResultList.add(0, image)
                    imageList.forEach {
                    }
                }

                // Each run head gets the total of its type across the whole list, not the length
                // of its own run. In the example above both app heads get fileTotalCount 3. The
                // image group is not matched here, and entries that are not heads keep the value
                // their constructor gave them.
                portalResultList.forEach {
                    if (it.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_APP && it.isFirst) {
                        it.fileTotalCount = appCount
                    } else if (it.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO && it.isFirst) {
                        it.fileTotalCount = videoCount
                    } else if (it.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO && it.isFirst) {
                        it.fileTotalCount = audioCount
                    } else if (it.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_CONTACT && it.isFirst) {
                        it.fileTotalCount = contactCount
                    } else if (it.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE && it.isFirst) {
                        it.fileTotalCount = fileCount
                    }
                }

                // thisFileList was read from model.fileList at the start. Clearing the model's
                // list and adding the result back into thisFileList is how the regrouped entries
                // reach the returned model.
                model.fileList?.clear()
                // If nothing was kept, for example when the list held only text entries, fileList
                // is left empty.
                if (portalResultList.isNotEmpty()) {
                    thisFileList.addAll(portalResultList)
                }
            }
            return model
        }

        /**
         * 根据本地分享路径列表转换分享实体列表
         */
        @JvmStatic
        fun getFileGroupModel(path: List<String>?): ArrayList<FileGroupModel> {

            // Builds one FileGroupModel per path from the file on disk and returns the entries
            // sorted by orderByFileGroupList. A null list gives an empty list. File.length()
            // returns 0 for a path that does not exist, so such an entry still appears, with size
            // 0.
            val resList = ArrayList<FileGroupModel>()
            if (path != null) {
                path.forEach {
                    val file = File(it)
                    val model = FileGroupModel()
                    model.fileName = file.name
                    model.filePath = file.absolutePath
                    model.fileSize = file.length()
                    val fileName = file.name
                    // The extension is the text after the last dot: "clip.mp4" gives "mp4" and
                    // "a.b.c" gives "c". A name with no dot yields the whole name.
                    val split = fileName.split(".")
                    if (split.isEmpty()) {
                        model.ext = "txt"
                    } else {
                        model.ext = split[split.size - 1]
                    }
                    // The id is the file name followed by the current time in milliseconds, so
                    // "a.jpg" at 1000 gives "a.jpg1000". removeFileGroupList later matches entries
                    // by this id.
                    model.fileId = file.name + System.currentTimeMillis()
                    // The type comes from KeepShareUtil.getFileType on the name, and it decides
                    // which of the branches below runs.
                    model.fileType = KeepShareUtil.getFileType(file.name)
                    // 处理分离类型
                    if (model.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO) {
                        // 处理音频
                        for (data in FileScanManager.audioData.items) {
                            // The duration is taken from the first scanned audio item with the
                            // same absolute path. With no match, fileDuration keeps its default.
                            // The video branch below works the same way on the video scan data.
                            if (data.filePath == model.filePath) {
                                model.fileDuration = data.duration
                                break
                            }
                        }
                    } else if (model.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO) {
                        // 处理视频
                        for (data in FileScanManager.videoData.items) {
                            if (data.filePath == model.filePath) {
                                model.fileDuration = data.duration
                                break
                            }
                        }
                    } else if (model.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_APP) {
                        // 处理应用
                        val info = ApkUtil.parseApkFile(ShareApplication.application!!.applicationContext, it)
                        // Only the display name changes for an app. ext and fileId were already
                        // built from the name on disk, so "base.apk" renamed after its app keeps
                        // ext "apk" and an id starting with "base.apk".
                        if (info != null) {
                            model.fileName = "${info.appName}.apk"
                        }
                    }
                    // The thumbnail step runs after every field has been set, including a renamed
                    // app name.
                    ShareFileUtil.saveThumb(model)
                    resList.add(model)
                }
            }
            // Sorting also drops any entry whose type is none of the six sorted types.
            return orderByFileGroupList(resList)
        }

        /**
         * 根据本地的分享的数据转换分享实体类
         */
        fun fileListToPortal(list: ArrayList<FileGroupModel>): PortalContentModel {
            // Wraps a local selection in a send-side PortalContentModel. fileCount is the number
            // of files before grouping, so six images count as six even though they end up as one
            // group entry.
            val model = PortalContentModel()
            model.fileCount = list.size
            var size = 0L
            list.forEach {
                // Sizes are read from disk again rather than taken from fileSize. A missing file
                // adds 0.
                size += File(it.filePath).length()
            }
            model.fileSize = size
            model.fileList = list
            // The sender name is the local device's name from SocketConnectApi.
            model.fromName = SocketConnectApi.getSelfDevice().name
            model.isSend = true
            // Grouping must come after fileList is assigned, because it reads that list and
            // rewrites it.
            getPortalModel(model)
            return model
        }



        /**
         * 根据本地分享路径列表转换分享实体列表
         */
        fun pathListToPartal(path: List<String>?): PortalContentModel {
            // Goes from a path list to a grouped portal model in two steps: build and sort the
            // file models, then wrap and group them.
            return fileListToPortal(getFileGroupModel(path))
        }

        /**
         * 根据ＭＩＭＥ格式排序
         */
        fun orderByFileGroupList(list: ArrayList<FileGroupModel>): ArrayList<FileGroupModel> {
            // Output order is contacts, apps, videos, audio, images, other files. Entries of any
            // other type are not carried over.
            val resList = ArrayList<FileGroupModel>()
            // Each type keeps the relative order it had in the input. A new list is returned and
            // the input list is left as it was.
            val contactList = ArrayList<FileGroupModel>()
            val appList = ArrayList<FileGroupModel>()
            val videoList = ArrayList<FileGroupModel>()
            val imageList = ArrayList<FileGroupModel>()
            val audioList = ArrayList<FileGroupModel>()
            val otherList = ArrayList<FileGroupModel>()
            // An empty input returns a new empty list.
            if (list.isEmpty()) return resList

            list.forEach {
                when {
                    it.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_APP -> {
                        appList.add(it)
                    }
                    it.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO -> {
                        videoList.add(it)
                    }
                    it.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO -> {
                        audioList.add(it)
                    }
                    it.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE -> {
                        imageList.add(it)
                    }
                    it.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE -> {
                        otherList.add(it)
                    }
                    it.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_CONTACT -> {
                        contactList.add(it)
                    }
                }
            }
            if (contactList.isNotEmpty()) {
                resList.addAll(contactList)
            }
            if (appList.isNotEmpty()) {
                resList.addAll(appList)
            }
            if (videoList.isNotEmpty()) {
                resList.addAll(videoList)
            }

            if (audioList.isNotEmpty()) {
                resList.addAll(audioList)
            }
            if (imageList.isNotEmpty()) {
                resList.addAll(imageList)
            }
            if (otherList.isNotEmpty()) {
                resList.addAll(otherList)
            }
            return resList
        }

        /**
         * 更新界面数据
         */
        fun updatePortalModel(model: PortalContentModel, type: Int): PortalContentModel {

            // Recomputes the finished count for one type and stores it on that type's run heads.
            // Other types and other fields are left alone. Every entry of the image type must be a
            // FileImageModel, as getPortalModel makes it, or the cast below throws
            // ClassCastException. A null or empty list returns the model unchanged.
            val fileList = model.fileList
            if (fileList != null && fileList.isNotEmpty()) {
                // images are counted only when the requested type is the image type
                var finishCount = 0
                fileList.forEach { thisOne ->
                    if (thisOne.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE) {
                        val list = (thisOne as FileImageModel).imageList
                        if (list != null && list.isNotEmpty()) {
                            list.forEach {
                                if (type == PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE && it.filePath != null && it.fileStatus == PortalConstant.FILE_STATUS_FINISH) {
                                    finishCount++
                                }
                            }
                        }
                    } else {
                        // Only status 2 counts for non-image entries. Images count only for type
                        // 2, with a path and status 2, so type 3 with two status-2 videos and
                        // three images gives finishCount = 2.
                        if (type == thisOne.fileType && thisOne.fileStatus == PortalConstant.FILE_STATUS_FINISH) {
                            finishCount++
                        }
                    }
                }

                val resList = model.fileList
                resList?.forEach {
                    // The image group has isFirst true, so with the image type it receives the
                    // count. When a type forms several runs, every run head gets the same total.
                    if (type == it.fileType && it.isFirst) {
                        it.fileFinishCount = finishCount
                    }
                }
            }
            return model
        }

        /**
         * 更新界面数据
         */
        @JvmStatic
        fun updatePortalModel(model: PortalContentModel): PortalContentModel {

            // Does the same computation as the overload above, but for all six types in one pass.
            // Images count toward the image group without any requested type, and the same
            // FileImageModel precondition applies.
            val fileList = model.fileList
            if (fileList != null && fileList.isNotEmpty()) {
                var appCount = 0
                var videoCount = 0
                var audioCount = 0
                var contactCount = 0
                var fileCount = 0
                var imageCount = 0
                fileList.forEach { thisOne ->
                    if (thisOne.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE) {
                        val list = (thisOne as FileImageModel).imageList
                        if (list != null && list.isNotEmpty()) {
                            list.forEach {
                                // An image counts only if it has a path and finished status. A
                                // finished image with a null path is not counted.
                                if (it.filePath != null && it.fileStatus == PortalConstant.FILE_STATUS_FINISH) {
                                    imageCount++
                                }
                            }
                        }
                    } else {
                        // Status is checked before type, so an unfinished entry adds nothing. A
                        // finished entry whose type is none of the five listed matches no branch
                        // and adds nothing either.
                        if (thisOne.fileStatus == PortalConstant.FILE_STATUS_FINISH) {
                            when (thisOne.fileType) {
                                PortalConstant.CONTENT_LIST_ITEM_TYPE_APP -> {
                                    appCount++
                                }

                                PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO -> {
                                    videoCount++
                                }

                                PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO -> {
                                    audioCount++
                                }

                                PortalConstant.CONTENT_LIST_ITEM_TYPE_CONTACT -> {
                                    contactCount++
                                }

                                PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE -> {
                                    fileCount++
                                }
                            }
                        }
                    }
                }

                val resList = model.fileList
                resList?.forEach {
                    // Only run heads are written. Every other entry keeps its own fileFinishCount.
                    if (it.isFirst) {
                        when (it.fileType) {
                            PortalConstant.CONTENT_LIST_ITEM_TYPE_APP -> {
                                it.fileFinishCount = appCount
                            }

                            PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO -> {
                                it.fileFinishCount = videoCount
                            }

                            PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO -> {
                                it.fileFinishCount = audioCount
                            }

                            PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE -> {
                                it.fileFinishCount = imageCount
                            }

                            PortalConstant.CONTENT_LIST_ITEM_TYPE_CONTACT -> {
                                it.fileFinishCount = contactCount
                            }

                            PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE -> {
                                it.fileFinishCount = fileCount
                            }
                        }
                    }
                }
            }
            return model
        }

        /**
         * 添加界面数据
         */
        @JvmStatic
        fun addPortalThumb(model: PortalContentModel, map: HashMap<String, String>): PortalContentModel {
            // Fills thumbFilePath from a map keyed by thumbFileId. This covers images inside the
            // image group and video, audio and app entries. Contact, file and other entries are
            // not touched. An entry keeps its current path if its id is empty, absent from the map
            // or mapped to an empty string. For example, the map {"t1": "/x/t1.jpg"} sets that
            // path only on entries whose thumbFileId is "t1".
            val fileList = model.fileList
            if (fileList != null && fileList.isNotEmpty()) {
                fileList.forEach { thisOne ->
                    if (thisOne.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE) {
                        // This is the same FileImageModel cast as in updatePortalModel, so image
                        // entries must already be grouped.
                        val list = (thisOne as FileImageModel).imageList
                        if (list != null && list.isNotEmpty()) {
                            list.forEach {
                                if (!StringUtils.isEmpty(it.thumbFileId)) {
                                    if (map[it.thumbFileId] != null && !StringUtils.isEmpty(map[it.thumbFileId].toString())) {
                                        it.thumbFilePath = map[it.thumbFileId].toString()
                                    }
                                }
                            }
                        }
                    } else {
                        if (thisOne.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO || thisOne.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO || thisOne.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_APP) {
                            if (!StringUtils.isEmpty(thisOne.thumbFileId)) {
                                if (map[thisOne.thumbFileId] != null && !StringUtils.isEmpty(map[thisOne.thumbFileId].toString())) {
                                    thisOne.thumbFilePath = map[thisOne.thumbFileId].toString()
                                }
                            }
                        }
                    }
                }
            }
            return model
        }


        fun getTotalTransSize(portalList: ArrayList<PortalItemModel>?, isSend: Boolean): Long {
            // Sums the sizes of finished files over content items going one way: isSend true for
            // sent items, false for received ones. A null or empty list gives 0.
            var size = 0L
            val resList = ArrayList<PortalContentModel>()
            if (portalList != null && portalList.isNotEmpty()) {
                portalList.forEach {
                    if (it.itemType == PortalConstant.LIST_ITEM_TYPE_CONTENT) {
                        // The cast relies on every item whose itemType is LIST_ITEM_TYPE_CONTENT
                        // being a PortalContentModel. Any other class with that itemType throws
                        // ClassCastException.
                        val content = it as PortalContentModel
                        if (content.isSend == isSend) {
                            resList.add(content)
                        }
                    }
                }
            }
            if (resList.isNotEmpty()) {
                resList.forEach {
                    // getFileGroupList expands the image group, so each finished image adds its
                    // own fileSize. Two finished images of 100 and 50 plus an unfinished video
                    // give 150.
                    val oneModelList = getFileGroupList(it)
                    if (oneModelList.isNotEmpty()) {
                        oneModelList.forEach outer@{ thisOne ->
                            if (thisOne.fileStatus == PortalConstant.FILE_STATUS_FINISH) {
                                size += thisOne.fileSize
                            }
                        }
                    }
                }
            }
            return size
        }

        fun getTransFileCount(portalList: ArrayList<PortalItemModel>?): Int {
            // Counts finished files across content items of both directions. Unlike
            // getTotalTransSize, there is no isSend filter here.
            var size = 0
            val resList = ArrayList<PortalContentModel>()
            if (portalList != null && portalList.isNotEmpty()) {
                portalList.forEach {
                    if (it.itemType == PortalConstant.LIST_ITEM_TYPE_CONTENT) {
                        resList.add(it as PortalContentModel)
                    }
                }
            }
            if (resList.isNotEmpty()) {
                resList.forEach {
                    // Each image counts on its own, because the group is expanded first.
                    val oneModelList = getFileGroupList(it)
                    if (oneModelList.isNotEmpty()) {
                        oneModelList.forEach outer@{ thisOne ->
                            if (thisOne.fileStatus == PortalConstant.FILE_STATUS_FINISH) {
                                size ++
                            }
                        }
                    }
                }
            }
            return size
        }

        /**
         * 获取文件类型列表
         */
        @JvmStatic
        fun getFileGroupList(model: PortalContentModel): ArrayList<FileGroupModel> {
            // Flattens a portal model. Every entry is kept, except that an image group is replaced
            // by its images, in stored order and at the group's place. A group with a null or
            // empty imageList contributes nothing, and the FileImageModel cast precondition still
            // holds.
            val resList = ArrayList<FileGroupModel>()
            val fileList = model.fileList
            if (fileList != null && fileList.isNotEmpty()) {
                fileList.forEach { thisOne ->
                    if (thisOne.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE) {
                        val list = (thisOne as FileImageModel).imageList
                        if (list != null && list.isNotEmpty()) {
                            list.forEach {
                                resList.add(it)
                            }
                        }
                    } else {
                        resList.add(thisOne)
                    }
                }
            }
            return resList
        }

        /**
         * 获取文件类型列表
         */
        fun getFileGroupList(model: PortalContentModel,
            type: Int
        ): ArrayList<FileGroupModel> {
            // Does the same flattening as the overload above, limited to entries whose fileType
            // equals type. For the image type, the result holds the images of every image group.
            val resList = ArrayList<FileGroupModel>()
            val fileList = model.fileList
            if (fileList != null && fileList.isNotEmpty()) {
                fileList.forEach { thisOne ->
                    if (type == thisOne.fileType) {
                        if (thisOne.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE) {
                            val list = (thisOne as FileImageModel).imageList
                            if (list != null && list.isNotEmpty()) {
                                list.forEach {
                                    resList.add(it)
                                }
                            }
                        } else {
                            resList.add(thisOne)
                        }
                    }
                }
            }
            return resList
        }

        /**
         * 获取过滤后文件类型列表
         */
        fun filterFileGroupList(list: ArrayList<FileGroupModel>, type: Int): ArrayList<ShareSpaceFileModel> {
            // Wraps each entry of the given type in a ShareSpaceFileModel, keeping input order.
            // Image groups are wrapped as they are; their images are not expanded here.
            val resList = ArrayList<ShareSpaceFileModel>()
            if (list.isNotEmpty()) {
                list.forEach { thisOne ->
                    if (type == thisOne.fileType) {
                        resList.add(ShareSpaceFileModel(thisOne))
                    }
                }
            }
            return resList
        }

        /**
         * 删除Group下面的ID
         */
        fun removeFileGroupList(list: ArrayList<FileGroupModel>,
            removeList: ArrayList<String>
        ): ArrayList<FileGroupModel> {
            // Removes every entry whose fileId is in removeList and returns the same list object.
            // Matches are gathered first and removed afterwards, since removing inside forEach
            // over the list would throw ConcurrentModificationException. Every entry with a listed
            // id is removed, duplicates included, and an id that is not present changes nothing.
            if (removeList.isNotEmpty() && list.isNotEmpty()) {
                val removeResList = ArrayList<FileGroupModel>()
                list.forEach {
                    if (removeList.contains(it.fileId)) {
                        removeResList.add(it)
                    }
                }
                list.removeAll(removeResList)
            }
            return list
        }

        /**
         * 过滤选择的分享的实体
         */
        fun getShareSelectList(list: ArrayList<SocketShareAckBody>): ArrayList<FileGroupModel> {
            // Builds display entries from acknowledged share bodies. Each body carries one type
            // and its files. Every other body becomes one model per file, whose class follows the
            // body's type. These models have an empty path, status 0, and isFirst true only for
            // the first file of that body.
            val resList = ArrayList<FileGroupModel>()
            if (list.isNotEmpty()) {
                var appCount = 0
                var videoCount = 0
                var audioCount = 0
                var contactCount = 0
                var fileCount = 0
                list.forEach {
                    if (it.type == PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE) {
                        if (it.files.isNotEmpty()) {
                            val image = FileImageModel(
                                "",
                                PortalConstant.CONTENT_LIST_ITEM_TYPE_IMAGE, "",
                                "", 0L, "", "", "", 0, it.files.size, 0, true, 0.0f, false, false, getFileGroupModel(it.files)
                            )
                            // Each non-empty image body becomes its own group, inserted at index
                            // 0. Image groups therefore come before all other entries, in reverse
                            // order of their bodies.
                            resList.add(0, image)
                        }
                    } else {
                        if (it.files.isNotEmpty()) {
                            // isFirst marks the first item of each body, not of each type, so two
                            // app bodies give two heads.
                            it.files.forEachIndexed { index, bodyItem ->
                                when (it.type) {
                                    PortalConstant.CONTENT_LIST_ITEM_TYPE_APP -> {
                                        // The class is chosen from the body's type, but fileType
                                        // is copied from the item. The total-count pass below
                                        // matches on that item fileType.
                                        val app = FileAppModel(bodyItem.fileId,
                                            bodyItem.fileType, bodyItem.ext, bodyItem.fileName,
                                            bodyItem.fileSize, bodyItem.thumbFileId, bodyItem.thumbFilePath,
                                            "", 0, 0, 0, index == 0, 0.0f, false)
                                        resList.add(app)
                                        appCount++
                                    }

                                    PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO -> {
                                        val app = FileVideoModel(bodyItem.fileId,
                                            bodyItem.fileType, bodyItem.ext, bodyItem.fileName,
                                            bodyItem.fileSize, bodyItem.thumbFileId, bodyItem.thumbFilePath,
                                            "", 0, 0, 0, bodyItem.duration, index == 0, 0.0f, false)
                                        resList.add(app)
                                        videoCount++
                                    }

                                    PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO -> {
                                        val app = FileAudioModel(bodyItem.fileId,
                                            bodyItem.fileType, bodyItem.ext, bodyItem.fileName,
                                            bodyItem.fileSize, bodyItem.thumbFileId, bodyItem.thumbFilePath,
                                            "", 0, 0, 0, bodyItem.duration, index == 0, 0.0f, false)
                                        resList.add(app)
                                        audioCount++
                                    }

                                    PortalConstant.CONTENT_LIST_ITEM_TYPE_CONTACT -> {
                                       val  app = FileContactModel(bodyItem.fileId,
                                            bodyItem.fileType, bodyItem.ext, bodyItem.fileName,
                                            bodyItem.fileSize, bodyItem.thumbFileId, bodyItem.thumbFilePath,
                                            "", 0, 0, 0, index == 0, 0.0f, false)
                                        resList.add(app)
                                        contactCount++
                                    }

                                    PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE -> {
                                        val app = FileFileModel(bodyItem.fileId,
                                            bodyItem.fileType, bodyItem.ext, bodyItem.fileName,
                                            bodyItem.fileSize, bodyItem.thumbFileId, bodyItem.thumbFilePath,
                                            "", 0, 0, 0, index == 0, 0.0f, false)
                                        resList.add(app)
                                        fileCount++
                                    }

                                    else -> {}
                                }
                            }
                        }
                    }
                }

                // As in getPortalModel, every head of a type gets that type's total over all
                // bodies. App bodies of 2 and 3 files give both heads fileTotalCount 5. Image
                // groups are not matched here.
                resList.forEach {
                    if (it.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_APP && it.isFirst) {
                        it.fileTotalCount = appCount
                    } else if (it.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_VIDEO && it.isFirst) {
                        it.fileTotalCount = videoCount
                    } else if (it.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_AUDIO && it.isFirst) {
                        it.fileTotalCount = audioCount
                    } else if (it.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_CONTACT && it.isFirst) {
                        it.fileTotalCount = contactCount
                    } else if (it.fileType == PortalConstant.CONTENT_LIST_ITEM_TYPE_FILE && it.isFirst) {
                        it.fileTotalCount = fileCount
                    }
                }
            }
            return resList
        }

        /**
         * Turns acknowledged image items into single FileImageModel objects for a group's
         * imageList. Each has an empty thumb path and file path, status 0 and isFirst false. An
         * empty input gives an empty list.
         */
        private fun getFileGroupModel(files: java.util.ArrayList<SocketShareAckBodyItem>): MutableList<FileImageModel> {
            val resList = ArrayList<FileImageModel>()
            if (files.isNotEmpty()) {
                files.forEach {
                    resList.add(FileImageModel(it.fileId,
                        it.fileType, it.ext, it.fileName,
                        it.fileSize, it.thumbFileId, "", "", 0, 0, 0, false, 0.0f, false))
                }
            }
            return resList
        }

        /**
         * 复制实体类
         */
        fun copyModel(model: PortalContentModel): PortalContentModel {
            // Creates a new PortalContentModel from twelve of the source's fields, passed by
            // position. A change to the constructor's parameter order has to be mirrored here.
            return PortalContentModel(model.fileGroupId, model.fromName, model.fromDeviceId, model.toName,
                model.toDeviceId, model.fileCount, model.fileSize, model.isSend,
                model.createTime, model.fromDeviceThumb, model.toDeviceThumb, model.fileList)
        }

        /**
         * getModelByDevice
         */
        fun getModelByDevice(fromId: String?, toId: String?, list: ArrayList<PortalItemModel>): PortalContentModel? {

            // Returns the first content item that is not finished and goes from fromId to toId. It
            // returns null when the list is empty, either id is empty, or nothing matches.
            // Direction matters: swapping the two ids looks for a different transfer.
            if (list.isNotEmpty() && !StringUtils.isEmpty(fromId) && !StringUtils.isEmpty(toId)) {
                list.forEach {
                    if (it is PortalContentModel) {
                        if (!it.isFinish && it.fromDeviceId == fromId && it.toDeviceId == toId) {
                            return it
                        }
                    }
                }
            }
            return null
        }

        /**
         * fileGroupToSendModel
         */
        fun fileGroupToSendModel(fileModel: FileGroupModel): SendFileModel {
            // Copies duration, id, type, path and both thumb fields, turning a null id or path
            // into an empty string. fileName and fileSize are not set here.
            val model = SendFileModel()
            model.duration = fileModel.fileDuration
            model.fileId =  fileModel.fileId ?: ""
            model.fileType = fileModel.fileType
            model.filePath = fileModel.filePath ?: ""
            model.thumbFileId = fileModel.thumbFileId
            model.thumbFilePath = fileModel.thumbFilePath
            return model
        }

        /**
         * getSendModelList
         */
        fun getSendModelList(fileList: List<FileGroupModel>): ArrayList<SendFileModel> {
            // Produces one SendFileModel per entry, in input order. An image group is converted as
            // a single entry; its images are not expanded.
            val resList = ArrayList<SendFileModel>()
            fileList.forEach {
                resList.add(fileGroupToSendModel(it))
            }
            return resList
        }

        /**
         * receiveModel
         */
        fun getPortalByReceiveModel(receiveModel: ReceiveFileModel,
            selfDevice: DeviceUserModel?,
            userAvatar: String?
        ): PortalContentModel {
            // Builds the receiving side's view. The sender comes from receiveModel and the
            // receiver is the local device. The given avatar becomes the sender's thumb only when
            // it is non-empty. A null selfDevice leaves the receiver fields null.
            val model = PortalContentModel()
            model.fileSize = receiveModel.fileSize
            model.fileCount = receiveModel.fileCount
            model.fromName = receiveModel.fromName
            model.fromDeviceId = receiveModel.fromDeviceId
            model.toName = selfDevice?.name
            model.toDeviceId = selfDevice?.uuid
            model.toDeviceThumb = selfDevice?.avatar
            if (!StringUtils.isEmpty(userAvatar)) {
                model.fromDeviceThumb = userAvatar
            }
            // The files are added flat and ungrouped. The safe call does nothing if the model's
            // fileList is null.
            val list = getFileGroupByReceive(receiveModel.fileList)
            if (list.isNotEmpty()) {
                model.fileList?.addAll(list)
            }
            return model
        }

        /**
         * WebReceiveModel
         */
        fun getReceiveByWebModel(webReceiveModel: WebReceiveModel, list: ArrayList<DeviceUserModel>): ReceiveFileModel? {
            // Wraps one web-received file as a ReceiveFileModel whose sender is the first device
            // in list. fileCount is always 1, and the total size equals that file's size. An empty
            // device list gives null.
            val model = ReceiveFileModel()
            if (list.isNotEmpty()) {
                val device = list[0]
                model.fileCount = 1
                model.fromName = device.name
                model.fromDeviceId = device.uuid
                model.fileSize = webReceiveModel.fileSize
                val file = ReceiveFileModelFile()
                file.fileId = webReceiveModel.fileId
                file.fileName = webReceiveModel.fileName
                file.fileSize = webReceiveModel.fileSize
                file.fileType = webReceiveModel.fileType
                model.fileList.add(file)
                return model
            }
            return null
        }

        /**
         * 接受后添加
         */
        fun getPortalByTextModel(message: SocketMessage, selfDevice: DeviceUserModel?, fileId: String, userAvatar: String?): PortalContentModel {
            // Turns a received text message into a portal model holding one FileTextModel, with
            // the message content stored as its fileName. fileCount and fileSize are not set.
            // CONTENT_LIST_ITEM_TYPE_TXT matches no branch of getPortalModel, so passing this
            // model through it would remove the entry.
            val model = PortalContentModel()
            model.fromName = message.deviceName
            model.fromDeviceId = message.devicedId
            model.toName = selfDevice?.name
            model.toDeviceId = selfDevice?.uuid
            model.toDeviceThumb = selfDevice?.avatar
            if (!StringUtils.isEmpty(userAvatar)) {
                model.fromDeviceThumb = userAvatar
            }
            val text = FileTextModel()
            text.fileName = message.msgContent
            text.fileType = PortalConstant.CONTENT_LIST_ITEM_TYPE_TXT
            text.fileId = fileId
            model.fileList?.add(text)
            return model
        }

        /**
         * getFileGroupByReceive
         */
        fun getFileGroupByReceive(receiveList: ArrayList<ReceiveFileModelFile>): ArrayList<FileGroupModel> {
            // Maps each received file one to one. filePath and thumbFilePath stay unset, and an
            // image stays a plain FileGroupModel rather than a FileImageModel.
            val resList = ArrayList<FileGroupModel>()
            receiveList.forEach {
                val model = FileGroupModel()
                model.fileId = it.fileId
                model.fileName = it.fileName
                model.fileSize = it.fileSize
                model.fileType = it.fileType
                model.fileDuration = it.fileDuration
                model.thumbFileId = it.thumbFileId
                resList.add(model)
            }
            return resList
        }

        fun getPortalBySendModel(sendModel: SendFileModelShare, selfDevice: DeviceUserModel?, toDevice:
        DeviceUserModel?, userAvatar: String?): PortalContentModel {
            // Mirrors getPortalByReceiveModel for the sending side. The local device is the
            // sender, toDevice is the receiver, and a non-empty avatar becomes the receiver's
            // thumb.
            val model = PortalContentModel()
            model.fromName = selfDevice?.name
            model.fromDeviceId = selfDevice?.uuid
            model.fromDeviceThumb = selfDevice?.avatar
            model.toName = toDevice?.name
            model.toDeviceId = toDevice?.uuid
            if (!StringUtils.isEmpty(userAvatar)) {
                model.toDeviceThumb = userAvatar
            }
            val list = getFileGroupBySend(sendModel.modelList)
            if (list.isNotEmpty()) {
                model.fileList?.addAll(list)
                // Size and count are summed from the converted files, so files of 10 and 30 bytes
                // give fileSize 40 and fileCount 2. With no files, both keep the model's defaults.
                var totalSize = 0L
                var count = 0
                list.forEach {
                    totalSize += it.fileSize
                    count ++
                }
                model.fileSize = totalSize
                model.fileCount = count
            }
            return model
        }

        /**
         * getFileGroupBySend
         */
        fun getFileGroupBySend(receiveList: ArrayList<SendFileModel>): ArrayList<FileGroupModel> {
            // Copies id, name, size, type, duration and both thumb fields. filePath stays unset.
            val resList = ArrayList<FileGroupModel>()
            receiveList.forEach {
                val file = FileGroupModel()
                file.fileId = it.fileId
                file.fileName = it.fileName
                file.fileSize = it.fileSize
                file.fileType = it.fileType
                file.fileDuration = it.duration
                file.thumbFileId = it.thumbFileId
                file.thumbFilePath = it.thumbFilePath
                resList.add(file)
            }
            return resList
        }

        /**
         * setSilenceToPortal
         */
        fun setSilenceToPortal(silenceModel: SilentPackageModel?, model: PortalContentModel) {
            // A null silenceModel leaves any package already on the model in place.
            if (silenceModel != null) {
                model.silentPackageModel = silenceModel
            }
        }

        /**
         * 恢复保存的bluetooth状态和名称
         */
        fun resetBluetoothStatus(){
            // Restores what setBluetoothConfig saved: the flag under "boothbule_open" and the name
            // under "boothbule_name". wifiName holds the stored flag, not a name.
            val wifiName = SPHelper.getInstance().getBoolean("boothbule_open", false)
            val openName = SPHelper.getInstance().getString("boothbule_name", "")
            if (wifiName) {
                val adapter = BluetoothAdapter.getDefaultAdapter()
                // The adapter is renamed only when a non-empty name was stored. An empty stored
                // name leaves the adapter's current name.
                if (!StringUtils.isEmpty(openName)) {

                    // The stored name is first tried as Base64. If it decodes to text containing
                    // the substring below, the method returns without renaming. A decode failure
                    // is caught and ignored, so a name that is not valid Base64 is applied.
                    try {
                        val bs = Base64Utils.decode(openName)
                        val s = String(bs)
                        if (!StringUtils.isEmpty(s) && s.contains("http://share.example?")) {
                            return
                        }
                    } catch (e: Exception) {
                    }

                    adapter.name = openName
                }
            } else {
                // When the stored flag is false, NetUtils.turnOnBluetooth is called with false and
                // no name is touched.
                NetUtils.turnOnBluetooth(false)
            }
        }

        /**
         * 设置bluetooth状态
         */
        fun setBluetoothConfig(context: Context){
            // Stores true under "boothbule_open" only when NetUtils.getBluetoothStatus returns 2,
            // and in that case also saves the adapter's current name for resetBluetoothStatus to
            // restore.
            val status = NetUtils.getBluetoothStatus(context)
            val flag = if (status == 2) true else false
            SPHelper.getInstance().setBoolean("boothbule_open", flag)
            if (flag) {
                val adapter = BluetoothAdapter.getDefaultAdapter()
                if (!StringUtils.isEmpty(adapter.name)) {
                    // Returning here keeps the name just saved from being overwritten by the empty
                    // value below.
                    SPHelper.getInstance().setString("boothbule_name", adapter.name)
                    return
                }
            }

            // Without a current adapter name the stored name is emptied here. resetBluetoothStatus renames the adapter
            // only when a non-empty name is stored under this key.
            SPHelper.getInstance().setString("boothbule_name", "")
        }
    }

}
