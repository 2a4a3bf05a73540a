/*
 * Gathers file-transfer usage figures and sends each one as a property event through
 * UpEventUtil.onEvent. Two methods tally file counts and byte sizes by category, using the type
 * codes from FileTypeUtil.getReportFileType. reportReceiveData reads the files on disk in the
 * receive folder. reportSpaceFile reads a JSON file list saved in SPHelper. The other methods each
 * send a single figure: the download photo count, the download photo size, the notification
 * switch, or the number of connected users. Nothing is shared between calls, so they may be made
 * in any order.
 */
package com.cylerix.android.keepdrop.util

import com.cylerix.android.dao.module.CoreService
import com.cylerix.android.keepdrop.clean.FileTypeUtil
import com.cylerix.android.keepdrop.constant.PathConstants
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.statistics.event.PropertyEvent
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * The class holds no instance state, and every method lives in the companion object, so callers
 * use ReportDataUtil.reportX() without creating an object.
 */
class ReportDataUtil {

    companion object {
        var TAG = "ReportDataUtil"
        /**
         * Scans only the top level of SOCKET_RECEIVE_PATH and sends sixteen events, a count and a
         * byte total for each of eight categories. It sends them even when the folder holds no
         * files, in which case every value is "0".
         */
        fun reportReceiveData() {
            val file = File(PathConstants.SOCKET_RECEIVE_PATH)
            // If the path is missing or is a plain file, the method returns without sending any
            // event. reportSpaceFile behaves differently and still sends zeros.
            if (file.isDirectory) {
                // listFiles() returns null on an I/O error, so the safe call skips the loop and
                // all sixteen events report zero.
                val listFiles = file.listFiles()

                //文件数量和总大小
                var appNum = 0
                // Sizes are Long because File.length() returns bytes as a Long. For example, three
                // 1.5 GB videos add up to about 4.5e9 bytes, which is past the Int limit.
                var appSize = 0L
                var videoNum = 0
                var videoSize = 0L
                var photoNum = 0
                var photoSize = 0L
                var audioNum = 0
                var audioSize = 0L
                var docNum = 0
                var docSize = 0L
                var rarNum = 0
                var rarSize = 0L
                var ebookNum = 0
                var ebookSize = 0L
                var otherNum = 0
                var otherSize = 0L

                listFiles?.forEach {
                    // Subdirectories are neither counted nor opened, so files nested inside them
                    // are left out of every total.
                    if (it.isFile) {
                        // report file type codes: 2 app, 3 video, 4 photo, 5 audio, 6 doc, 7 rar, 8 ebook, 10 other
                        when (FileTypeUtil.getReportFileType(it.name)) {
                            // Each branch adds one to the count and the file's length to the size.
                            // For example, two files with code 3 and lengths 100 and 250 give
                            // videoNum 2 and videoSize 350.
                            2 -> {
                                appNum++
                                appSize += it.length()
                            }
                            3 -> {
                                videoNum++
                                videoSize += it.length()
                            }
                            4 -> {
                                photoNum++
                                photoSize += it.length()
                            }
                            5 -> {
                                audioNum++
                                audioSize += it.length()
                            }
                            6 -> {
                                docNum++
                                docSize += it.length()
                            }
                            7 -> {
                                rarNum++
                                rarSize += it.length()
                            }
                            8 -> {
                                ebookNum++
                                ebookSize += it.length()
                            }
                            // Code 10 is the "other" bucket. Any code not listed here, such as 1
                            // or 9, falls through to the empty else and is left out of every
                            // total, including "other".
                            10 -> {
                                otherNum++
                                otherSize += it.length()
                            }
                            else -> {

                            }
                        }
                    }
                }

                //Local_Receive_Video_Num
                UpEventUtil.onEvent(PropertyEvent("Local_Receive_Video_Num", videoNum.toString()))
                //Local_Receive_Video_Size
                UpEventUtil.onEvent(PropertyEvent("Local_Receive_Video_Size", videoSize.toString()))
                //Local_Receive_Photo_Num
                UpEventUtil.onEvent(PropertyEvent("Local_Receive_Photo_Num", photoNum.toString()))
                //Local_Receive_Photo_Size
                UpEventUtil.onEvent(PropertyEvent("Local_Receive_Photo_Size", photoSize.toString()))
                //Local_Receive_App_Num
                UpEventUtil.onEvent(PropertyEvent("Local_Receive_App_Num", appNum.toString()))
                //Local_Receive_App_Size
                UpEventUtil.onEvent(PropertyEvent("Local_Receive_App_Size", appSize.toString()))
                //Local_Receive_Audio_Num
                UpEventUtil.onEvent(PropertyEvent("Local_Receive_Audio_Num", audioNum.toString()))
                //Local_Receive_Audio_Size
                UpEventUtil.onEvent(PropertyEvent("Local_Receive_Audio_Size", audioSize.toString()))
                //Local_Receive_Doc_Num
                UpEventUtil.onEvent(PropertyEvent("Local_Receive_Doc_Num", docNum.toString()))
                //Local_Receive_Doc_Size
                UpEventUtil.onEvent(PropertyEvent("Local_Receive_Doc_Size", docSize.toString()))
                //Local_Receive_Rar_Num
                UpEventUtil.onEvent(PropertyEvent("Local_Receive_Rar_Num", rarNum.toString()))
                //Local_Receive_Rar_Size
                UpEventUtil.onEvent(PropertyEvent("Local_Receive_Rar_Size", rarSize.toString()))
                //Local_Receive_Ebook_Num
                UpEventUtil.onEvent(PropertyEvent("Local_Receive_Ebook_Num", ebookNum.toString()))
                //Local_Receive_Ebook_Size
                UpEventUtil.onEvent(PropertyEvent("Local_Receive_Ebook_Size", ebookSize.toString()))
                //Local_Receive_Other_Num
                UpEventUtil.onEvent(PropertyEvent("Local_Receive_Other_Num", otherNum.toString()))
                //Local_Receive_Other_Size
                UpEventUtil.onEvent(PropertyEvent("Local_Receive_Other_Size", otherSize.toString()))
            }
        }

        /**
         * Sends the length of the list that ShareFileUtil.getFilesPath returns for
         * SAVE_IMAGES_PATH. No type filtering is done here, so which entries count is decided by
         * that helper.
         */
        fun reportDownloadPhoteNum() {
            val fileList = ShareFileUtil.getFilesPath(PathConstants.SAVE_IMAGES_PATH)
            //Download_Photo_Num
            UpEventUtil.onEvent(PropertyEvent("Download_Photo_Num", fileList.size.toString()))
        }

        /**
         * Reads the folder again, through a separate helper pair from the count method. If the
         * folder changes between the two calls, the reported count and size can describe different
         * moments.
         */
        fun reportDownloadPhoteSize() {
            val fileList = ShareFileUtil.getFilesByPath(PathConstants.SAVE_IMAGES_PATH)
            val fileListSize = ShareFileUtil.getFileListSize(fileList)
            //Download_Photo_Size
            UpEventUtil.onEvent(PropertyEvent("Download_Photo_Size", fileListSize.toString()))
        }

        /**
         * Both outcomes use the same property key, so only the "Y" or "N" value tells them apart.
         */
        fun reportQuickNotificationEnable(isOpen: Boolean) {
            if (isOpen) {
                UpEventUtil.onEvent(PropertyEvent("Quick_Notification_Enable", "Y"))
            } else {
                UpEventUtil.onEvent(PropertyEvent("Quick_Notification_Enable", "N"))
            }
        }

        /**
         * Sends the size of connectUserList as it is at the moment of the call, a snapshot that
         * can change right after.
         */
        fun reportConnectNum() {
            val connectUserList = CoreService.getInstance().fileModule.connectUserList
            //Connection_Num
            UpEventUtil.onEvent(PropertyEvent("Connection_Num", connectUserList.size.toString()))
        }

        /**
         * Builds the same eight-category tally as reportReceiveData, but from a saved JSON list
         * rather than from disk. Sizes come from each entry's stored fileSize, not from the files
         * themselves. Unlike the receive scan, it always sends all seventeen events.
         */
        fun reportSpaceFile() {
            // Starts as an empty list, so Share_Space_Use reports 0 when nothing has been saved.
            var fileList = ArrayList<FileGroupModel>()
            // The key must match, character for character, the one used wherever the list is
            // written, or this always reads the "" default.
            val shareSpaceFileSp = SPHelper.getInstance().getString("trnasfer_share_file", "")
            // StringUtils.isEmpty is true for null as well as for "", and either case skips
            // parsing.
            val isSpaceEmpty = StringUtils.isEmpty(shareSpaceFileSp)
            //文件数量和总大小
            var appNum = 0
            var appSize = 0L
            var videoNum = 0
            var videoSize = 0L
            var photoNum = 0
            var photoSize = 0L
            var audioNum = 0
            var audioSize = 0L
            var docNum = 0
            var docSize = 0L
            var rarNum = 0
            var rarSize = 0L
            var ebookNum = 0
            var ebookSize = 0L
            var otherNum = 0
            var otherSize = 0L
            if (!isSpaceEmpty) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // FileGroupModel objects rather than generic maps.
                val listType = object : TypeToken<ArrayList<FileGroupModel>>() {}.type
                // If the stored text is not valid JSON for this type, Gson throws, the exception
                // reaches the caller, and no Share_Space event is sent.
                @Suppress("UNCHECKED_CAST")
                fileList = Gson().fromJson<Any>(shareSpaceFileSp, listType) as ArrayList<FileGroupModel>
                // Entries are sorted by fileName using the same code table as reportReceiveData.
                fileList.forEach {
                    // report file type codes: 2 app, 3 video, 4 photo, 5 audio, 6 doc, 7 rar, 8 ebook, 10 other
                    when (FileTypeUtil.getReportFileType(it.fileName)) {
                        // For example, two entries with code 2 and fileSize 10 and 20 give appNum
                        // 2 and appSize 30. Share_Space_Use counts every entry, including those
                        // dropped by else, so it can be larger than the eight Num values added
                        // together.
                        2 -> {
                            appNum++
                            appSize += it.fileSize
                        }
                        3 -> {
                            videoNum++
                            videoSize += it.fileSize
                        }
                        4 -> {
                            photoNum++
                            photoSize += it.fileSize
                        }
                        5 -> {
                            audioNum++
                            audioSize += it.fileSize
                        }
                        6 -> {
                            docNum++
                            docSize += it.fileSize
                        }
                        7 -> {
                            rarNum++
                            rarSize += it.fileSize
                        }
                        8 -> {
                            ebookNum++
                            ebookSize += it.fileSize
                        }
                        // Code 10 is the "other" bucket. Entries with an unlisted code still count
                        // toward Share_Space_Use but toward no category.
                        10 -> {
                            otherNum++
                            otherSize += it.fileSize
                        }
                        else -> {

                        }
                    }
                }
            }

            //Share_Space_Video_Num
            UpEventUtil.onEvent(PropertyEvent("Share_Space_Video_Num", videoNum.toString()))
            //Share_Space_Video_Size
            UpEventUtil.onEvent(PropertyEvent("Share_Space_Video_Size", videoSize.toString()))
            //Share_Space_Photo_Num
            UpEventUtil.onEvent(PropertyEvent("Share_Space_Photo_Num", photoNum.toString()))
            //Share_Space_Photo_Size
            UpEventUtil.onEvent(PropertyEvent("Share_Space_Photo_Size", photoSize.toString()))
            //Share_Space_App_Num
            UpEventUtil.onEvent(PropertyEvent("Share_Space_App_Num", appNum.toString()))
            //Share_Space_App_Size
            UpEventUtil.onEvent(PropertyEvent("Share_Space_App_Size", appSize.toString()))
            //Share_Space_Audio_Num
            UpEventUtil.onEvent(PropertyEvent("Share_Space_Audio_Num", audioNum.toString()))
            //Share_Space_Audio_Size
            UpEventUtil.onEvent(PropertyEvent("Share_Space_Audio_Size", audioSize.toString()))
            //Share_Space_Doc_Num
            UpEventUtil.onEvent(PropertyEvent("Share_Space_Doc_Num", docNum.toString()))
            //Share_Space_Doc_Size
            UpEventUtil.onEvent(PropertyEvent("Share_Space_Doc_Size", docSize.toString()))
            //Share_Space_Rar_Num
            UpEventUtil.onEvent(PropertyEvent("Share_Space_Rar_Num", rarNum.toString()))
            //Share_Space_Rar_Size
            UpEventUtil.onEvent(PropertyEvent("Share_Space_Rar_Size", rarSize.toString()))
            //Share_Space_Ebook_Num
            UpEventUtil.onEvent(PropertyEvent("Share_Space_Ebook_Num", ebookNum.toString()))
            //Share_Space_Ebook_Size
            UpEventUtil.onEvent(PropertyEvent("Share_Space_Ebook_Size", ebookSize.toString()))
            //Share_Space_Other_Num
            UpEventUtil.onEvent(PropertyEvent("Share_Space_Other_Num", otherNum.toString()))
            //Share_Space_Other_Size
            UpEventUtil.onEvent(PropertyEvent("Share_Space_Other_Size", otherSize.toString()))
            //Share_Space_Use
            UpEventUtil.onEvent(PropertyEvent("Share_Space_Use", fileList.size.toString()))
        }
    }
}
