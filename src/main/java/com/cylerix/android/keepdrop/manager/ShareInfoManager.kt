/*
 * Keeps an in-memory list of shared files grouped by file type, mirrored by a JSON list of file
 * groups in shared preferences. setShare rebuilds the groups from that stored JSON and saves each
 * thumbnail first. addShareFile adds the groups built from one path to memory, then appends the
 * first group to the stored list unless that path is already there. Each file becomes an ack item
 * copied from its file group, and addShare puts it into a group of matching type or into a new
 * group.
 */
package com.cylerix.android.keepdrop.manager

import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.socket.model.body.SocketShareAckBody
import com.cylerix.android.keepdrop.socket.model.body.SocketShareAckBodyItem
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.ShareFileUtil
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object ShareInfoManager {
    /**
     * addShare keeps one entry per file type, and each entry's files list holds the items of that
     * type.
     */
    var currentShareInfo:ArrayList<SocketShareAckBody> = ArrayList()

    fun getShareFileNum() : Int
    {
        // Counts items across all groups. For example, groups holding 2 and 3 files give 5.
        var num : Int = 0
        currentShareInfo?.map {
            for(f in it.files) {
                num ++
            }
        }
        return num
    }

    /**
     * Rebuilds the in-memory groups from the persisted list.
     */
    fun setShare(){
        // Cleared first, so calling setShare again does not duplicate items already in memory.
        currentShareInfo.clear()
        val strShareFile = SPHelper.getInstance().getString("trnasfer_share_file", "")
        // An empty stored string leaves the list empty without calling Gson.
        if(strShareFile.isNotEmpty()) {
            val genericType = object : TypeToken<List<FileGroupModel?>?>() {}.type
            val list:List<FileGroupModel> = Gson().fromJson(strShareFile, genericType)
            if(list.isNotEmpty()){
                for(fg in list){
                    ShareFileUtil.saveThumb(fg)
                    addShare(getSocketShareAckItem(fg))
                }
            }
        }
    }

    fun addShareFile(filePath:String){
        val paths = ArrayList<String>()
        paths.add(filePath)
        val fileGroup = PortalTransUtil.getFileGroupModel(paths)
        for(fg in fileGroup) {
            addShare(getSocketShareAckItem(fg))
        }

        val strShareFile = SPHelper.getInstance().getString("trnasfer_share_file", "")
        var fileGroupModels:ArrayList<FileGroupModel> = ArrayList()
        if(!StringUtils.isEmpty(strShareFile)) {
            val genericType = object : TypeToken<ArrayList<FileGroupModel?>?>() {}.type
            fileGroupModels = Gson().fromJson(strShareFile, genericType)
        }

        if(fileGroup.isNotEmpty()) {
            val fg = fileGroup.get(0)
            // Duplicates are matched by filePath only. An already stored path keeps its old entry,
            // while memory still gains the new item above.
            if(fileGroupModels!=null&&fileGroupModels.isNotEmpty()) {
                val fgFor = fileGroupModels.find { it.filePath.equals(fg.filePath)}
                if(fgFor==null) {
                    fileGroupModels.add(fg)
                }
            }
            else {
                fileGroupModels.add(fg)
            }
        }


        // Stores an empty string when there are no groups, so setShare skips parsing next time.
        if(fileGroupModels!=null&&fileGroupModels.isNotEmpty())
            SPHelper.getInstance()!!.setString("trnasfer_share_file", Gson().toJson(fileGroupModels))
        else
            SPHelper.getInstance()!!.setString("trnasfer_share_file", "")
    }

    private fun addShare(socketShareAckBodyItem: SocketShareAckBodyItem){
        var isExists: Boolean = false
        // Adds the item to every existing group whose type matches; isExists stops a new group
        // being created.
        currentShareInfo?.map {
            if(it.type == socketShareAckBodyItem.fileType) {
                it.files.add(socketShareAckBodyItem)
                isExists = true
            }
        }

        if(!isExists) {
            val socketShareAckBody:SocketShareAckBody = SocketShareAckBody()
            socketShareAckBody.type = socketShareAckBodyItem.fileType
            socketShareAckBody.files.add(socketShareAckBodyItem)
            currentShareInfo.add(socketShareAckBody)
        }
    }

    private fun getSocketShareAckItem(file: FileGroupModel): SocketShareAckBodyItem {
        var socketShareAckBodyItem:SocketShareAckBodyItem = SocketShareAckBodyItem()
        // Nullable text fields fall back to empty strings, so the ack item holds no null text.
        socketShareAckBodyItem.fileId = file.fileId ?: ""
        socketShareAckBodyItem.fileType = file.fileType
        socketShareAckBodyItem.filePath = file.filePath ?: ""
        socketShareAckBodyItem.ext = file.ext ?: ""
        socketShareAckBodyItem.fileName = file.fileName ?: ""
        socketShareAckBodyItem.fileSize = file.fileSize
        socketShareAckBodyItem.thumbFileId = file.thumbFileId ?: ""
        socketShareAckBodyItem.thumbFilePath = file.thumbFilePath ?: ""

        return socketShareAckBodyItem
    }
}
