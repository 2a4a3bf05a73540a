/*
 * Collects the phone's scanned apps, camera images, videos, audio and documents into per-category
 * ChangeMachineFileModel groups, and tracks transfer progress for each group. getMachineList
 * builds the full groups from FileScanManager. getSendList and getSendMachineList turn the user's
 * selections back into paths and then into type-grouped models. updateOldMachine and
 * updateProcessMachine recompute size, count and byte-based progress on a model. When a group
 * reaches full progress, reportCompleteList sends one statistics event for that group's type.
 */
package com.cylerix.android.keepdrop.util

import android.content.Context

import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.model.ChangeMachineFileModel
import com.cylerix.android.keepdrop.model.ContactFileModel
import com.cylerix.android.keepdrop.model.ContactModel
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.PortalConstant
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.blankj.utilcode.util.LogUtils
import com.github.melvono.contacts.Contact

class MachineUtil {

    companion object {

        var TAG: String = "MachineUtil"

        /**
         * 获取changeMachine列表
         */
        fun getMachineList(): ArrayList<ChangeMachineFileModel> {
            // Builds one group per category in a fixed order: 1 apps, 2 images, 3 videos, 4 audio,
            // 6 documents. A category with no scanned paths gets no group, so the result can be
            // empty.
            val fileTypeList = ArrayList<ChangeMachineFileModel>()

            // 应用
            val appList = ArrayList<String>()
            // System apps are added before user apps. Only the install paths are kept, and
            // TransferBusinessUtil turns them back into file models.
            FileScanManager.apkDataInstalled.systemItems.forEach {
                appList.add(it.path)
            }
            FileScanManager.apkDataInstalled.userItems.forEach {
                appList.add(it.path)
            }

            if (appList.isNotEmpty()) {
                // The third argument is the number of collected paths.
                val appType = ChangeMachineFileModel(1, 0, appList.size, TransferBusinessUtil.pathListToFileGroupList(appList))
                fileTypeList.add(appType)
            }

            // 图片
            val imageList = ArrayList<String>()
            // Only camera images are taken: each map value is a path list, and these are flattened
            // into one list.
            FileScanManager.imageData.cameraData.entries.forEach {
                it.value.forEach {
                    imageList.add(it)
                }
            }

            if (imageList.isNotEmpty()) {
                val imageType = ChangeMachineFileModel(2, 0, imageList.size, TransferBusinessUtil.pathListToFileGroupList(imageList))
                fileTypeList.add(imageType)
            }

            // 视频
            val videoList = ArrayList<String>()
            FileScanManager.videoData.items.forEach {
                videoList.add(it.filePath)
            }

            if (videoList.isNotEmpty()) {
                val videoType = ChangeMachineFileModel(3, 0, videoList.size, TransferBusinessUtil.pathListToFileGroupList(videoList))
                fileTypeList.add(videoType)
            }

            // 音频
            val audioList = ArrayList<String>()
            FileScanManager.audioData.items.forEach {
                audioList.add(it.filePath)
            }

            if (audioList.isNotEmpty()) {
                val audioType = ChangeMachineFileModel(4, 0, audioList.size, TransferBusinessUtil.pathListToFileGroupList(audioList))
                fileTypeList.add(audioType)
            }

            // 文档
            val otherList = ArrayList<String>()
            // Documents, zip archives and epum items all go into the single type-6 group.
            FileScanManager.documentData.items.forEach {
                otherList.add(it.path)
            }

            FileScanManager.zipData.items.forEach {
                otherList.add(it.path)
            }

            FileScanManager.epumData.items.forEach {
                otherList.add(it.path)
            }

            if (otherList.isNotEmpty()) {
                val otherType = ChangeMachineFileModel(6, 0, otherList.size, TransferBusinessUtil.pathListToFileGroupList(otherList))
                fileTypeList.add(otherType)
            }

            return fileTypeList
        }

        /**
         * 获取发送列表
         */
        fun getSendMachineList(list: ArrayList<ChangeMachineFileModel>): ArrayList<ChangeMachineFileModel> {
            // The selected models are flattened to paths and rebuilt as file models, so the result
            // is regrouped by each file's own fileType rather than by the incoming groups.
            val pathList = getSendList(list)
            return fileListToMachineList(TransferBusinessUtil.pathListToFileGroupList(pathList))
        }

        /**
         * Groups files by fileType in order of first appearance. For example, types [2, 2, 3] give
         * a type-2 model with two files and totalCount 2, then a type-3 model with one file. An
         * empty input gives an empty list.
         */
        fun fileListToMachineList(fileList: ArrayList<FileGroupModel>): ArrayList<ChangeMachineFileModel> {
            val fileTypeList = ArrayList<ChangeMachineFileModel>()

            if (fileList.isNotEmpty()) {
                for (fileInfo in fileList) {
                    val model = fileTypeList.find { it ->
                        it.fileType == fileInfo.fileType
                    }

                    if (model != null) {
                        model.totalList.add(fileInfo)
                        // The count is recomputed from the list size; it is not incremented, so it
                        // stays equal to the number of grouped files.
                        model.totalCount = model.totalList.size
                    } else {
                        fileTypeList.add(ChangeMachineFileModel(fileInfo.fileType, 0, 1, arrayListOf(fileInfo), 1))
                    }
                }
            }
            return fileTypeList
        }

        /**
         * 获取发送列表PathList
         */
        fun getSendList(list: ArrayList<ChangeMachineFileModel>): ArrayList<String> {
            // Only selectList entries are gathered; totalList is ignored here, unlike in
            // getTotalList.
            val fileList = ArrayList<FileGroupModel>()

            if (list.isNotEmpty()) {
                for (changeMachineFileModel in list) {
                    if (changeMachineFileModel.selectList.isNotEmpty()) {
                        fileList.addAll(changeMachineFileModel.selectList)
                    }
                }
            }

            // The whole selection is serialized to JSON for the log on every call.
            LogUtils.i(TAG, "getSendList:" + JsonUtil.toJson(fileList))
            return TransferBusinessUtil.fileGroupToPathListList(fileList)
        }

        fun getTotalList(list: ArrayList<ChangeMachineFileModel>): ArrayList<FileGroupModel> {
            val fileList = ArrayList<FileGroupModel>()
            if (list.isNotEmpty()) {
                for (changeMachineFileModel in list) {
                    if (changeMachineFileModel.totalList.isNotEmpty()) {
                        fileList.addAll(changeMachineFileModel.totalList)
                    }
                }
            }
            return fileList
        }

        /**
         * Replaces the model's selection with the entries of list that match its fileType, then
         * recomputes size, count and progress. An empty list returns the model untouched, so the
         * old selection is kept.
         */
        fun updateOldMachine(model: ChangeMachineFileModel, list: List<FileGroupModel>): ChangeMachineFileModel {
            var totalSize = 0L
            var totalCount = 0
            val fileType = model.fileType
            var sendSize = 0L
            if (list.isNotEmpty()) {
                model.selectList.clear()
                for (fileInfo in list) {
                    if (fileInfo.fileType == fileType) {
                        // 统计个数和大小
                        totalSize += fileInfo.fileSize
                        totalCount++
                        model.selectList.add(fileInfo)
                        // 发送成功的数据大小统计
                        if (fileInfo.fileStatus == PortalConstant.FILE_STATUS_FINISH) {
                            // Progress counts bytes, not files. For example, files of 100, 200 and
                            // 300 bytes with the first two finished give 300/600 = 0.5.
                            sendSize += fileInfo.fileSize
                        }
                    }
                }

                model.fileSize = totalSize
                model.selectCount = totalCount
                // With a zero total, progress and status are left as they were, which avoids
                // dividing by zero. fileStatus is only ever set to 2 here, never reset.
                if (totalSize != 0L) {
                    val progress = sendSize / totalSize.toFloat()
                    model.progress = progress
                    if (progress >= 1f) {
                        model.fileStatus = 2
                    }
                }
            }
            return model
        }

        /**
         * Marks fileModel as done by adding it to selectList unless a file with the same path is
         * already there. Progress is then recomputed as selected bytes over the bytes of
         * totalList.
         */
        fun updateProcessMachine(
                model: ChangeMachineFileModel,
                fileModel: FileGroupModel,
                context: Context
        ): ChangeMachineFileModel {
            val list = model.selectList
            val fileInfo = list.find { it: FileGroupModel ->
                fileModel.filePath == it.filePath
            }
            if (fileInfo == null) {
                list.add(fileModel)
            }

            var totalSize: Long
            var totalCount: Int
            val fileTotalList = model.totalList
            // completeList is the same list object as selectList, so it already includes the file
            // just added.
            val completeList = model.selectList
            var completeSize = 0L
            totalSize = 0
            if (fileTotalList.isNotEmpty()) {
                for (info in fileTotalList) {
                    totalSize += info.fileSize
                }
            }
            if (completeList.isNotEmpty()) {
                for (info in completeList) {
                    completeSize += info.fileSize
                }
                totalCount = completeList.size
            } else {
                totalCount = 0
            }

            // 变更模型赋值
            model.fileSize = totalSize
            model.selectCount = totalCount
            // Progress can exceed 1 if selectList holds files that are not in totalList; the
            // completion check uses >= for this reason.
            if (totalSize != 0L) {
                val progress: Float = completeSize / totalSize.toFloat()
                model.progress = progress
                if (progress >= 1f) {
                    model.fileStatus = 2
                    // 上报进度为1的上报
                    reportCompleteList(model, context)
                }
            }
            return model
        }

        /**
         * contact转为contactFileModel
         */
        fun contactToContactFile(contactList: List<Contact>): List<ContactModel> {
            // Every contact yields one entry, even one with no numbers, which gets an empty phone
            // list. An empty input gives an empty list.
            val list = ArrayList<ContactModel>()
            if (contactList.isNotEmpty()) {
                for (contact in contactList) {
                    val phones = ArrayList<String>()

                    if (contact.phoneNumbers.isNotEmpty()) {
                        for (number in contact.phoneNumbers) {
                            // Numbers whose value is null are skipped, so the phone list may be
                            // shorter than phoneNumbers.
                            if (number.number != null) {
                                phones.add(number.number)
                            }
                        }
                    }

                    val contactFileModel = ContactFileModel(contact.displayName, phones)
                    val contactModel = ContactModel(contactFileModel)
                    list.add(contactModel)
                }
            }
            return list
        }

        /**
         * 上报进度=1的数据
         */
        fun reportCompleteList(fileModel: ChangeMachineFileModel, context: Context) {
            // Each of types 1–6 maps to one event ID; any other type sends nothing.
            when (fileModel.fileType) {
                1 -> UpEventUtil.onClickEvent("AACC00200046", context)
                2 -> UpEventUtil.onClickEvent("AACC00200050", context)
                3 -> UpEventUtil.onClickEvent("AACC00200054", context)
                4 -> UpEventUtil.onClickEvent("AACC00200048", context)
                5 -> UpEventUtil.onClickEvent("AACC00200044", context)
                6 -> UpEventUtil.onClickEvent("AACC00200052", context)
            }
        }
    }
}
